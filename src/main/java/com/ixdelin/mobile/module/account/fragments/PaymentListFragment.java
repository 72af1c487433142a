/*
 * Lists the current user's balance records in a pull-to-refresh RecyclerView, filtered by the
 * view_type argument. A refresh resets offset to zero and sets refreshing so that the next
 * response replaces the list. A load-more keeps offset and appends. Both paths go through
 * loadDetails, whose success path hands each page to showResults. showResults builds the adapter
 * on first use, appends results and sets offset to the number of items now held. The root view is
 * inflated once and reused when the fragment's view is recreated.
 */
package com.ixdelin.mobile.module.account.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.account.activities.BalanceInOutDetailActivity;
import com.ixdelin.mobile.module.account.adapters.WithdrawalAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.BalanceDetail;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListFragment extends BaseFragment {

    private View rootView;
    private String userId;
    private RecyclerView recyclerView;
    /**
     * 0 and 1 select the filter sent in loadDetails; any other value sends an empty filter object.
     */
    private int viewType = 0;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private Context context;
    private WithdrawalAdapter adapter;


    //当前列表的数量
    protected int offset = 0;
    //是否下拉刷新状态
    protected boolean refreshing = false;
    /**
     * Set when a page comes back shorter than the limit or when a request fails.
     */
    protected boolean noMoreData = false;

    public static PaymentListFragment newInstance(int viewType) {
        Bundle args = new Bundle();
        args.putInt("view_type", viewType);
        PaymentListFragment fragment = new PaymentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            viewType = getArguments().getInt("view_type");
        }
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the loaded list and listeners when the fragment comes back from
        // the back stack, and skips a second autoRefresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.maccount_fragment_paymentlist, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        userId = UserManager.getInstance().getUserId(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_payment_list);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_payment_list);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshing = true;
                offset = 0;
                loadDetails(viewType);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshing = false;
                loadDetails(viewType);
            }
        });
        // autoRefresh fires the refresh listener above, which performs the first load.
        refreshLayout.autoRefresh();

    }

    private void loadDetails(final int tab) {
        // Matches the literal 15 in showResults, which decides when load-more is finished.
        final int limit = 15;
        JSONObject object = new JSONObject();
        // Tab 0 wraps the useType value in a "$ne" object, and tab 1 sends a plain useType value.
        // A JSONException from put is only printed, so the filter may be left partly built.
        if (tab == 0) {
            try {
                object.put("useType",new JSONObject().put("$ne", "06"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (tab ==1) {
            try {
                object.put("useType","02");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AccountApiClient.getInstance()
                .getBalanceDetail(userId,offset, limit, object,
                        new ResponseHandler.ResultCallback<MaxResponse<BalanceDetail>>() {
                            @Override
                            public void onSuccess(MaxResponse<BalanceDetail> result) {
                                // A refresh response clears the held items before showResults
                                // appends, so the new first page replaces the old list; a
                                // load-more response is appended below.
                                if (refreshing) {
                                    refreshLayout.finishRefresh(true);
                                    refreshing = false;
                                    if (adapter != null)
                                        adapter.getData().clear();
                                } else {
                                    refreshLayout.finishLoadmore(true);
                                }
                                if (result != null && result.getResults() != null) {
                                    showResults(result);
                                    if (result.getResults().size() < limit) {
                                        noMoreData = true;
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable ex) {
                                // On failure offset is reset to the number of items held, so a
                                // later load-more asks from where the list actually ends.
                                noMoreData = true;
                                refreshLayout.finishLoadmore(true);
                                refreshLayout.finishRefresh(true);
                                if (adapter != null)
                                    offset = adapter.getData().size();
                            }
                        });
    }

    private void showResults(final MaxResponse<BalanceDetail> result) {
        if (adapter == null) {
            adapter = new WithdrawalAdapter(R.layout.maccount_item_points_detail);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    startActivity(new Intent(context, BalanceInOutDetailActivity.class)
                            .putExtra("intent_key_balance_detail_key", (BalanceDetail)baseQuickAdapter.getData().get(position)));
                }
            });
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
        // The empty view is shown only when the server total is zero and no item is held.
        // Otherwise the page is appended. Example: a refresh returning 15 of 40 sets offset to 15
        // and leaves load-more enabled; a following page of 7 makes offset 22 and turns load-more
        // off.
        if (result.getCount() == 0 && adapter.getData().size() == 0) {
            if (emptyView == null) {
                // Inflated once and reused for later empty results.
                emptyView = LayoutInflater.from(context).inflate(R.layout.mcommon_view_empty, null);
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.setEmptyView(emptyView);
        } else {
            adapter.getData().addAll(result.getResults());
            offset = adapter.getData().size();
            refreshLayout.setLoadmoreFinished(result.getResults().size() < 15);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        // Releases the context held since onAttach.
        context = null;
        super.onDestroy();
    }
}
