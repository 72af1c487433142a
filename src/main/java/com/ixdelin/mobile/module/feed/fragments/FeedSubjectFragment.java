/*
 * Shows posts for one subject in a two-column staggered grid with pull-to-refresh and load-more,
 * fifteen per request, newest first. The subject id travels through the fragment arguments; an
 * empty id is passed straight to the service, and "recommend" changes the adapter setup and the
 * empty text. Paging works through shared fields: loading marks a load-more so that the response
 * is appended, page becomes the number of posts held, and a short page sets noMore. While started,
 * the fragment listens for a sticky feed event and removes the adapter's selected post when one
 * arrives.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.PostAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Post;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedSubjectFragment extends Fragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    /**
     * Static, so one flag is shared by every instance; any instance that starts while it is set
     * refreshes, and any instance that stops clears it.
     */
    public static boolean needsRefresh;

    private Context context;

    private View rootView;

    private String subjectId;

    private int page;
    private ArrayList<Post> posts;
    private RecyclerView recyclerView;
    private PostAdapter adapter;
    private TextView emptyView;
    private boolean loading;
    private boolean noMore = false;

    //pull refresh
    private SmartRefreshLayout refreshLayout;

    public FeedSubjectFragment() {
    }

    /**
     * Stores the id in the arguments so that it is restored with the fragment; onCreate reads it
     * back.
     */
    public static Fragment newInstance(String subjectId) {
        Fragment fragment = new FeedSubjectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            subjectId = bundle.getString("subjectId");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (needsRefresh) {
            onRefresh(refreshLayout);
        }

        // Registering here also delivers any sticky feed event posted while the fragment was
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        needsRefresh = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.mfeed_fragment_find_list, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    private void loadPosts() {

        // subjectId is passed as it is, including the empty and recommend values.
        FeedService.getInstance().loadPostsBySubject(subjectId, page, 15, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> result) {
                // A null or empty result ends paging rather than counting as an error.
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    if (loading) {
                        refreshLayout.finishLoadmore(true);
                        posts.addAll(result.getResults());
                    } else {
                        refreshLayout.finishRefresh(true);
                        posts.clear();
                        posts.addAll(result.getResults());
                    }
                    loading = false;
                    // A page shorter than 15 is taken as the last one; for example, 12 results
                    // stop further requests.
                    if (result.getResults().size() < 15) {
                        noMore = true;
                    }
                    // The next request passes the number of posts held, for example 30 after two
                    // full pages.
                    page = posts.size();
                    adapter.notifyDataSetChanged();
                } else {
                    refreshLayout.finishLoadmore(true);
                    refreshLayout.finishRefresh(true);
                    noMore = true;
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                updateEmptyView();
                refreshLayout.finishLoadmore(false);
                refreshLayout.finishRefresh(false);
                loading = false;
            }
        });
    }

    private void initViews(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration((new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = PriceFormatter.dpToPx(context, 4);
                outRect.top = 0;
                outRect.right = PriceFormatter.dpToPx(context, 4);
                outRect.bottom = PriceFormatter.dpToPx(context, 8);
            }
        }));

        emptyView = (TextView) rootView.findViewById(R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until updateEmptyView re-enables it after the response, which
                // stops repeated taps.
                emptyView.setEnabled(false);
                onRefresh(refreshLayout);
            }
        });

        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (posts.isEmpty()) {
            loadPosts();
        }
        if (adapter == null) {
            adapter = new PostAdapter(context, posts);
            // The adapter gets a subject id only for real subjects, not for the all tab's empty id
            // or for recommend.
            if (!TextUtils.isEmpty(subjectId) && !"recommend".equals(subjectId)) {
                adapter.setSubjectId(subjectId);
            }
        }
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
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
                // Load-more is allowed only while the grid is at its end, and this is checked on
                // each scroll-state change.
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
        // Resets paging so that the response replaces the list and load-more works again.
        loading = false;
        noMore = false;
        page = 0;
        loadPosts();
    }

    private void updateEmptyView() {
        if (posts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // The recommend tab gets its own empty text; other subjects keep the layout's text.
            if ("recommend".equals(subjectId)) {
                emptyView.setText(R.string.mfeed_recommend_post_empty_text);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
        emptyView.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDELEvent(AMEvent.FEED event) {
        try {
            // Reads the sticky event again and removes it, so it is handled once and not delivered
            // again on the next register.
            AMEvent.FEED post = EventBus.getDefault().getStickyEvent(AMEvent.FEED.class);
            if (post != null) {
                EventBus.getDefault().removeStickyEvent(post);
                // Removes whichever post the adapter reports as selected; any exception here is
                // only logged.
                posts.remove(adapter.getSelectedPost());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
