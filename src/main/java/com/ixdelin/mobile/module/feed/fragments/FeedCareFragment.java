/*
 * Shows posts from followed accounts in a pull-to-refresh list, fifteen per request, newest first.
 * onCreateView inflates the layout once, and initViews wires up the list, the empty view and the
 * login button, starting the first load when the list is empty. Pull-to-refresh resets the paging
 * fields and calls loadPosts. Load-more sets loading so that the callback appends instead of
 * replacing. The callback sets page to the number of posts held, sets noMore on a short or empty
 * page, and finishes the refresh layout; onResume shows the login button to logged-out users.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.CarePostAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Post;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class FeedCareFragment extends Fragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private Context context;

    private View rootView;

    /**
     * Passed as the first paging argument and set to the number of posts held after each load, so
     * after two full pages it is 30.
     */
    private int page;
    private ArrayList<Post> posts;
    private RecyclerView recyclerView;
    private CarePostAdapter adapter;
    private View emptyView;
    /**
     * True only while a load-more request is pending; it tells the callback to append the page
     * instead of replacing the list.
     */
    private boolean loading;
    /**
     * Set once a page comes back with fewer than 15 posts or with none; load-more then shows the
     * no-more-data footer instead of sending a request.
     */
    private boolean noMore = false;
    private Button gotoFollowButton;

    //pull refresh
    private SmartRefreshLayout refreshLayout;

    public FeedCareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToastUtils2.log("FeedCareFragment onCreateView");

        context = getActivity();

        // The view inflated the first time is kept and returned again, so initViews and its first
        // load run once per fragment instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.mfeed_fragment_feed_care, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void loadPosts() {

        FeedService.getInstance().loadFollowedPosts(page, 15, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> result) {
                // A null or empty result is treated as the end of the list, not as an error.
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    // Load-more appends to what is shown; a refresh clears the list first so that
                    // only the new first page remains.
                    if (loading) {
                        refreshLayout.finishLoadmore(true);
                        posts.addAll(result.getResults());
                    } else {
                        refreshLayout.finishRefresh(true);
                        posts.clear();
                        posts.addAll(result.getResults());
                    }
                    loading = false;
                    // A page shorter than the requested 15 is taken as the last one; for example,
                    // 7 results stop any further load-more.
                    if (result.getResults().size() < 15) {
                        noMore = true;
                    }
                    page = posts.size();
                    adapter.notifyDataSetChanged();
                } else {
                    // Both finish calls are made because this branch does not check whether a
                    // refresh or a load-more started the request.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadmore(true);
                    noMore = true;
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                // A failure keeps the current list; the empty view appears only if nothing was
                // loaded before.
                updateEmptyView();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadmore(false);
                loading = false;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        ToastUtils2.log("FeedCareFragment onResume");
        // Checked on every resume because the login state can change while the fragment is hidden.
        // Only logged-out users see the button, which leads to login.
        if (!UserManager.getInstance().isLogin(context)){
            gotoFollowButton.setVisibility(View.VISIBLE);
        }else {
            gotoFollowButton.setVisibility(View.GONE);
        }
    }


    private void initViews(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration((new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.top = 0;
                outRect.right = 0;
                // Every row gets an 8 dp gap below it and no other spacing.
                outRect.bottom = PriceFormatter.dpToPx(context, 8);
            }
        }));

        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until updateEmptyView runs after the response, so repeated taps
                // do not start overlapping requests.
                emptyView.setEnabled(false);
                onRefresh(refreshLayout);
            }
        });

        gotoFollowButton=(Button)rootView.findViewById(R.id.goto_follow);
        gotoFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.toLogin(context);
            }
        });

        // The list survives view recreation, and only an empty list triggers a fetch here.
        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (posts.isEmpty()) {
            loadPosts();
        }
        if (adapter == null) {
            adapter = new CarePostAdapter(posts);
        }
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        initRefresh();
    }

    private void initRefresh() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (!noMore) {
                    loading = true;
                    loadPosts();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is enabled only while the list is scrolled to its end, and this is
                // checked again on each scroll-state change.
                if (RecyclerViewUtils.isAtEnd(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resets paging so that the response replaces the list and load-more is allowed again.
        loading = false;
        noMore = false;
        page = 0;
        loadPosts();
    }

    private void updateEmptyView() {
        if (posts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Re-enables the tap-to-retry that the empty view's click handler disabled.
        emptyView.setEnabled(true);
    }
}
