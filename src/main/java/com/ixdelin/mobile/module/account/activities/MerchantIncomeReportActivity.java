/*
 * Shows a merchant's income: a header with today, month and all-time totals above a paged list of
 * income records, which can be filtered by shop through a bottom sheet. Loading runs as a chain:
 * loadIncomeSummary fetches the totals for either all shops or the selected one, and its success
 * starts loadIncomeReports, which appends a page of 20 records and hides the progress bar. The
 * list's scroll listener asks for further pages. Picking a shop resets offset to 0 and restarts
 * the chain, so the next page replaces the old records. The shop sheet pages its own list through
 * the shops field, the shopsLoading flag and allShopsLoaded.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.IncomeReportAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.MerchantIncomeReport;
import com.ixdelin.mobile.module.account.models.MerchantShop;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MerchantIncomeReportActivity extends AccountBaseActivity {
    private ListView listView;
    private IncomeReportAdapter incomeAdapter;
    private ArrayList<MerchantIncomeReport> incomeReports = new ArrayList<>();
    private View progressBar;
    private View footerView;

    private String userId;
    /**
     * Start index for the next record page, kept equal to the number of records loaded; 0 means
     * the next response replaces the list.
     */
    private int offset;
    /**
     * Record count reported by the server for the current filter, compared with the loaded size to
     * decide whether another page exists.
     */
    private int totalCount;
    /**
     * Set while a scroll-triggered page request is in flight, so further idle scroll events don't
     * send duplicates.
     */
    private boolean incomeLoading;
    /**
     * Keeps the end-of-list toast to a single showing.
     */
    private boolean bottomTipShown;
    /**
     * Row count last visible on screen, header and footer rows included, updated on every scroll
     * callback.
     */
    private int visibleCount;
    View headerView;
    private TextView todayIncomeView;
    private TextView monthIncomeView;
    private TextView totalIncomeView;

    /**
     * Shops in the filter sheet; index 0 is a placeholder entry for all shops, so real shops start
     * at index 1.
     */
    private List<MerchantShop> shops = new ArrayList<>();
    private View dialogProgressBar;
    private ShopAdapter shopAdapter;
    private boolean shopsLoading;
    private boolean allShopsLoaded;
    /**
     * Sheet row drawn as selected; -1 until the user picks one.
     */
    private int selectedShopIndex = -1;
    private BottomSheetDialog shopDialog;
    /**
     * Shop filter sent with both requests; when it is empty, the summary comes from the all-shops
     * endpoint.
     */
    private String selectedShopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_merchant_income_report);
        userId = UserManager.getInstance().getUserId(this);
        initViews();
    }

    private void initViews() {
        initToolbar();

        progressBar = findViewById(R.id.progress_bar);

        listView = (ListView) findViewById(R.id.community_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        // The footer is not selectable; its being on screen is what the scroll listener reads as
        // reaching the end.
        listView.addFooterView(footerView, null, false);
        setupScrollListener();
        incomeAdapter = new IncomeReportAdapter(this, incomeReports);
        listView.setAdapter(incomeAdapter);

        headerView = LayoutInflater.from(this).inflate(R.layout.morder_item_merchant_income_report_head, null);
        todayIncomeView = (TextView) headerView.findViewById(R.id.today_income);
        monthIncomeView = (TextView) headerView.findViewById(R.id.month_income);
        totalIncomeView = (TextView) headerView.findViewById(R.id.total_income);
        // The header stays hidden until the first summary response arrives.
        listView.addHeaderView(headerView, null, false);
        headerView.setVisibility(View.GONE);

        // First load of the totals, which then pulls the first record page.
        loadIncomeSummary();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(R.string.text_merchant_income_report);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView switchImage = (ImageView) toolbar.findViewById(R.id.filter);
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet, its adapter and the list's scroll listener are built on the first
                // tap, which also requests the first shop page; later taps only show the same
                // dialog.
                if (shopDialog == null) {
                    shopDialog = new BottomSheetDialog(MerchantIncomeReportActivity.this);
                    View dialogView = LayoutInflater.from(MerchantIncomeReportActivity.this).inflate(R.layout.maccount_activity_merchant_income_bottom_sheet, null, false);
                    dialogProgressBar = dialogView.findViewById(R.id.progress_bar);
                    RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
                    recyclerView.setLayoutManager(new LinearLayoutManager(MerchantIncomeReportActivity.this));
                    shopAdapter = new ShopAdapter();
                    recyclerView.setAdapter(shopAdapter);
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // When canScrollVertically(1) is false the list can't move further
                                // down, so the next shop page is requested once scrolling stops at
                                // the bottom.
                                if (!recyclerView.canScrollVertically(1) && !allShopsLoaded && !shopsLoading) {
                                    loadShops();
                                }
                            }
                        }
                    });
                    shopDialog.setContentView(dialogView);
                    loadShops();
                }
                shopDialog.show();
            }
        });
    }

    /**
     * Requests 20 shops at a time. The offset skips the placeholder: with the placeholder and 20
     * shops loaded the list holds 21 entries, so the next request starts at 20. The first response
     * adds the placeholder before its shops and, if fewer than 20 came back, marks the list
     * complete. Both success and error clear shopsLoading and hide the sheet's spinner.
     */
    private void loadShops() {
        if (shopsLoading) return;
        shopsLoading = true;
        dialogProgressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getMerchantShopList(shops.isEmpty() ? 0 : shops.size() - 1, 20, "", new ResultCallback<MaxResponse<MerchantShop>>() {
            @Override
            public void onSuccess(MaxResponse<MerchantShop> result) {
                if (result != null && result.getResults() != null) {
                    if (shops.isEmpty()) {
                        MerchantShop shop = new MerchantShop();
                        shop.setName(getString(R.string.activity_board_all));
                        shops.add(shop);
                        if (result.getResults().size() < 20) {
                            allShopsLoaded = true;
                        }
                    }
                    shops.addAll(result.getResults());
                }
                shopsLoading = false;
                dialogProgressBar.setVisibility(View.GONE);
                shopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                dialogProgressBar.setVisibility(View.GONE);
                shopsLoading = false;
            }
        });
    }

    /**
     * Each total is read with optDouble, so a missing key shows as 0, and is cast to long before
     * it is formatted as a price. A parse failure is only logged; the records are still loaded and
     * the header is still shown. On error the record request is not made.
     */
    private void loadIncomeSummary() {
        progressBar.setVisibility(View.VISIBLE);
        ResultCallback<ResponseBody> resultCallback = new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject sourceObject = new JSONObject(new String(result.bytes()));
                    long today = (long) sourceObject.optDouble("recommendProfitToday", 0d);
                    todayIncomeView.setText(PriceFormatter.formatPriceText(MerchantIncomeReportActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(today))));
                    long month = (long) sourceObject.optDouble("recommendProfitMonth", 0d);
                    monthIncomeView.setText(PriceFormatter.formatPriceText(MerchantIncomeReportActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(month))));
                    long total = (long) sourceObject.optDouble("recommendProfitAll", 0d);
                    totalIncomeView.setText(PriceFormatter.formatPriceText(MerchantIncomeReportActivity.this, String.format(getString(R.string.favor_item_product_price), PriceFormatter.formatPrice(total))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadIncomeReports();
                headerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(MerchantIncomeReportActivity.this, e);
                progressBar.setVisibility(View.GONE);
            }
        };
        // An empty or null shop id means no filter, so the combined report is requested.
        if (TextUtils.isEmpty(selectedShopId)) {
            AccountApiClient.getInstance().getMerchantTotalIncomeReport(userId, resultCallback);
        } else {
            AccountApiClient.getInstance().getMerchantIncomeReport(userId, selectedShopId, resultCallback);
        }
    }

    /**
     * Requests 20 records from offset for the current user and shop. A response for offset 0
     * clears the old records first. Non-empty results are appended and offset moves to the new
     * list size, for example 20 after the first page and 40 after the second. Success and error
     * both hide the progress bar and clear incomeLoading.
     */
    private void loadIncomeReports() {
        AccountApiClient.getInstance().getMerchantIncomeShop(userId, selectedShopId, offset, 20, "-createdAt", new ResultCallback<MaxResponse<MerchantIncomeReport>>() {
            @Override
            public void onSuccess(MaxResponse<MerchantIncomeReport> result) {
                totalCount = result.getCount();
                if (offset == 0) incomeReports.clear();
                if (result != null && result.getResults() != null) {
                    if (result.getResults().size() > 0) {
                        incomeReports.addAll(result.getResults());
                        offset = incomeReports.size();
                    }
                }
                incomeAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                incomeLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(MerchantIncomeReportActivity.this, e);
                progressBar.setVisibility(View.GONE);
                incomeLoading = false;
            }
        });
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops with the footer visible.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (footerView.isShown()) {
                        if (incomeLoading) {
                            return;
                        }
                        // If more records exist on the server, the next page is fetched. Otherwise
                        // the end toast shows once, and only when the records number at least one
                        // fewer than the visible rows, for example 7 records with 8 visible rows.
                        if (incomeReports.size() < totalCount) {
                            incomeLoading = true;
                            loadIncomeReports();
                        } else if (incomeReports.size() >= visibleCount - 1 && !bottomTipShown) {
                            bottomTipShown = true;
                            ToastUtils2.showToast(MerchantIncomeReportActivity.this, R.string.all_already_reach_bottom);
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

    /**
     * Lists the shops in the sheet and marks the row at selectedShopIndex with the selected icon.
     */
    class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

        @Override
        public void onBindViewHolder(ShopViewHolder holder, int position) {
            MerchantShop merchantShop = shops.get(position);
            holder.nameView.setText(merchantShop.getName());
            if (position == selectedShopIndex) {
                holder.statusView.setImageResource(R.drawable.ic_pay_selected);
            } else {
                holder.statusView.setImageResource(R.drawable.ic_pay_normal);
            }
        }

        @Override
        public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShopViewHolder(LayoutInflater.from(MerchantIncomeReportActivity.this).inflate(R.layout.maccount_view_merchant_shop_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return shops.size();
        }

        class ShopViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView statusView;

            public ShopViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                statusView = (ImageView) itemView.findViewById(R.id.iv_status);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position is used as the index into shops; the whole list is
                        // redrawn so the mark moves to the new row.
                        selectedShopIndex = getLayoutPosition();
                        notifyDataSetChanged();
                        MerchantShop merchantShop = shops.get(selectedShopIndex);
                        selectedShopId = merchantShop.getObjectId();
                        // Resetting offset makes the next record response replace the list instead
                        // of appending to it.
                        offset = 0;
                        shopDialog.dismiss();
                        // Reloads the totals for the chosen shop, which in turn reloads the first
                        // record page.
                        loadIncomeSummary();
                    }
                });
            }
        }
    }
}
