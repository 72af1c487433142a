/*
 * Shows a distribution earnings screen with two tabs that share one list, one set of summary views
 * and one paging state. On open it asks the server whether the group tab header should show.
 * Whatever that answer, it then loads the summary with groupMode true. Each summary success starts
 * loading the first page of that tab's rows. The groupMode flag picks the tab: loadSummary writes
 * it, and loadDistributors, the scroll listener and the member buttons read it. Paging advances
 * pageOffset as pages arrive, and the scroll listener asks for more while fewer than totalCount
 * rows are loaded.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.DistributorAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.Distributor;
import com.ixdelin.mobile.module.account.models.GroupDistributor;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 分销页面
 */
public class DistributionActivity extends AccountBaseActivity {

    private View allArea, allAreaDetail, progressBar, footerView, groupArea, singleArea, titleLayout, allLine, totalLine, monthLine;
    private TextView balanceAll, balanceAllTitle, integralAll, integralAllTitle, totalInvest, monthInvest, totalIntegralInvest, monthIntegralInvest, singleTitle, groupTitle, totalInvestTitle, monthInvestTitle, totalIntegralInvestTitle, monthIntegralInvestTitle;
    private TextView daySales, dayInvest, dayIntegralInvest, totalMem, groupTotalMem, monthSales, totalSales, totalMemTxt, groupTotalMemTxt;
    private LinearLayout dayLayout;
    private ListView distributionList;
    private View singleSelectLine;
    private View groupSelectLine;
    /**
     * Rows for the two tabs: distributors fills while groupMode is true and groupDistributors
     * while it is false. Each page success points the adapter at the current tab's list.
     */
    private List<Distributor> distributors = new ArrayList<>();
    private List<GroupDistributor> groupDistributors = new ArrayList<>();
    /**
     * Created lazily by updateAdapter the first time a list needs showing.
     */
    private DistributorAdapter adapter;
    /**
     * Number of rows already loaded for the current tab, sent as the offset of the next request. A
     * value of zero also makes the next page success clear the list before appending.
     */
    private int pageOffset;
    /**
     * Total row count reported by the server, stored only when the current tab's list is empty at
     * a page success.
     */
    private int totalCount;
    /**
     * Latest visible row count from onScroll, footer row included. It is used to tell whether the
     * whole list already fits on screen.
     */
    private int visibleItemCount;
    /**
     * True while a scroll-triggered page request is in flight, so another idle scroll event does
     * not send a second request.
     */
    private boolean loading;
    /**
     * Set once the end-of-list toast has shown and never reset in this class, so that toast
     * appears at most once per activity instance.
     */
    private boolean bottomReached;
    /**
     * Tab flag written only by loadSummary. It is true on the first load and after the single tab
     * is picked, and false after the group tab is picked.
     */
    private boolean groupMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_distribution);
        // initViews ends by starting the first network request, so the layout must already be set.
        initViews();
    }

    private void initViews() {
        initToolbar();

        allArea = findViewById(R.id.distribution_all_area);
        titleLayout = findViewById(R.id.title_layout);
        // Hidden until loadDistributionInfo learns that group distribution is enabled. If that
        // check fails, the tab header stays hidden.
        titleLayout.setVisibility(View.GONE);
        balanceAllTitle = (TextView) findViewById(R.id.distribution_balance_all_title);
        balanceAll = (TextView) findViewById(R.id.distribution_balance_all);
        allLine = findViewById(R.id.all_line);
        integralAllTitle = (TextView) findViewById(R.id.distribution_integral_all_title);
        integralAll = (TextView) findViewById(R.id.distribution_integral_all);
        allAreaDetail = findViewById(R.id.distribution_all_area_detail);
        distributionList = (ListView) findViewById(R.id.distribution_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        // The footer is added as non-selectable. Its isShown state is how the scroll listener
        // decides that the user reached the end of the list.
        distributionList.addFooterView(footerView, null, false);
        setupScrollListener();
        totalInvestTitle = (TextView) findViewById(R.id.distribution_total_invest_title);
        totalInvest = (TextView) findViewById(R.id.distribution_total_invest);
        monthInvestTitle = (TextView) findViewById(R.id.distribution_month_invest_title);
        monthInvest = (TextView) findViewById(R.id.distribution_month_invest);
        totalIntegralInvestTitle = (TextView) findViewById(R.id.distribution_total_integral_invest_title);
        totalIntegralInvest = (TextView) findViewById(R.id.distribution_total_integral_invest);
        monthIntegralInvestTitle = (TextView) findViewById(R.id.distribution_month_integral_invest_title);
        monthIntegralInvest = (TextView) findViewById(R.id.distribution_month_integral_invest);
        dayLayout = (LinearLayout) findViewById(R.id.layout_day);
        daySales = (TextView) findViewById(R.id.distribution_day_sales);
        dayInvest = (TextView) findViewById(R.id.distribution_day_invest);
        dayIntegralInvest = (TextView) findViewById(R.id.distribution_day_integral_invest);
        totalLine = findViewById(R.id.total_line);
        monthLine = findViewById(R.id.month_line);
        // Resource flag: when it is 0, the balance rows, the day balance figure and the divider
        // lines are hidden for the life of the screen.
        if (getResources().getInteger(R.integer.balance_available) == 0) {
            allLine.setVisibility(View.GONE);
            totalLine.setVisibility(View.GONE);
            monthLine.setVisibility(View.GONE);
            ((View) totalInvestTitle.getParent()).setVisibility(View.GONE);
            ((View) monthInvestTitle.getParent()).setVisibility(View.GONE);
            ((View) balanceAllTitle.getParent()).setVisibility(View.GONE);
            ((View) dayInvest.getParent()).setVisibility(View.GONE);

        }
        // Same rule for integral figures when integral_available is 0. loadSummary re-shows
        // integral views only when this flag is 1, so these stay hidden otherwise.
        if (getResources().getInteger(R.integer.integral_available) == 0) {
            allLine.setVisibility(View.GONE);
            totalLine.setVisibility(View.GONE);
            monthLine.setVisibility(View.GONE);
            ((View) totalIntegralInvestTitle.getParent()).setVisibility(View.GONE);
            ((View) monthIntegralInvestTitle.getParent()).setVisibility(View.GONE);
            ((View) integralAllTitle.getParent()).setVisibility(View.GONE);
            ((View) dayIntegralInvest.getParent()).setVisibility(View.GONE);
        }
        progressBar = findViewById(R.id.distribution_progress_bar);

        singleArea = findViewById(R.id.single_area);
        singleTitle = (TextView) findViewById(R.id.single_title);
        singleSelectLine = findViewById(R.id.single_select_line);
        groupArea = findViewById(R.id.group_area);
        groupTitle = (TextView) findViewById(R.id.group_title);
        groupSelectLine = findViewById(R.id.group_select_line);
        singleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when this tab is already selected or while the progress bar shows a load
                // in progress. That stops overlapping requests from mixing the two tabs' rows.
                if (singleSelectLine.getVisibility() != View.VISIBLE && progressBar.getVisibility() != View.VISIBLE) {
                    singleTitle.setTextColor(getResources().getColor(R.color.text_color_high_light));
                    singleSelectLine.setVisibility(View.VISIBLE);
                    dayLayout.setVisibility(View.VISIBLE);
                    groupTitle.setTextColor(getResources().getColor(R.color.r_color_major));
                    groupSelectLine.setVisibility(View.GONE);

                    // Resetting the offset makes the next page success clear the distributors list
                    // before appending. Clearing the other tab's list and refreshing the adapter
                    // removes its rows from view at once.
                    pageOffset = 0;
                    groupDistributors.clear();
                    updateAdapter();
                    // true selects the distributors data and the today figures for this tab.
                    loadSummary(true);
                }
            }
        });
        groupArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the single tab: no action if already selected or a load is
                // running.
                if (groupSelectLine.getVisibility() != View.VISIBLE && progressBar.getVisibility() != View.VISIBLE) {
                    groupTitle.setTextColor(getResources().getColor(R.color.text_color_high_light));
                    groupSelectLine.setVisibility(View.VISIBLE);
                    singleTitle.setTextColor(getResources().getColor(R.color.r_color_major));
                    singleSelectLine.setVisibility(View.GONE);
                    dayLayout.setVisibility(View.GONE);

                    // Mirrors the single tab reset, clearing the distributors rows and loading the
                    // summary with groupMode false.
                    pageOffset = 0;
                    distributors.clear();
                    updateAdapter();
                    loadSummary(false);
                }
            }
        });

        monthSales = (TextView) findViewById(R.id.distribution_month_sales);
        totalSales = (TextView) findViewById(R.id.distribution_total_sales);
        totalMem = (TextView) findViewById(R.id.distribution_total_mem);
        totalMemTxt = (TextView) findViewById(R.id.distribution_total_mem_txt);
        findViewById(R.id.member_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member screen gets the inverse of groupMode as is_group, so from the group
                // tab (groupMode false) it opens with is_group true. The flag is read at click
                // time, so it follows the latest loadSummary call.
                startActivity(new Intent(DistributionActivity.this, DistributionMemberActivity.class).putExtra("is_new_member", false).putExtra("is_group", !groupMode));
            }
        });
        findViewById(R.id.member_add_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the member list above, but with is_new_member set to true.
                startActivity(new Intent(DistributionActivity.this, DistributionMemberActivity.class).putExtra("is_new_member", true).putExtra("is_group", !groupMode));
            }
        });
        groupTotalMem = (TextView) findViewById(R.id.distribution_group_total_mem);
        groupTotalMemTxt = (TextView) findViewById(R.id.distribution_group_total_mem_txt);

        // Starts the chain: enable check, then summary, then first list page.
        loadDistributionInfo();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_distribution);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回键可用
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates the adapter once, bound to the distributors list and no group list, and on later
     * calls only notifies it of changes. Tab-specific list swaps happen through the adapter
     * setters in loadDistributors.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new DistributorAdapter(this, distributors, null);
            distributionList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadDistributionInfo() {
        // Only decides whether the tab header is visible. Parsing, or a call failure, never blocks
        // the rest of the loading chain.
        AccountApiClient.getInstance().getGroupDistributionEnable(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.string());
                    if (jsonObject.optBoolean("isGroupDistribution")) {
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The summary load runs whether or not the body parsed, and onError does the same.
                // The screen always starts on the groupMode true data.
                loadSummary(true);
            }

            @Override
            public void onError(Throwable e) {
                loadSummary(true);
            }
        });
    }

    /**
     * Requests 20 rows starting at pageOffset for the current tab. Both branches run the same
     * steps on their own list: point the adapter at that list, show the detail area, reset on a
     * fresh load, append, advance the offset, then end the loading state.
     */
    private void loadDistributors() {
        if (groupMode) {
            AccountApiClient.getInstance().getDistributorList(pageOffset, 20,
                    new ResponseHandler.ResultCallback<MaxResponse<Distributor>>() {
                        @Override
                        public void onSuccess(MaxResponse<Distributor> result) {
                            // Switches the adapter's data to the distributors list, because the
                            // adapter may still be showing the group list from the other tab.
                            if (adapter != null) {
                                adapter.setGroupDistributors(null);
                                adapter.setDistributors(distributors);
                            }
                            allArea.setVisibility(View.GONE);
                            allAreaDetail.setVisibility(View.VISIBLE);
                            // An empty list marks a fresh load. The offset is forced back to zero
                            // and the server's total count is kept for the scroll listener's
                            // paging check.
                            if (distributors.size() == 0) {
                                pageOffset = 0;
                                totalCount = result.getCount();
                            }
                            // An offset of zero means a tab switch or first load, so leftover rows
                            // are dropped before the new page is added.
                            if (pageOffset == 0) {
                                distributors.clear();
                            }
                            if (result != null) {
                                distributors.addAll(result.getResults());
                                updateAdapter();
                                // Offset grows by the rows actually received. With a total of 45
                                // and pages of 20, 20 and 5, it goes 20, 40, 45; the scroll check
                                // then sees 45 is not below 45 and stops paging.
                                pageOffset += result.getResults().size();
                            }
                            // Hiding the progress bar ends the load begun in loadSummary and lets
                            // the tab buttons respond again.
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error whose message contains "245" switches back to the all area
                            // instead of showing the detail. Any other error shows a failure
                            // toast.
                            if (e.getMessage() != null && e.getMessage().contains("245")) {
                                allArea.setVisibility(View.VISIBLE);
                                allAreaDetail.setVisibility(View.GONE);
                            } else {
                                ToastUtils2.show(DistributionActivity.this, R.string.activity_distribution_get_failed);
                            }
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    });
        } else {
            // Group tab branch, with the same steps applied to groupDistributors.
            AccountApiClient.getInstance().getGroupDistributorList(pageOffset, 20,
                    new ResponseHandler.ResultCallback<MaxResponse<GroupDistributor>>() {
                        @Override
                        public void onSuccess(MaxResponse<GroupDistributor> result) {
                            if (adapter != null) {
                                // Clears the distributors list from the adapter so only the group
                                // rows show.
                                adapter.setDistributors(null);
                                adapter.setGroupDistributors(groupDistributors);
                            }
                            allArea.setVisibility(View.GONE);
                            allAreaDetail.setVisibility(View.VISIBLE);
                            // Fresh load detection and total capture, as in the other branch.
                            if (groupDistributors.size() == 0) {
                                pageOffset = 0;
                                totalCount = result.getCount();
                            }
                            if (pageOffset == 0) {
                                groupDistributors.clear();
                            }
                            if (result != null) {
                                groupDistributors.addAll(result.getResults());
                                updateAdapter();
                                // Offset advances by the number of group rows received, as in the
                                // other branch.
                                pageOffset += result.getResults().size();
                            }
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Same error split as the distributors branch.
                            if (e.getMessage() != null && e.getMessage().contains("245")) {
                                allArea.setVisibility(View.VISIBLE);
                                allAreaDetail.setVisibility(View.GONE);
                            } else {
                                ToastUtils2.show(DistributionActivity.this, R.string.activity_distribution_get_failed);
                            }
                            progressBar.setVisibility(View.GONE);
                            loading = false;
                        }
                    });
        }
    }

    /**
     * Sets the tab flag, then fetches income figures for that tab, but only when a user id is
     * stored. Without a user id, nothing loads and the progress bar stays hidden, yet groupMode
     * still changes.
     */
    private void loadSummary(boolean status) {
        this.groupMode = status;
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId(this))) {
            // The visible progress bar also blocks tab clicks until a list result or an error
            // hides it.
            progressBar.setVisibility(View.VISIBLE);
            AccountApiClient.getInstance().getIncomeDetail(groupMode, new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(result.bytes()));

                        // Amounts are read as doubles, with 0 for missing keys. Casting to long
                        // drops any fraction, so 1234.9 becomes 1234 before PriceFormatter formats
                        // it.
                        long totalIncome = (long) jsonObject.optDouble("totalBalanceIncome", 0);
                        totalInvest.setText(PriceFormatter.formatPriceText(DistributionActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(totalIncome))));
                        // Total balance income fills both the detail field and the all area field.
                        balanceAll.setText(PriceFormatter.formatPriceText(DistributionActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(totalIncome))));

                        monthInvest.setText(PriceFormatter.formatPriceText(DistributionActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice((long) jsonObject.optDouble("thisMonthBalanceIncome", 0)))));
                        String totalIntegral = String.valueOf((long) jsonObject.optDouble("totalIntegralIncome", 0));
                        totalIntegralInvest.setText(totalIntegral);
                        // The total integral count also feeds both the detail field and the all
                        // area.
                        integralAll.setText(totalIntegral);

                        // The first list page is requested once the totals are set. If parsing
                        // failed earlier, the catch skips this call and no list page loads.
                        loadDistributors();

                        monthIntegralInvest.setText(String.valueOf((long) jsonObject.optDouble("thisMonthIntegralIncome", 0)));
                        monthSales.setText(PriceFormatter.formatPriceText(DistributionActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice((long) jsonObject.optDouble("thisMonthSale", 0)))));
                        totalSales.setText(PriceFormatter.formatPriceText(DistributionActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice((long) jsonObject.optDouble("totalSale", 0)))));

                        // For groupMode true, the two counters show the distributor total and this
                        // month's new distributors. When integral is on, every integral view
                        // hidden by the other tab is shown again.
                        if (groupMode) {
                            totalMem.setText(String.format(getString(R.string.common_text_no), jsonObject.optInt("totalDistributorCount")));
                            totalMemTxt.setText(R.string.distribute_member);
                            groupTotalMem.setText(String.format(getString(R.string.common_text_no), jsonObject.optInt("thisMonthAddDistributorCount")));
                            groupTotalMemTxt.setText(R.string.distribute_month_add_member);
                            if (getResources().getInteger(R.integer.integral_available) == 1) {
                                allLine.setVisibility(View.VISIBLE);
                                totalLine.setVisibility(View.VISIBLE);
                                monthLine.setVisibility(View.VISIBLE);
                                ((View) totalIntegralInvestTitle.getParent()).setVisibility(View.VISIBLE);
                                ((View) monthIntegralInvestTitle.getParent()).setVisibility(View.VISIBLE);
                                ((View) dayIntegralInvest.getParent()).setVisibility(View.VISIBLE);
                                ((View) integralAllTitle.getParent()).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // For groupMode false, the counters show group members and this
                            // month's new group members. Every integral view is hidden first. When
                            // integral is on, only the total and month integral rows return; the
                            // all area and day integral views stay hidden.
                            totalMem.setText(String.format(getString(R.string.common_text_no), jsonObject.optInt("groupMemberCount")));
                            totalMemTxt.setText(R.string.distribute_group_member);
                            groupTotalMem.setText(String.format(getString(R.string.common_text_no), jsonObject.optInt("thisMonthAddGroupMemberCount")));
                            groupTotalMemTxt.setText(R.string.distribute_group_month_add_member);
                            allLine.setVisibility(View.GONE);
                            totalLine.setVisibility(View.GONE);
                            monthLine.setVisibility(View.GONE);
                            ((View) totalIntegralInvestTitle.getParent()).setVisibility(View.GONE);
                            ((View) monthIntegralInvestTitle.getParent()).setVisibility(View.GONE);
                            ((View) dayIntegralInvest.getParent()).setVisibility(View.GONE);
                            ((View) integralAllTitle.getParent()).setVisibility(View.GONE);
                            if (getResources().getInteger(R.integer.integral_available) == 1) {
                                totalLine.setVisibility(View.VISIBLE);
                                monthLine.setVisibility(View.VISIBLE);
                                ((View) totalIntegralInvestTitle.getParent()).setVisibility(View.VISIBLE);
                                ((View) monthIntegralInvestTitle.getParent()).setVisibility(View.VISIBLE);
                                // These figures come from keys with Integer in the name. They
                                // replace the integral values set above only when the key is
                                // present.
                                if (jsonObject.has("totalIntegerIncome")) {
                                    totalIntegralInvest.setText(String.valueOf((long) jsonObject.optDouble("totalIntegerIncome", 0)));
                                }
                                if (jsonObject.has("thisMonthIntegerIncome")) {
                                    monthIntegralInvest.setText(String.valueOf((long) jsonObject.optDouble("thisMonthIntegerIncome", 0)));
                                }
                            }
                        }

                        // Today figures are filled only for groupMode true, the tab whose day
                        // layout is visible. Keys that are absent leave the earlier text
                        // unchanged.
                        if (groupMode) {
                            if (jsonObject.has("todaySale")) {
                                daySales.setText(PriceFormatter.formatPriceText(DistributionActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice((long) jsonObject.optDouble("todaySale", 0)))));

                            }
                            if (jsonObject.has("todayBalanceIncome")) {
                                dayInvest.setText(PriceFormatter.formatPriceText(DistributionActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice((long) jsonObject.optDouble("todayBalanceIncome", 0)))));
                            }
                            if (jsonObject.has("todayIntegralIncome")) {
                                dayIntegralInvest.setText(String.valueOf((long) jsonObject.optDouble("todayIntegralIncome", 0)));
                            }
                        }
                    } catch (Exception e) {
                        // Hides the progress bar so tab clicks work again after a parse failure.
                        // Without this, a failure before the list request would leave it showing.
                        progressBar.setVisibility(View.GONE);
                        allAreaDetail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Same recovery when the summary request itself fails: no list page is
                    // requested, so the progress bar is hidden here.
                    progressBar.setVisibility(View.GONE);
                    allAreaDetail.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Implements load-more paging. onScroll records how many rows are visible, and
     * onScrollStateChanged acts when scrolling stops with the footer in view and no page request
     * running.
     */
    private void setupScrollListener() {
        distributionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && footerView.isShown() && !loading) {
                    // More rows exist on the server, so mark loading and fetch the next page from
                    // pageOffset. loadDistributors clears the flag in both of its callbacks.
                    if ((groupMode ? distributors.size() : groupDistributors.size()) < totalCount) {
                        loading = true;
                        loadDistributors();
                    } else {
                        // All rows are loaded. If they do not fill the screen, no toast is shown;
                        // the footer is counted in visibleItemCount, hence the minus one. For
                        // example, 3 rows with visibleItemCount 6 gives 3 < 5, so it returns.
                        if ((groupMode ? distributors.size() : groupDistributors.size()) < (visibleItemCount - 1)) {
                            return;
                        }
                        // Shows the end-of-list toast only the first time the bottom is reached.
                        if (!bottomReached) {
                            bottomReached = true;
                            ToastUtils2.show(DistributionActivity.this, R.string.all_already_reach_bottom);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Kept in a field because onScrollStateChanged does not receive the visible count.
                DistributionActivity.this.visibleItemCount = visibleItemCount;
            }
        });
    }

}
