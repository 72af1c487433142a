/*
 * Shows two board lists as one RecyclerView sequence, followed boards first and then the rest,
 * with boardAt mapping a position into the right list. Each row's toggle calls the forum API to
 * follow or unfollow; only on success does the callback move the board between the lists and
 * rebind every row, and on failure it shows an error toast and changes nothing. bindBoard fills
 * the shared row layout and is reused by BoardSearchAdapter.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.utils.BoardNavigator;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * The boards the user follows, then other boards. Each row has a follow toggle; following moves a
 * board to the first group, unfollowing to the second. A tap opens the board.
 */
public class BoardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Both lists are the caller's objects, not copies, so a successful toggle changes them in
     * place.
     */
    private final List<Board> followedBoards;
    private final List<Board> otherBoards;

    public BoardListAdapter(Context context, List<Board> followedBoards, List<Board> otherBoards) {
        this.context = context;
        this.followedBoards = followedBoards;
        this.otherBoards = otherBoards;
    }

    @Override
    public int getItemCount() {
        return followedBoards.size() + otherBoards.size();
    }

    private Board boardAt(int position) {
        // For example, with 3 followed boards, position 4 is the second of otherBoards.
        return position < followedBoards.size() ? followedBoards.get(position) : otherBoards.get(position - followedBoards.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mforum_item_board, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Board board = boardAt(position);
        // The group a row is in decides both the toggle's label and which API call a tap makes; it
        // is fixed when the row is bound.
        final boolean followed = position < followedBoards.size();
        bindBoard(context, holder.itemView, board);
        TextView follow = (TextView) holder.itemView.findViewById(R.id.board_item_follow);
        follow.setVisibility(View.VISIBLE);
        follow.setText(followed ? R.string.mforum_board_unfollow : R.string.mforum_board_follow);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResponseHandler.ResultCallback<ResponseBody> callback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // An unfollowed board becomes the first of the other group, right after
                        // the followed ones, while a newly followed board goes to the end of the
                        // followed group.
                        if (followed) {
                            followedBoards.remove(board);
                            otherBoards.add(0, board);
                        } else {
                            otherBoards.remove(board);
                            followedBoards.add(board);
                        }
                        board.setAttentionBoard(!followed);
                        // Rebinding every row also refreshes the captured followed flags and
                        // labels of rows whose positions shifted.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(context, e);
                    }
                };
                if (followed) {
                    ForumApiClient.getInstance().removeAttention(board.getId(), callback);
                } else {
                    ForumApiClient.getInstance().addAttention(board.getId(), callback);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the adapter to be built with an Activity context.
                BoardNavigator.toBoard((Activity) context, board);
            }
        });
    }

    /**
     * Fills a row of mforum_item_board: icon, title, brief and the follower and post counts.
     */
    static void bindBoard(Context context, View row, Board board) {
        // Package-private so BoardSearchAdapter can fill the same layout; the counts string takes
        // the follower count first, then the post count.
        ImageLoader2.with(context).load(board.getPic()).placeholder(R.mipmap.def_item).into((ImageView) row.findViewById(R.id.board_item_icon));
        ((TextView) row.findViewById(R.id.board_item_title)).setText(board.getTitle());
        ((TextView) row.findViewById(R.id.board_item_brief)).setText(board.getBrief());
        ((TextView) row.findViewById(R.id.board_item_counts)).setText(
                context.getString(R.string.mforum_board_counts, board.getFollowNum(), board.getPostNum()));
    }
}
