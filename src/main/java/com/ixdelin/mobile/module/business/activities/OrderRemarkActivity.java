/*
 * Shows one row per order item, with its title and an EditText prefilled with its remark. On save,
 * each remark that differs from the stored one is sent in its own request, and a counter of open
 * requests decides when the screen may close. The edited list goes back to the caller as the
 * result, under the key it arrived with.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * Lets the member write a remark on each item of an order ("intent_key_product_list"). Saving
 * sends every changed remark and hands the edited list back.
 */
public class OrderRemarkActivity extends BusinessBaseActivity {
    private ArrayList<Item> items;
    /**
     * Index i holds the EditText of items.get(i); save pairs them by this index.
     */
    private final ArrayList<EditText> edits = new ArrayList<>();
    private int pending;
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_order_remark);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra becomes an empty list, so no rows show and save closes at once.
        items = (ArrayList<Item>) getIntent().getSerializableExtra("intent_key_product_list");
        if (items == null) {
            items = new ArrayList<>();
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.remark_list);
        for (Item item : items) {
            View row = LayoutInflater.from(this).inflate(R.layout.mbusiness_item_order_remark, list, false);
            ((TextView) row.findViewById(R.id.remark_title)).setText(item.getTitle());
            EditText edit = (EditText) row.findViewById(R.id.remark_edit);
            edit.setText(item.getRemark());
            edits.add(edit);
            list.addView(row);
        }
        findViewById(R.id.remark_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        pending = 0;
        failed = false;
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            final String remark = edits.get(i).getText().toString();
            // A null stored remark counts as empty: stored null with typed "" is skipped, while
            // stored null with typed "no ice" is sent.
            if (remark.equals(item.getRemark() == null ? "" : item.getRemark())) {
                continue;
            }
            // Raised before the request is sent, so the callback lowers a count that already
            // includes its own request.
            pending++;
            BusinessApi.getInstance().updateOrderItemRemark(String.valueOf(item.getId()), item.getOrderId(),
                    String.valueOf(item.getProductId()), remark, new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                            // The item changes only after the server accepted the remark, so the
                            // returned list holds only saved remarks.
                            item.setRemark(remark);
                            done();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            failed = true;
                            ToastUtils2.showError(OrderRemarkActivity.this, throwable);
                            done();
                        }
                    });
        }
        // Nothing changed, so the screen closes at once with the list as it came.
        if (pending == 0) {
            finishWithItems();
        }
    }

    /**
     * Closes only when the last open request ends and none in this round failed; otherwise the
     * screen stays open, and a new save resends only remarks that still differ.
     */
    private void done() {
        pending--;
        if (pending == 0 && !failed) {
            finishWithItems();
        }
    }

    private void finishWithItems() {
        Intent data = new Intent();
        data.putExtra("intent_key_product_list", items);
        setResult(RESULT_OK, data);
        finish();
    }
}
