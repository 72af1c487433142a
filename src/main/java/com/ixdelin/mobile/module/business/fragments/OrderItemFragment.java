/*
 * Shows one tab of the user's orders in a pull-to-refresh RecyclerView, loading 15 at a time and
 * turning row actions into dialogs, payment, review, tracking and status-change requests. The
 * orderType argument picks the query: 100 fetches region-agent orders, and any other value builds
 * a JSON status filter for the order-list endpoint. Every load goes through loadOrders, which the
 * loading flag limits to one request at a time; reloadOrders resets paging first, and every
 * success and error path ends in finishLoading. Login and order events arrive over EventBus
 * between onStart and onStop, and results from the pay and review screens return through
 * onActivityResult using pendingPosition.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CheckDeliverActivity;
import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.business.activities.PreSellOrderConfirmActivity;
import com.ixdelin.mobile.module.business.adapters.OrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.listeners.OrderActionListener;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.RegionOrder;
import com.ixdelin.mobile.module.common.activities.ExpressWebActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter reports row taps back through onOrderAction with the row position and a numeric
 * action code.
 */
public class OrderItemFragment extends BaseFragment implements OrderActionListener {

    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Created once and never reassigned; loads, deletes and status changes change it in place and
     * then notify the adapter.
     */
    private List<Order> orders;
    private TextView emptyView;
    private View signInLayout;

    /**
     * Offset for the next page request. Each successful load sets it to orders.size(), and a
     * successful delete lowers it by one.
     */
    private int loadedCount;
    /**
     * Count reported by the server for the current filter; the load-more listener compares
     * orders.size() against it to decide whether another page exists.
     */
    private int totalCount;
    /**
     * Tells the success handlers whether to append a page or replace the list. Set by the
     * load-more listener and cleared by reloadOrders or by a successful append.
     */
    private boolean loadingMore;
    /**
     * Single-request guard: loadOrders and reloadOrders return at once while it is true, and
     * finishLoading clears it.
     */
    private boolean loading;
    private LinearLayoutManager layoutManager;
    private String userId;
    private Context context;
    private SmartRefreshLayout refreshLayout;
    private View rootView;
    /**
     * Row index saved when the review or pay screen is started, and read back in onActivityResult
     * to update that row.
     */
    private int pendingPosition;
    /**
     * Read from a boolean resource; when true, every non-region query also carries the two
     * supply-chain flags.
     */
    private boolean supplyChain;
    private int orderType;
    /**
     * Only sent on the region-agent query. newInstance stores no zoneCode, so Bundle.getInt
     * returns 0 unless the caller adds that key.
     */
    private int zoneCode;
    /**
     * When true, the filter adds express 3; for orderType 3 it also narrows status to the single
     * value 11.
     */
    private boolean expressOnly;
    /**
     * Set by setExpressFilterPending and consumed by setUserVisibleHint, so a hidden tab reloads
     * only once it becomes visible.
     */
    private boolean needsReload;

    public OrderItemFragment() {
        this.orders = new ArrayList<>();
        this.orderType = 0;
        this.supplyChain = false;
    }

    /**
     * Only orderType goes into the arguments; onCreateView reads it back and takes 0 for zoneCode
     * when that key is absent.
     */
    public static OrderItemFragment newInstance(int orderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        OrderItemFragment fragment = new OrderItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        supplyChain = context.getResources().getBoolean(R.bool.supplyChain);
        // rootView is cached, so recreating the view returns the same inflated layout, and views,
        // listeners and the first load are set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_order, container, false);
            // getArguments() must be non-null here, so the fragment has to be built through
            // newInstance or given arguments some other way.
            orderType = getArguments().getInt("orderType");
            zoneCode = getArguments().getInt("zoneCode");
            initViews(rootView);
            // Runs after initViews because it touches signInLayout, emptyView and adapter, which
            // bindViews creates.
            refreshLoginState();
        }
        return rootView;
    }

    /**
     * When signed out, it shows the sign-in layout and empties the list. When signed in, it loads
     * only if the list is empty, so revisiting the tab keeps the data already loaded.
     */
    private void refreshLoginState() {
        userId = UserManager.getInstance().getUserId(context);
        if (userId == null || UserManager.getInstance().isNotLoggedIn(context)) {
            // Not logged in
            signInLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            orders.clear();
            adapter.notifyDataSetChanged();
        } else {
            signInLayout.setVisibility(View.GONE);
            if (orders.isEmpty()) {
                loadOrders();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // refreshLayout is null until onCreateView runs, and setUserVisibleHint can be called
        // before that; needsReload is cleared only after a reload is actually requested.
        if (isVisibleToUser && refreshLayout != null && needsReload) {
            reloadOrders();
            needsReload = false;
        }
    }

    public void setExpressFilter(boolean expressOnly) {
        // Setting the value already in force is a no-op, so repeated calls cause no extra request.
        if (this.expressOnly == expressOnly) {
            return;
        }
        this.expressOnly = expressOnly;
        reloadOrders();
    }

    /**
     * Same as setExpressFilter, but the reload is deferred until the tab becomes visible.
     */
    public void setExpressFilterPending(boolean expressOnly) {
        if (this.expressOnly == expressOnly) {
            return;
        }
        this.expressOnly = expressOnly;
        needsReload = true;
    }

    private void initViews(View view) {
        // Paging counters start at zero so the first request asks for offset 0.
        loadedCount = 0;
        totalCount = 0;
        bindViews(view);
    }

    private void bindViews(View view) {
        this.userId = UserManager.getInstance().getUserId(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_order_list);
        emptyView = (TextView) view.findViewById(R.id.my_order_empty_view);
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The fragment registers itself as the listener, so row actions land in onOrderAction with
        // an index into orders.
        adapter = new OrderAdapter(context, orders);
        adapter.setOnActionListener(this);
        recyclerView.setAdapter(adapter);
        // Must come after recyclerView is assigned, because setupListeners attaches a scroll
        // listener to it, and it reads rootView, which onCreateView sets before initViews.
        setupListeners();

        signInLayout = view.findViewById(R.id.sign_in_layout);
        signInLayout.findViewById(R.id.do_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.goToLogin(context);
            }
        });
    }

    private void setupListeners() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        // Starts the refresh animation as soon as the views are bound. If this and
        // refreshLoginState both trigger a load, the loading flag lets only the first one through.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reloadOrders();
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with 30 of 42 orders loaded, the next page is requested at offset 30.
                // With 42 of 42, the footer switches to its no-more-data state.
                if (orders.size() < totalCount) {
                    loadingMore = true;
                    loadOrders();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        // Load-more is enabled only while the list is scrolled to the bottom.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recomputed each time the scroll state changes, so a pull-up gesture mid-list
                // never starts a page load.
                if (RecyclerViewUtils.isAtBottom(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    /**
     * Requests one page of up to 15 orders starting at loadedCount, newest first ("-createdAt"),
     * and routes the response to the replace-or-append logic.
     */
    private void loadOrders() {
        if (loading) {
            return;
        }

        loading = true;

        // Code 100 uses the region-agent endpoint with zoneCode and skips the JSON filter
        // entirely.
        if (orderType == 100) {
            BusinessApi.getInstance().getRegionAgentOrders(loadedCount, 15, "-createdAt", zoneCode, new ResponseHandler.ResultCallback<MaxResponse<RegionOrder>>() {
                @Override
                public void onSuccess(MaxResponse<RegionOrder> response) {
                    handleRegionOrders(response);
                }

                @Override
                public void onError(Throwable e) {
                    handleLoadError(e);
                }
            });
        } else {
            // The filter uses "$ne" and "$in" operators on status and presellType, and always asks
            // for hidden false. An orderType with no branch below gets only hidden plus the
            // express and supply-chain flags.
            JSONObject param = new JSONObject();
            try {
                param.put("hidden", false);
                // Type 0 lists every status except 20. This matches updateOrderStatus, which drops
                // a row once its status becomes 20.
                if (orderType == 0) {
                    JSONObject status = new JSONObject();
                    status.put("$ne", 20);
                    param.put("status", status);
                } else if (orderType == 1) {
                    param.put("status", 1);
                    param.put("presellType", 0);
                } else if (orderType == 2) {
                    JSONObject status = new JSONObject();
                    JSONArray statusList = new JSONArray();
                    statusList.put(2);
                    statusList.put(10);
                    statusList.put(13);
                    statusList.put(17);
                    status.put("$in", statusList);
                    param.put("status", status);
                } else if (orderType == 3) {
                    // With expressOnly, this tab narrows from the four listed statuses to status
                    // 11 alone, and the express 3 condition below is added as well.
                    if (expressOnly) {
                        param.put("status", 11);
                    } else {
                        JSONObject status = new JSONObject();
                        JSONArray statusList = new JSONArray();
                        statusList.put(3);
                        statusList.put(13);
                        statusList.put(11);
                        statusList.put(16);
                        status.put("$in", statusList);
                        param.put("status", status);
                    }
                } else if(orderType == 33) {
                    param.put("status", 14);
                } else if (orderType == 4) {
                    JSONObject status = new JSONObject();
                    JSONArray statusList = new JSONArray();
                    statusList.put(4);
                    statusList.put(12);
                    status.put("$in", statusList);
                    param.put("status", status);
                } else if (orderType == 5) {
                    param.put("status", 8);
                } else if (orderType == 6) {
                    JSONObject status = new JSONObject();
                    JSONArray statusList = new JSONArray();
                    statusList.put(6);
                    statusList.put(7);
                    statusList.put(9);
                    status.put("$in", statusList);
                    param.put("status", status);
                } else if (orderType == 7) {
                    JSONObject status = new JSONObject();
                    JSONArray statusList = new JSONArray();
                    statusList.put(1);
                    statusList.put(18);
                    statusList.put(19);
                    status.put("$in", statusList);
                    param.put("status", status);
                    JSONObject pretype = new JSONObject();
                    pretype.put("$ne", 0);
                    param.put("presellType", pretype);
                }
                // Applied after the per-type branch, so it combines with whatever status filter
                // was chosen.
                if (expressOnly) {
                    param.put("express", 3);
                }
                if (supplyChain) {
                    param.put("supplyChainOrderFlag", true);
                    param.put("supplyChainChildOrderFlag", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Type 1 also fires a count-only request (offset 0, limit 0) for status 1, 18 or 19
            // with presellType not 0. Only its count is used, to show the adapter footer; it runs
            // alongside the page request and ignores the loading flag.
            if (orderType == 1) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("hidden", false);
                    {
                        JSONObject statusIn = new JSONObject();
                        JSONArray statuslist = new JSONArray();
                        statuslist.put(1);
                        statuslist.put(18);
                        statuslist.put(19);
                        statusIn.put("$in", statuslist);
                        jsonObject.put("status", statusIn);
                    }
                    JSONObject pretype = new JSONObject();
                    pretype.put("$ne", 0);
                    jsonObject.put("presellType", pretype);
                } catch (Exception e) {
                }
                // Uri.encode leaves ":" unescaped and percent-encodes the braces, quotes and
                // commas of the JSON, so the filter fits in a query string.
                BusinessApi.getInstance().getOrderList(userId, 0, 0, "-createdAt", Uri.encode(jsonObject.toString(), ":"), new ResponseHandler.ResultCallback<MaxResponse<Order>>() {
                    @Override
                    public void onSuccess(MaxResponse<Order> response) {
                        if (response != null && response.getCount() > 0) {
                            adapter.showFooter(true, response.getCount());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }


            // Main page request. Its callbacks are the only path that clears the loading flag for
            // non-region tabs.
            BusinessApi.getInstance().getOrderList(userId, loadedCount, 15, "-createdAt", Uri.encode(param.toString(), ":"), new ResponseHandler.ResultCallback<MaxResponse<Order>>() {
                @Override
                public void onSuccess(MaxResponse<Order> response) {
                    // Updated even when the results are null, so the load-more check always uses
                    // the latest server count.
                    totalCount = response.getCount();

                    if (response.getResults() != null) {
                        // Example: a refresh returning 15 orders replaces the list, and
                        // loadedCount becomes 15. A following load-more returning 15 appends them,
                        // and loadedCount becomes 30.
                        if (!loadingMore) {
                            refreshLayout.finishRefresh(true);
                            orders.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            loadingMore = false;
                        }
                        orders.addAll(response.getResults());
                        loadedCount = orders.size();
                        adapter.notifyDataSetChanged();
                    }
                    finishLoading();
                }

                @Override
                public void onError(Throwable e) {
                    // A toast appears only when signed in, so a failure while signed out stays
                    // silent behind the sign-in layout.
                    if (UserManager.getInstance().isSignedIn(context)) {
                        ToastUtils.show(context, R.string.toast_get_order_error);
                    }
                    finishLoading();
                    // Both indicators are finished because the error path does not know whether a
                    // refresh or a load-more started the request.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadmore(false);
                }
            });
        }
    }

    /**
     * Mirrors the order-list success handler, but unwraps each RegionOrder into its Order,
     * attaches the agent income and marks it as a region-agent order before adding it.
     */
    private void handleRegionOrders(MaxResponse<RegionOrder> response) {
        totalCount = response.getCount();
        if (response.getResults() != null) {
            if (!loadingMore) {
                refreshLayout.finishRefresh(true);
                orders.clear();
            } else {
                refreshLayout.finishLoadmore(true);
                loadingMore = false;
            }
            for (RegionOrder regionOrder : response.getResults()) {
                Order order = regionOrder.getOrder();
                order.setRegionOrderIncome(regionOrder.getRegionAgentIncomeEntity());
                order.setRegionAgentOrder(true);
                orders.add(order);
            }
            loadedCount = orders.size();
            adapter.notifyDataSetChanged();
        }
        finishLoading();
    }

    /**
     * Shared error path for the region-agent request; unlike the order-list path, it passes the
     * throwable to the toast.
     */
    private void handleLoadError(Throwable e) {
        if (UserManager.getInstance().isSignedIn(context)) {
            ToastUtils.show(context, e, getString(R.string.toast_get_order_error));
        }
        finishLoading();
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadmore(false);
    }

    /**
     * Called on every completion path. It releases the single-request guard and shows the empty
     * view only when signed in and no orders remain; signed out, the sign-in layout stands alone.
     */
    private void finishLoading() {
        loading = false;
        if (orders.isEmpty() && UserManager.getInstance().isSignedIn(context)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the row only on the client. Status 20 also removes the row, keeping the list
     * consistent with the type-0 filter that excludes 20.
     */
    private void updateOrderStatus(int position, int status) {
        Order order = orders.get(position);
        order.setOrderStatus(status);
        if (status == 20) {
            orders.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Request code 10 makes onActivityResult mark the saved row with status 5 once the review
     * screen returns RESULT_OK.
     */
    public void startCommentForResult(Intent intent, int position) {
        this.pendingPosition = position;
        startActivityForResult(intent, 10);
    }

    /**
     * Request code 12 routes the pay screen's result to the payment branch of onActivityResult.
     */
    public void startPayForResult(Intent intent, int position) {
        this.pendingPosition = position;
        startActivityForResult(intent, 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                updateOrderStatus(pendingPosition, 5);
            } else if (requestCode == 11) {
                // Request code 11 carries the new status in the intent_order_state_key extra; the
                // default -1 means no update.
                int state = data.getIntExtra("intent_order_state_key", -1);
                ToastUtils.log("state " + state);
                if (state != -1) {
                    updateOrderStatus(pendingPosition, state);
                }
            } else if (requestCode == 12) { //支付返回
                // A true thridPay extra triggers a full reload from the server. Otherwise the row
                // is updated locally and the success screen opens.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("thridPay")
                        && data.getExtras().getBoolean("thridPay")) {
                    reloadOrders();
                } else {
                    //1. 修改状态
                    //首先判断支付类型
                    //如果是定金
                    Order order = orders.get(pendingPosition);

                    // Example: presellType 2 with status 1 becomes status 18; any other paid order
                    // becomes status 2. The order is captured before the update, and neither
                    // status removes the row.
                    if (order.getPresellType() == 2 && order.getOrderStatus() == 1) {
                        updateOrderStatus(pendingPosition, 18);
                    } else {
                        updateOrderStatus(pendingPosition, 2);
                    }
                    //2. 跳到支付成功页面
                    Intent intent = new Intent(context, PaySuccessActivity.class);
                    //额外显示数据
                    intent.putExtra("order", order);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Clears the paging state so the next success handler replaces the list instead of appending.
     * It does nothing while a request is in flight.
     */
    private void reloadOrders() {
        if (loading) {
            return;
        }
        loadedCount = 0;
        totalCount = 0;
        loadingMore = false;
        loadOrders();
    }

    /**
     * The position indexes orders directly, so it must match the adapter's current row. Each
     * action code picks one branch below; unknown codes do nothing.
     */
    @Override
    public void onOrderAction(final int position, int actionType) {
        final Order order = orders.get(position);

        // Delete asks for confirmation first; deleteOrder removes the row only after the server
        // succeeds.
        if (actionType == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

            builder.setMessage(R.string.ord_dialog_delete_content);
            builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteOrder(order);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else if (actionType == 4) {
            // When the first item has a groupId above 0, it opens that product's detail page
            // instead of adding the order to the cart.
            if (order.getItems() != null && order.getItems().get(0) != null && (order.getItems().get(0)).getGroupId() > 0) {
                try {
                    LimitBuyUtil.openProductDetail(context, String.valueOf(order.getItems().get(0).getProductId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                addOrderToCart(order);
            }
        } else if (actionType == 2) {
            // Cancel asks for confirmation, then sends status 6 to the server through
            // changeOrderStatus.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

            builder.setMessage(R.string.bbc_dialog_cancel_content);
            builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    changeOrderStatus(order, 6);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else if (actionType == 1) {
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("mall_id", order.getMallId());
            intent.putExtra("bilNum", order.getBillNum());
            intent.putExtra("order_subject", buildOrderSubject(order));
            // Pay type depends on the order. Group orders (first item groupId above 0) pay
            // payPrice with type 14. Presell orders whose depositPayTime is 0 pay depositPrice
            // with type 22, and the bill number is suffixed "_dj". All others pay payPrice with
            // type 4.
            if (order.getItems().get(0).getGroupId() > 0) {
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("payType", 14);
            } else if (order.getPresellType() > 0 && order.getDepositPayTime() == 0) {
                intent.putExtra("order_price", order.getDepositPrice());
                intent.putExtra("payType", 22);
                intent.putExtra("bilNum", order.getBillNum() + "_dj");
            } else {
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("payType", 4);
            }
            startPayForResult(intent, position);
        } else if (actionType == 3) {
            // Copies each item into a ProductData, with the product id turned into a string, so
            // the review screen receives the whole item list in one extra.
            ArrayList<ProductData> productDataList = new ArrayList<ProductData>();
            for (int i = 0; i < order.getItems().size(); i++) {
                Item item = order.getItems().get(i);
                ProductData productData = new ProductData();
                productData.setId(item.getProductId() + "");

                productData.setPrice(item.getPrice());
                productData.setCount(item.getCount());
                productData.setTitle(item.getTitle());
                productData.setImageUrl(item.getCoverIcon());
                productData.setAttrContent(item.getCustomAttrInfo());
                productData.setIntegralShopFlag(order.isIntegralShopFlag());
                productData.setIntegralShopAmount(item.getIntegralShopAmount());
                productDataList.add(productData);
            }
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("intent_order_id_key", order.getId());
            intent.putExtra("intent_order_bill_num", order.getBillNum());
            intent.putExtra("intent_product_data_key", productDataList);
            intent.putExtra("intent_order_dist_info", order.getDistInfo());
            startCommentForResult(intent, position);
        } else if (actionType == 5) {
            // Sends status 4; the local row changes only when the server call succeeds.
            changeOrderStatus(order, 4);
        } else if (actionType == 6) {
            // Opens the group detail screen for the first item's group and product; action 7 below
            // does the same and also asks for the share dialog.
            Intent intent = new Intent();
            // Deep link built from the app_id string resource plus a path, sent with the
            // "ixdelin.action.goto" action.
            intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.business.group.detail"));
            intent.setAction("ixdelin.action.goto");
            intent.putExtra("group_id", order.getItems().get(0).getGroupId());
            intent.putExtra("product_id", order.getItems().get(0).getProductId());
            context.startActivity(intent);
        } else if (actionType == 7) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.business.group.detail"));
            intent.setAction("ixdelin.action.goto");
            intent.putExtra("group_id", order.getItems().get(0).getGroupId());
            intent.putExtra("product_id", order.getItems().get(0).getProductId());
            intent.putExtra("show_share_dialog", true);
            context.startActivity(intent);
        } else if (actionType == 8) {
            // Orders with orderSplitType 1 open the per-package delivery screen; the rest open one
            // express-tracking page keyed by express number and company code.
            if (order.getOrderSplitType() == 1) {
                Intent intent = new Intent(context, CheckDeliverActivity.class);
                intent.putExtra("order_id", order.getId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, ExpressWebActivity.class);
                intent.putExtra("id", order.getExpressNum());
                intent.putExtra("type", order.getExpressCompanyCode());
                intent.putExtra("order_id", order.getId());
                intent.putExtra("is_mall", true);
                startActivity(intent);
            }
        } else if (actionType == 10) {
            // An order at status 18 goes to the presell confirmation screen; otherwise it pays
            // payPrice with type 4, and the result returns through request code 12.
            if (order.getOrderStatus() == 18) {
                Intent intent = new Intent(context, PreSellOrderConfirmActivity.class);
                intent.putExtra("intent_key_order_id", order.getId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("orderId", order.getId());
                intent.putExtra("bilNum", order.getBillNum());
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("order_subject", buildOrderSubject(order));
                intent.putExtra("payType", 4);
                startPayForResult(intent, position);
            }
        }
    }

    /**
     * Joins each item's title and formatted count, each followed by a comma, then runs the text
     * through PriceFormatter.formatWithUnit and drops the last character. Example: items A and B
     * give "A <count>,B <count>," before that last character is cut.
     */
    private String buildOrderSubject(Order order) {
        String subject = "";
        for (Item item : order.getItems()) {
            subject += item.getTitle() + " " + String.format(getString(R.string.activity_my_order_product_pay),
                    item.getCount()) + ",";
        }
        subject = PriceFormatter.formatWithUnit(context, subject, context.getString(R.string.productUnit));
        // The empty check keeps substring from being called with a negative end index.
        subject = subject.length() == 0 ? ""
                : subject.substring(0, subject.length() - 1);
        return subject;
    }

    /**
     * Counters are lowered only when the order was still in the list, so a row that is already
     * gone does not throw off the paging offset. Errors leave the list untouched.
     */
    private void deleteOrder(final Order order) {
        BusinessApi.getInstance().deleteOrder(userId, order.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                if (orders.remove(order)) {
                    loadedCount--;
                    totalCount--;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * The captured Order object is updated instead of a position, so the change lands on the right
     * row even if the list shifted while the request was pending.
     */
    private void changeOrderStatus(final Order order, final int status) {
        BusinessApi.getInstance().updateOrderStatus(userId, order.getId(), status, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                order.setOrderStatus(status);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // Retries the login check and first load when the tab becomes visible after an error, with
        // an empty list and no request running.
        if (isVisibleToUser && errorShown && orders.isEmpty() && !loading) {
            refreshLoginState();
        }
    }

    private void addOrderToCart(Order order) {
        // After DisplayUtils.buyAgain reports success, an intent with the "ixdelin.action.goto"
        // action and a cart deep link opens the cart.
        DisplayUtils.buyAgain(context, order, new DisplayUtils.OnCartCallback() {
            @Override
            public void onAddedToCart() {
                Intent intent = new Intent();
                intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.business.cart"));
                intent.setAction("ixdelin.action.goto");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky AMEvent at once, so an event posted while
        // the fragment was stopped is handled when it starts again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no handler touches the views while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.BBCOrder order) {
        try {
            // The handler reads the stored sticky event instead of its parameter. While that event
            // stays sticky, each registration in onStart triggers another reload.
            AMEvent.BBCOrder event = EventBus.getDefault().getStickyEvent(AMEvent.BBCOrder.class);
            if (event != null) {
                reloadOrders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        try {
            // A sticky login event re-reads the user id and loads orders if the list is empty.
            AMEvent.Logined logined = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
            if (logined != null) {
                refreshLoginState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut event) {
        // Logout clears the list and shows the sign-in layout through refreshLoginState; unlike
        // the other two handlers, this one has no try/catch.
        AMEvent.LoginOut loginOut = EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class);
        if (loginOut != null) {
            refreshLoginState();
        }
    }
}
