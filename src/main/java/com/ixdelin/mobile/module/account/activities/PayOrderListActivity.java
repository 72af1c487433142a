/*
 * Shows the user's pay orders in a ListView that grows one page of 20 at a time from
 * AccountApiClient. onCreate sets the layout, then init builds the toolbar and views and asks for
 * the first page. The first successful response creates the orders list and records the server's
 * total count. showOrders then creates the adapter and binds the scroll and item-click listeners
 * once. Later pages are asked for by the scroll listener when the footer comes into view, and the
 * loading flag stops those listeners from starting a second request while one is in flight.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdelin.mobile.module.account.adapters.PayOrderAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

public class PayOrderListActivity extends AccountBaseActivity {

    /**
     * Number of orders received so far, sent as the offset of the next request; for example, after
     * two full pages it is 40.
     */
    private int offset;
    /**
     * Count reported by the first successful response; the scroll listener stops asking for pages
     * once orders.size() reaches it.
     */
    private int total;
    /**
     * Latest visible row count from onScroll, which includes the footer; it decides whether the
     * end-of-list toast is worth showing.
     */
    private int visibleCount;
    /**
     * Set true before a request started from a listener, and cleared by both callbacks so the next
     * scroll or tap can ask again.
     */
    private boolean loading;
    /**
     * Keeps the end-of-list toast to one showing per activity instance.
     */
    private boolean bottomHintShown;
    private ListView listView;
    private View footerView;
    private View progressBar;
    private View emptyView;
    /**
     * Stays null until the first successful response, which is how onError tells that the first
     * page failed.
     */
    private ArrayList<CashierCreateInfo> orders;
    private PayOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pay_order_list);
        init();
    }

    private void init() {
        initToolbar();
        initViews();
        loadOrders();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.balance_details_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_listview_footer, null);
        // The footer is not selectable, so it cannot be clicked as an order; the scroll listener
        // only checks whether it is shown to trigger the next page.
        listView.addFooterView(footerView, null, false);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Bundle bundle = getIntent().getExtras();
        String title = getString(R.string.activity_my_pay_order);
        // The caller's "title" extra replaces the default title only when present.
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title", title);
        }
        toolbar.setTitle(title);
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
     * The first call wraps the same orders list in the adapter, so later pages only need
     * notifyDataSetChanged. Listeners are bound here because the scroll handler reads orders and
     * total, which exist only after a success.
     */
    private void showOrders() {
        if (adapter == null) {
            adapter = new PayOrderAdapter(this, orders);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            bindListeners();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadOrders() {
        progressBar.setVisibility(View.VISIBLE);
        // Asks for 20 orders starting at offset; the first call, made from init, sends 0.
        AccountApiClient.getInstance().getPayOrderList(20, offset, new ResponseHandler.ResultCallback<MaxResponse<CashierCreateInfo>>() {
            @Override
            public void onSuccess(MaxResponse<CashierCreateInfo> response) {
                // On the first success the list is created, offset is reset and the total is taken
                // from this response only.
                if (orders == null && response != null) {
                    orders = new ArrayList<>();
                    offset = 0;
                    total = response.getCount();
                }
                if (response != null) {
                    orders.addAll(response.getResults());
                    // Offset advances by the number of results actually returned; for example, a
                    // last page of 7 after 40 makes it 47.
                    offset += response.getResults().size();
                    showOrders();
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Only a failure before any page has loaded arms the retry tap; a failed later
                // page just lets the next scroll try again.
                if (orders == null) {
                    // The first page failed: show the empty view, and a tap on it requests again.
                    listView.setEmptyView(emptyView);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!loading) {
                                loading = true;
                                loadOrders();
                            }
                        }
                    });
                }
            }
        });
    }

    private void bindListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once the footer is reached: load the next page, or hint once that all items are shown
                if (SCROLL_STATE_IDLE == scrollState) {
                    if (footerView.isShown() && !loading) {
                        // While fewer orders than the total are held, reaching the footer loads
                        // more; otherwise it may show the end hint.
                        if (orders.size() < total) {
                            loading = true;
                            loadOrders();
                        } else {
                            // The hint needs the list to at least nearly fill the screen; for
                            // example, with 10 visible rows, 9 or more orders are needed, so a
                            // short list never shows it.
                            if (orders.size() >= visibleCount - 1 && !bottomHintShown) {
                                bottomHintShown = true;
                                ToastUtils2.showToast(PayOrderListActivity.this, R.string.all_already_reach_bottom);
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped order is sent to PayOrderDetailActivity under the "payDetail" extra.
                CashierCreateInfo cashierCreateInfo = (CashierCreateInfo) listView.getItemAtPosition(position);
                Intent intent = new Intent(PayOrderListActivity.this, PayOrderDetailActivity.class);
                intent.putExtra("payDetail", cashierCreateInfo);
                startActivity(intent);
            }
        });
    }

}
