/*
 * Searches members by keyword within the subject given to newInstance and lists them in a single
 * column under a SwipeRefreshLayout. Each search asks for up to 1000 results from offset 0 and
 * replaces the whole list, with no paging. Every call to loadUsers takes a new number from
 * requestSeq. A reply whose number is no longer the latest is dropped, so only the last search
 * updates the list. The spinner is switched on 100 ms after the views are built. When the latest
 * reply arrives, it is switched off and any pending switch-on is removed.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.FollowAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Follow;

import java.util.ArrayList;

public class SearchUserFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private FollowAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    private View emptyView;
    private ArrayList<Follow> follows;
    private String keyword;
    private Context context;
    private View rootView;
    private Handler handler = new Handler();
    /**
     * Counts searches started; each callback compares its captured number with it. Example:
     * searching "a" (1) then "ab" (2), a late reply for 1 sees 1 != 2 and returns.
     */
    private int requestSeq;
    /**
     * Posted from initViews; the latest reply removes it, so a reply within 100 ms keeps the
     * spinner from turning on.
     */
    private Runnable refreshingRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is inflated once and reused on later onCreateView calls.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.mfeed_fragment_search_user, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    public static SearchUserFragment newInstance(String subjectId) {
        SearchUserFragment f = new SearchUserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("feed_subject_id", subjectId);
        f.setArguments(bundle);
        return f;
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until updateEmptyView runs for the reply, so repeated taps don't
                // pile up searches.
                emptyView.setEnabled(false);
                onRefresh();
            }
        });
        handler.postDelayed(refreshingRunnable, 100);
        if (follows == null) {
            follows = new ArrayList<>();
        }
        // A new adapter is built on each initViews, over the same follows list.
        adapter = new FollowAdapter(follows);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

    }

    /**
     * Starts a search at once; replies write to follows, adapter and the views, so onCreateView
     * must have run before they arrive.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        loadUsers();
    }

    private void loadUsers() {
        final int seq = ++requestSeq;
        ResponseHandler.ResultCallback<MaxResponse<Follow>> callback = new ResponseHandler.ResultCallback<MaxResponse<Follow>>() {
            @Override
            public void onSuccess(MaxResponse<Follow> response) {
                if (seq != requestSeq) {
                    return;
                }
                // Both branches clear first, so an empty or missing result leaves an empty list
                // and shows the empty view.
                if (response == null || response.getResults() == null || response.getResults().isEmpty()) {
                    follows.clear();
                } else {
                    follows.clear();
                    follows.addAll(response.getResults());
                }
                adapter.notifyDataSetChanged();
                updateEmptyView();
                handler.removeCallbacks(refreshingRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                // A failed search also empties the list, leaving the empty view as the way to
                // retry.
                if (seq != requestSeq) {
                    return;
                }
                follows.clear();
                adapter.notifyDataSetChanged();
                updateEmptyView();
                handler.removeCallbacks(refreshingRunnable);
                refreshLayout.setRefreshing(false);
            }
        };
        // Arguments: keyword, offset 0, limit 1000, empty sort, and the subject id stored by
        // newInstance.
        FeedService.getInstance().searchMembers(keyword, 0, 1000, "", getArguments().getString("feed_subject_id"), callback);
    }

    private void updateEmptyView() {
        if (follows.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        emptyView.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        loadUsers();
    }
}
