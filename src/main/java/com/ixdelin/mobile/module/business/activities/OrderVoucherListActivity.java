/*
 * Lets the user check vouchers for an order and hands the chosen ids back to the caller. initData
 * reads the product position, preselected ids, mall id and order items from the intent. initViews
 * then starts a voucher fetch, which replaces the contents of the list shared with VoucherAdapter
 * and re-checks the preselected entries. The confirm button joins the checked ids and finishes
 * with RESULT_OK, and a successful return from VoucherExchangeActivity triggers a fresh fetch.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderVoucherListActivity extends BusinessBaseActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private List<MemberVoucher> vouchers;
    private VoucherAdapter adapter;
    private String selectedVoucherId;
    private View emptyView;
    private Button confirmButton;
    /**
     * Order items passed unchanged to getVoucherListForPay on every fetch.
     */
    private ArrayList<ReqOrderFee.Item> products;

    /**
     * Echoed back unchanged as the "position" extra of the result.
     */
    private int productPosition;
    private String mallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_order_voucher_list);

        initData();
    }

    private void initData() {
        productPosition = getIntent().getIntExtra("product_position", 0);
        // Previously selected voucher ids. They are only used to pre-check entries after each
        // load.
        selectedVoucherId = getIntent().getStringExtra("voucher_id");
        mallId = getIntent().getStringExtra("mall_id");
        products = getIntent().getParcelableArrayListExtra("products");

        // The toolbar and views are set up only after the extras are read, because initViews
        // starts loadVouchers, which uses products and mallId.
        initToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.empty);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the ids of checked vouchers in list order, each followed by a comma.
                // For checked A and B this yields "A,B," and the trim below makes it "A,B"; with
                // nothing checked the result is an empty string.
                StringBuilder ids = new StringBuilder();
                for (MemberVoucher voucher : vouchers) {
                    if (voucher.isChecked()) {
                        ids.append(voucher.getVoucherId()).append(",");
                    }
                }
                // 去掉最后的逗号
                if (ids.length() > 0) {
                    ids = new StringBuilder(ids.substring(0, ids.length() - 1));
                }

                // The result carries the joined ids and the unchanged product position.
                Intent intent = new Intent(OrderVoucherListActivity.this, OrderConfirmActivity.class);
                intent.putExtra("voucherId", ids.toString());
                intent.putExtra("position", productPosition);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // vouchers is created once, and that same list object is given to the adapter below, so
        // the clear and addAll in loadVouchers appear after notifyDataSetChanged without building
        // a new adapter.
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }

        // On a fresh activity the list was just created, so it is always empty here and a fetch
        // always starts with the progress bar shown.
        if (vouchers.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadVouchers();
        }
        adapter = new VoucherAdapter(this, vouchers);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadVouchers() {
        // Requests a single page from offset 0 with up to 1000 entries for the order's items and
        // mall, ordered by the given sort string.
        BusinessApi.getInstance()
                .getVoucherListForPay(products, mallId, 0, 1000, "+voucherSort,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<MemberVoucher>>() {
                    @Override
                    public void onSuccess(MaxResponse<MemberVoucher> response) {
                        // The batch flag from the response is applied to the adapter before the
                        // list contents change.
                        adapter.setBatchUse(response.isBatchUse());
                        // 重新加载时替换已有列表
                        vouchers.clear();
                        if (response.getResults() != null && response.getResults().size() > 0) {
                            vouchers.addAll(response.getResults());
                        }

                        // Checked state comes only from the comma-separated ids passed in. For
                        // "A,B", vouchers A and B are checked, and an id with no matching voucher
                        // is ignored.
                        if (!TextUtils.isEmpty(selectedVoucherId)) {
                            // Marks every voucher whose id is one of the comma-separated
                            // selected ids.
                            List<String> selectedIds = Arrays.asList(selectedVoucherId.split(","));
                            for (MemberVoucher voucher : vouchers) {
                                if (selectedIds.contains(voucher.getVoucherId())) {
                                    voucher.setChecked(true);
                                }
                            }
                        }

                        // With no vouchers the confirm button is hidden and the empty view shown,
                        // so an empty selection cannot be confirmed from an empty list.
                        progressBar.setVisibility(View.GONE);
                        if (vouchers.isEmpty()) {
                            confirmButton.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            confirmButton.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list itself is left unchanged, so after a failed reload the earlier
                        // vouchers stay visible together with the confirm button.
                        progressBar.setVisibility(View.GONE);
                        if (vouchers.isEmpty()) {
                            confirmButton.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            confirmButton.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        ImageView search = (ImageView) toolbar.findViewById(R.id.search);
        titleTextView.setText(R.string.pro_activity_order_voucher_list_title);
        search.setImageResource(R.drawable.ic_change_voucher);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderVoucherListActivity.this, VoucherExchangeActivity.class);
                // Request code 22 ties this launch to the reload in onActivityResult.
                startActivityForResult(intent, 22);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns leave the current list untouched, and any request code other than 22
        // is ignored.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 22:
                loadVouchers();
                break;
        }
    }
}
