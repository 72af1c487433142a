/*
 * Lists the vouchers of one category in pages of 20, with pull-to-refresh and loading on scroll.
 * initView creates the adapter over the shared vouchers list and starts the first load.
 * loadVouchers sends the request from offset, and its callback appends results, recomputes offset
 * and ends in finishLoading, which redraws the list. The loading flag keeps at most one request in
 * flight, and noMoreData stops paging once a short or empty page arrives.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.business.adapters.VoucherAdapter2;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class VoucherCenterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private ProgressBar progressBar;

    private View rootView;

    private Context context;

    private String categoryId;

    /**
     * Offset of the next page, set to vouchers.size() after each success; 0 means the next success
     * replaces the whole list.
     */
    private int offset = 0;
    private List<Voucher> vouchers = new ArrayList<>();
    private VoucherAdapter2 adapter;
    /**
     * Set when a page brings fewer than 20 vouchers or none; only onRefresh clears it.
     */
    private boolean noMoreData;
    private boolean loading;

    public static VoucherCenterFragment newInstance(String categoryId) {
        VoucherCenterFragment fragment = new VoucherCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used directly, so the fragment must be created through newInstance.
        Bundle bundle = getArguments();
        categoryId = bundle.getString("category_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // Inflated once and kept, so returning to this fragment reuses the loaded list instead of
        // requesting it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_voucher_center_list, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.empty);

        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(context, 12), 0));
        adapter = new VoucherAdapter2(vouchers);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is true when the list is not at its top, so a page is
                // requested whenever scrolling stops away from the top and more data may exist.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollVertically(-1)) {
                    if (!noMoreData && !loading) {
                        loadVouchers();
                    }
                }
            }
        });

        // Only the first load shows the centre progress bar; later pages and refreshes rely on the
        // list and the swipe indicator.
        if (vouchers.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadVouchers();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a load is dropped and its spinner stopped at once.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Resetting offset makes the next success clear the old vouchers, so they stay visible
        // until the new first page arrives.
        offset = 0;
        noMoreData = false;
        loadVouchers();
    }

    private void loadVouchers() {
        if (loading) {
            return;
        }
        loading = true;
        BusinessApi.getInstance().getMallVoucherListByCategory(
                categoryId,
                offset,
                20,
                "+voucherSort,-createdAt",
                new ResponseHandler.ResultCallback<MaxResponse<Voucher>>() {
                    @Override
                    public void onSuccess(MaxResponse<Voucher> result) {
                        if (offset == 0) {
                            vouchers.clear();
                        }
                        if (result.getResults() != null && result.getResults().size() > 0) {
                            vouchers.addAll(result.getResults());
                            // A page shorter than the requested 20 means the server has no further
                            // vouchers.
                            if (result.getResults().size() < 20) {
                                noMoreData = true;
                            }
                        } else {
                            noMoreData = true;
                        }
                        // Example: pages of 20 and then 7 give offset 20 and then 27, and the
                        // short second page sets noMoreData.
                        offset = vouchers.size();
                        finishLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors leave offset unchanged, so the next scroll retries the same page.
                        finishLoading();
                    }
                }
        );
    }

    /**
     * Also the only place that notifies the adapter, for both appended and replaced data.
     */
    private void finishLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (vouchers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }
}
