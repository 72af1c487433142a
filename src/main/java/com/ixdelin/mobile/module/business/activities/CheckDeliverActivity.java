/*
 * Loads one order for the logged-in user, using the "order_id" extra, and lists the order's split
 * logistics entries in a RecyclerView. The toolbar and the list are only set up once that request
 * succeeds.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixdelin.mobile.module.business.adapters.OrderSplitAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderSplit;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class CheckDeliverActivity extends BusinessBaseActivity {


    private String userId;
    private String orderId;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_check_deliver);
        loadOrder();
    }

    private void loadOrder() {
        // context has to be set here because both callbacks and showOrder read it later.
        context = this;
        userId = UserManager.getInstance().getUserId(context);
        // With no user id the order cannot be fetched, so the screen shows a login prompt and
        // closes before making any request.
        if (TextUtils.isEmpty(userId)) {
            ToastUtils2.showToast(context, R.string.toast_please_login_first);
            finish();
            return;
        }

        // May be null if the extra is missing, and it is passed to the request as it is.
        orderId = getIntent().getStringExtra("order_id");

        BusinessApi.getInstance().getOrder(userId, orderId, new ResponseHandler.ResultCallback<Order>() {
            @Override
            public void onSuccess(Order result) {
                showOrder(result);
            }

            @Override
            public void onError(Throwable ex) {
                // On failure the user sees the error as a toast, and the screen stays open without
                // a toolbar or list.
                ToastUtils2.showError(context, ex);
            }
        });
    }

    private void showOrder(Order order) {
        // The toolbar is only created here, after the order has arrived.
        initToolbar();
        ArrayList<OrderSplit> datas = order.getMemberOrderSplitLogisticsList();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new OrderSplitAdapter(datas, orderId));
        // The spacing is 10dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(context, 10), 0));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.morder_see_express);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
