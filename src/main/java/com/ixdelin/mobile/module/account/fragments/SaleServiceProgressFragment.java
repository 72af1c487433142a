/*
 * Lists the user's after-sale service progress records, ten per page, fetched with the
 * "-createdAt" sort key. The list is shared with ProgressAdapter. offset, totalCount and
 * loadingMore carry paging state between loadProgress calls. The first page loads when the view is
 * built, and later pages load when a downward scroll reaches the last item.
 */
package com.ixdelin.mobile.module.account.fragments;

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

import com.ixdelin.mobile.module.account.adapters.ProgressAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.SaleServiceProgress;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.MessageUtils;
import com.ixdelin.mobile.module.common.utils.ScreenUtils;
import com.ixdelin.mobile.module.common.utils.UserSession;
import com.ixdelin.mobile.module.common.widget.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class SaleServiceProgressFragment extends Fragment {

    private List<SaleServiceProgress> progressList = new ArrayList<>();
    private ProgressAdapter adapter;
    private int totalCount;
    private boolean loadingMore;
    private int offset;
    private ProgressBar progressBar;
    private TextView emptyView;
    private Context context;
    private String userToken;
    private View rootView;
    private boolean reachedBottomTipShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so recreating the fragment's view does not
        // refetch.
        if (null == rootView) {
            // Reuses the after-sale layout, so it relies on that layout's recycler_view, empty and
            // progress views.
            rootView = inflater.inflate(R.layout.maccount_fragment_after_sale, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty);
        progressBar = view.findViewById(R.id.progress);
        // The empty message is set once here, because this screen has no search.
        emptyView.setText(R.string.ac_activity_after_sale_progress_type_empty);

        context = getActivity();
        adapter = new ProgressAdapter(progressList);
        recyclerView.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        SpacingDecoration dividerItemDecoration = new SpacingDecoration(0, 0, 0, ScreenUtils.dpToPx(context, 12));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loadingMore) {
                    int visibleCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Triggers when the last item is in view. For example, 6 visible rows from
                    // position 4 with 10 items gives 10 >= 10.
                    if (visibleCount + firstVisibleItem >= totalItemCount) {
                        if (totalCount > progressList.size()) {
                            MessageUtils.log(" getting more");
                            loadingMore = true;
                            // Only the scroll path shows the progress bar. loadProgress never
                            // shows it itself, so the initial load runs without it.
                            progressBar.setVisibility(View.VISIBLE);
                            loadProgress();
                        } else if (!reachedBottomTipShown) {
                            reachedBottomTipShown = true;
                            MessageUtils.showMessage(context, R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });
        userToken = UserSession.getInstance().getToken(view.getContext());
        offset = 0;
        loadingMore = false;
        totalCount = 0;
        // Loads only when the list is empty, so a reused list is not fetched again.
        if (progressList.isEmpty()) {
            loadProgress();
        }
    }


    private void loadProgress() {
        // Requests 10 records from offset. The filter argument is passed as an empty string.
        AccountApiClient.getInstance().getServiceProgressList(userToken, offset, 10, "-createdAt", "", new ResponseHandler.ResultCallback<MaxResponse<SaleServiceProgress>>() {
            @Override
            public void onSuccess(MaxResponse<SaleServiceProgress> progressMaxResponse) {
                // The total is read once, because it is never reset here. It then caps paging for
                // the fragment's lifetime.
                if (totalCount == 0) {
                    totalCount = progressMaxResponse.getCount();
                }
                // Assumes the results list is non-null. An empty page leaves the current list
                // unchanged.
                if (progressMaxResponse.getResults().size() > 0) {
                    // A first page replaces the list, while a scroll page is appended and clears
                    // the in-flight flag.
                    if (!loadingMore) {
                        progressList.clear();
                    } else {
                        loadingMore = false;
                    }
                    progressList.addAll(progressMaxResponse.getResults());
                    // The next request starts after everything loaded. For example, three pages of
                    // 10 give offset 30.
                    offset = progressList.size();
                    adapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
                if(progressList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                MessageUtils.log("getOrderList throwable :" + e.getMessage());
                // Clearing the flag lets the next downward scroll retry the same offset.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                if(progressList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
