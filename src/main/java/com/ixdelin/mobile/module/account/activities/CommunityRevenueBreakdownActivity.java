/*
 * Shows the revenue lines of one order, chosen by the orderId and orderCreatedAt extras, with the
 * order time in a header. The list pages 15 rows at a time from the offset loadedCount. Refresh
 * resets the offset and sets refreshing so the callback clears old rows first, while load-more
 * only appends. The adapter is created on the first successful response.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.CommunityReportBreakdownAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.CommunityRevenue;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;

public class CommunityRevenueBreakdownActivity extends AccountBaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView list;
    private int loadedCount;
    private boolean refreshing = false;
    private Context context;

    private CommunityReportBreakdownAdapter adapter;
    private View emptyView;
    /**
     * Read once from the intent and sent unchanged with every page request; it is null when the
     * extra is absent.
     */
    private String orderId;
    private long orderCreatedAt;

    private TextView createdAtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_community_breakdown);
        context = this;

        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
            // This is 0 when the extra is absent, and initViews then leaves the time text
            // empty.
            orderCreatedAt = getIntent().getLongExtra("orderCreatedAt", 0);
        }
        initToolbar();
        initViews();

    }

    private void initViews() {
        list = (RecyclerView) findViewById(R.id.rv_report_breakdown);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_report_breakdown);
        createdAtView = (TextView) findViewById(R.id.tv_time);
        // DateFormat.format(Object) treats the long as epoch milliseconds. The pattern puts two
        // spaces between date and time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        createdAtView.setText(orderCreatedAt == 0 ? "" : format.format(orderCreatedAt));

        emptyView = findViewById(R.id.tv_empty);

        list.setLayoutManager(new LinearLayoutManager(this));

        // Refresh sets the offset back to 0, and the callback then clears the rows it replaces.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                refreshing = true;

                loadedCount = 0;
                loadRevenues();

            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                refreshing = false;

                loadRevenues();

            }
        });
        // Triggers onRefresh, so the first page loads through the same path as a pull.
        refreshLayout.autoRefresh();
    }

    private void loadRevenues() {
        // Arguments are the order id, the offset, the page size and the callback.
        AccountApiClient.getInstance().getCommunityOrderRevenue(orderId,
                loadedCount,
                15,
                new ResponseHandler.ResultCallback<MaxResponse<CommunityRevenue>>() {
            @Override
            public void onSuccess(MaxResponse<CommunityRevenue> communityRevenueMaxResponse) {
                // Old rows are cleared only once the new first page has arrived.
                if (refreshing) {
                    refreshing = false;

                    if (adapter != null) {
                        adapter.getData().clear();

                    }
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadmore(true);
                }
                // A null context means onDestroy has run, so the views are left alone.
                if (communityRevenueMaxResponse != null && context != null) {
                    showRevenues(communityRevenueMaxResponse);
                }

            }

            @Override
            public void onError(Throwable e) {
                // The offset falls back to the rows held so that a later load-more asks again from
                // there. The empty view is shown when nothing has been loaded.
                ToastUtils2.showError(CommunityRevenueBreakdownActivity.this, e);
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadmore(true);
                if (adapter != null) {
                    loadedCount = adapter.getData().size();
                }
                if (adapter == null || adapter.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    private void showRevenues(MaxResponse<CommunityRevenue> communityRevenueMaxResponse) {
        if (adapter == null) {
            adapter = new CommunityReportBreakdownAdapter(R.layout.maccount_item_community_breakdown);

            list.setAdapter(adapter);
        }

        // For example, a count of 20 after a first page of 15 rows leaves load-more on; after the
        // next 5 rows, loadedCount is 20, which is not below the count, so load-more turns off.
        if (communityRevenueMaxResponse.getCount() == 0 && adapter.getData().size() == 0) {

            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setLoadmoreFinished(true);
            refreshLayout.finishRefreshWithNoMoreData();
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.getData().addAll(communityRevenueMaxResponse.getResults());
            loadedCount = adapter.getData().size();
            if (communityRevenueMaxResponse.getCount() > loadedCount) {
                refreshLayout.setLoadmoreFinished(false);
            } else {
                refreshLayout.setLoadmoreFinished(true);
                refreshLayout.finishRefreshWithNoMoreData();
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("商品收益明细");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityRevenueBreakdownActivity.this.finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Nulling context makes any callback still in flight skip showRevenues.
        context = null;
        super.onDestroy();

    }
}
