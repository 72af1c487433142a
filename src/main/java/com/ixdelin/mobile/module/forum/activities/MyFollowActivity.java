/*
 * Lists the boards the user follows above a second list of hot boards in one RecyclerView. Both
 * lists are created once and handed to BoardListAdapter. On each onResume they are cleared and
 * refilled in place by two independent requests, and each request notifies the adapter when it
 * completes. An item decoration reads the followed count to space the followed section apart from
 * the rest.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.adapters.BoardListAdapter;
import com.ixdelin.mobile.module.forum.api.ForumApiClient;
import com.ixdelin.mobile.module.forum.models.Board;

import java.util.ArrayList;

public class MyFollowActivity extends ForumBaseActivity {

    private RecyclerView recyclerView;
    /**
     * Both lists stay the same objects for the activity's lifetime, and the adapter and the
     * decoration read them directly, so they are changed in place rather than replaced.
     */
    private ArrayList<Board> followedBoards;
    private ArrayList<Board> otherBoards;
    private View progressView;
    private String userId;
    private BoardListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_my_follow);
        initToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not only on creation, so follows changed on other screens show
        // when the user returns.
        loadFollowedBoards();
        loadOtherBoards();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_my_follow_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFollowActivity.this.finish();
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.my_forum_list);
        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        followedBoards = new ArrayList<>();
        otherBoards = new ArrayList<>();
        adapter = new BoardListAdapter(this, followedBoards, otherBoards);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(MyFollowActivity.this);
        recyclerView.setLayoutManager(llm);
        // Offsets are computed per item during layout, so they follow the current size of
        // followedBoards.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                          RecyclerView parent, RecyclerView.State state) {

                // With no followed boards every item gets the same 1dp gap.
                if (followedBoards.size() == 0) {
                    outRect.bottom = PriceFormatter.dpToPx(MyFollowActivity.this, 1);
                } else {
                    // Example: with 3 followed boards, adapter positions 0 to 2 get 10dp below
                    // them and positions from 3 on get 1dp.
                    int position = parent.getChildAdapterPosition(view);

                    // Followed boards get a wider gap below them than the other boards
                    if (position < followedBoards.size()) {
                        outRect.bottom = PriceFormatter.dpToPx(MyFollowActivity.this, 10);
                    } else {
                        outRect.bottom = PriceFormatter.dpToPx(MyFollowActivity.this, 1);
                    }
                }
            }
        });
        userId = UserManager.getInstance().getToken(MyFollowActivity.this);
    }

    private void refreshViews(){
        // Either request completing hides the progress view, so the first one to finish may show a
        // list with only one section filled.
        progressView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void loadFollowedBoards() {
        ForumApiClient.getInstance().getAttentionBoards(0, 5000, new ResponseHandler.ResultCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> boardMaxResponse) {
                // Cleared before the count check, so a count of 0 empties the section instead of
                // keeping old entries.
                followedBoards.clear();
                if(boardMaxResponse.getCount() > 0){
                    followedBoards.addAll(boardMaxResponse.getResults());
                }
                refreshViews();
            }

            // On an error the list keeps its previous contents and the error is shown.
            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(MyFollowActivity.this, e);
            }
        });
    }

    private void loadOtherBoards() {
        ForumApiClient.getInstance().getHotBoards(0, 5000, new ResponseHandler.ResultCallback<MaxResponse<Board>>() {
            @Override
            public void onSuccess(MaxResponse<Board> boardMaxResponse) {
                otherBoards.clear();
                if(boardMaxResponse.getCount() > 0){
                    otherBoards.addAll(boardMaxResponse.getResults());
                }
                refreshViews();
            }

            @Override
            public void onError(Throwable e) {
                // A failed hot-board load only hides the progress view; the previous hot boards
                // stay and no message is shown.
                progressView.setVisibility(View.GONE);
            }

        });
    }
}
