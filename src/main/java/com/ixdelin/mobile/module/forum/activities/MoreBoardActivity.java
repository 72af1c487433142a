/*
 * Shows a grid of boards handed in through the intent and loads more boards as the user scrolls to
 * the end. The scroll listener records how far the grid is shown. When scrolling stops at the last
 * item, no request is in flight and the end has not been reached, loadMoreBoards asks for boards
 * starting at the current count. The progress view both signals loading and serves as the
 * in-flight guard.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.BoardGridAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;
import com.ixdelin.mobile.module.forum.utils.BoardNavigator;

import java.util.ArrayList;

public class MoreBoardActivity extends BaseActivity {

    private GridView gridView;
    private BoardGridAdapter boardAdapter;
    private ArrayList<Board> boards;
    private View progressView;
    /**
     * Set once a page comes back null or empty, after which no further requests start.
     */
    private boolean allLoaded;
    /**
     * One past the index of the last visible cell, as computed in onScroll.
     */
    private int lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_more_board);
        progressView = findViewById(R.id.progress_bar);
        setupViews();
    }

    private void setupViews() {
        setupToolbar();
        setupGrid();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.product_area_title_more);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreBoardActivity.this.finish();
            }
        });
    }

    private void setupGrid() {
        boards = (ArrayList<Board>) getIntent().getSerializableExtra("intent_key_board_list");
        // The intent list loses its last element before it is shown, and each loaded page is
        // trimmed the same way in loadMoreBoards.
        boards.remove(boards.size() - 1);
        gridView = (GridView) findViewById(R.id.board_grid);

        boardAdapter = new BoardGridAdapter(this, boards, 0, 20000);
        gridView.setAdapter(boardAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Grid positions map directly onto boards because the grid has no header.
                BoardNavigator.toBoard(MoreBoardActivity.this, boards.get(position));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Example: with 24 boards, first visible cell 16 and 8 cells on screen,
                // lastVisibleItem is 24, equal to boards.size(), so a load starts once scrolling
                // is idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem == boards.size()
                        && !allLoaded
                        && progressView.getVisibility() == View.GONE) {
                    loadMoreBoards();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                ToastUtils2.log("=======" + lastVisibleItem);
            }
        });
    }

    private void loadMoreBoards() {
        progressView.setVisibility(View.VISIBLE);
        // boards.size() is passed so the request starts after the boards already held.
        ForumApiClient.getInstance().getMoreBoards(boards.size(), new ResponseHandler.ResultCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> boardMaxResponse) {
                if (boardMaxResponse != null && boardMaxResponse.getResults() != null
                        && boardMaxResponse.getResults().size() > 0) {
                    // Each non-empty page loses its last element before it is added to boards,
                    // which the paging offset and the click positions read, and to the adapter for
                    // display.
                    boardMaxResponse.getResults().remove(boardMaxResponse.getResults().size() - 1);
                    boards.addAll(boardMaxResponse.getResults());
                    boardAdapter.appendBoards(boardMaxResponse.getResults());
                } else {
                    allLoaded = true;
                }
                // Hidden on every success path, which re-enables the scroll trigger.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(MoreBoardActivity.this, e);
                // On an error allLoaded stays false, so the next idle scroll at the end tries
                // again.
                progressView.setVisibility(View.GONE);
            }
        });
    }
}
