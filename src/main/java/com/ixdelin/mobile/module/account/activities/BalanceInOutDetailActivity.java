/*
 * Shows one balance ledger entry, passed in through the launching Intent, as a read-only detail
 * screen. onCreate sets up the toolbar, binds the views and reads the BalanceDetail. fillDetail
 * then maps the entry's use-type code to a label and an amount colour, and fills the amount,
 * payment channel, time, order number, remaining balance and remark. Last, fillBalanceOutStatus
 * builds the withdrawal audit section. The balanceDetail field is set by bindViews and read by
 * both fill methods, so bindViews must run first. Amounts arrive as whole numbers scaled by 100
 * and are shown with two decimals.
 */
package com.ixdelin.mobile.module.account.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.maxleap.MLIapTransaction;
import com.maxleap.utils.MLUtils;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.BalanceDetail;
import com.ixdelin.mobile.module.account.models.BalanceOutDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the detail screen's views, each looked up once in bindViews and written only during
 * onCreate; nothing is refreshed afterwards.
 */
public class BalanceInOutDetailActivity extends AccountBaseActivity {


    private TextView moneyView;
    private TextView typeView;
    private View channelAreaView;
    private TextView channelView;
    private TextView timeView;
    private TextView orderNoView;
    private TextView remainMoneyView;
    private TextView moneyTitleView;
    private TextView remainTypeView;
    /**
     * The entry being shown, read from the Intent in bindViews; every fill step calls its getters
     * directly, so it must be non-null by then.
     */
    private BalanceDetail balanceDetail;
    /**
     * Row for the withdrawal method; bindViews hides it and fillBalanceOutStatus shows it again
     * only when the first audit entry is non-null.
     */
    private RelativeLayout fetchMoneyTypeLayout;
    private View remarkArea;
    private TextView remarkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_balance_in_out_detail);
        init();
    }

    /**
     * Order matters: bindViews both looks up the views and loads balanceDetail, and fillDetail
     * dereferences both.
     */
    private void init() {
        setupToolbar();

        bindViews();

        fillDetail();
    }

    private void bindViews() {
        // Precondition: the launching Intent carries a serializable BalanceDetail under this key,
        // because later steps call its getters without a null check.
        balanceDetail = (BalanceDetail) getIntent().getSerializableExtra("intent_key_balance_detail_key");

        moneyTitleView = (TextView) findViewById(R.id.balance_detail_money_title);
        moneyView = (TextView) findViewById(R.id.balance_detail_money);
        typeView = (TextView) findViewById(R.id.balance_detail_type);
        channelAreaView = findViewById(R.id.balance_detail_channel_area);
        channelView = (TextView) findViewById(R.id.balance_detail_channel);
        timeView = (TextView) findViewById(R.id.balance_detail_time);
        orderNoView = (TextView) findViewById(R.id.balance_detail_order_no);
        remainMoneyView = (TextView) findViewById(R.id.balance_detail_remain_money);
        remainTypeView = (TextView) findViewById(R.id.balance_detail_remain_type);
        fetchMoneyTypeLayout = (RelativeLayout) findViewById(R.id.rl_fetch_money_type);
        // Hidden by default so the withdrawal-method row appears only for entries that have
        // withdrawal audit data.
        fetchMoneyTypeLayout.setVisibility(View.GONE);
        remarkArea = findViewById(R.id.rl_remark);
        remarkView = (TextView) findViewById(R.id.balance_detail_remark);
    }

    /**
     * Sets a fixed title; the navigation arrow closes this screen with finish() instead of
     * navigating to a parent activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_balance_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills every field from balanceDetail in one pass. Use-type codes are compared as exact
     * strings, so "1" does not match "01". Several codes share one label: "04" and "11" both use
     * the purchase-out label, and "16" and "17" share another.
     */
    private void fillDetail() {
        // Label for the use type code; a non-zero type shows the amount in the normal font colour
        String title = "";
        // type only chooses the amount colour below; it is not displayed and adds no sign to the
        // amount text.
        int type = 0;
        if (balanceDetail.getUseType().equals("01")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_balance_in);
        } else if (balanceDetail.getUseType().equals("02")) {
            type = 1;
            title = getString(R.string.activity_balance_detail_balance_out);
        } else if (balanceDetail.getUseType().equals("03")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_integral_in);
        } else if (balanceDetail.getUseType().equals("04")
                || balanceDetail.getUseType().equals("11")) {
            type = 1;
            title = getString(R.string.activity_balance_detail_purchase_out);
        } else if (balanceDetail.getUseType().equals("05")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_refund);
        } else if (balanceDetail.getUseType().equals("07")
                || balanceDetail.getUseType().equals("12")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_goods_return);
        } else if (balanceDetail.getUseType().equals("08")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_change_return);
        } else if (balanceDetail.getUseType().equals("09")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_repair_return);
        } else if (balanceDetail.getUseType().equals("10")
                || balanceDetail.getUseType().equals("14")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_group_failed_return);
        } else if (balanceDetail.getUseType().equals("13")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_user_cancel_order);
        } else if (balanceDetail.getUseType().equals("15")) {
            type = 0;
            title = getString(R.string.activity_balance_detail_group_discount_return);
        } else if (balanceDetail.getUseType().equals("16")
                || balanceDetail.getUseType().equals("17")) {
            type = 0;
            title = getString(R.string.activity_points_detail_reserve_cancel_get);
        } else if (balanceDetail.getUseType().equals("18")) {
            type = 0;
            title = getString(R.string.maccount_distribute_get);
        } else if (balanceDetail.getUseType().equals("19")) {
            type = 1;
            title = getString(R.string.maccount_distribute_get_cancel);
        } else if (balanceDetail.getUseType().equals("20")) {
            type = 0;
            title = getString(R.string.maccount_admin_add);
        } else if (balanceDetail.getUseType().equals("21")) {
            type = 1;
            title = getString(R.string.maccount_admin_minus);
        } else if (balanceDetail.getUseType().equals("22")) {
            type = 0;
            title = getString(R.string.maccount_group_distribute_get);
        } else if (balanceDetail.getUseType().equals("23")) {
            type = 1;
            title = getString(R.string.maccount_poundage_out);
        } else if (balanceDetail.getUseType().equals("24")) {
            type = 0;
            title = getString(R.string.maccount_poundage_out_cancel);
        } else if (balanceDetail.getUseType().equals("25")) {
            type = 0;
            title = getString(R.string.maccount_share_get);
        } else if (balanceDetail.getUseType().equals("26")) {
            type = 1;
            title = getString(R.string.maccount_share_get_cancel);
        } else if (balanceDetail.getUseType().equals("27")) {
            type = 0;
            title = getString(R.string.maccount_system_excel_import_plus);
        } else if (balanceDetail.getUseType().equals("28")) {
            type = 1;
            title = getString(R.string.maccount_system_excel_import_minus);
        } else if (balanceDetail.getUseType().equals("29")) {
            type = 0;
            title = getString(R.string.maccount_float_return);
        } else if (balanceDetail.getUseType().equals("31")) {
            type = 1;
            title = getString(R.string.maccount_distribute_new_group_distribute_remove);
        } else if (balanceDetail.getUseType().equals("32")) {
            type = 0;
            title = getString(R.string.maccount_distribute_community_profit);
        } else if (balanceDetail.getUseType().equals("30")) {
            type = 0;
            title = getString(R.string.in_out_detail_balance_group_award);
        } else if (balanceDetail.getUseType().equals("33")) {
            type = 0;
            title = getString(R.string.in_out_detail_balance_train_award);
        } else if (balanceDetail.getUseType().equals("34")) {
            type = 0;
            title = getString(R.string.in_out_detail_balance_train_minus);
        } else if (balanceDetail.getUseType().equals("41")) {
            type = 0;
            title = getString(R.string.in_out_detail_integral_group_award);
        } else if (balanceDetail.getUseType().equals("42")) {
            type = 0;
            title = getString(R.string.in_out_detail_integral_train_award);
        } else if (balanceDetail.getUseType().equals("36")) {
            type = 0;
            title = getString(R.string.region_agent_balance_income);
        } else if (balanceDetail.getUseType().equals("37")) {
            type = 0;
            title = getString(R.string.shopping_guide_income);
        } else if (balanceDetail.getUseType().equals("38")) {
            type = 1;
            title = getString(R.string.shopping_guide_refund);
        } else if (balanceDetail.getUseType().equals("46")) {
            type = 0;
            title = getString(R.string.community_recommend_purchase_income);
        } else if (balanceDetail.getUseType().equals("47")) {
            type = 0;
            title = getResources().getString(R.string.community_purchase_refund);
        } else if (balanceDetail.getUseType().equals("48")) {
            type = 0;
            title = getResources().getString(R.string.community_recommend_purchase_refund);
        } else {
            type = 0;
            title = getString(R.string.maccount_unknown_type);
        }
        // Example: "02" sets type 1, so the amount uses the normal font colour; "01" keeps type 0,
        // so the amount uses the highlight colour.
        if (type != 0) {
            moneyView.setTextColor(getResources().getColor(R.color.normal_font_color));
        } else {
            moneyView.setTextColor(getResources().getColor(R.color.text_color_high_light));
        }
        // The label is inserted into a format string resource, so that resource needs exactly one
        // string placeholder.
        moneyTitleView.setText(String.format(getString(R.string.activity_balance_detail_money_title), title));
        // The stored amount is divided by 100 and printed with two decimals, so 12345 shows as
        // 123.45 and -50 as -0.50. String.format uses the default locale, so the decimal separator
        // follows the device setting.
        moneyView.setText(String.format("%1$.2f", balanceDetail.getUseBalance() / 100.0));
        typeView.setText(title);
        // A null or empty channel hides the whole channel row; otherwise the value is compared
        // against the payment-source strings from MLIapTransaction.PaySource.
        if (TextUtils.isEmpty(balanceDetail.getChannelType())) {
            channelAreaView.setVisibility(View.GONE);
        } else {
            channelAreaView.setVisibility(View.VISIBLE);
            String channelType = balanceDetail.getChannelType();
            // Each provider has three source variants (plain, app and web) that share one label;
            // any other non-empty value shows the "other" label.
            if (channelType.equals(MLIapTransaction.PaySource.ALIPAY.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_alipay));
            } else if (channelType.equals(MLIapTransaction.PaySource.ALIPAY_APP.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_alipay));
            } else if (channelType.equals(MLIapTransaction.PaySource.ALIPAY_WEB.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_alipay));
            } else if (channelType.equals(MLIapTransaction.PaySource.WECHAT.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_wechat));
            } else if (channelType.equals(MLIapTransaction.PaySource.WECHAT_APP.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_wechat));
            } else if (channelType.equals(MLIapTransaction.PaySource.WECHAT_WEB.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_wechat));
            } else if (channelType.equals(MLIapTransaction.PaySource.UNIPAY.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_union));
            } else if (channelType.equals(MLIapTransaction.PaySource.UNIPAY_APP.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_union));
            } else if (channelType.equals(MLIapTransaction.PaySource.UNIPAY_WEB.get())) {
                channelView.setText(getString(R.string.activity_balance_detail_union));
            } else {
                channelView.setText(getString(R.string.activity_balance_detail_other));
            }
        }

        // SimpleDateFormat uses the default locale and time zone. Here getCreatedAt() is given to
        // Date as epoch milliseconds, unlike the audit entries below, whose times are strings
        // parsed by MLUtils.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeView.setText(timeFormat.format(new Date(balanceDetail.getCreatedAt())));
        orderNoView.setText(balanceDetail.getAccountOrderNumber());
        // The remaining balance uses the same divide-by-100, two-decimal format as the amount, so
        // 100 shows as 1.00.
        remainMoneyView.setText(String.format("%1$.2f", balanceDetail.getSurplusBalance() / 100.0));
        if (TextUtils.isEmpty(balanceDetail.getRemark())) {
            remarkArea.setVisibility(View.GONE);
        } else {
            remarkArea.setVisibility(View.VISIBLE);
            remarkView.setText(balanceDetail.getRemark());
        }

        // Runs last because it may show fetchMoneyTypeLayout again after bindViews hid it.
        fillBalanceOutStatus();
    }

    /**
     * Builds the withdrawal audit section from getAmaMemberAuditCash(), reading it as an ordered
     * list. The first entry supplies the withdrawal method, the last entry supplies the shown
     * reason, and every entry becomes one row of the status timeline. A null or empty list hides
     * the whole section.
     */
    private void fillBalanceOutStatus() {
        LinearLayout balanceOutArea = (LinearLayout) findViewById(R.id.balance_detail_balance_out_area);
        ArrayList<BalanceOutDetail> details = balanceDetail.getAmaMemberAuditCash();
        if (details != null && details.size() > 0) {
            // Only the first entry decides the method. If its apply type is not "01", "02" or
            // "03", the row still becomes visible and remainTypeView keeps its layout text.
            BalanceOutDetail outDetail = details.get(0);
            if (outDetail != null) {
                fetchMoneyTypeLayout.setVisibility(View.VISIBLE);
                String applyType = outDetail.getApplyType();
                if ("01".equals(applyType)) {
                    remainTypeView.setText(getString(R.string.activity_my_balance_money_out_bank));
                } else if ("02".equals(applyType)) {
                    remainTypeView.setText(getString(R.string.activity_my_balance_money_out_alipay));
                } else if ("03".equals(applyType)) {
                    remainTypeView.setText(getString(R.string.activity_my_balance_money_out_wechat));
                }
            }
            // The section is shown whenever the list is non-empty, even if its first entry is
            // null.
            balanceOutArea.setVisibility(View.VISIBLE);
            // The reason comes from the last entry: for entries [wait, fail], the fail entry's
            // reason is shown. If that reason is empty, the reason view keeps its layout text.
            BalanceOutDetail lastDetail = details.get(details.size() - 1);
            if (lastDetail != null && !TextUtils.isEmpty(lastDetail.getReason())) {
                TextView reasonView = (TextView) findViewById(R.id.balance_detail_failed_reason);
                reasonView.setText(String.format(getString(R.string.activity_balance_detail_balance_reason),
                        lastDetail.getReason()));
            }
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Rows are appended to ll_status in list order without clearing it first, so the
            // timeline is built once per screen.
            LinearLayout status_ll = (LinearLayout) findViewById(R.id.ll_status);

            for (int i = 0; i < details.size(); i++) {
                BalanceOutDetail detail = details.get(i);
                // Inflated with no parent, then attached to status_ll at the end of the loop.
                View inItem = getLayoutInflater().inflate(R.layout.view_balance_in_out_status, null);
                View line = inItem.findViewById(R.id.view_line);
                View icon = inItem.findViewById(R.id.view_icon);
                TextView status = (TextView) inItem.findViewById(R.id.tv_status);
                TextView time = (TextView) inItem.findViewById(R.id.tv_time);

                // The first row hides its connecting line so the timeline begins at its first
                // icon; later rows keep the line that joins them to the row above.
                if (i == 0) {
                    line.setVisibility(View.GONE);
                }

                // Every icon is tinted with the highlight colour using SRC_ATOP, which keeps the
                // background's shape and replaces its colour.
                icon.getBackground().setColorFilter(getResources().getColor(R.color.text_color_high_light),
                        PorterDuff.Mode.SRC_ATOP);

                setStatusText(detail, status);
                // Audit times are strings converted by MLUtils.stringToDate, then formatted with
                // the same pattern as the main timestamp.
                time.setText(timeFormat.format(MLUtils.stringToDate(detail.getCreatedAt())));
                status_ll.addView(inItem);
            }
        } else {
            balanceOutArea.setVisibility(View.GONE);
        }
    }

    /**
     * Maps audit type codes 1 to 7 to status strings; any other value leaves the row's status text
     * as inflated from view_balance_in_out_status.
     */
    private void setStatusText(BalanceOutDetail detail, TextView status) {
        switch (detail.getType()) {
            case 1:
                status.setText(R.string.activity_balance_detail_balance_wait);
                break;
            case 2:
                status.setText(R.string.activity_balance_detail_balance_pass);
                break;
            case 3:
                status.setText(R.string.activity_balance_detail_balance_fail);
                break;
            case 4:
                status.setText(R.string.activity_balance_detail_balance_pass_success);
                break;
            case 5:
                status.setText(R.string.activity_balance_detail_balance_fail_success);
                break;
            case 6:
                status.setText(R.string.activity_balance_detail_balance_transfer);
                break;
            case 7:
                status.setText(R.string.activity_balance_detail_balance_transfer_fail);
                break;
        }
    }
}
