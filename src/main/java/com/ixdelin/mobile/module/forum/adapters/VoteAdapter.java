/*
 * Lists a vote post's options in a RecyclerView and collects the user's choice in selected, which
 * the screen reads through getSelectedOptions. Each bind draws the option's picture when voteType
 * is 2, its text, and its vote count when showResults allows. It also shows a check box while
 * post.isVote() is false. Taps change selected and redraw all rows, so check states are drawn from
 * selected and not kept in the check boxes.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Option;
import com.ixdelin.mobile.module.forum.models.Post;
import com.ixdelin.mobile.module.forum.models.VoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a vote post (voteType 2: with pictures). Until the user has voted, options can
 * be ticked, up to the post's selectNumber (one replaces the other when only one may be chosen).
 * Results show as counts when the post allows it: voteVisible 1 always, 2 after voting, 3 never.
 */
public class VoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Post post;
    private final int voteType;
    private final List<Option> options;
    private final List<Option> selected = new ArrayList<>();

    public VoteAdapter(Context context, Post post, int voteType) {
        this.context = context;
        this.post = post;
        this.voteType = voteType;
        // A post with no options gives an empty list, so the adapter shows no rows.
        this.options = post.getOptions() == null ? new ArrayList<Option>() : post.getOptions();
    }

    public List<Option> getSelectedOptions() {
        return selected;
    }

    private boolean showResults() {
        // voteVisible 1 shows counts to everyone and 2 only once isVote() is true; any other value
        // hides them.
        return post.getVoteVisible() == 1 || (post.getVoteVisible() == 2 && post.isVote());
    }

    /**
     * Finds the count by option number in voteInfo. An option with no entry, or a post with no
     * voteInfo, counts 0.
     */
    private int countOf(Option option) {
        if (post.getVoteInfo() != null) {
            for (VoteInfo info : post.getVoteInfo()) {
                if (info.getNumber() == option.getNumber()) {
                    return info.getCount();
                }
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mforum_item_vote_option, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Option option = options.get(position);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.vote_option_image);
        if (voteType == 2) {
            image.setVisibility(View.VISIBLE);
            ImageLoader2.with(context).load(option.getImg()).placeholder(R.mipmap.def_item).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        ((TextView) holder.itemView.findViewById(R.id.vote_option_text)).setText(option.getContent());
        TextView count = (TextView) holder.itemView.findViewById(R.id.vote_option_count);
        if (showResults()) {
            count.setVisibility(View.VISIBLE);
            count.setText(context.getString(R.string.mforum_vote_option_count, countOf(option)));
        } else {
            count.setVisibility(View.GONE);
        }
        CheckBox check = (CheckBox) holder.itemView.findViewById(R.id.vote_option_check);
        check.setVisibility(post.isVote() ? View.GONE : View.VISIBLE);
        check.setChecked(selected.contains(option));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the post is voted on, taps do nothing and the check boxes are hidden.
                if (post.isVote()) {
                    return;
                }
                // Example with selectNumber 2: tapping A then B selects both, and tapping C does
                // nothing until one is tapped off. With selectNumber 1 or less, tapping B replaces
                // A. Tapping a selected option removes it.
                if (selected.contains(option)) {
                    selected.remove(option);
                } else if (post.getSelectNumber() <= 1) {
                    selected.clear();
                    selected.add(option);
                } else if (selected.size() < post.getSelectNumber()) {
                    selected.add(option);
                }
                // A replacement unticks another row as well, so all rows are redrawn.
                notifyDataSetChanged();
            }
        });
    }
}
