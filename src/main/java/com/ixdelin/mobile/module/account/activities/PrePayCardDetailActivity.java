/*
 * Shows one prepaid card charge record, received as a Serializable under the
 * "PrePayCardChargeInfo" extra. onCreate finishes at once when that extra is missing. Otherwise
 * initViews sets up the toolbar, looks up the views and calls bindData to fill them. The content
 * stays hidden unless the record is non-null. Which rows appear depends on the record's type, and
 * the channel text is picked from its payType code.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.models.PrePayCardChargeInfo;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;

public class PrePayCardDetailActivity extends AccountBaseActivity {
    private LinearLayout contentLayout;
    private TextView orderTypeView;
    private TextView moneyView;
    private TextView reasonView;
    private TextView channelView;
    private TextView timeView;
    private TextView numberView;
    private RelativeLayout channelRow;
    private RelativeLayout activityRow;
    private RelativeLayout remarkRow;
    private TextView activityView;
    private TextView remarkView;
    private PrePayCardChargeInfo chargeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pre_pay_detail);
        Bundle bundle = getIntent().getExtras();
        // Returning right after finish skips initViews, so no views are looked up for a screen
        // that is closing.
        if (bundle == null || !bundle.containsKey("PrePayCardChargeInfo")) {
            finish();
            return;
        }
        chargeInfo = (PrePayCardChargeInfo) bundle.getSerializable("PrePayCardChargeInfo");
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.maccount_per_pay_card_record);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // Hidden first so that an extra holding null shows only the toolbar instead of empty
        // fields.
        contentLayout.setVisibility(View.GONE);
        channelRow = (RelativeLayout) findViewById(R.id.rl_channel);
        activityRow = (RelativeLayout) findViewById(R.id.rl_activity);
        remarkRow = (RelativeLayout) findViewById(R.id.rl_remark);
        orderTypeView = (TextView) findViewById(R.id.tv_order_type);
        moneyView = (TextView) findViewById(R.id.tv_order_money);
        reasonView = (TextView) findViewById(R.id.tv_type);
        channelView = (TextView) findViewById(R.id.tv_channel);
        timeView = (TextView) findViewById(R.id.tv_time);
        numberView = (TextView) findViewById(R.id.tv_number);
        activityView = (TextView) findViewById(R.id.tv_activity);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        bindData();
    }

    private void bindData() {
        if (chargeInfo == null) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        // The order type line is the change reason followed by a fixed suffix string, while the
        // type row shows the reason alone.
        orderTypeView.setText(chargeInfo.getChangeReason() + getResources().getString(R.string.mim_red_packet_money_text));
        reasonView.setText(chargeInfo.getChangeReason());
        // The change price is in cents and is shown with two decimals; for example, 2500 becomes
        // "25.00".
        moneyView.setText(String.format("%.2f", (double) chargeInfo.getChangePrice() / 100));
        // Types 3 and 4 show a remark instead of channel and activity
        if (chargeInfo.getType() == 3 || chargeInfo.getType() == 4) {
            channelRow.setVisibility(View.GONE);
            activityRow.setVisibility(View.GONE);
            remarkRow.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(chargeInfo.getRemark())) {
                remarkView.setText(chargeInfo.getRemark());
            } else {
                // The remark is cleared explicitly so that an empty or null remark shows blank
                // rather than the layout's text.
                remarkView.setText("");
            }
        } else {
            channelRow.setVisibility(View.VISIBLE);
            activityRow.setVisibility(View.VISIBLE);
            remarkRow.setVisibility(View.GONE);
        }
        // Codes 1 to 6 map to channel labels, and any other code leaves the channel text empty.
        // The channel is still set on types 3 and 4, whose row is hidden.
        int payType = chargeInfo.getPayType();
        String payTypeText = "";
        if (1 == payType) {
            payTypeText = getString(R.string.maccount_per_pay_card_delivery_pay);
        } else if (2 == payType) {
            payTypeText = getString(R.string.alipay_pay_type);
        } else if (3 == payType) {
            payTypeText = getString(R.string.wechat_pay_type);
        } else if (4 == payType) {
            payTypeText = getString(R.string.maccount_per_pay_card_online_pay);
        } else if (5 == payType) {
            payTypeText = getString(R.string.union_pay_type);
        } else if (6 == payType) {
            payTypeText = getString(R.string.maccount_per_pay_card_paypal_pay);
        }
        channelView.setText(payTypeText);
        // The creation time is formatted as year-month-day with 24-hour hours, minutes and
        // seconds.
        timeView.setText(DateFormatUtils.format(chargeInfo.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        numberView.setText(chargeInfo.getBillNum());
        activityView.setText(chargeInfo.getPrepayCardName());
    }
}
