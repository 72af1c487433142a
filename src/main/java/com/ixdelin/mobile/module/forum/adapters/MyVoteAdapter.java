/*
 * Binds each vote the user took part in to the shared mforum_item_my row: the vote's user and time
 * through MyItems, a line of counts and the post line, with the quote and the reply button hidden.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.MyVote;

import java.util.List;

/**
 * Votes the user took part in: the vote post, when, and how many options it has and voters it got.
 */
public class MyVoteAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyVote> votes;

    public MyVoteAdapter(Context context, List<MyVote> votes) {
        this.context = context;
        this.votes = votes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return votes == null ? 0 : votes.size();
    }

    @Override
    public MyVote getItem(int position) {
        return votes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_my, parent, false);
        }
        MyVote vote = getItem(position);
        // The author shown is the vote's own user, not the signed-in user as in MyReplyAdapter;
        // the counts string below takes the option count first, then the vote count.
        MyItems.bindUser(context, convertView, vote.getUser());
        ((TextView) convertView.findViewById(R.id.my_item_time)).setText(MyItems.format(vote.getTime()));
        ((TextView) convertView.findViewById(R.id.my_item_content)).setText(
                context.getString(R.string.mforum_my_vote_counts, vote.getOptionCount(), vote.getVoteCount()));
        // Hidden on every bind, since MyMessageAdapter shows the quote and the reply button in the
        // same layout.
        convertView.findViewById(R.id.my_item_quote).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.my_item_post)).setText(MyItems.postLine(vote.getPostTitle(), vote.getBoardTitle()));
        convertView.findViewById(R.id.my_item_reply).setVisibility(View.GONE);
        return convertView;
    }
}
