/*
 * Shows a paged, two-column grid of posts found for a subject, with pull-to-refresh and load-more
 * driven by a SmartRefreshLayout. A refresh sets page to 0, and loadPosts then replaces the list.
 * A load-more sets loadingMore, and loadPosts then appends. After each non-empty reply, page
 * becomes the number of posts held, so it serves as the offset of the next request. noMoreData is
 * set when a reply brings fewer than 15 posts or none, and from then on the load-more listener
 * only closes the footer. setSubject changes the subject and restarts from the first page once the
 * views exist.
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

public class SearchPostFragment extends Fragment implements OnRefreshListener {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<Post> posts;
    private PostAdapter adapter;
    private View emptyView;
    /**
     * Offset sent with the next request: 0 for a refresh, otherwise the count of posts already
     * loaded.
     */
    private int page;
    /**
     * True while a load-more request is pending, so the reply is appended rather than replacing
     * the list.
     */
    private boolean loadingMore;
    private SmartRefreshLayout refreshLayout;
    private boolean noMoreData = false;//没有更多数据
    /**
     * Subject passed as the first search argument; it is separate from the id kept in the
     * arguments under "feed_subject_id".
     */
    private String subjectId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is kept and reused, so views, listeners and loaded posts survive a
        // later onCreateView call on the same instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.mfeed_fragment_search_post, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * The id stored here is read back in loadPosts on every request, so the fragment must be
     * created through this method or getArguments() returns null there.
     */
    public static SearchPostFragment newInstance(String subjectId) {
        SearchPostFragment f = new SearchPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("feed_subject_id", subjectId);
        f.setArguments(bundle);
        return f;
    }

    public void setSubject(String subjectId) {
        this.subjectId = subjectId;
        loadingMore = false;
        noMoreData = false;
        page = 0;
        // refreshLayout is null until onCreateView has run; its first refresh then loads the
        // subject set here.
        if (refreshLayout != null) {
            refreshLayout.finishLoadmore();
            refreshLayout.autoRefresh();
            // Re-allows load-more in case an earlier subject had reached the end of its data.
            refreshLayout.setLoadmoreFinished(false);
            loadPosts();
        }
    }

    private void loadPosts() {
        ResponseHandler.ResultCallback<MaxResponse<Post>> callback = new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> response) {
                // An empty or missing result ends paging; on the first page (page 0) it also
                // empties the grid so earlier posts don't remain.
                if (response == null || response.getResults() == null || response.getResults().isEmpty()) {
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadmore(true);
                    noMoreData = true;
                    if (page == 0) {
                        posts.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (loadingMore) {
                        refreshLayout.finishLoadmore(true);
                        posts.addAll(response.getResults());
                    } else {
                        refreshLayout.finishRefresh(true);
                        posts.clear();
                        posts.addAll(response.getResults());
                    }
                    loadingMore = false;
                    // A reply shorter than the requested 15 posts is taken as the last page.
                    if (response.getResults().size() < 15) {
                        noMoreData = true;
                    }
                    // Next offset is the number of posts held, e.g. 15 after one full page, then
                    // 22 if the next page brings 7 (which also sets noMoreData).
                    page = posts.size();
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                updateEmptyView();
                loadingMore = false;
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadmore(false);
            }
        };
        // Arguments in order: subject, offset, page size 15, sort "-createdAt", and the id given
        // to newInstance; the callbacks use refreshLayout, posts and adapter, so initViews must
        // have run before a reply arrives.
        FeedService.getInstance().searchPosts(subjectId, page, 15, "-createdAt", getArguments().getString("feed_subject_id"), callback);
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Gives every item 4dp on each side and 8dp below, so neighbouring cells in the two
        // columns sit 8dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = PriceFormatter.dpToPx(context, 4);
                outRect.top = 0;
                outRect.right = PriceFormatter.dpToPx(context, 4);
                outRect.bottom = PriceFormatter.dpToPx(context, 8);
            }
        });
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until updateEmptyView runs for the reply, so repeated taps don't start
                // more requests.
                emptyView.setEnabled(false);
                onRefresh(refreshLayout);
            }
        });
        // Kept across view recreation so the adapter keeps working on the same list.
        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new PostAdapter(context, posts);
        }
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initRefresh();
    }

    private void initRefresh() {
        // Must run after recyclerView is assigned in initViews, because the scroll listener below
        // is added to it.
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Once the last page is known, no request is made and the footer is switched to
                // its no-more-data state.
                if (!noMoreData) {
                    loadingMore = true;
                    loadPosts();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is enabled only while the list is scrolled to its end, re-checked on
                // every scroll state change.
                if (RecyclerViewUtils.isAtEnd(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    private void updateEmptyView() {
        if (posts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Pairs with the empty view's onClick, which disabled it while the request ran.
        emptyView.setEnabled(true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadingMore = false;
        noMoreData = false;
        page = 0;
        loadPosts();
    }
}
