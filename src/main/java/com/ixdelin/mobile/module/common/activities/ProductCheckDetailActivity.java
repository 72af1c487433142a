/*
 * Lists the check records of one order item. onCreate reads the order id, item id and mall flag
 * from the Intent. initViews then builds the toolbar and calls loadCheckDetails, which asks the
 * server for the records and hands them to DetailAdapter. The adapter keeps its own copy of the
 * list and fills one row per record with the user name, the time and the client remark.
 */
package com.ixdelin.mobile.module.common.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductCheckDetail;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductCheckDetailActivity extends BaseActivity {

    private ListView listView;
    /**
     * Passed through to the request; false when the Intent does not carry it.
     */
    private boolean isMall;
    private String orderId;
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_product_check_detail);
        orderId = getIntent().getStringExtra("intent_key_order_id");
        itemId = getIntent().getStringExtra("intent_key_item_id");
        isMall = getIntent().getBooleanExtra("intent_key_is_mall", false);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.check_record_activity_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.member_list);
        loadCheckDetails();
    }

    private void loadCheckDetails() {
        // Requests with the fixed values 0 and 1000 and loads nothing further afterwards, so the
        // screen shows only what this single call returns.
        CommonRequests.getInstance().getProductCheckList(isMall, orderId, itemId, 0, 1000, new ResponseHandler.ResultCallback<MaxResponse<ProductCheckDetail>>() {
            @Override
            public void onSuccess(MaxResponse<ProductCheckDetail> result) {
                // A null response or a null result list leaves the list view without an adapter,
                // so the screen stays blank with no message.
                if (result != null && result.getResults() != null) {
                    listView.setAdapter(new DetailAdapter(result.getResults()));
                }

            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown, and the screen stays open with an empty list.
                ToastUtils2.showError(ProductCheckDetailActivity.this, e);
            }
        });
    }

    class DetailAdapter extends BaseAdapter {

        /**
         * Rows are read from this copy, so adding to or removing from the list passed in does not
         * reach the adapter.
         */
        private ArrayList<ProductCheckDetail> items = new ArrayList<>();
        /**
         * The newline in the pattern puts the date on one line and the time on the next inside the
         * time view.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");

        DetailAdapter(List<ProductCheckDetail> items) {
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView remarkView;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. Its three TextViews are
            // looked up once and kept in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductCheckDetailActivity.this).inflate(R.layout.mcommon_item_product_check_detail, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.remarkView = (TextView) convertView.findViewById(R.id.remark);
                convertView.setTag(holder);
            } else {
                // Recycled rows reuse the cached holder, and every field is overwritten below, so
                // no text from an earlier record remains.
                holder = (ViewHolder) convertView.getTag();
            }
            ProductCheckDetail item = items.get(position);
            holder.nameView.setText(item.getUsername());
            holder.timeView.setText(dateFormat.format(item.getCreatedAt()));
            holder.remarkView.setText(item.getClientRemark());
            return convertView;
        }
    }
}
