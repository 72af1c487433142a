/*
 * Shows one payment record passed in as the serializable "payDetail" extra (a CashierCreateInfo)
 * on a read-only detail screen. The steps run in a fixed order: the toolbar is set up, the views
 * are found, and then the fields are filled from the record. The amount is divided by 100, the
 * creation time is formatted as a date, and the numeric pay type is mapped to a label.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.CashierCreateInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayOrderDetailActivity extends AccountBaseActivity {

    private TextView moneyView;
    private TextView timeView;
    private TextView orderNoView;
    private TextView payTypeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pay_order_detail);
        initViews();
    }

    private void initViews() {
        initToolbar();
        findViews();
        // fillDetails runs last because it writes into the views that findViews looks up.
        fillDetails();
    }

    private void findViews() {
        moneyView = (TextView) findViewById(R.id.pay_money);
        timeView = (TextView) findViewById(R.id.pay_time);
        orderNoView = (TextView) findViewById(R.id.pay_order_no);
        payTypeView = (TextView) findViewById(R.id.pay_remain_type);
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_my_pay_order_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOrderDetailActivity.this.finish();
            }
        });
    }

    private void fillDetails() {
        Intent intent = getIntent();
        // The payment record must be present in the intent, since every field below reads from it.
        CashierCreateInfo payInfo = (CashierCreateInfo) intent.getSerializableExtra("payDetail");

        // The stored price is in hundredths and shown with two decimals, so 1999 displays as
        // "19.99".
        moneyView.setText(String.format("%1$.2f", (payInfo.getPayPrice() / 100.0)));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // getCreatedAt is read as epoch milliseconds and formatted in the device's default time
        // zone.
        timeView.setText(formatter.format(new Date(payInfo.getCreatedAt())));
        orderNoView.setText(payInfo.getBillNum());
        String payType = "";
        // Codes 1 to 7 each map to a label; any other code leaves the pay type text empty.
        switch (payInfo.getPayType()) {
            case 1:
                payType = getString(R.string.maccount_per_pay_card_delivery_pay);
                break;
            case 2:
                payType = getString(R.string.alipay_pay_type);
                break;
            case 3:
                payType = getString(R.string.wechat_pay_type);
                break;
            case 4:
                payType = getString(R.string.maccount_per_pay_card_online_pay);
                break;
            case 5:
                payType = getString(R.string.union_pay_type);
                break;
            case 6:
                payType = getString(R.string.paypal_pay_type);
                break;
            case 7:
                payType = getString(R.string.third_pay_type);
                break;
        }
        payTypeView.setText(payType);
    }
}
