/*
 * Pages through the user's cashier orders ten at a time. It keeps offset equal to the number of
 * rows loaded, and it takes the total count from the first reply after a reset. Loading starts
 * from onResume while the list is empty. refresh restarts from offset zero after a detail or pay
 * screen returns OK, and each time the page becomes visible after the first. Row actions remember
 * the order in currentOrder, confirm delete and cancel in a dialog, and patch the local list once
 * the server succeeds. Cashier desk info is fetched alongside and supplies pay types to the pay
 * screen.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.CashierOrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.listeners.OrderActionListener;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskInfo;
import com.ixdelin.mobile.module.common.models.CashierDeskResponse;
import com.ixdelin.mobile.module.common.models.CashierListInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Lists the signed-in user's cashier orders, loading the next page when the list footer comes into
 * view. An orderType of 1 or 2 filters by that status, and any other value lists every order. Row
 * buttons in the adapter call back into onOrderAction.
 */
public class CashierMyOrderFragment extends Fragment implements OrderActionListener {

    private TextView emptyView;
    private ListView orderList;
    private ProgressBar progressBar;
    private Context context;
    private List<CashierCreateInfo> orders;
    private CashierOrderAdapter adapter;
    /**
     * Server offset of the next page. It is set to orders.size() after each non-empty page, so
     * with 10 rows loaded the next request asks from 10.
     */
    private int offset;
    /**
     * Set only while it is 0, so the count from the first reply after a reset holds until refresh
     * or a delete changes it.
     */
    private int totalCount;
    private String userId;
    /**
     * Rows on screen as last reported by onScroll, footer included. Used only to decide the bottom
     * toast.
     */
    private int visibleItemCount;
    /**
     * True while a next-page request runs. It tells onSuccess to append instead of replacing the
     * list, and it stops the scroll listener from starting a second request.
     */
    private boolean loadingMore;
    /**
     * Never reset, so the end-of-list toast shows at most once per fragment instance.
     */
    private boolean bottomToastShown;
    /**
     * Order chosen by the last row action. Dialog buttons and request callbacks read it when they
     * run, which is later than the tap.
     */
    CashierCreateInfo currentOrder;
    private View signInLayout;
    private View footerView;
    /**
     * First desk entry from loadCashierDesk, or null until that succeeds.
     */
    private CashierDeskInfo cashierDesk;
    private int orderType = 0;
    /**
     * False until the page is first shown to the user; that first showing is left to onResume.
     */
    private boolean visibleOnce;

    public static CashierMyOrderFragment newInstance(int orderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        CashierMyOrderFragment fragment = new CashierMyOrderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mbusiness_cashier_fragment_my_order, container, false);
        // getArguments is taken as non-null, which holds for instances made by newInstance.
        orderType = getArguments().getInt("orderType");
        init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        userId = UserManager.getInstance().getUserId(context);
        if (userId != null && !UserManager.getInstance().isLoggedOut(context)) {
            signInLayout.setVisibility(View.GONE);
            // Only an empty list triggers loading, so returning to a filled list keeps its rows.
            // Later reloads come from refresh.
            if (orders.size() == 0) {
                loadOrders();
                loadCashierDesk();
            }
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            // Signed out, the sign-in layout serves as the list's empty view and no request is
            // sent.
            orderList.setEmptyView(signInLayout);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void init(View rootView) {
        this.context = this.getContext();
        this.offset = 0;
        this.totalCount = 0;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        userId = UserManager.getInstance().getUserId(context);
        progressBar = (ProgressBar) rootView.findViewById(R.id.my_order_progress_bar);
        orderList = (ListView) rootView.findViewById(R.id.my_order_list);
        emptyView = (TextView) rootView.findViewById(R.id.my_order_empty_view);
        orders = new ArrayList<>();
        footerView = LayoutInflater.from(context).inflate(R.layout.maccount_item_list_footer, null);
        // The footer is added before setAdapter and marked not selectable. The footer showing on
        // screen is what drives loading the next page.
        orderList.addFooterView(footerView, null, false);
        adapter = new CashierOrderAdapter(getActivity(), orders);
        adapter.setOrderActionListener(this);
        orderList.setAdapter(adapter);
        // A row opens the order's detail; a change there (request 0) reloads the list.
        orderList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, com.ixdelin.mobile.module.business.activities.CashierOrderDetailActivity.class);
                // position indexes orders directly, because the unselectable footer never reaches
                // this listener. The order travels as Gson JSON in the cashierOrder extra.
                intent.putExtra("cashierOrder", new com.google.gson.Gson().toJson(orders.get(position)));
                startActivityForResult(intent, 0);
            }
        });

        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footerView.isShown()) {
                    if (!loadingMore) {
                        // Loads another page only while fewer rows are held than the server total,
                        // for example 10 of 25.
                        if (orders.size() < totalCount) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadingMore = true;
                            loadOrders();
                        } else if (orders.size() > visibleItemCount - 1 && !bottomToastShown) {
                            bottomToastShown = true;
                            ToastUtils2.show(context, R.string.all_already_reach_bottom);
                        }
                    }
                }
            }

            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CashierMyOrderFragment.this.visibleItemCount = visibleItemCount;
            }
        });

        signInLayout = rootView.findViewById(R.id.sign_in_layout);
        View signInButton = signInLayout.findViewById(R.id.do_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.toLogin(context);
            }
        });
    }

    private void loadOrders() {
        // An orderType other than 1 or 2 leaves this empty, so no status filter is built.
        String encodeStr = "";
        try {
            if (orderType == 1 || orderType == 2) {
                JSONObject filterJson = new JSONObject();
                filterJson.put("status", orderType);
                // For orderType 2 this encodes {"status":2} and leaves ':' unescaped. A JSON error
                // is swallowed.
                encodeStr = Uri.encode(filterJson.toString(), ":");
            }
        } catch (Exception e) {
        }
        progressBar.setVisibility(View.VISIBLE);
        // Asks for ten rows per page, newest first, starting at offset.
        BusinessApi.getInstance().getCashierOrders(userId, 10, "-createdAt", offset, encodeStr,
                new ResultCallback<CashierListInfo>() {
                    @Override
                    public void onSuccess(CashierListInfo result) {
                        // Only the first reply after a reset sets the total.
                        if (totalCount == 0)
                            totalCount = result.getCount();
                        if (result.getResults().size() > 0) {
                            // A first load or refresh replaces the list. A next-page load appends
                            // and clears loadingMore. Example: 10 rows, then a page of 7 at offset
                            // 10, gives 17 rows and offset 17.
                            if (!loadingMore) {
                                orders.clear();
                            } else {
                                loadingMore = false;
                            }
                            orders.addAll(result.getResults());
                            offset = orders.size();
                        } else {
                            loadingMore = false;
                            // An empty page at offset 0 means no orders at all, so the list is
                            // cleared and the empty text shows. An empty later page keeps the
                            // rows.
                            if (offset == 0) {
                                orders.clear();
                                orderList.setEmptyView(emptyView);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                        // Attaches the empty text as the empty view, so it shows if no rows are
                        // held.
                        orderList.setEmptyView(emptyView);
                        ToastUtils2.show(context, R.string.toast_get_order_error);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void refresh() {
        // Resets all paging state so the next reply replaces the list and sets a fresh total.
        offset = 0;
        totalCount = 0;
        loadingMore = false;
        loadOrders();
    }

    @Override
    public void onOrderAction(int position, int codeId) {
        // Stored because the dialog buttons and the cancel and delete callbacks read it after this
        // method returns.
        currentOrder = orders.get(position);
        // 0: delete, 1: pay, 2: cancel
        switch (codeId) {
            case 0:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context,
                        R.style.AppCompatAlertDialogStyle);
                deleteBuilder.setMessage(R.string.ord_dialog_delete_content);
                deleteBuilder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrder(currentOrder.getId() + "");
                        dialog.dismiss();
                    }
                });
                deleteBuilder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                deleteBuilder.create().show();
                break;

            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(context,
                        R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_cancel_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(currentOrder.getId() + "");
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case 1:
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("orderId", String.valueOf(currentOrder.getId()));
                intent.putExtra("mall_id", currentOrder.getMallId());
                intent.putExtra("bilNum", currentOrder.getBillNum());
                intent.putExtra("order_price", currentOrder.getPayPrice());
                intent.putExtra("payType", 8);
                intent.putExtra("order_subject", currentOrder.getMallName());
                // payTypes is added only once desk info has loaded. A desk with no pay types sends
                // an empty list.
                if (cashierDesk != null) {
                    intent.putExtra("payTypes", cashierDesk.getPayTypes() == null ? new ArrayList<String>() : cashierDesk.getPayTypes());
                }
                // Request 1 marks the pay screen, and an OK result from it refreshes the list.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Any other result, or a request code not started here, leaves the list as it is.
            if (requestCode == 0 || requestCode == 1) {
                refresh();
            }
        }
    }

    private void cancelOrder(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApi.getInstance().cancelCashierOrder(orderId, new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                // In the list filtered to orderType 1 the cancelled order is dropped. Elsewhere it
                // stays and its status becomes 3 in place.
                if (orderType == 1)
                    orders.remove(currentOrder);
                else
                    currentOrder.setStatus(3);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // An error only hides the progress bar. The list is unchanged and no message is
                // shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first visible hint only sets the flag and leaves the initial load to onResume.
            // Each later one reloads from offset 0.
            if (visibleOnce) {
                refresh();
            } else {
                visibleOnce = true;
            }
        }
    }

    private void deleteOrder(String orderId) {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApi.getInstance().deleteCashierOrder(orderId, new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                // Removes the order that was tapped, and the paging offset and total with it. A failed
                // delete leaves the list unchanged.
                if (orders.remove(currentOrder)) {
                    // Example: 17 held of 25 becomes 16 of 24, so the next page still starts at
                    // the server row after the last one held.
                    offset--;
                    totalCount--;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void loadCashierDesk() {
        CommonRequests.getInstance().getCashierDeskInfo(new ResultCallback<CashierDeskResponse>() {
            @Override
            public void onSuccess(CashierDeskResponse result) {
                // Only the first desk is kept. An empty or failed reply leaves cashierDesk
                // unchanged, so if none ever loaded, payTypes is left off the pay intent.
                if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                    cashierDesk = result.getResults().get(0);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
