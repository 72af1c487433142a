/*
 * Lets the user pick one member voucher for a reservation and returns the choice to the caller.
 * The reservation details arrive as intent extras and are sent to ReserveApi2.getMemberVouchers.
 * The results fill the vouchers list that VoucherListAdapter displays, and a voucher id passed in
 * is pre-checked once the list loads. Confirm returns RESULT_OK with the id and face value of the
 * first checked voucher, or an empty id and 0 when none is checked.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.VoucherListAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;

import java.util.ArrayList;
import java.util.List;

public class UseVoucherListActivity extends ReserveBaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View emptyView;
    private Button confirmButton;
    private VoucherListAdapter adapter;
    private String reserveId;
    private String voucherId;
    private int reserveType;
    private String durationDate;
    /**
     * The field starts at 0, but init reads the extra with a default of 1.
     */
    private int reserveCount = 0;
    /**
     * durationKey and durationTime stay empty strings unless time_type is 3.
     */
    private String durationKey = "";
    private String durationTime = "";
    /**
     * This same list object is given to the adapter, so it is refilled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MemberVoucher> vouchers = new ArrayList<>();
    private long memDiscountFee;        //会员省
    private long originPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_use_voucher_list);
        init();
    }

    private void init() {
        reserveId = getIntent().getStringExtra("reserve_id");
        voucherId = getIntent().getStringExtra("voucherId");
        durationDate = getIntent().getStringExtra("reserve_durationDate");
        reserveType = getIntent().getIntExtra("reserve_type", 0);
        reserveCount = getIntent().getIntExtra("reserve_count",1);
        int timeType = getIntent().getIntExtra("time_type", 0);
        // Only time type 3 reads the duration key and time. If those extras are missing under type
        // 3, the fields become null.
        if (timeType == 3){
            durationKey = getIntent().getStringExtra("duration_key");
            durationTime = getIntent().getStringExtra("duration_time");
        }
        memDiscountFee = getIntent().getLongExtra("mem_discount_fee", 0L);
        originPrice = getIntent().getLongExtra("origin_price", 0L);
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
            public void onClick(View v) {
                // The first checked voucher wins. With none checked, the caller receives an empty
                // id and a price of 0, still under RESULT_OK.
                String voucherId = "";
                long voucherPrices = 0l;
                for (MemberVoucher voucher : vouchers) {
                    if (voucher.isChecked()) {
                        voucherId = voucher.getVoucherId();
                        voucherPrices = voucher.getVoucherFaceValue();
                        break;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("voucherId", voucherId);
                intent.putExtra("voucherPrices", voucherPrices);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The list starts empty, so on creation this shows the spinner and starts the request.
        if (vouchers.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadVouchers();
        }

        // The adapter wraps the same list that the callback fills.
        adapter = new VoucherListAdapter(this, vouchers);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadVouchers() {
        // The empty view is hidden while a load is in progress.
        emptyView.setVisibility(View.GONE);
        ReserveApi2.getInstance().getMemberVouchers(reserveId, reserveType, durationDate, durationKey, durationTime, reserveCount, "+voucherSort,-createdAt", originPrice, memDiscountFee, new ResponseHandler.ResultCallback<MaxResponse<MemberVoucher>>() {
            @Override
            public void onSuccess(MaxResponse<MemberVoucher> response) {
                // A null or empty result leaves the current list as it is rather than clearing it;
                // on the first load that list is empty.
                if (response.getResults() != null && response.getResults().size() > 0) {
                    vouchers.clear();
                    vouchers.addAll(response.getResults());
                }

                // Checks the voucher whose id was passed in, stopping at the first match.
                if (!TextUtils.isEmpty(voucherId)) {
                    for (MemberVoucher voucher : vouchers) {
                        if (voucher.getVoucherId().equals(voucherId)) {
                            voucher.setChecked(true);
                            break;
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                // An empty list hides confirm and shows the empty view; otherwise the reverse.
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
                // On error the list is unchanged, so only the visibility is updated and the
                // adapter is not notified.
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
        toolbar.setTitle(R.string.activity_reserve_cash_voucher);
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
