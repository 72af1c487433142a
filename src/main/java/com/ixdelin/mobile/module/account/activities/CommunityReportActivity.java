/*
 * Shows a community sales report: on creation it seeds six zero-valued monthly cells in a
 * two-column grid, shows a progress dialog and makes one report request. When the request
 * succeeds, the JSON body fills the cached daily figures, the monthly cells by index and the
 * lower-level delegation list, and then resets the daily panel to today. The today/yesterday
 * toggles only swap which cached figures are shown and make no new request. Tapping the detail
 * panel opens CommunityReportDetailActivity.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.CommunityLowerDelegationAdapter;
import com.ixdelin.mobile.module.account.adapters.CommunityReportAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.LowerDelegation;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityReportActivity extends AccountBaseActivity implements View.OnClickListener{


    /**
     * Six cells in a fixed order: this-month and last-month income, sale and order count. loadData
     * writes them by index 0 to 5, so any change to the add order in initViews must be matched
     * there.
     */
    List<CommunityReportAdapter.ReportItem> benefitItems = new ArrayList<>();
    CommunityReportAdapter adapter;
    private RecyclerView monthBenefitList;

    private FrameLayout exchangeDetailLayout;

    private TextView curDayBenefitView;
    private TextView preDayBenefitView;

    private TextView communityDayFeeView;
    private TextView communityDayLabelView;

    private TextView communityDaySaleView;
    private TextView communityDaySaleLabelView;

    private TextView communityDayOrderView;
    private TextView communityDayOrderLabelView;

    /**
     * Daily figures are cached from the single report response so the today/yesterday toggle can
     * swap them without another request. All of them stay 0 until loadData succeeds.
     */
    private long todayIncome;
    private long todaySale;
    private long todayOrderCount;

    private long yesterdayIncome;
    private long yesterdaySale;
    private long yesterdayCount;

    private LoadingDialog progressDialog;
    /**
     * Dismisses only when a dialog exists, context is still set (onDestroy clears it) and the
     * dialog is visible, so repeated calls do nothing.
     */
    public void hideProgress() {
        if (progressDialog != null && context != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on the first call and reuses it after that. Once context has been cleared,
     * neither branch shows anything.
     */
    public void showProgress() {
        if (progressDialog == null && context != null) {
            progressDialog = new LoadingDialog.ReminderDialogBuilder(context)
                    .setLayout(R.layout.mcommon_dialog_progress_new)
                    .create();
            progressDialog.show();
        } else if (context != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    /**
     * Set in onCreate and cleared in onDestroy; the progress methods use it as the check that the
     * activity is still alive.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.maccount_activity_community_report);
        initViews();

    }
    private RecyclerView lowerLevelList;
    private CommunityLowerDelegationAdapter lowerDelegationAdapter;
    private LinearLayout lowerDelegationLayout;
    /**
     * Binds every view before loadData starts, because the load callback writes straight into
     * these fields.
     */
    private void initViews() {
        initToolbar();

        exchangeDetailLayout = (FrameLayout) findViewById(R.id.fl_report_exchange_detail);
        exchangeDetailLayout.setOnClickListener(this);
        monthBenefitList = (RecyclerView) findViewById(R.id.rv_month_benefit);
        CommunityReportAdapter.ReportItem curMonthBenefitItem = new CommunityReportAdapter.ReportItem(0, "本月收益");
        CommunityReportAdapter.ReportItem preMonthBenefitItem = new CommunityReportAdapter.ReportItem(0, "上月收益");

        CommunityReportAdapter.ReportItem curMonthSaleItem = new CommunityReportAdapter.ReportItem(0, "本月销售额");
        CommunityReportAdapter.ReportItem preMonthSaleItem = new CommunityReportAdapter.ReportItem(0, "上月销售额");

        CommunityReportAdapter.ReportItem curMonthOrderItem = new CommunityReportAdapter.ReportItem(0, "本月订单数");
        CommunityReportAdapter.ReportItem preMonthOrderItem = new CommunityReportAdapter.ReportItem(0, "上月订单数");


        // Each cell starts at 0, which the grid shows until the response overwrites it.
        benefitItems.add(curMonthBenefitItem);
        benefitItems.add(preMonthBenefitItem);

        benefitItems.add(curMonthSaleItem);
        benefitItems.add(preMonthSaleItem);

        benefitItems.add(curMonthOrderItem);
        benefitItems.add(preMonthOrderItem);

        adapter = new CommunityReportAdapter(R.layout.maccount_item_community_benefit, benefitItems);
        // With two columns, and given the add order above, each current-month cell sits beside its
        // last-month cell on one row.
        monthBenefitList.setLayoutManager(new GridLayoutManager(this, 2));
        monthBenefitList.setAdapter(adapter);



        curDayBenefitView = (TextView) findViewById(R.id.tv_cur_day_benefit);
        preDayBenefitView = (TextView) findViewById(R.id.tv_pre_day_benefit);
        // Both day labels act as a toggle handled in onClick.
        curDayBenefitView.setOnClickListener(this);
        preDayBenefitView.setOnClickListener(this);


        communityDayFeeView  = (TextView) findViewById(R.id.tv_community_day_fee);
        communityDayLabelView = (TextView) findViewById(R.id.tv_community_day_label);

        communityDaySaleView  = (TextView) findViewById(R.id.tv_community_day_sale);
        communityDaySaleLabelView = (TextView) findViewById(R.id.tv_community_day_sale_label);

        communityDayOrderView  = (TextView) findViewById(R.id.tv_community_day_order);
        communityDayOrderLabelView = (TextView) findViewById(R.id.tv_community_day_order_label);


        lowerDelegationLayout = (LinearLayout) findViewById(R.id.layout_lower_delegation);
        lowerLevelList = (RecyclerView) findViewById(R.id.rv_report_lower_level);
        // The adapter starts empty; loadData either fills it or gives it an empty view.
        lowerDelegationAdapter = new CommunityLowerDelegationAdapter(R.layout.maccount_item_community_lower_delegate);
        lowerLevelList.setLayoutManager(new LinearLayoutManager(this));
        lowerLevelList.setAdapter(lowerDelegationAdapter);



        showProgress();
        loadData();


    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.community_report_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityReportActivity.this.finish();
            }
        });
    }

    /**
     * Missing keys fall back to 0 through optLong, so a partial response still renders, showing
     * zeros.
     */
    private void loadData() {
        AccountApiClient.getInstance().getCommunityReport(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // The dialog is dismissed before parsing so it closes even if reading or parsing
                // throws below.
                hideProgress();
                try {
                    // bytes() reads the whole body, and new String decodes it with the platform
                    // default charset.
                    JSONObject object = new JSONObject(new String(responseBody.bytes()));
                    todayIncome = object.optLong("todayIncome", 0);
                    yesterdayIncome = object.optLong("yesterdayIncome", 0);

                    todaySale = object.optLong("todaySale", 0);
                    yesterdaySale = object.optLong("yesterdaySale", 0);

                    todayOrderCount = object.optLong("todayOrderCount", 0);
                    yesterdayCount = object.optLong("yesterdayCount", 0);

                    // The index matches the order in which initViews added the cells: 0 and 1 are
                    // income, 2 and 3 sales, 4 and 5 order counts.
                    benefitItems.get(0).setFee(object.optLong("thisMonthIncome", 0));
                    benefitItems.get(1).setFee(object.optLong("lastMonthIncome", 0));

                    benefitItems.get(2).setFee(object.optLong("thisMonthSale", 0));
                    benefitItems.get(3).setFee(object.optLong("lastMonthSale", 0));

                    benefitItems.get(4).setFee(object.optLong("thisMonthOrderCount", 0));
                    benefitItems.get(5).setFee(object.optLong("lastMonthOrderCount", 0));

                    adapter.notifyDataSetChanged();



                    // After every load the panel goes back to today, whichever toggle was
                    // selected.
                    showTodayStats();

                    // show lower level list
                    JSONArray arr = object.optJSONArray("nextLeaderDataList");
                    // There are three outcomes. A non-empty array shows the section and replaces
                    // its rows. An empty array, or a null Gson result, sets the item empty view. A
                    // missing key sets a different empty layout. Only the first outcome changes
                    // the section's visibility.
                    if (arr != null) {
                        List<LowerDelegation> delegations = CommonApplication.getInstance().getGson().fromJson(arr.toString(), new TypeToken<List<LowerDelegation>>(){}.getType());
                        if (delegations != null && delegations.size() > 0) {
                            lowerDelegationLayout.setVisibility(View.VISIBLE);
                            // Clearing before adding makes a repeated load replace the rows
                            // instead of appending to them.
                            lowerDelegationAdapter.getData().clear();
                            lowerDelegationAdapter.addData(delegations);
                        } else {
                            View view = LayoutInflater.from(CommunityReportActivity.this).inflate(R.layout.mcommon_item_empty_view, null);
                            lowerDelegationAdapter.setEmptyView(view);
                        }
                        lowerDelegationAdapter.notifyDataSetChanged();

                    } else {
                        View view = LayoutInflater.from(CommunityReportActivity.this).inflate(R.layout.mcommon_view_empty, null);
                        lowerDelegationAdapter.setEmptyView(view);
                        lowerDelegationAdapter.notifyDataSetChanged();


                    }

                } catch (Exception e) {
                    // Any read or parse failure is only printed, and the views keep their earlier
                    // values, which are zeros on the first load.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                ToastUtils2.showError(CommunityReportActivity.this, e);
            }
        });

    }
    /**
     * Today is shown in black and yesterday in gray. Each money value passes through formatPrice,
     * then the string-resource template, then formatPriceText. The order count is printed as a
     * plain number.
     */
    private void showTodayStats() {
        curDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_black));
        preDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_gray_8f));
        communityDayLabelView.setText("今日收益");
        communityDayFeeView.setText(PriceFormatter.formatPriceText(this,
                String.format(getResources().getString(R.string.activity_reserve_share_benefit), PriceFormatter.formatPrice(todayIncome))));

        communityDaySaleLabelView.setText("今日销售额");
        communityDaySaleView.setText(PriceFormatter.formatPriceText(this,
                String.format(getResources().getString(R.string.activity_reserve_share_benefit), PriceFormatter.formatPrice(todaySale))));

        communityDayOrderLabelView.setText("今日订单数");
        communityDayOrderView.setText(String.valueOf(todayOrderCount));
    }

    /**
     * Mirror of showTodayStats that swaps the highlight colours and shows the yesterday fields.
     */
    private void showYesterdayStats() {
        curDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_gray_8f));
        preDayBenefitView.setTextColor(getResources().getColor(R.color.text_color_black));
        communityDayLabelView.setText("昨日收益");
        communityDayFeeView.setText(PriceFormatter.formatPriceText(this,
                String.format(getResources().getString(R.string.activity_reserve_share_benefit), PriceFormatter.formatPrice(yesterdayIncome))));

        communityDaySaleLabelView.setText("昨日销售额");
        communityDaySaleView.setText(PriceFormatter.formatPriceText(this,
                String.format(getResources().getString(R.string.activity_reserve_share_benefit), PriceFormatter.formatPrice(yesterdaySale))));

        communityDayOrderLabelView.setText("昨日订单数");
        communityDayOrderView.setText(String.valueOf(yesterdayCount));
    }
    @Override
    protected void onDestroy() {
        // The dialog must be dismissed before context is cleared, because hideProgress does
        // nothing once context is null.
        hideProgress();
        context = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The same listener serves the detail panel and both day toggles, dispatching on view id.
        int id = v.getId();
        if (id == R.id.fl_report_exchange_detail) {
            startActivity(new Intent(this, CommunityReportDetailActivity.class));
        } else if (id == R.id.tv_cur_day_benefit) {
            showTodayStats();
        } else if (id == R.id.tv_pre_day_benefit) {
            showYesterdayStats();
        }
    }
}
