/*
 * Feeds a grid view from a private copy of part of a board list, inflating mforum_item_board_grid
 * cells and loading each icon with a placeholder. Later changes to the caller's list don't show
 * here; appendBoards adds to the copy and refreshes the grid.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.models.Board;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of boards (icon and title), showing the boards from start up to end of the list it is
 * given; it keeps its own list, which appendBoards extends.
 */
public class BoardGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Owned by the adapter, so only appendBoards changes what the grid shows.
     */
    private final List<Board> boards = new ArrayList<>();

    public BoardGridAdapter(Context context, List<Board> boards, int start, int end) {
        this.context = context;
        // A start past the end gives an empty grid, and end is clipped to the size: with 10
        // boards, start 8 and end 16 give boards 8 and 9.
        if (start < boards.size()) {
            this.boards.addAll(boards.subList(start, Math.min(end, boards.size())));
        }
    }

    public void appendBoards(List<Board> more) {
        boards.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return boards.size();
    }

    @Override
    public Board getItem(int position) {
        return boards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mforum_item_board_grid, parent, false);
        }
        Board board = getItem(position);
        ((TextView) convertView.findViewById(R.id.board_item_title)).setText(board.getTitle());
        // The placeholder stays in a recycled cell until its new icon is loaded.
        ImageLoader2.with(context).load(board.getPic()).placeholder(R.mipmap.def_item).into((ImageView) convertView.findViewById(R.id.board_item_icon));
        return convertView;
    }
}
