/*
 * Shows a confirmation screen for a new reservation, filled from the order passed as a
 * serializable intent extra. It shows the bill number, the purchase time and a reservation time
 * chosen from the order's duration fields. Its two buttons either return to the main flow with a
 * sticky refetch event or open the record list for the order id from the intent, then close this
 * screen.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ReFetchOrderDataEvent;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles both button clicks itself; initViews registers this activity as their listener.
 */
public class BindingReserveSuccessActivity extends BusinessBaseActivity implements View.OnClickListener {
    private TextView gotoMainButton;
    private TextView gotoRecordButton;
    private TextView reserveTimeText;
    private TextView billNumText;
    private TextView buyTimeText;
    
    /**
     * Read from the intent in showOrderInfo and used later by the record button, which does
     * nothing but close when it is empty.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_binding_reserve_success_head);
        initViews();
        showOrderInfo();
    }

    /**
     * Binds the views and click listeners. It must run before showOrderInfo.
     */
    private void initViews() {
        initToolbar();
        gotoMainButton = findViewById(R.id.goto_main);
        gotoRecordButton = findViewById(R.id.goto_binding_record);
        buyTimeText = findViewById(R.id.binding_reserve_buy_time);
        billNumText = findViewById(R.id.binding_reserve_number);
        reserveTimeText = findViewById(R.id.binding_reserve_time);
        gotoRecordButton.setOnClickListener(this);
        gotoMainButton.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow calls finish directly, so unlike the back key it posts no refetch
                // event.
                finish();
            }
        });
    }

    private void showOrderInfo() {
        orderId = getIntent().getStringExtra("order_id");
        ToastUtils2.log(orderId);
        ReserveOrder order = (ReserveOrder) getIntent().getSerializableExtra("reserve_order");
        // With no order extra, the text views keep their layout defaults.
        if (order != null) {
            String status = "";
            switch (order.getStatus()) {
                case 1:
                    status = getString(R.string.activity_reserve_order_state_need_pay);
                    break;
                case 2:
                    status = getString(R.string.activity_reserve_order_payed);
                    break;
                case 4:
                    status = getString(R.string.activity_reserve_order_reserved);
                    break;
                case 5:
                    status = getString(R.string.activity_reserve_order_reserved);
                    break;
                case 6:
                case 7:
                    status = getString(R.string.activity_reserve_order_cancel);
                    break;
                case 17:
                    status = getString(R.string.activity_reserve_order_wait_for_ensure);
                    break;
                case 9:
                    status = getString(R.string.activity_reserve_order_wait_for_assignment);
                    break;
                case 10:
                    status = getString(R.string.activity_reserve_order_assigned);
                    break;
                default:
                    break;
            }
            // Purchase and expiry times are shown as year-month-day followed by hours and minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            billNumText.setText(String.format(getString(R.string.activity_binding_reserve_success_bill_num), order.getBillNum()));
            buyTimeText.setText(String.format(getString(R.string.activity_binding_reserve_success_buy_time), sdf.format(new Date(order.getCreatedAt()))));
            // With no duration date the expiry date is shown; with a date but no time, the order's
            // own formatted date; with both, the date and time joined by a space.
            if (TextUtils.isEmpty(order.getDurationDate())) {
                reserveTimeText.setText(String.format(getString(R.string.re_activity_binding_reserve_success_reserve_time), sdf.format(new Date(order.getExpireDate()))));
            } else if (TextUtils.isEmpty(order.getDurationTime())) {
                reserveTimeText.setText(String.format(getString(R.string.re_activity_binding_reserve_success_reserve_time), order.getFormattedDurationDate(this)));
            } else {
                reserveTimeText.setText(String.format(getString(R.string.re_activity_binding_reserve_success_reserve_time), order.getDurationDate().concat(" ").concat(order.getDurationTime())));
            }

        }
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().postSticky(new ReFetchOrderDataEvent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goto_main) {
            // Returning to the main flow posts the same sticky event as the back key so order data
            // is fetched again.
            EventBus.getDefault().postSticky(new ReFetchOrderDataEvent());
            finish();
        } else if (id == R.id.goto_binding_record) {
            if (!TextUtils.isEmpty(orderId)) {
                Intent intent = new Intent(this, BindingReserveRecordListActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
            }
            // The screen closes even when no order id was passed and the record list could not be
            // opened.
            finish();
        }
    }
}
