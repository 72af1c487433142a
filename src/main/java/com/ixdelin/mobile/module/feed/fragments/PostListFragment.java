/*
 * Shows a two-column staggered grid of posts loaded from FeedService.loadFavoritePosts, newest
 * first, with pull-to-refresh and load-more through SmartRefreshLayout. A refresh resets the
 * offset to 0 and replaces the list; a load-more appends to it. The fields page, loadingMore and
 * noMoreData are shared between the callbacks and decide whether a response replaces or appends
 * and whether another load may start. The empty view is updated after every response, success or
 * error.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.PostAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Post;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class PostListFragment extends Fragment implements OnRefreshListener {
    private View rootView;
    private Context context;

    private RecyclerView recyclerView;
    /**
     * Owned here and handed to PostAdapter, so changes show once notifyDataSetChanged is called.
     */
    private ArrayList<Post> posts;
    private PostAdapter adapter;

    private View emptyView;
    private SmartRefreshLayout refreshLayout;

    private boolean loadingMore;
    private boolean noMoreData = false;
    /**
     * An offset, not a page number: after each non-empty response it is set to the number of posts
     * held.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Views are built once; later calls reuse the cached root so the list and its listeners
        // are not set up again.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.mfeed_fragment_find_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void loadPosts() {
        // Requests 15 posts sorted by "-createdAt"; the callback compares against 15 to detect the
        // last page, so both values must change together.
        FeedService.getInstance().loadFavoritePosts(page,
                15,
                "-createdAt",
                new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> postMaxResponse) {
                if (postMaxResponse != null && postMaxResponse.getResults() != null && !postMaxResponse.getResults().isEmpty()) {
                    // loadingMore marks the response as a next page to append; otherwise it is a
                    // refresh that replaces the list.
                    if (loadingMore) {
                        refreshLayout.finishLoadmore(true);
                        posts.addAll(postMaxResponse.getResults());
                    } else {
                        refreshLayout.finishRefresh(true);
                        posts.clear();
                        posts.addAll(postMaxResponse.getResults());
                    }
                    loadingMore = false;
                    // A short page ends the list: 15 and then 7 results give page 22 and set
                    // noMoreData.
                    if (postMaxResponse.getResults().size() < 15) {
                        noMoreData = true;
                    }
                    page = posts.size();
                    adapter.notifyDataSetChanged();
                } else {
                    // For an empty or missing result both spinners are closed, since either could
                    // be open, and a refresh also clears the old posts.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadmore(true);
                    if (!loadingMore) {
                        posts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadingMore = false;
                    noMoreData = true;
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                // On error the posts are kept and noMoreData is unchanged; only the loading state
                // is reset.
                updateEmptyView();
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadmore(false);
                loadingMore = false;
            }
        });
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 4dp on both sides and 8dp below.
                outRect.left = PriceFormatter.dpToPx(context, 4);
                outRect.top = 0;
                outRect.right = PriceFormatter.dpToPx(context, 4);
                outRect.bottom = PriceFormatter.dpToPx(context, 8);
            }
        });
        emptyView = view.findViewById(R.id.empty);
        // The list and adapter outlive view recreation; posts are loaded here only when none are
        // held yet.
        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (posts.isEmpty()) {
            loadPosts();
        }
        if (adapter == null) {
            adapter = new PostAdapter(context, posts);
            adapter.setHeaderEnabled(true);
        }
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        setupRefresh();

    }

    private void setupRefresh() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Once noMoreData is set, the footer switches to its no-more state and no request
                // is sent.
                if (!noMoreData) {
                    loadingMore = true;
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
                // Load-more is enabled only while the list is scrolled to its end, rechecked on
                // each scroll state change.
                if (RecyclerViewUtils.isAtEnd(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh starts from offset 0 and clears noMoreData so load-more works again.
        loadingMore = false;
        noMoreData = false;
        page = 0;
        loadPosts();
    }

    private void updateEmptyView() {
        if (posts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
