/*
 * Fills the classic forum layout. It first binds the shared search and "my boards" entries, then
 * asks ForumApiClient for the first page of boards. In the callback it sets up the grid, the empty
 * view and the "more" button from the answer. The three views are found once before the request
 * and captured by the callback, which updates them when the answer arrives.
 */
package com.ixdelin.mobile.module.forum.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.MoreBoardActivity;
import com.ixdelin.mobile.module.forum.adapters.BoardGridAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.utils.BoardNavigator;

import java.util.ArrayList;

/**
 * The classic forum page: search and "my boards" entries, then a grid of the first boards; "more"
 * opens all of them.
 */
public class ClassicForumView {

    /**
     * Number of boards the grid shows; more boards than this make the "more" button appear.
     */
    private static final int GRID_SIZE = 8;

    private final Context context;
    private final View view;

    public ClassicForumView(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public void init() {
        ForumEntries.bind(context, view);
        final GridView grid = (GridView) view.findViewById(R.id.forum_board_grid);
        final View more = view.findViewById(R.id.forum_more_boards);
        final View empty = view.findViewById(R.id.forum_empty);
        // Hidden until the answer shows whether there are more boards than the grid holds.
        more.setVisibility(View.GONE);
        ForumApiClient.getInstance().getMoreBoards(0, new ResponseHandler.ResultCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> result) {
                // A null result or result list leaves this list empty, which shows the empty view
                // instead of failing.
                final ArrayList<Board> boards = new ArrayList<>();
                if (result != null && result.getResults() != null) {
                    boards.addAll(result.getResults());
                }
                empty.setVisibility(boards.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter gets the whole list together with 0 and GRID_SIZE; grid positions
                // index this same list, which the click handler reads.
                grid.setAdapter(new BoardGridAdapter(context, boards, 0, GRID_SIZE));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The cast requires this view to be built with an Activity context; any
                        // other Context throws ClassCastException here.
                        BoardNavigator.toBoard((Activity) context, boards.get(position));
                    }
                });
                // Exactly 8 boards keep the button hidden, while 9 show it.
                more.setVisibility(boards.size() > GRID_SIZE ? View.VISIBLE : View.GONE);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MoreBoardActivity drops the last entry of the list, as of a page
                        // fetched with one entry more than it shows.
                        ArrayList<Board> list = new ArrayList<>(boards);
                        list.add(new Board());
                        Intent intent = new Intent(context, MoreBoardActivity.class);
                        // The ArrayList goes in as a Serializable extra, and its Board entries are
                        // serialized with it.
                        intent.putExtra("intent_key_board_list", list);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // A failed load shows the empty view and an error toast; the grid and the hidden
                // more button are left as they were.
                empty.setVisibility(View.VISIBLE);
                ToastUtils2.showError(context, e);
            }
        });
    }
}
