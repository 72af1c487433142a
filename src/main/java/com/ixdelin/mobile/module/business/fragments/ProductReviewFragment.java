/*
 * Lists the reviews of one product for one type code, loading them in pages of ten as the user
 * scrolls to the bottom. loadComments asks for the next page at an offset equal to the number of
 * comments already held. totalCount, taken from the server, decides whether another page exists.
 * The loading and loadingMore flags are shared between the scroll listener, the request callback
 * and hideLoading. A first load replaces the list, and a load-more appends to it.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class ProductReviewFragment extends Fragment {
    private String productId;
    private int type;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;
    private List<Comment> comments = new ArrayList<>();
    private ProgressBar progressBar;

    private boolean loading = false;
    private CommentAdapter adapter;
    /**
     * Starts at 10 so a scroll to the bottom before any response can still ask for a page; every
     * non-null response overwrites it with the server's total.
     */
    private int totalCount = 10;
    private View rootView;
    private Context context;
    /**
     * Set by the scroll listener before a page request, so onSuccess appends instead of clearing;
     * hideLoading clears it.
     */
    private boolean loadingMore;
    /**
     * Makes the "reached the bottom" toast appear at most once per fragment instance.
     */
    private boolean bottomToastShown;

    public static ProductReviewFragment newInstance(String productId, int type) {
        ProductReviewFragment fragment = new ProductReviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("productId", productId);
        arguments.putInt("type", type);
        fragment.setArguments(arguments);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is inflated and wired up only once; on later calls the cached view and its
        // loaded comments are returned as they are.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_frag_review, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews (View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.review_recyclerview);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        adapter = new CommentAdapter(context, comments);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Counts as the bottom when scrolling has stopped and the last visible position is
                // the last adapter item, e.g. position 9 with 10 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() + 1 >= recyclerView.getLayoutManager().getItemCount()) {
                    if (!loadingMore) {
                        // Example: 10 of 23 loaded requests offset 10, then offset 20 brings 23,
                        // and the next bottom scroll shows the toast instead.
                        if (comments.size() < totalCount) {
                            loadingMore = true;
                            loadComments();
                        } else {
                            if (!bottomToastShown && comments.size() > 0) {
                                bottomToastShown = true;
                                ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });
        // Loads the first page only when nothing is held yet, so reusing the cached view does not
        // reload.
        if (comments.isEmpty()) {
            loadComments();
        }
    }

    private void loadComments () {
        // Drops the call while a request is running; hideLoading clears the flag on both success
        // and error.
        if (loading) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);

        // The offset is the current list size and the page size is 10, matching the paging check
        // in the scroll listener.
        BusinessApi.getInstance().getCommentList(productId, type, comments.size(), 10, new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> commentMaxResponse) {
                if (commentMaxResponse != null) totalCount = commentMaxResponse.getCount();
                // Without loadingMore this is a first load, so old comments are dropped before the
                // page is added.
                if (!loadingMore) {
                    comments.clear();
                }
                if (commentMaxResponse != null && commentMaxResponse.getResults() != null && commentMaxResponse.getResults().size() > 0) {
                    comments.addAll(commentMaxResponse.getResults());
                }
                adapter.notifyDataSetChanged();
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, context.getString(R.string.server_error));
                hideLoading();
            }
        });
    }

    /**
     * Runs after every response. It resets both flags so the next bottom scroll can load again,
     * and it shows the empty text only when no comments are held.
     */
    private void hideLoading () {
        progressBar.setVisibility(View.GONE);
        if (comments.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        loading = false;
        loadingMore = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
