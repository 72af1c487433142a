/*
 * Shows a region's income and completed-order summary in a list header, with a paged list of
 * per-community reports below it. Creation builds the views and calls loadIncomeSummary. When that
 * request succeeds it chains into loadReports, which fetches pages of 20 rows into the shared
 * reports list behind the adapter. Further pages load when scrolling stops with the footer on
 * screen. Choosing a zone in the filter screen resets the offset and the list, then restarts the
 * same summary-then-list chain for the new zoneCode.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.RegionOrderReportAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.RegionOrderReport;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RegionOrderReportActivity extends AccountBaseActivity {
    private ListView communityList;
    private TextView addressAreaView;
    private View progressBar;
    /**
     * Stays 0 until the filter screen returns a zone. It is sent to both API calls and passed to
     * the filter screen so that screen can start from the current zone.
     */
    private int zoneCode;
    /**
     * Count of rows fetched so far, used as the start index of the next page request.
     */
    private int itemOffset;
    private String zoneName;
    private TextView todayIncomeView;
    private TextView monthIncomeView;
    private TextView totalIncomeView;
    private TextView todayCompleteView;
    private TextView monthCompleteView;
    private TextView totalCompleteView;
    private ArrayList<RegionOrderReport> reports = new ArrayList<>();
    private RegionOrderReportAdapter adapter;
    private View footerView;
    private int firstVisibleItem;
    /**
     * Server-side row count, refreshed only when a response arrives while the list is empty. It is
     * compared with reports.size() to decide whether another page exists.
     */
    private int totalCount;
    /**
     * Set true before a scroll-triggered page request and cleared in both callbacks, so idle
     * events during a pending request don't start a duplicate load.
     */
    private boolean loading;
    /**
     * Never reset, so the end-of-list toast appears at most once per activity instance, even after
     * changing zone.
     */
    private boolean bottomHintShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morder_activity_region_order_report);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        setupToolbar();

        addressAreaView = (TextView) findViewById(R.id.tv_address_area);
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegionOrderReportActivity.this, RegionAddressFilterActivity.class);
                intent.putExtra("zoneCode", zoneCode);
                // Request code 11 is the one onActivityResult checks for the returned zone.
                startActivityForResult(intent, 11);
            }
        });

        progressBar = findViewById(R.id.progress_bar);
        communityList = (ListView) findViewById(R.id.community_list);

        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        // Added as non-selectable. Its being on screen is what the scroll listener uses as the
        // signal to fetch the next page.
        communityList.addFooterView(footerView, null, false);

        setupScrollListener();

        adapter = new RegionOrderReportAdapter(this, reports);
        communityList.setAdapter(adapter);

        View headView = LayoutInflater.from(this).inflate(R.layout.morder_item_region_order_report_head, null);
        todayIncomeView = (TextView) headView.findViewById(R.id.today_income);
        monthIncomeView = (TextView) headView.findViewById(R.id.month_income);
        totalIncomeView = (TextView) headView.findViewById(R.id.total_income);
        todayCompleteView = (TextView) headView.findViewById(R.id.today_complete);
        monthCompleteView = (TextView) headView.findViewById(R.id.month_complete);
        totalCompleteView = (TextView) headView.findViewById(R.id.total_complete);
        // The header is non-selectable too, so it and the footer both sit outside the adapter's
        // rows.
        communityList.addHeaderView(headView, null, false);

        // Starts the summary request, which loads the first list page on success.
        loadIncomeSummary();
    }

    /**
     * Toolbar初始化
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.region_agent_balance_income);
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
     *  顶部收入概要数字
     */
    private void loadIncomeSummary() {
        // Stays visible until loadReports finishes or the summary request fails, so it covers both
        // requests.
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getRegionOrderReport(zoneCode, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                    // A missing key gives 0, and the double is truncated toward zero before
                    // formatting, e.g. 12.9 becomes 12.
                    long todayIncome = (long) jsonObject.optDouble("todayIncome", 0);
                    todayIncomeView.setText(PriceFormatter.formatPriceText(RegionOrderReportActivity.this, String.format(RegionOrderReportActivity.this.getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(todayIncome))));
                    long monthIncome = (long) jsonObject.optDouble("monthIncome", 0);
                    monthIncomeView.setText(PriceFormatter.formatPriceText(RegionOrderReportActivity.this, String.format(RegionOrderReportActivity.this.getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(monthIncome))));
                    long totalIncome = (long) jsonObject.optDouble("totalIncome", 0);
                    totalIncomeView.setText(PriceFormatter.formatPriceText(RegionOrderReportActivity.this, String.format(RegionOrderReportActivity.this.getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(totalIncome))));

                    // optInt also falls back to 0 when the key is absent or not numeric.
                    int todayOrderCount = jsonObject.optInt("todayOrderCount", 0);
                    todayCompleteView.setText(String.format(RegionOrderReportActivity.this.getString(R.string.community_report_complete_unit), todayOrderCount));
                    int monthOrderCount = jsonObject.optInt("monthOrderCount", 0);
                    monthCompleteView.setText(String.format(RegionOrderReportActivity.this.getString(R.string.community_report_complete_unit), monthOrderCount));
                    int totalOrderCount = jsonObject.optInt("totalOrderCount", 0);
                    totalCompleteView.setText(String.format(RegionOrderReportActivity.this.getString(R.string.community_report_complete_unit), totalOrderCount));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is requested only after the summary succeeds. If the summary fails, the
                // list isn't loaded.
                loadReports();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(RegionOrderReportActivity.this, e);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 列表数据
     */
    private void loadReports() {
        // Requests up to 20 rows starting at itemOffset for the current zone.
        AccountApiClient.getInstance().getRegionOrderIncomeUser(itemOffset, 20, zoneCode, new ResponseHandler.ResultCallback<MaxResponse<RegionOrderReport>>() {
            @Override
            public void onSuccess(MaxResponse<RegionOrderReport> response) {
                // An empty list means either the first load or a zone change, so the offset
                // restarts and totalCount is taken from this response.
                if (reports.size() == 0) {
                    itemOffset = 0;
                    totalCount = response.getCount();
                }
                // An offset of 0 marks a first page, which replaces any stale rows instead of
                // appending to them. Example: after a zone change, count 45 with 20 results leaves
                // 20 rows and itemOffset 20. The next page then starts at 20.
                if (itemOffset == 0) {
                    reports.clear();
                }
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    reports.addAll(response.getResults());
                    // Advances by the rows actually returned, not by the page size. A short last
                    // page still lines up, and an empty page leaves the offset unchanged.
                    itemOffset += response.getResults().size();
                }
                adapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(RegionOrderReportActivity.this, e);
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        });
    }

    /**
     * 底部加载监听
     */
    private void setupScrollListener() {
        communityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling has stopped, the footer is visible and no page request
                // is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footerView.isShown() && !loading) {
                    // More pages exist while fewer rows are held than the server count, e.g. 20 <
                    // 45 triggers the load from offset 20.
                    if (reports.size() < totalCount) {
                        loading = true;
                        loadReports();
                    } else if (reports.size() >= firstVisibleItem - 1 && !bottomHintShown) {
                        bottomHintShown = true;
                        ToastUtils2.showToast(RegionOrderReportActivity.this, R.string.all_already_reach_bottom);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                RegionOrderReportActivity.this.firstVisibleItem = visibleItemCount;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and results from any other request.
        if (RESULT_OK == resultCode && requestCode == 11) {
            // Falls back to zone 0 if the filter screen returned no code.
            zoneCode = data.getIntExtra("zoneCode", 0);
            zoneName = data.getStringExtra("zoneName");
            // Resetting the offset and clearing the list makes the next loadReports response take
            // the first-page path and refresh totalCount for the new zone.
            itemOffset = 0;
            addressAreaView.setText(zoneName);
            reports.clear();
            loadIncomeSummary();
        }
    }
}
