/*
 * Lists a given board list in a RecyclerView with the same row layout and binding as
 * BoardListAdapter, hides the follow toggle, and opens a board through BoardNavigator on tap.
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

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.utils.BoardNavigator;

import java.util.List;

/**
 * Boards found by a search: icon, title, brief and counts; a tap opens the board.
 */
public class BoardSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    private final List<Board> boards;

    public BoardSearchAdapter(Context context, List<Board> boards) {
        this.context = context;
        this.boards = boards;
    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mforum_item_board, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Board board = boards.get(position);
        BoardListAdapter.bindBoard(context, holder.itemView, board);
        // GONE rather than INVISIBLE, so the toggle takes no room in search rows.
        holder.itemView.findViewById(R.id.board_item_follow).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the adapter to be built with an Activity context.
                BoardNavigator.toBoard((Activity) context, board);
            }
        });
    }
}
