/*
 * Shows one tab of the user's community orders in a RecyclerView inside a SmartRefreshLayout, 15
 * rows per request, with a status filter chosen by the tab code. Pull-to-refresh restarts from row
 * 0 and load-more appends. The requesting flag lets only one request run, and both reply paths end
 * in updateEmptyView, which clears it. The root view is built once and reused, and reload chooses
 * between loading and showing the sign-in layout. Sticky EventBus events for login, logout and
 * verification, received between onStart and onStop, trigger a reload or refresh.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.CommunityOrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.listeners.OrderActionListener;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierOrderListFragment extends BaseFragment implements CommunityOrderAdapter.OnTeamReceiptListener, OrderActionListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView orderRecycler;
    private String userId;
    private Context context;
    private TextView emptyView;
    private CommunityOrderAdapter adapter;
    /**
     * Row offset of the next request, not a page number. It is set to orders.size() after each
     * page.
     */
    private int page;
    /**
     * Server total from the latest reply; load-more fetches only while fewer rows are held.
     */
    private int totalCount;
    private boolean loadingMore;
    private List<Order> orders = new ArrayList<>();
    private View signInLayout;
    /**
     * Tab code that picks the status filter. It is 11 until the argument is read.
     */
    private int tab = 11;
    /**
     * Kept across view recreation, so the inflated view, adapter and loaded rows are reused
     * instead of rebuilt.
     */
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    /**
     * True from the start of loadOrders until updateEmptyView. While it is set, loadOrders and
     * refreshOrders return at once.
     */
    private boolean requesting;

    public static CashierOrderListFragment newInstance(int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        CashierOrderListFragment fragment = new CashierOrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is refreshed on every call, even when the cached view is returned.
        this.context = getActivity();
        // Only the first call inflates, reads the tab and loads. Later calls return the same view
        // with its data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_order, container, false);
            tab = getArguments().getInt("tab");
            init(rootView);
            reload();
        }
        return rootView;
    }

    private void reload() {
        userId = UserManager.getInstance().getUserId(context);
        if (userId != null && !UserManager.getInstance().isLoggedOut(context)) {
            signInLayout.setVisibility(View.GONE);
            // Signed in with rows already shown, nothing is fetched.
            if (orders.isEmpty()) {
                loadOrders();
            }
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Signed out, the rows and paging state are dropped and the empty text is hidden,
            // leaving only the sign-in layout.
            orders.clear();
            page = 0;
            totalCount = 0;
            adapter.notifyDataSetChanged();
        }
    }

    private void init(View rootView) {
        this.page = 0;
        this.totalCount = 0;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        userId = UserManager.getInstance().getUserId(context);
        orderRecycler = (RecyclerView) rootView.findViewById(R.id.my_order_list);
        emptyView = (TextView) rootView.findViewById(R.id.my_order_empty_view);
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        orderRecycler.setLayoutManager(layoutManager);
        adapter = new CommunityOrderAdapter(context, orders);
        adapter.setTeamReceiptListener(this);
        orderRecycler.setAdapter(adapter);
        orderRecycler.addItemDecoration(new SpaceItemDecoration(PriceFormatter.dpToPx(context, 10), PriceFormatter.dpToPx(context, 10), 0, PriceFormatter.dpToPx(context, 10)));
        // setupRefresh reads the rootView field, not this parameter, so the field must be assigned
        // first, as onCreateView does.
        setupRefresh();
        signInLayout = rootView.findViewById(R.id.sign_in_layout);
        View signInButton = signInLayout.findViewById(R.id.do_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.toLogin(context);
            }
        });
    }

    private void setupRefresh() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshOrders();
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // With 15 held of 40 another page is fetched. With 40 of 40 the layout is told
                // that no more data remains.
                if (orders.size() < totalCount) {
                    loadingMore = true;
                    loadOrders();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        orderRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is enabled only while RecyclerViewUtils reports the list at its
                // bottom, checked each time the scroll state changes.
                if (RecyclerViewUtils.isAtBottom(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    private void loadOrders() {
        // Drops the call while a request is in flight; the flag is cleared only in
        // updateEmptyView.
        if (requesting)
            return;
        requesting = true;
        JSONObject filterJson = new JSONObject();
        try {
            // Every request filters on hidden being false. Tab codes outside 11 to 17 add no
            // status condition.
            filterJson.put("hidden", false);
            // Status filter for the selected tab
            switch (tab) {
                case 11:
                    JSONObject orderIdIn10Object = new JSONObject();
                    orderIdIn10Object.put("$ne", 20);
                    filterJson.put("status", orderIdIn10Object);
                    break;
                case 12:
                    filterJson.put("status", 1);
                    break;
                case 13:
                    filterJson.put("status", 8);
                    break;
                case 14:
                    JSONObject allOrderObject = new JSONObject();
                    JSONArray allOrderJSONArray = new JSONArray();
                    allOrderJSONArray.put(2);
                    allOrderJSONArray.put(10);
                    // Tab 14 builds {"hidden":false,"status":{"$in":[2,10]}}, which is URL-encoded
                    // below with ':' left unescaped.
                    allOrderObject.put("$in", allOrderJSONArray);
                    filterJson.put("status", allOrderObject);
                    break;
                case 15:
                    filterJson.put("status", 14);
                    break;
                case 16:
                    JSONObject orderIdObject = new JSONObject();
                    JSONArray orderIdJSONArray = new JSONArray();
                    orderIdJSONArray.put(4);
                    orderIdJSONArray.put(12);
                    orderIdObject.put("$in", orderIdJSONArray);
                    filterJson.put("status", orderIdObject);
                    break;
                case 17:
                    JSONObject orderObject = new JSONObject();
                    JSONArray orderJSONArray = new JSONArray();
                    orderJSONArray.put(3);
                    orderJSONArray.put(11);
                    orderJSONArray.put(16);
                    orderObject.put("$in", orderJSONArray);
                    filterJson.put("status", orderObject);
                    break;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // page is sent as the row offset, with 15 rows per request, newest first.
        BusinessApi.getInstance().getCommunityOrderList(userId, page, 15, "-createdAt", Uri.encode(filterJson.toString(), ":"),
                new ResultCallback<MaxResponse<Order>>() {
                    @Override
                    public void onSuccess(MaxResponse<Order> result) {
                        // Unlike in the paging offset logic of a first-reply-only total, the total
                        // here is replaced by every reply.
                        totalCount = result.getCount();
                        if (result.getResults() != null) {
                            // A refresh replaces the rows and ends the refresh indicator. A
                            // load-more appends and ends the load-more indicator. Example: 15
                            // rows, then 15 more at offset 15, gives 30 rows and page 30.
                            if (!loadingMore) {
                                refreshLayout.finishRefresh(true);
                                orders.clear();
                            } else {
                                refreshLayout.finishLoadmore(true);
                                loadingMore = false;
                            }
                            orders.addAll(result.getResults());
                            page = orders.size();
                            adapter.notifyDataSetChanged();
                        } else {
                            // A reply without results ends both indicators as failed and keeps the
                            // current rows.
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadmore(false);
                            loadingMore = false;
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast shows only when checkNetwork returns true. The rows are kept
                        // either way.
                        if (CashierOrderListFragment.this.checkNetwork())
                            ToastUtils2.show(context, R.string.toast_get_order_error);
                        updateEmptyView();
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    }
                });
    }

    private void updateEmptyView() {
        // Both reply paths end here, so clearing requesting here is what lets the next load run.
        requesting = false;
        // Signed out, the sign-in layout stands alone (the refresh layout's first auto-refresh ends here too).
        if (orders.isEmpty() && userId != null && !UserManager.getInstance().isLoggedOut(context)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void refreshOrders() {
        // Ignored while a request runs. Otherwise it restarts from row 0, so the reply replaces
        // the list.
        if (requesting)
            return;
        page = 0;
        totalCount = 0;
        loadingMore = false;
        loadOrders();
    }

    @Override
    public void onOrderAction(int position, int codeId) {
        final Order order = orders.get(position);
        // Code 9 and onTeamReceiptClick both move the order to status 14. The local order changes only
        // after the server succeeds.
        if (codeId == 9) {
            updateOrderStatus(order, 14);
        }
    }

    private void updateOrderStatus(final Order order, final int status) {
        // Errors are ignored, which leaves the order's local status unchanged.
        BusinessApi.getInstance().updateCommunityOrderStatus(order.getId(), status,
                new ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        order.setOrderStatus(status);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);
        // Retries only on becoming visible with errorShown set on BaseFragment, no rows held and
        // no request running.
        if (isVisible && errorShown && orders.isEmpty() && !requesting) {
            reload();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here also delivers the latest sticky event of each subscribed type, so a
        // login, logout or verification posted while stopped is handled when the page starts
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVerificationEvent(AMEvent.CommunityOrderVerified event) {
        try {
            // The stored sticky event is read again, so the handler acts only while it is still
            // posted. Only tabs 11, 15 and 16 refresh.
            AMEvent.CommunityOrderVerified isVerification = EventBus.getDefault().getStickyEvent(AMEvent.CommunityOrderVerified.class);
            boolean isRefresh = tab == 11 || tab == 15 || tab == 16;
            if (isVerification != null && isRefresh) {
                refreshOrders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        try {
            // reload re-reads the user id and loads only if the list is empty.
            AMEvent.Logined isLogin = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
            if (isLogin != null) {
                reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut event) {
        // This handler has no try block. reload shows the sign-in layout and clears the rows once
        // UserManager reports the user signed out.
        AMEvent.LoginOut isLoginOut = EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class);
        if (isLoginOut != null) {
            reload();
        }
    }

    @Override
    public void onTeamReceiptClick(int position) {
        // position indexes orders directly, as in onOrderAction.
        Order order = orders.get(position);
        updateOrderStatus(order, 14);
    }
}
