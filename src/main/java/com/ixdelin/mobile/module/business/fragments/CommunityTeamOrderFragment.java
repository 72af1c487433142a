/*
 * Shows the signed-in user's community team orders in a paged list with pull-to-refresh and
 * load-more, plus a button that sends one status update for the user after a confirmation dialog.
 * updateLoginState chooses between the sign-in prompt and the list. loadOrders fetches a page of
 * up to 15 orders, and its callbacks either replace or extend the shared orders list depending on
 * loadingMore. updateEmptyState then releases the loading guard and switches between the empty
 * text and the list. Pull-to-refresh, the one-key action and sticky EventBus events for
 * verification, login and logout restart loading through reloadOrders or updateLoginState.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.CommunityTeamOrderAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.CommunityTeamOrder;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityTeamOrderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to the adapter at construction and never reassigned. It is changed in place, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<CommunityTeamOrder> orders = new ArrayList<>();
    private CommunityTeamOrderAdapter orderAdapter;
    private View signInLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView orderList;
    private Button collectButton;
    private TextView emptyView;
    private ProgressDialog progressDialog;
    private Context context;
    private LoadingDialog remindDialog;
    private String userId;
    /**
     * Set when a request starts and cleared only in updateEmptyState, which both the success and
     * error callbacks call. While it is true, loadOrders and reloadOrders return without doing
     * anything.
     */
    private boolean loading;
    /**
     * True while a load-more request is pending, so its response is appended instead of replacing
     * the list. reloadOrders and the success callback reset it.
     */
    private boolean loadingMore;
    /**
     * Offset of the next request. After each successful load it is set to the number of orders
     * held, not to a page number.
     */
    private int pageOffset;
    /**
     * Total number of matching orders reported by the server. Load-more requests only while fewer
     * orders than this are held.
     */
    private int totalCount;

    public static CommunityTeamOrderFragment newInstance() {
        return new CommunityTeamOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("处理中...");
        progressDialog.setCancelable(true);
        View mView = inflater.inflate(R.layout.mbusiness_fragment_community_product,
                container, false);
        // initViews must run first, because updateLoginState uses signInLayout, emptyView,
        // orderList, collectButton and orderAdapter, which are only assigned there.
        initViews(mView);
        updateLoginState();
        return mView;
    }

    /**
     * A non-null user id that is not a guest counts as signed in. When signed in, orders load only
     * if none are held yet. Otherwise the prompt replaces the list, and the paging state and held
     * orders are reset so that a later sign-in starts empty at offset zero.
     */
    private void updateLoginState() {
        userId = UserManager.getInstance().getUserId(context);
        if (userId != null && !UserManager.getInstance().isGuest(context)) {
            signInLayout.setVisibility(View.GONE);
            if (orders.isEmpty()) {
                loadOrders();
            }
        } else {
            signInLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            orderList.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
            pageOffset = 0;
            totalCount = 0;
            orders.clear();
            orderAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        userId = UserManager.getInstance().getUserId(context);
        orderList = (RecyclerView) view.findViewById(R.id.my_order_list);
        emptyView = (TextView) view.findViewById(R.id.my_order_empty_view);
        orderList = (RecyclerView) view.findViewById(R.id.my_order_list);
        emptyView = (TextView) view.findViewById(R.id.my_order_empty_view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        collectButton = (Button) view.findViewById(R.id.btn_collect);
        signInLayout = view.findViewById(R.id.sign_in_layout);
        signInLayout.findViewById(R.id.do_sign_in)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginNavigator.startLogin(context);
                    }
                });
        orderList.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        collectButton.setOnClickListener(this);
        // Load-more is enabled only while the list sits at its bottom after a scroll state change.
        orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerViewUtils.isAtBottom(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
        orderList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        orderAdapter = new CommunityTeamOrderAdapter(getContext(), orders);
        orderList.setAdapter(orderAdapter);
        // Starts a refresh for a signed-in user. Any overlapping call to loadOrders, such as the
        // one from updateLoginState, returns early while the loading flag is set.
        if (userId != null && !UserManager.getInstance().isGuest(context)) {
            refreshLayout.autoRefresh();
        }
        refreshLayout.setOnRefreshLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Example: with totalCount 40 and 30 orders held, the next request uses offset 30.
                // Once 40 are held, load-more reports no more data instead of sending a request.
                if (orders.size() < totalCount) {
                    loadingMore = true;
                    loadOrders();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reloadOrders();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. The subscribers are sticky, so each registration
        // delivers the latest stored event of each subscribed type, and coming back to this
        // fragment can reload the list or recheck sign-in.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void reloadOrders() {
        // A refresh requested while a load is in progress is ignored.
        if (loading) {
            return;
        }
        // Resetting the offset and clearing loadingMore makes the response replace the held list
        // from the first page.
        pageOffset = 0;
        totalCount = 0;
        loadingMore = false;
        loadOrders();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_collect) {
            // The confirmation dialog is built on the first tap and reused afterwards.
            if (remindDialog == null) {
                remindDialog = new LoadingDialog.ReminderDialogBuilder(getContext(), R.style.dialog)
                        .setLayout(R.layout.mbusiness_dialog_remind_top_up)
                        .setText(R.id.tv_content, getString(R.string.business_one_key_receiving))
                        .applyDefaultStyle()
                        .setOnClickListener(R.id.tv_dialog_remind_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                remindDialog.dismiss();
                            }
                        })
                        .setOnClickListener(R.id.tv_dialog_remind_sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the user id and status code 14 in one call. The progress
                                // dialog stays up until either callback dismisses it.
                                remindDialog.dismiss();
                                progressDialog.show();
                                BusinessApi.getInstance().updateCommunityOrderStatus(userId, 14, new ResponseHandler.ResultCallback<ResponseBody>() {
                                    @Override
                                    public void onSuccess(ResponseBody result) {
                                        ToastUtils2.show(context, context.getResources()
                                                .getString(R.string.business_operation_community_success));
                                        progressDialog.dismiss();
                                        // Reloads from offset zero after the server accepts the
                                        // update.
                                        reloadOrders();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ToastUtils2.showError(context, e);
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }).build();
            }
            remindDialog.show();
        }
    }

    private void loadOrders() {
        if (loading) {
            return;
        }
        loading = true;
        // Query only visible orders whose status is not 16
        JSONObject json = new JSONObject();
        try {
            json.put("hidden", false);
            JSONObject o = new JSONObject();
            o.put("$ne", 16);
            json.put("status", o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requests 15 orders starting at pageOffset, sorted by "-createdAt". Uri.encode escapes
        // the braces and quotes of the JSON filter but leaves ':' unescaped.
        BusinessApi.getInstance().getCommunityTeamOrderList(userId, pageOffset, 15,
                "-createdAt", Uri.encode(json.toString(), ":"), new ResponseHandler.ResultCallback<MaxResponse<CommunityTeamOrder>>() {
                    @Override
                    public void onSuccess(MaxResponse<CommunityTeamOrder> result) {
                        // totalCount is taken even when the result list is null.
                        totalCount = result.getCount();
                        if (result.getResults() != null) {
                            // A fresh load clears the held orders only now, so the old list stays
                            // on screen until the response arrives. A load-more appends and ends
                            // loadingMore.
                            if (!loadingMore) {
                                refreshLayout.finishRefresh(true);
                                orders.clear();
                            } else {
                                refreshLayout.finishLoadmore(true);
                                loadingMore = false;
                            }
                            orders.addAll(result.getResults());
                            // Example: a first page of 15 sets the offset to 15, and a second page
                            // of 15 then sets it to 30.
                            pageOffset = orders.size();
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            // Both refresh and load-more are finished as failed, because either
                            // one could be pending.
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadmore(false);
                        }
                        updateEmptyState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error toast appears only while this fragment is marked visible to
                        // the user.
                        if (getUserVisibleHint()) {
                            ToastUtils2.show(context, R.string.toast_get_order_error);
                        }
                        updateEmptyState();
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    }
                });
    }

    private void updateEmptyState() {
        // Releases the loading guard, so each finished request, successful or not, allows the next
        // one.
        loading = false;
        // The collect button is shown only while at least one order is held.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            orderList.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            orderList.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the current sticky event from the bus instead of using the parameter, and reloads only
     * when one is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVerificationEvent(AMEvent.CommunityOrderVerified event) {
        try {
            AMEvent.CommunityOrderVerified model = EventBus.getDefault().getStickyEvent(AMEvent.CommunityOrderVerified.class);
            if (model != null) {
                reloadOrders();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rechecks sign-in state. That check loads orders only if none are held yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        try {
            AMEvent.Logined model = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
            if (model != null) {
                updateLoginState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sticky check as the other handlers but without the try block. updateLoginState then
     * shows the sign-in prompt if the stored user is missing or a guest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut event) {
        AMEvent.LoginOut model = EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class);
        if (model != null) {
            updateLoginState();
        }
    }
}
