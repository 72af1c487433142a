/*
 * Shows the comments for one product and type in a list that refreshes on pull and loads ten more
 * when scrolled to the bottom. initData resets paging and calls loadIfVisible, which sends the
 * request; the scroll listener calls it again with loadingMore set to fetch the next page. Each
 * request takes a number from requestSeq, and a callback whose number is no longer the latest is
 * ignored, so a refresh started mid-load discards the older response. Every accepted response ends
 * in updateEmptyView, which stops the spinner and clears loading.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.LazyLoadFragment;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论Tab
 */
public class ReviewListFragment extends LazyLoadFragment {

    private String productId;
    private int type;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;

    private List<Comment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private int offset;
    /**
     * Set once a page returns fewer than 10 comments or none, after which the scroll listener
     * stops asking for more. Only initData clears it.
     */
    private boolean noMoreData = false;
    private boolean loading = false;
    private boolean loadingMore;
    /**
     * Set when the bottom-reached toast first shows and never cleared in this class, so the toast
     * appears at most once per fragment instance.
     */
    private boolean bottomToastShown;
    /**
     * Incremented for each request; only the latest request's callbacks act.
     */
    private int requestSeq;

    private Context context;

    public static ReviewListFragment newInstance(String productId, int type) {
        ReviewListFragment fragment = new ReviewListFragment();
        Bundle args = new Bundle();
        args.putString("productId", productId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productId = getArguments().getString("productId");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mreserve_frag_review;
    }

    /**
     * Clears loading before calling loadIfVisible, so a pull-to-refresh starts a new request even
     * while one is running. The older request is then ignored through requestSeq. Existing
     * comments stay on screen until the new first page replaces them.
     */
    @Override
    public void initData() {
        refreshLayout.setRefreshing(true);
        offset = 0;
        noMoreData = false;
        loadingMore = false;
        loading = false;
        loadIfVisible();
    }

    @Override
    public void onLazyLoad() {
        // Loads only when nothing is shown and no request is running, so returning to the tab does
        // not fetch existing comments again.
        if (comments.isEmpty() && !loading)
            initData();
    }

    @Override
    public void initView(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.review_recyclerview);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        adapter = new CommentAdapter(context, comments);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means the list cannot move further down,
                // so the bottom has been reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ReviewListFragment.this.recyclerView.canScrollVertically(1)) {
                    if (noMoreData || loadingMore || loading) {
                        if (noMoreData && !bottomToastShown && comments.size() > 0) {
                            bottomToastShown = true;
                            ToastUtils2.show(context, R.string.all_already_reach_bottom);
                        }
                    } else {
                        loadingMore = true;
                        loadIfVisible();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView uses context for the layout manager, the adapter and toasts; here it is
        // assigned before the superclass call.
        context = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void loadIfVisible() {
        if (loading) return;
        loading = true;
        final int seq = ++requestSeq;
        ReserveApi2.getInstance().loadComments(productId, type, offset, 10, new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> response) {
                if (seq != requestSeq) return;
                if (response != null && response.getResults() != null && !response.getResults().isEmpty()) {
                    // A first-page response replaces the list, and a next-page response appends to
                    // it.
                    if (loadingMore) {
                        comments.addAll(response.getResults());
                    } else {
                        comments.clear();
                        comments.addAll(response.getResults());
                    }
                    loadingMore = false;
                    if (response.getResults().size() < 10) {
                        noMoreData = true;
                    }
                    // The next request starts after the last loaded comment. Pages of 10 and then
                    // 4 leave offset at 14 with noMoreData set.
                    offset = comments.size();
                    adapter.notifyDataSetChanged();
                } else {
                    // A null or empty response also ends paging.
                    noMoreData = true;
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable throwable) {
                if (seq != requestSeq) return;
                // The list and offset are kept, so scrolling to the bottom again asks for the same
                // page.
                loadingMore = false;
                // The toast shows only when checkNetwork(true) returns true.
                if (checkNetwork(true)) {
                    ToastUtils2.show(context, context.getString(R.string.server_error));
                }
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        refreshLayout.setRefreshing(false);
        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        loading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isViewCached() {
        return true;
    }

}
