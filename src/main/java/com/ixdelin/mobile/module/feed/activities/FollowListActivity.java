/*
 * Lists either the accounts a member follows or the member's fans, chosen by the "follow" extra,
 * for the member in "member_id". init sets up the toolbar, creates a list shared with the adapter
 * and starts one fetch. The fetch callback fills that same list in place and refreshes the
 * adapter, so the adapter is never replaced. The toolbar title tells the signed-in user's own
 * lists apart from another member's. An empty-state view with a matching message shows when
 * nothing has loaded.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.FollowAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Follow;

import java.util.ArrayList;

public class FollowListActivity extends BaseActivity {

    private String memberId;
    /**
     * true shows the accounts the member follows. false shows the member's fans; this is also the
     * value when the extra is absent.
     */
    private boolean showFollowing;
    /**
     * Assigned first in init, because setupToolbar and the layout manager both use it.
     */
    private Context context;
    private FollowAdapter adapter;
    private View emptyView;
    private TextView emptyText;
    /**
     * Owned by the activity and given to the adapter by reference, so clear and addAll in the
     * callback change what the adapter shows.
     */
    private ArrayList<Follow> follows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_user_list);
        init();
    }

    private void init() {
        context = this;
        memberId = getIntent().getStringExtra("member_id");
        showFollowing = getIntent().getBooleanExtra("follow", false);
        setupToolbar();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        emptyText = findViewById(R.id.empty_text);
        // init runs once from onCreate, so the list starts null here and is always created fresh,
        // and the fetch below always starts.
        if (follows == null) {
            follows = new ArrayList<>();
        }
        if (follows.isEmpty()) {
            loadFollows();
        }
        adapter = new FollowAdapter(follows);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void loadFollows() {
        ResponseHandler.ResultCallback<MaxResponse<Follow>> callback =
                new ResponseHandler.ResultCallback<MaxResponse<Follow>>() {
                    @Override
                    public void onSuccess(MaxResponse<Follow> res) {
                        // A missing or empty result leaves the list as it was instead of clearing
                        // it.
                        if (res != null && res.getResults() != null && !res.getResults().isEmpty()) {
                            follows.clear();
                            follows.addAll(res.getResults());
                        }
                        // The adapter is refreshed and the empty state rechecked even when nothing
                        // was added.
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list keeps its contents. After the single fetch from init that means
                        // it is empty, so the empty-state view appears.
                        updateEmptyState();
                    }
                };
        if (showFollowing) {
            // Both requests ask for at most 1000 entries from offset 0 with an empty sort string,
            // and both share the same callback.
            FeedService.getInstance().loadMemberFollows(memberId, 0, 1000, "", callback);
        } else {
            FeedService.getInstance().loadMemberFans(memberId, 0, 1000, "", callback);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The member counts as the current user only when a non-empty current id equals memberId.
        // With no signed-in id, the other-member titles are always used.
        String currentMemberId = UserManager.getInstance().getMemberId(context);
        if (!TextUtils.isEmpty(currentMemberId) && currentMemberId.equals(memberId)) {
            if (showFollowing) {
                toolbar.setTitle(R.string.mfeed_activity_user_title_my_follow);
            } else {
                toolbar.setTitle(R.string.mfeed_activity_user_title_my_fan);
            }
        } else {
            if (showFollowing) {
                toolbar.setTitle(R.string.mfeed_activity_user_title_ta_follow);
            } else {
                toolbar.setTitle(R.string.mfeed_activity_user_title_ta_fan);
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called after each load attempt. It shows the empty view with a message that matches the list
     * type, or hides it once entries exist.
     */
    private void updateEmptyState() {
        if (follows.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (showFollowing) {
                emptyText.setText(R.string.mfeed_care_empty_text);
            } else {
                emptyText.setText(R.string.mfeed_follow_empty_text);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
