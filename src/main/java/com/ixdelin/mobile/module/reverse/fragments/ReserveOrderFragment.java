/*
 * Lists the member's reservation orders in pages of ten, filtered by the orderType argument, and
 * handles per-row actions: comment, pay, cancel, delete, rebook, call and support page. loadOrders
 * builds a JSON filter and either replaces or appends to the shared orders list depending on
 * loadingMore. reload resets the paging counters before loading. A scroll listener fetches the
 * next page when the footer is on screen at rest and fewer than totalCount orders are held.
 * Results from payment (30), detail (31) and comment (32) screens, and every later time the page
 * becomes visible, trigger a reload.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.ReserveRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.OnCategoryClickListener;
import com.ixdelin.mobile.module.reverse.adapter.ReserveOrderAdapter;
import com.ixdelin.mobile.module.reverse.activities.CommentActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveOrderDetailActivity;
import com.ixdelin.mobile.module.reverse.activities.ReservePaySuccessActivity;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderList;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveOrderFragment extends BaseFragment implements OnCategoryClickListener {

    private ProgressBar progressBar;
    private ListView listView;
    private View footerView, emptyView;

    private ReserveOrderAdapter orderAdapter;
    /**
     * Passed to the adapter as the same list instance, so the in-place changes here show up after
     * notifyDataSetChanged.
     */
    private List<ReserveOrder> orders = new ArrayList<>();
    /**
     * True while a next-page request is out; loadOrders' callback uses it to append instead of
     * replace, and the scroll listener uses it to avoid duplicate requests.
     */
    private boolean loadingMore;
    private int orderType = 0;
    /**
     * loadedCount is the offset sent with the next request; totalCount is the server's count,
     * taken from the first response after a reload.
     */
    private int totalCount, loadedCount;

    private Context context;
    private String memberId;

    /**
     * Latest visibleItemCount from onScroll, footer row included.
     */
    private int itemCount;
    /**
     * Ensures the end-of-list toast appears at most once; reload does not reset it.
     */
    private boolean bottomNotified;

    /**
     * Order of the most recent row action, read later by dialog buttons, startPay and the payment
     * result.
     */
    private ReserveOrder selectedOrder;
    /**
     * Lets the first visibility callback pass without reloading, since onCreateView already loads.
     */
    private boolean hasBeenShown;

    public static ReserveOrderFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("orderType", type);
        ReserveOrderFragment fragment = new ReserveOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mreserve_fragment_reserve_order, container, false);
        // Relies on arguments being set, as newInstance does.
        orderType = getArguments().getInt("orderType");
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        context = getContext();
        memberId = UserManager.getInstance().getMemberId(context);
        listView = (ListView) view.findViewById(R.id.reserve_list_view);
        footerView = LayoutInflater.from(context).inflate(R.layout.maccount_item_list_footer, null);
        // The footer is not selectable, and its being shown is what the scroll listener treats as
        // reaching the end.
        listView.addFooterView(footerView, null, false);
        progressBar = (ProgressBar) view.findViewById(R.id.reserve_progress_bar);
        emptyView = view.findViewById(R.id.reserve_empty_view);
        orderAdapter = new ReserveOrderAdapter(getActivity(), orders);
        orderAdapter.setOnCategoryClickListener(this);
        listView.setAdapter(orderAdapter);
        // A row opens that order's detail; request code 31 reloads the list when it changed there.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the footer is not selectable, every clickable position is a valid index
                // into orders.
                ReserveOrder order = orders.get(position);
                Intent intent = new Intent(context, ReserveOrderDetailActivity.class);
                intent.putExtra("reserve_order_intent_key", order);
                intent.putExtra("id", order.getId());
                intent.putExtra("mallId", order.getMallId());
                startActivityForResult(intent, 31);
            }
        });
        setupScrollListener();
        reload();
    }

    private void reload() {
        // Zeroing loadedCount requests from offset 0; zeroing totalCount lets the next response
        // set a fresh total; clearing loadingMore makes that response replace the list.
        loadedCount = 0;
        totalCount = 0;
        loadingMore = false;
        loadOrders();
    }

    private void loadOrders() {
        // orderType 0 and any unknown value leave this empty, meaning no status filter.
        int[] status = new int[0];
        switch (orderType) {
            case 0:
                break;
            case 1:
                status = new int[]{1, 17};
                break;
            case 2:
                status = new int[]{6};
                break;
            case 3:
                status = new int[]{2, 4, 5, 9, 10};
                break;
            default:
                break;
        }

        JSONObject filter = new JSONObject();
        JSONObject statusObject = new JSONObject();
        JSONArray statusArray = new JSONArray();

        JSONObject typeObject = new JSONObject();
        JSONArray typeArray = new JSONArray();
        try {
            for (int st : status) {
                statusArray.put(st);
            }
            // The status condition is added only when a status list exists, so the all-orders tab
            // filters on type and member alone.
            if (statusArray.length() > 0) {
                statusObject.put("$in", statusArray);
                filter.put("status", statusObject);
            }
            typeArray.put(0);
            typeArray.put(1);
            typeArray.put(2);
            typeObject.put("$in", typeArray);
            filter.put("reserveType", typeObject);
            filter.put("memId", memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String filterStr = filter.toString();
        // Uri.encode escapes everything except ':' here, so {"memId":"7"} becomes
        // %7B%22memId%22:%227%22%7D.
        String encodeStr = Uri.encode(filterStr, ":");

        progressBar.setVisibility(View.VISIBLE);
        // Asks for ten orders starting at loadedCount.
        ReserveApi2.getInstance().getReserveOrders(loadedCount, 10, encodeStr, new ResponseHandler.ResultCallback<ReserveOrderList>() {
            @Override
            public void onSuccess(ReserveOrderList result) {
                if (result != null) {
                    // Only set while zero, so later pages keep the first total even if the
                    // server's count changes.
                    if (totalCount == 0) {
                        totalCount = result.getCount();
                    }
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        // A fresh load replaces the list, while a next-page load appends to it.
                        if (!loadingMore) {
                            orders.clear();
                        } else {
                            loadingMore = false;
                        }
                        orders.addAll(result.getResults());
                        // The next offset follows the rows actually held.
                        loadedCount = orders.size();
                    } else if (loadedCount == 0) {
                        orders.clear();
                        listView.setEmptyView(emptyView);
                    }
                }
                // Cleared on every outcome so the scroll listener can request again.
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                orderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops with the footer visible and no request running.
                if (scrollState == SCROLL_STATE_IDLE && footerView.isShown() && !loadingMore) {
                    if (orders.size() < totalCount) {
                        loadingMore = true;
                        loadOrders();
                    } else if (orders.size() >= itemCount - 1 && !bottomNotified) {
                        bottomNotified = true;
                        ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                itemCount = visibleItemCount;
            }
        });
    }

    @Override
    public void onItemClick(int position, int action) {
        // The action codes come from the adapter. 3 opens comments, 1 and 11 start payment, 2
        // cancels, 4 rebooks, 0 deletes, 10 dials and 9 opens the support page.
        selectedOrder = orders.get(position);
        switch (action) {
            case 3:
                // The mall id is stored on the API singleton before the comment screen opens,
                // which reports back with code 32.
                ReserveApi2.getInstance().setMallId(selectedOrder.getMallId());
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("intent_data_key", selectedOrder);
                startActivityForResult(intent, 32);
                break;
            case 1:
                startPay(false);
                break;
            case 11:
                startPay(true);
                break;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_cancel_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Acts on selectedOrder as it stands when confirm is tapped.
                        confirmOrder(selectedOrder);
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
            case 4:
                // Reopens the reservation by its reserveId, converted to a string, together with
                // its mall id.
                ReserveRouter.openReserve(context, String.valueOf(selectedOrder.getReserveId()), selectedOrder.getMallId(), null);
                break;
            case 0:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                deleteBuilder.setMessage(R.string.ord_dialog_delete_content);
                deleteBuilder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteOrder(selectedOrder);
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
            case 10:
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + orders.get(position).getServerPhone()));
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                // The support page address is built from the mall id, and the page is titled with
                // the mall name.
                String url = "http://www.test.com/maxh5/mall/".concat(selectedOrder.getMallId()).concat("/support");
                String title = selectedOrder.getMallName();
                UrlRouter.openUrl(context, url, title);
                break;
        }
    }

    /**
     * isDeposit true pays the outstanding remainder (retainageAmount); false pays finalAmount. The
     * result returns with code 30.
     */
    private void startPay(boolean isDeposit) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderId", selectedOrder.getId());
        intent.putExtra("order_subject", selectedOrder.getReserveName());
        String deviceToken = ReserveApi2.getInstance().getToken();
        if (isDeposit) {
            //PayType = 24.BilNum加上 “_wk”,代表为尾款支付
            intent.putExtra("bilNum", selectedOrder.getBillNum() + "_wk");
            intent.putExtra("payType", 24);
            intent.putExtra("order_price", selectedOrder.getRetainageAmount());
        } else {
            intent.putExtra("bilNum", selectedOrder.getBillNum());
            // payType depends only on whether the member's token is present.
            if (TextUtils.isEmpty(deviceToken)) {
                intent.putExtra("payType", 1);
            } else {
                intent.putExtra("payType", 12);
            }
            // The full payment charges the order's final amount.
            intent.putExtra("order_price", selectedOrder.getFinalAmount());
        }
        try {
            String orderTime;
            // Without a durationDate, the expiry time is formatted to the minute and given ":00"
            // seconds.
            if (TextUtils.isEmpty(selectedOrder.getDurationDate())) {
                orderTime = DateFormatUtils.format(selectedOrder.getExpireDate(), "yyyy-MM-dd HH:mm").concat(":00");
            } else {
                if (TextUtils.isEmpty(selectedOrder.getDurationTime())) {
                    // With a date but no time, the date is cut to its first ten characters and set
                    // to the last second of that day.
                    orderTime = selectedOrder.getDurationDate().length() > 10 ? selectedOrder.getDurationDate().substring(0, 10) : selectedOrder.getDurationDate();
                    orderTime += " 23:59:59";
                } else {
                    // With a time range such as "09:30-11:00", the start "09:30" becomes
                    // "09:30:00" after the date.
                    String[] times = selectedOrder.getDurationTime().split("-");
                    orderTime = selectedOrder.getDurationDate() + " " + times[0] + ":00";
                }
            }
            intent.putExtra("orderTime", orderTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        startActivityForResult(intent, 30);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 30 is payment, 31 the order's detail and 32 the comment screen; each reloads only
        // on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            // A successful payment opens the success screen for selectedOrder and then refreshes
            // the list.
            if (requestCode == 30) {
                Intent intent = new Intent(context, ReservePaySuccessActivity.class);
                intent.putExtra("order", selectedOrder);
                startActivity(intent);
                reload();
            } else if (requestCode == 31 || requestCode == 32) {
                reload();
            }
        }
    }

    /**
     * Calls the cancel endpoint. On success it sets the order's status to 6 locally, the status
     * that orderType 2 filters on, and redraws without refetching.
     */
    private void confirmOrder(final ReserveOrder order) {
        progressBar.setVisibility(View.VISIBLE);
        // The list is disabled while the request runs and is re-enabled in both callbacks.
        listView.setEnabled(false);
        ReserveApi2.getInstance().cancelOrder(order.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                order.setStatus(6);
                orderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                ToastUtils2.showToast(context, e.getMessage());
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (hasBeenShown) {
                reload();
            } else {
                hasBeenShown = true;
            }
        }
    }

    /**
     * Removes the order from the local list by equality once the server reports success, with no
     * reload.
     */
    private void deleteOrder(final ReserveOrder order) {
        progressBar.setVisibility(View.VISIBLE);
        listView.setEnabled(false);
        ReserveApi2.getInstance().deleteOrder(order.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // Only the local list changes; loadedCount and totalCount drop by the deleted order
                // until the next reload.
                if (orders.remove(order)) {
                    loadedCount--;
                    totalCount--;
                }
                orderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, e.getMessage());
                listView.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
