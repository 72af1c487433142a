/*
 * Confirms a paid reservation from the ReserveOrder passed as the "order" extra. It shows the
 * contact, the time, the quantity or range, and the amount paid, with buttons for the order detail
 * and the main screen. initData reads and derives the display values, and onCreate stops before
 * any view binding when no order arrived. Leaving by back or by the order button opens
 * ReserveOrderDetailActivity for the same order; the order button first posts a sticky refresh
 * event carrying the order's id.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import org.greenrobot.eventbus.EventBus;

public class ReservePaySuccessActivity extends ReserveBaseActivity {
// ------------------------------ FIELDS ------------------------------


    TextView payPriceView;
    TextView gotoOrderView;
    TextView gotoMainView;
    LinearLayout recommendLayout;

    private TextView userInfoView;
    private TextView timeView;
    private TextView countView;

    private ReserveOrder order;

    private String contactName;
    private String phone;
    private String durationText;
    private long finalAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_pay_success);
        initData();
        // finish() does not end onCreate, so this return keeps initViews from running when
        // initData found no order.
        if (order == null) {
            return;
        }
        initViews();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // No extras, or an empty bundle, closes the screen and leaves order null.
        if (null == bundle || bundle.isEmpty()) {
            finish();
        } else {
            if (bundle.containsKey("order")) {
                order = (ReserveOrder) getIntent().getSerializableExtra("order");
            } else {
                finish();
                return;
            }
            contactName = order.getContactName();
            phone = order.getPhone();
            String durationDate = order.getDurationDate();
            String durationTime = order.getDurationTime();
            // The time text is chosen in three ways. With no duration date, the expire date is
            // formatted as "yyyy-MM-dd HH:mm". With a date but no time, the order formats the date
            // itself. With both, they are joined by a space, so date D and time T give "D T".
            if(TextUtils.isEmpty(durationDate)){
                durationText = DateFormatUtils.format(order.getExpireDate(), "yyyy-MM-dd HH:mm");
            }else if(TextUtils.isEmpty(durationTime)){
                durationText = order.getFormattedDurationDate(this);
            }else {
                durationText = durationDate + " " + durationTime;
            }
            finalAmount = order.getFinalAmount();
        }
    }

    private void initViews() {
        initToolbar();
        userInfoView = (TextView) findViewById(R.id.order_reserve_user);
        timeView = (TextView) findViewById(R.id.order_reserve_time);
        countView = (TextView) findViewById(R.id.order_reserve_num);
        payPriceView = (TextView) findViewById(R.id.pay_price);
        gotoOrderView = (TextView) findViewById(R.id.goto_order);
        gotoMainView = (TextView) findViewById(R.id.goto_main);
        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
        bindData();
        initRecommend();
    }

    private void bindData() {
        // The name and phone are separated by six spaces.
        userInfoView.setText(contactName + "      " + phone);
        timeView.setText(String.format(getString(R.string.re_fragment_reserve_order_time), durationText));
        String range;
        // Reserve type 1 shows the order's range. Any other type shows the quantity followed by
        // its unit, or an empty string if there is no unit, so 3 with unit "kg" gives the prefix
        // plus "3kg".
        if (order.getReserveType() == 1) {
            range = getString(R.string.activity_reserve_order_range_1) + order.getRange();
        } else {
            String unit = TextUtils.isEmpty(order.getQuantityUnit()) ? "" : order.getQuantityUnit();
            range = getString(R.string.activity_reserve_order_range_1) + order.getOrderQuantity() + unit;
        }
        countView.setText(range);

        payPriceView.setText(String.format(getString(R.string.com_activity_order_voucher_value), PriceFormatter.format(finalAmount)));
        // formatView runs after the text is set, because it works on the view's current content.
        PriceFormatter.formatView(payPriceView);

        gotoOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted as sticky, so a subscriber that registers after this call still receives
                // it. onBackPressed then opens the detail screen.
                EventBus.getDefault().postSticky(new ReserveOrderDetailActivity.RefreshEvent(order.getId()));
                onBackPressed();
            }
        });

        gotoMainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //清除目标之上的activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("ixdelin.action.goto");
                // The URI uses the app_id string as its scheme and com.ixdelin.main as its host,
                // so the target is found by an intent filter for this action and data. This screen
                // does not finish itself here.
                intent.setData(Uri.parse(getString(R.string.app_id).concat("://com.ixdelin.main")));
                startActivity(intent);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set only; this toolbar is not made the action bar and has no navigation
        // listener.
        toolbar.setTitle(R.string.activity_pay_success);//设置支付成功的标题
    }

    private void initRecommend() {
    }

    @Override
    public void onBackPressed() {
        // Opens the detail screen with both the order object and its id. super.onBackPressed then
        // finishes this screen, so back lands on the detail screen.
        Intent intent = new Intent(this, ReserveOrderDetailActivity.class);
        intent.putExtra("reserve_order_intent_key", order);
        intent.putExtra("id", order.getId());
        startActivity(intent);
        super.onBackPressed();
    }
}
