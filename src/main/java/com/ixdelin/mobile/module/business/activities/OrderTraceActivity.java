/*
 * Shows the tracking history of one order as a list. On creation it sets up the toolbar and finds
 * its views, then asks BusinessApi for the trace of the order id passed in the launching intent.
 * The result is bound through OrderTraceAdapter together with the pay type from the same intent.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ixdelin.mobile.module.business.adapters.OrderTraceAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.UserManager;

public class OrderTraceActivity extends BusinessBaseActivity {
    private ListView traceList;
    private View progressBar, emptyView;
    private String token;
    private OrderTrace trace;
    private String orderId;
    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_order_trace);
        init();
    }

    private void init() {
        initToolbar();
        initViews();
        loadOrderTrace();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bbc_activity_order_trace_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        traceList = (ListView) findViewById(R.id.order_trace_state_list);
        progressBar = findViewById(R.id.order_trace_progress_bar);
        emptyView = findViewById(R.id.order_trace_empty_view);
    }

    /**
     * Reads the session token and both intent extras before the request. getExtras() is
     * dereferenced directly, so the launching intent must carry a bundle.
     */
    private void loadOrderTrace() {
        token = UserManager.getInstance().getToken(this);
        orderId = getIntent().getExtras().getString("intent_key_order_id", null);
        payType = getIntent().getExtras().getInt("intent_key_order_pay_type");
        // 获取订单
        if (TextUtils.isEmpty(orderId)) {
            // With an empty or missing order id, no request is sent and the views stay as the
            // layout defines them.
            return;
        }
        // The adapter receives both the fetched trace and the payType read above.
        BusinessApi.getInstance().getOrderTrace(token, orderId, new ResponseHandler.ResultCallback<OrderTrace>() {
            @Override
            public void onSuccess(OrderTrace result) {
                emptyView.setVisibility(View.GONE);
                // A null result keeps no trace and sets no adapter; only the progress bar is made
                // visible and the empty view is hidden.
                if (result != null) {
                    trace = result;
                    OrderTraceAdapter adapter = new OrderTraceAdapter(OrderTraceActivity.this, trace, payType);
                    traceList.setAdapter(adapter);
                    traceList.setEmptyView(progressBar);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error gets the same view changes as a null result, and the error itself is
                // not shown to the user.
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
}
