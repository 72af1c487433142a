/*
 * Lists the user's orders for after-sale service, ten per page, fetched with the "-createdAt" sort
 * key and filtered by a search keyword. The orders list is shared with OrderAdapter, and offset,
 * totalCount and loadingMore track paging across loadOrders calls. The first load happens when the
 * view is built. More pages load when a downward scroll reaches the last item. A keyword change or
 * a sticky AfterSaleRefresh event resets paging and loads the first page again. loadingMore tells
 * a response whether to append to the list or replace it.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.business.adapters.OrderAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.MessageUtils;
import com.ixdelin.mobile.module.common.utils.ScreenUtils;
import com.ixdelin.mobile.module.common.utils.UserSession;
import com.ixdelin.mobile.module.common.widget.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterSaleFragment extends Fragment {

    /**
     * The same list object is handed to OrderAdapter, so changes appear once notifyDataSetChanged
     * runs.
     */
    private List<Order> orders = new ArrayList<>();
    private String keyword;
    /**
     * Server total taken from the first response after a reset. Paging stops once orders.size()
     * reaches it.
     */
    private int totalCount;
    /**
     * True only while a scroll-triggered page is in flight. It blocks further scroll loads and
     * makes onSuccess append instead of replace.
     */
    private boolean loadingMore;
    private OrderAdapter orderAdapter;
    private int offset;
    private ProgressBar progressBar;
    private TextView emptyView;
    private Context context;
    private String userToken;
    private View rootView;
    /**
     * Set once and never cleared here, so the bottom-reached message shows at most once per
     * fragment instance.
     */
    private boolean reachedBottomTipShown;
    // 供应链模式
    private boolean supplyChainMode = false;
    public static AfterSaleFragment newInstance(String defaultSearch) {
        AfterSaleFragment fragment = new AfterSaleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("default_search", defaultSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so when the fragment's view is recreated, the old hierarchy
        // and loaded orders are reused without a reload.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.maccount_fragment_after_sale, container, false);
            Bundle bundle = getArguments();
            // Assumes arguments exist, as newInstance provides. A missing key gives an empty
            // keyword, meaning no search.
            keyword = bundle.getString("default_search", "");
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty);
        progressBar = view.findViewById(R.id.progress);
        context = getActivity();
        supplyChainMode = context.getResources().getBoolean(R.bool.supplyChain);
        orderAdapter = new OrderAdapter(orders, keyword, new OrderAdapter.OnKeywordChangeListener() {
            @Override
            public void onKeywordChange(String s) {
                // A new keyword restarts paging from zero and empties the list before fetching the
                // first matching page.
                keyword = s;
                offset = 0;
                loadingMore = false;
                totalCount = 0;
                orders.clear();

                loadOrders();
            }
        });
        recyclerView.setAdapter(orderAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        SpacingDecoration dividerItemDecoration = new SpacingDecoration(0, 0, ScreenUtils.dpToPx(context, 12), 0);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loadingMore) {
                    int visibleCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Detects the end of the list. For example, 5 visible rows starting at
                    // position 15 with 20 items gives 20 >= 20, so the next page is requested.
                    if (visibleCount + firstVisibleItem >= totalItemCount) {
                        // Fetches more only while the server total exceeds what is loaded.
                        // Otherwise it shows the bottom-reached message once.
                        if (totalCount > orders.size()) {
                            MessageUtils.log(" getting more");
                            loadingMore = true;
                            loadOrders();
                        } else if (!reachedBottomTipShown) {
                            reachedBottomTipShown = true;
                            MessageUtils.showMessage(context, R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });
        userToken = UserSession.getInstance().getToken(view.getContext());
        offset = 0;
        loadingMore = false;
        totalCount = 0;
        // Skips the initial load when orders survive from an earlier view, for example after the
        // keyword listener has already filled them.
        if (orders.isEmpty()) {
            loadOrders();
        }
    }

    private void loadOrders() {
        progressBar.setVisibility(View.VISIBLE);
        // Stays an empty JSON object unless both the BBC flag and supply chain mode are set. In
        // that case it restricts results to supply-chain parent orders.
        JSONObject where = new JSONObject();
        try {
            if(AfterSaleActivity.isBbc && supplyChainMode) {
                where.put("supplyChainOrderFlag", true);
                where.put("supplyChainChildOrderFlag", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The filter JSON is URL-encoded with ':' left unescaped. offset says where the page of 10
        // starts.
        AccountApiClient.getInstance().getOrderList(userToken, offset, 10, "-createdAt", Uri.encode(where.toString(), ":"), keyword, new ResponseHandler.ResultCallback<MaxResponse<Order>>() {
            @Override
            public void onSuccess(MaxResponse<Order> orderMaxResponse) {
                // Only the first response after a reset sets the total. For example, a count of 23
                // stays 23 while pages 2 and 3 load.
                if (totalCount == 0) {
                    totalCount = orderMaxResponse.getCount();
                }
                if (orderMaxResponse.getResults() != null) {
                    // Not loading more means a first page or a refresh, so the old contents are
                    // replaced. Otherwise the page is appended and the flag is cleared.
                    if (!loadingMore) {
                        orders.clear();
                    } else {
                        loadingMore = false;
                    }
                    orders.addAll(orderMaxResponse.getResults());
                    // The next page starts after everything loaded. For example, two pages of 10
                    // give offset 20.
                    offset = orders.size();
                    orderAdapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
                // The empty message depends on whether a search keyword is active.
                if (TextUtils.isEmpty(keyword)) {
                    emptyView.setText(R.string.ac_activity_after_sale_apply_service_empty);
                } else {
                    emptyView.setText(R.string.ac_activity_my_order_empty_search);
                }
                if (orders.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                MessageUtils.log("getOrderList throwable :" + e.getMessage());
                // Clearing the flag lets a later scroll retry the failed page.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(keyword)) {
                    emptyView.setText(R.string.ac_activity_after_sale_apply_service_empty);
                } else {
                    emptyView.setText(R.string.ac_activity_my_order_empty_search);
                }
                if (orders.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events only arrive while the
        // fragment is started. A sticky event posted while it is stopped is delivered at the next
        // onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.AfterSaleRefresh refresh) {
        // The sticky copy is removed so the refresh runs once. The list is not cleared here, but
        // with loadingMore false, onSuccess replaces it.
        AMEvent.AfterSaleRefresh stickyEvent = EventBus.getDefault().getStickyEvent(AMEvent.AfterSaleRefresh.class);
        if (null != stickyEvent) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
            offset = 0;
            loadingMore = false;
            totalCount = 0;

            loadOrders();
        }
    }
}
