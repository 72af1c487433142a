/*
 * Shows a paged list of community order reports, requesting 15 rows from the offset loadedCount
 * each time. Pull-to-refresh resets the offset to 0 and sets refreshing, so the success callback
 * clears the old rows before appending. Load-more keeps the offset and only appends. The adapter
 * is created on the first successful response, and tapping a row opens
 * CommunityRevenueBreakdownActivity for that order.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.CommunityReportDetailAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.CommunityOrderReport;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class CommunityReportDetailActivity extends AccountBaseActivity {


    private SmartRefreshLayout refreshLayout;
    private RecyclerView list;
    private View emptyView;
    private CommunityReportDetailAdapter adapter;
    private Context context;

    /**
     * Offset for the next request. After each success it equals the number of rows the adapter
     * holds; for example, after two full pages it is 30, so the next load-more asks from 30.
     */
    private int loadedCount;
    /**
     * Tells the shared callback whether the response answers a refresh (clear, then append) or a
     * load-more (append only).
     */
    private boolean refreshing = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared in onDestroy, so a late callback can tell the activity is gone.
        context = this;
        setContentView(R.layout.maccount_activity_community_report_detail);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        initToolbar();
        bindViews();
    }
    private void bindViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_report_detail);
        list = (RecyclerView) findViewById(R.id.rv_report_detail);
        emptyView = findViewById(R.id.tv_empty);

        list.setLayoutManager(new LinearLayoutManager(this));

        // Both listeners must be registered before autoRefresh below, which triggers onRefresh for
        // the first load.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshing = true;
                loadedCount = 0;
                loadOrders();

            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                refreshing = false;
                loadOrders();

            }
        });
        refreshLayout.autoRefresh();
    }

    private void loadOrders() {
        // Arguments are the offset, the page size and the callback.
        AccountApiClient.getInstance().getCommunityOrderReport(loadedCount,
                15,
                new ResponseHandler.ResultCallback<MaxResponse<CommunityOrderReport>>() {
            @Override
            public void onSuccess(MaxResponse<CommunityOrderReport> communityOrderReportMaxResponse) {

                // Old rows are cleared here rather than in onRefresh, so they stay visible until
                // the new first page arrives.
                if (refreshing) {
                    refreshing = false;

                    if (adapter != null)
                        adapter.getData().clear();

                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadmore(true);
                }
                // A null context means the activity was destroyed, so no views are touched.
                if (communityOrderReportMaxResponse != null && context != null) {
                    showReports(communityOrderReportMaxResponse);
                }

            }

            @Override
            public void onError(Throwable e) {
                // loadedCount is reset to the rows actually held, so the next load-more retries
                // the failed page from the same offset. The empty view appears only when nothing
                // has been loaded.
                ToastUtils2.showError(CommunityReportDetailActivity.this, e);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadmore(true);
                refreshing = false;
                if (adapter != null) {
                    loadedCount = adapter.getData().size();
                }
                if (adapter == null || adapter.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * The adapter is created here, on the first successful response, which is why the callbacks
     * check it for null.
     */
    private void showReports(MaxResponse<CommunityOrderReport> communityOrderReportMaxResponse) {
        if (adapter == null){
            adapter = new CommunityReportDetailAdapter(R.layout.maccount_item_community_report);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(CommunityReportDetailActivity.this, CommunityRevenueBreakdownActivity.class);
                    // These extra keys are the ones CommunityRevenueBreakdownActivity reads in
                    // onCreate.
                    intent.putExtra("orderId", ((CommunityOrderReport)(adapter.getData().get(position))).getOrderId());
                    intent.putExtra("orderCreatedAt", ((CommunityOrderReport)(adapter.getData().get(position))).getOrderCreatedAt());
                    startActivity(intent);

                }
            });
            list.setAdapter(adapter);

        }
        // getCount is compared with the rows held, so it acts as a total. For example, with a
        // count of 40, two pages give 30 rows, which is below 40, so load-more stays on; a third
        // page of 10 gives 40, which turns load-more off.
        if (communityOrderReportMaxResponse.getCount() == 0 && adapter.getData().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setLoadmoreFinished(true);
            refreshLayout.finishRefreshWithNoMoreData();
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.getData().addAll(communityOrderReportMaxResponse.getResults());
            loadedCount = adapter.getData().size();
            if (communityOrderReportMaxResponse.getCount() > loadedCount) {
                refreshLayout.setLoadmoreFinished(false);
            } else {
                refreshLayout.setLoadmoreFinished(true);
                refreshLayout.finishRefreshWithNoMoreData();
            }
        }
        // The current time is passed to the adapter again at every render.
        adapter.setReferenceTime(System.currentTimeMillis());
        adapter.notifyDataSetChanged();

    }
    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.community_report_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityReportDetailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A callback that arrives after this sees the null context and skips showReports.
        context = null;

    }
}
