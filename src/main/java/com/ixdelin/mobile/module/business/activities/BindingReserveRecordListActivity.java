/*
 * Shows the reservation records for one order id from the launching intent, as a list with
 * pull-to-refresh and load-more. Each refresh or load-more calls loadOrders, whose callback uses
 * the refreshing flag to either clear the old rows or keep them. It then hands the result to
 * showOrders, which appends rows and sets pageIndex to the row count for the next request. Row
 * buttons either cancel the order after a confirm dialog, marking the row locally, or open a QR
 * code screen. Going back posts a sticky refetch event, and onDestroy nulls context so late
 * callbacks skip their work.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.BindingReserveRecordAdapter;
import com.ixdelin.mobile.module.business.models.ReFetchOrderDataEvent;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.reverse.activities.QrCodeActivity;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingReserveRecordListActivity extends BusinessBaseActivity {

    /**
     * Set to this in onCreate and cleared in onDestroy; the success callback and the progress
     * helpers test it for null to tell whether the screen is still alive.
     */
    private Context context;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private LoadingDialog progressDialog;

    private View emptyView;
    private BindingReserveRecordAdapter adapter;
    /**
     * Offset sent with the next request: reset to 0 on refresh and otherwise set to the number of
     * rows already in the adapter, so it counts rows, not pages.
     */
    private int pageIndex;
    private String orderId;

    /**
     * True while a pull-to-refresh request is in flight; the success callback uses it to clear old
     * rows and end the refresh rather than the load-more.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.mbusiness_activity_binding_reserve_list);
        orderId = getIntent().getStringExtra("order_id");
        // finish only schedules closing, so onCreate still goes on into initViews and the views
        // are bound either way.
        if (orderId == null) {
            finish();
        }
        initViews();
    }

    private void initViews() {
        initToolbar();
        initListViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // autoRefresh fires the refresh listener set in initListViews, so the list reloads from
        // offset 0 each time the screen comes back to the foreground, for example after returning
        // from the QR code screen.
        refreshLayout.autoRefresh();
    }

    private void initListViews() {
        refreshLayout = findViewById(R.id.bind_reserve_record_list_srl);
        recyclerView = findViewById(R.id.bind_reserve_record_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshing = true;
                // A refresh always starts again from the first row; showOrders later moves
                // pageIndex forward.
                pageIndex = 0;
                loadOrders();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load-more keeps the current pageIndex, which showOrders set to the rows already
                // shown, so the next batch follows them.
                refreshing = false;
                loadOrders();
            }
        });
    }

    private void loadOrders() {
        // The filter is a JSON object with a single orderId key, sent URL-encoded with ':' left
        // unescaped.
        JSONObject whereJson = new JSONObject();
        try {
            whereJson.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String where = Uri.encode(whereJson.toString(), ":");
        // Asks for up to 15 records starting at pageIndex; after a first full batch pageIndex is
        // 15, so the next call asks for the rows after those.
        ReserveApi2.getInstance().getReserveOrders(pageIndex, 15, where, new ResponseHandler.ResultCallback<ReserveOrderList>() {
            @Override
            public void onSuccess(ReserveOrderList result) {
                if (refreshing) {
                    refreshing = false;
                    if (adapter != null) {
                        // Old rows are dropped before showOrders appends the fresh batch, so a
                        // refresh replaces the list instead of growing it.
                        adapter.getData().clear();
                    }
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadmore(true);
                }
                // The refresh or load-more animation is ended first, so it stops even when the
                // result is dropped because the screen is gone.
                if (result == null || context == null) {
                    return;
                }
                showOrders(result);
            }

            @Override
            public void onError(Throwable e) {
                // The error path does not know which request failed, so it ends both the refresh
                // and the load-more state.
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadmore(true);
                // With null, showOrders shows the empty view if no rows are loaded and otherwise
                // only redraws; it also creates the adapter if needed, so adapter is non-null on
                // the next line.
                showOrders(null);
                // The next request continues after the rows still shown.
                pageIndex = adapter.getData().size();
                ToastUtils2.log(e.toString());
                ToastUtils2.showToast(BindingReserveRecordListActivity.this, e.toString());
            }
        });
    }

    private void showOrders(ReserveOrderList orders) {
        // The adapter and its click listener are created on the first result only and reused for
        // every later batch.
        if (adapter == null) {
            adapter = new BindingReserveRecordAdapter(R.layout.mbusiness_item_binding_reserve_record);
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                    // The row is looked up by its adapter position at click time, and that same
                    // position is later passed to cancelOrder.
                    final ReserveOrder order = (ReserveOrder) adapter.getData().get(position);
                    if (view.getId() == R.id.btn_cancel) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.ixdelin.mobile.module.reverse.R.style.AppCompatAlertDialogStyle);
                        builder.setMessage(com.ixdelin.mobile.module.reverse.R.string.ord_dialog_cancel_content);
                        builder.setPositiveButton(com.ixdelin.mobile.module.reverse.R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The order is only cancelled after the user confirms in the
                                // dialog; the negative button just closes it.
                                cancelOrder(order, position);
                            }
                        });
                        builder.setNegativeButton(com.ixdelin.mobile.module.reverse.R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (view.getId() == R.id.btn_hexiao) {
                        if (order == null) {
                            return;
                        }
                        Intent intent = new Intent(BindingReserveRecordListActivity.this, QrCodeActivity.class);
                        // The QR screen gets the id and bill number joined by an underscore, e.g.
                        // id a1 and bill number B2 give "a1_B2".
                        intent.putExtra("bill_num", order.getId() + "_" + order.getBillNum());
                        startActivity(intent);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }

        // The empty view appears only when this batch brings nothing and no earlier rows exist,
        // and load-more is then turned off.
        if ((orders == null || orders.getResults().isEmpty()) && adapter.getData().size() == 0) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(this).inflate(R.layout.mcommon_item_empty_view, null);
            }
            adapter.setEmptyView(emptyView);
            refreshLayout.setLoadmoreFinished(true);
            refreshLayout.finishRefreshWithNoMoreData();
        } else if (orders != null) {
            adapter.getData().addAll(orders.getResults());
            // Example: the server reports a count of 40 and 30 rows are now shown, so pageIndex is
            // 30 and load-more stays on; once 40 rows are shown, it is turned off.
            pageIndex = adapter.getData().size();
            if (orders.getCount() > pageIndex) {
                refreshLayout.setLoadmoreFinished(false);
            } else {
                refreshLayout.setLoadmoreFinished(true);
                refreshLayout.finishRefreshWithNoMoreData();
            }
        }
        // Runs on every path, so rows cleared on refresh are redrawn even when nothing new is
        // added.
        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showProgress() {
        // The dialog is built once and reused; with context already null, no dialog is shown.
        if (progressDialog == null && context != null) {
            progressDialog = new LoadingDialog.ReminderDialogBuilder(context)
                    .setLayout(R.layout.mcommon_dialog_progress_new)
                    .build();
            progressDialog.show();
        } else {
            if (context != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void hideProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final ReserveOrder order, final int position) {
        showProgress();
        // The progress dialog covers the request and is hidden in both callbacks.
        ReserveApi2.getInstance().cancelOrder(order.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                hideProgress();
                if (adapter != null) {
                    ((ReserveOrder) adapter.getData().get(position)).setStatus(6);
                    adapter.notifyDataSetChanged();
                    ToastUtils2.showToast(BindingReserveRecordListActivity.this, "取消订单成功");
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                ToastUtils2.showToast(context, e.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A sticky post is kept by EventBus, so a subscriber that registers after this screen
        // closes still gets the refetch signal; the toolbar's up arrow also comes through here.
        EventBus.getDefault().postSticky(new ReFetchOrderDataEvent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super so callbacks that arrive later see null and skip showing orders or
        // dialogs.
        context = null;
    }
}
