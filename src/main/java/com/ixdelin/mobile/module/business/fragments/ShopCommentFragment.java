/*
 * Pages a shop's comments into a list, narrowed by a filter id chosen through the adapter. The
 * view is inflated once and cached in rootView, and initViews wires the scroll pager and the
 * filter listener before calling loadFilters. loadFilters fetches per-filter counts, lets the
 * adapter build filter tabs, reports the tab count to a ShopActivity host and then requests the
 * first page. loadComments shares requesting, loadingMore, filterId, comments and totalCount with
 * both listeners. The requesting flag keeps one request in flight at a time, and a response for a
 * filter that is no longer current is dropped and re-requested with the current filter.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCommentFragment extends Fragment{
    private RecyclerView recyclerView;
    private TextView emptyView;
    private CommentAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<Comment> comments = new ArrayList<>();
    /**
     * Total reported by the server for the current filter; paging stops once comments.size()
     * reaches it, and it stays 0 until a response arrives.
     */
    private int totalCount;
    /**
     * When true, the next successful response is appended to the list instead of replacing it.
     */
    private boolean loadingMore;
    private Context context;
    /**
     * Guard set while a comment request is in flight; loadComments returns immediately while it is
     * true.
     */
    private boolean requesting = false;
    /**
     * Starting filter id; the same value is passed to getShopCommentCount in loadFilters.
     */
    private int filterId = 100;
    private View rootView;
    private String shopId;


    /**
     * The key "shopID" must match the one read in onCreate exactly.
     */
    public static ShopCommentFragment newInstance(String shopId) {
        ShopCommentFragment fragment = new ShopCommentFragment();
        Bundle args = new Bundle();
        args.putString("shopID", shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString("shopID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is built only once per fragment instance, so when the view is recreated the
        // list, adapter and already loaded comments are kept and nothing is reloaded.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.mbusiness_frag_shop_recomment, container, false);
            initViews(rootView);
        }
        return rootView;
    }


    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        emptyView = (TextView)view.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new CommentAdapter(getActivity(), comments);
        recyclerView.setAdapter(adapter);

        // Load the next page once the list has been scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Example: with 10 items and the last visible index at 9, 9 + 1 >= 10, so the next
                // page is requested once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastVisibleItemPosition() + 1 >= recyclerView.getLayoutManager().getItemCount()) {
                    // Before the first response totalCount is 0, so scrolling cannot trigger
                    // paging.
                    if (comments.size() < totalCount) {
                        loadingMore = true;
                        loadComments();
                    }
                }
            }
        });
        adapter.setOnFilterSelectedListener(new CommentAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int id) {
                // Reselecting the current filter does nothing. A new filter empties the list so
                // the next request starts at offset 0, and loadingMore is cleared so the response
                // replaces the list rather than appending to it.
                if(filterId != id){
                    filterId = id;
                    loadingMore = false;
                    comments.clear();
                    adapter.notifyDataSetChanged();
                    loadComments();
                }
            }
        });
        loadFilters();
    }

    private void loadFilters() {
        BusinessApi.getInstance().getShopCommentCount(shopId, 100, new ResponseHandler.ResultCallback<HashMap<String, Integer>>() {
            @Override
            public void onSuccess(HashMap<String, Integer> stringIntegerHashMap) {
                // Null or empty counts hide the list, show the empty view, and stop here without
                // requesting any comments.
                if (stringIntegerHashMap == null || stringIntegerHashMap.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                int tabCount = adapter.buildFilters(stringIntegerHashMap);

                FragmentActivity activity = getActivity();
                // The tab count is forwarded only when the host is a ShopActivity; other hosts
                // simply skip it.
                if (activity instanceof ShopActivity) {
                    ((ShopActivity)activity).setTabCount(tabCount);
                }

                loadComments();
            }

            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The page offset is comments.size() and the page size is 10, so the second page starts at 10.
     */
    private void loadComments() {
        if (requesting)
            return;

        requesting = true;

        // Captures the filter at request time so the callback can detect whether it changed in the
        // meantime.
        final int requestFilterId = filterId;
        BusinessApi.getInstance().getShopCommentList(shopId, filterId, comments.size(), 10, new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> commentMaxResponse) {
                // Cleared before any re-request, otherwise the recursive loadComments call would
                // be blocked by the guard.
                requesting = false;
                // A stale response is discarded; the re-request uses the current filterId and
                // offset, which is 0 after the clear done by the filter listener.
                if (requestFilterId != filterId) {
                    loadComments();
                    return;
                }
                // A null response leaves totalCount unchanged, so the paging limit from the
                // previous page still applies.
                if (commentMaxResponse != null)
                    totalCount = commentMaxResponse.getCount();

                // Example: the first page replaces the list; a scroll to the end sets loadingMore,
                // that response appends page two, and the flag is reset.
                if (!loadingMore) {
                    comments.clear();
                } else
                    loadingMore = false;

                // The adapter is notified even when no results came back, so a cleared list is
                // redrawn empty.
                if (commentMaxResponse != null && commentMaxResponse.getResults() != null && commentMaxResponse.getResults().size() > 0)
                    comments.addAll(commentMaxResponse.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.show(context, context.getString(R.string.server_error));
                requesting = false;
                // On failure a filter change made during the request still triggers a load for the
                // new filter.
                if (requestFilterId != filterId)
                    loadComments();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
