/*
 * Shows a shopping-guide earnings summary above a paged list of order reports. Creation adds a
 * non-selectable footer, installs the scroll listener and the adapter over reports, adds a header
 * of six summary fields, then calls loadIncome. loadIncome fills the header from a JSON reply and
 * then chains to loadReports for the first page of 20. Because of that chain, the progress bar
 * shown by loadIncome stays visible until the first page arrives or fails. Later pages are
 * requested only when scrolling stops with the footer on screen.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.adapters.ShoppingGuideReportAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.ShoppingGuideOrderReport;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ShoppingGuideReportActivity extends AccountBaseActivity{

    private TextView todayIncomeView;
    private TextView monthIncomeView;
    private TextView totalIncomeView;
    private TextView todayCompleteView;
    private TextView monthCompleteView;
    private TextView totalCompleteView;

    private ListView listView;
    /**
     * Created up front and shared with the adapter, which is notified after every page; the list
     * is never replaced.
     */
    private ArrayList<ShoppingGuideOrderReport> reports = new ArrayList<>();
    private ShoppingGuideReportAdapter adapter;
    private View progressBar;
    /**
     * Its visibility on screen is the trigger for paging, so further pages load only after the
     * user has scrolled to the end.
     */
    private View footerView;
    private int visibleCount;
    private boolean bottomToastShown;
    private boolean loading;
    private int loadedCount;
    /**
     * Stays 0 until the first page arrives. Until then, reports.size() < totalCount is false, so
     * the scroll listener cannot start a second request.
     */
    private int totalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_shopping_guide_report);
        initViews();
    }

    private void initViews() {
        setupToolbar();
        progressBar = findViewById(R.id.progress_bar);
        listView = (ListView) findViewById(R.id.community_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer,
                null);
        // The footer is added before setAdapter, the order ListView requires on older Android
        // versions. Passing isSelectable false keeps the row from being clicked or focused.
        listView.addFooterView(footerView,null,false);
        setupScrollListener();
        adapter = new ShoppingGuideReportAdapter(this,reports);
        listView.setAdapter(adapter);
        View header = LayoutInflater.from(this).inflate(R.layout.morder_item_region_order_report_head,null);
        todayIncomeView = (TextView)header.findViewById(R.id.today_income);
        monthIncomeView = (TextView)header.findViewById(R.id.month_income);
        totalIncomeView = (TextView)header.findViewById(R.id.total_income);
        todayCompleteView = (TextView)header.findViewById(R.id.today_complete);
        monthCompleteView = (TextView)header.findViewById(R.id.month_complete);
        totalCompleteView = (TextView)header.findViewById(R.id.total_complete);
        listView.addHeaderView(header,null,false);
        loadIncome();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_shopping_guide_report);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadIncome(){
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getShoppingGuideReport(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject object = new JSONObject(new String(result.bytes()));
                    // optDouble falls back to 0 for a missing key, and the cast truncates any
                    // fraction before formatPrice; for example, 1234.9 becomes 1234.
                    long todayIncome = (long)object.optDouble("todayIncome",0);
                    todayIncomeView.setText(PriceFormatter.stylePrice(ShoppingGuideReportActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(todayIncome))));

                    long monthIncome = (long)object.optDouble("thisMonthIncome",0);
                    monthIncomeView.setText(PriceFormatter.stylePrice(ShoppingGuideReportActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(monthIncome))));

                    long totalIncome = (long)object.optDouble("totalIncome",0);
                    totalIncomeView.setText(PriceFormatter.stylePrice(ShoppingGuideReportActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(totalIncome))));

                    int todayOrders = object.optInt("todayOrderCount",0);
                    todayCompleteView.setText(String.format(getString(R.string.community_report_complete_unit),todayOrders));

                    int monthOrders = object.optInt("thisMonthOrderCount",0);
                    monthCompleteView.setText(String.format(getString(R.string.community_report_complete_unit),monthOrders));

                    int totalOrders = object.optInt("totalOrderCount",0);
                    totalCompleteView.setText(String.format(getString(R.string.community_report_complete_unit),totalOrders));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is requested only after a successful summary reply; if loadIncome
                // fails, no page is fetched.
                loadReports();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(ShoppingGuideReportActivity.this,e);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void loadReports(){
        // Requests 20 reports from offset loadedCount, ordered by "-createdAt". It does not show
        // the progress bar itself, so pages fetched by scrolling load without it.
        AccountApiClient.getInstance().getShoppingGuideIncomeUser(loadedCount, 20, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<ShoppingGuideOrderReport>>() {
            @Override
            public void onSuccess(MaxResponse<ShoppingGuideOrderReport> result) {
                // An empty list marks a first load: the offset is reset and the total is taken
                // from this reply, or 0 when the reply is null.
                if (reports.size() == 0) {
                    loadedCount = 0;
                    totalCount = result != null ? result.getCount() : 0;
                }
                // Clears the list when starting from offset 0, so a first page is never appended
                // to old entries.
                if (loadedCount == 0) {
                    reports.clear();
                }
                if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                    reports.addAll(result.getResults());
                    loadedCount += result.getResults().size();
                }

                adapter.notifyDataSetChanged();
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(ShoppingGuideReportActivity.this,e);
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops at the footer, load the next page or tell once that the end is reached
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Both conditions are needed: the footer on screen means the end is visible,
                    // and the loading flag blocks a repeat request while one is pending.
                    if (footerView.isShown() && !loading) {
                        if (reports.size() < totalCount) {
                            loading = true;
                            loadReports();
                        } else {
                            // visibleCount includes the header and footer rows. For example, 30
                            // reports with 10 rows on screen gives 30 >= 9 and shows the toast
                            // once. An empty list with only header and footer visible gives 0 >= 1
                            // and shows nothing.
                            if (reports.size() >= visibleCount - 1 && !bottomToastShown) {
                                bottomToastShown = true;
                                ToastUtils2.showToast(ShoppingGuideReportActivity.this, R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
            }
        });
    }

}
