/*
 * Sums the totals of the submitted orders and lists their bill numbers one per line, then offers a
 * button that opens the order list and closes this screen.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.ArrayList;

/**
 * Tells the member that the orders ("order_list") were submitted and are paid on delivery or
 * await the shop's confirmation; from here the member goes to the order list.
 */
public class OrderSubmittedActivity extends BusinessBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_order_submitted);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ArrayList<Order> orders = (ArrayList<Order>) getIntent().getSerializableExtra("order_list");
        // E.g. order totals of 1200 and 350 give 1550, shown through PriceFormatter; with no
        // order_list extra the total is 0 and the bill text is empty.
        long total = 0;
        StringBuilder bills = new StringBuilder();
        if (orders != null) {
            for (Order order : orders) {
                total += order.getTotal();
                // Orders without a bill number are left out, and trim drops the final newline.
                if (order.getBillNum() != null) {
                    bills.append(order.getBillNum()).append('\n');
                }
            }
        }
        ((TextView) findViewById(R.id.submitted_total)).setText(getString(R.string.order_submitted_total, PriceFormatter.formatPrice(total)));
        ((TextView) findViewById(R.id.submitted_bills)).setText(bills.toString().trim());
        findViewById(R.id.submitted_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish keeps this screen off the back stack, so Back from the order list does
                // not return here.
                startActivity(new Intent(OrderSubmittedActivity.this, OrderActivity.class));
                finish();
            }
        });
    }
}
