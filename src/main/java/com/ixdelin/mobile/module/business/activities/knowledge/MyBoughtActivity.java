/*
 * Lists the user's purchases in pages of 10 inside a pull to refresh list. A refresh resets the
 * offset to 0 and marks the next response as replacing the data, while load more requests from the
 * current item count. Every response goes through showResults, which builds the adapter on first
 * use, appends results, updates itemCount and turns load more off once the server's total is
 * reached. Tapping an item opens the product detail, tapping its remark button opens the comment
 * screen, and a successful return from that screen refreshes the list.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import com.ixdelin.mobile.module.business.R;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.business.activities.BusinessBaseActivity;
import com.ixdelin.mobile.module.business.activities.CommentActivity;
import com.ixdelin.mobile.module.business.adapters.MyBoughtAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.models.MyBought;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MyBoughtActivity extends BusinessBaseActivity {

    /**
     * Request code for the comment screen, matched again in onActivityResult.
     */
    private static final int COMMENT_CODE = 10;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyBoughtAdapter adapter;
    private View emptyView;
    /**
     * Set by a pull to refresh so the next successful response clears the old items before adding
     * new ones.
     */
    private boolean isRefreshing;

    /**
     * Number of items the adapter holds, used as the skip offset for the next page.
     */
    private int itemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_my_bought);
        setupToolbar();
        initRecyclerView();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestBoughtPage(int skip, int limit) {
        // skip comes from itemCount and limit is always 10 at the call sites; the outcome arrives
        // on this callback.
        BusinessApi.getInstance().getMyBoughts(skip, limit, new ResponseHandler.ResultCallback<MaxResponse<MyBought>>() {
            @Override
            public void onSuccess(MaxResponse<MyBought> response) {
                // Clearing happens only on success, so a failed refresh leaves the old list in
                // place.
                if (isRefreshing) {
                    isRefreshing = false;
                    if (adapter != null)
                        adapter.getData().clear();
                }
                // A null response changes nothing, and the adapter is not created on this path.
                if (response != null)
                    showResults(response);
            }

            @Override
            public void onError(Throwable e) {
                // A null response shows the empty view only when the adapter holds no items.
                // Existing items remain, and the next page continues after them.
                showResults(null);
                // showResults(null) has just created the adapter if it was missing, so this read
                // finds one, and itemCount falls back to the items still shown.
                itemCount = adapter.getData().size();
                ToastUtils2.log(e.toString());
                ToastUtils2.showToast(MyBoughtActivity.this, e.toString());
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_bought);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_bought);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                itemCount = 0;
                requestBoughtPage(itemCount, 10);
                // Ends the refresh animation after 800 ms, independent of when the response
                // arrives.
                refreshlayout.finishRefresh(800);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(1000);
                // Clearing the flag here means whichever response arrives next appends instead of
                // replacing.
                isRefreshing = false;
                requestBoughtPage(itemCount, 10);
            }
        });

        // Triggers the refresh listener once, which loads the first page.
        refreshLayout.autoRefresh();
    }

    private void showResults(MaxResponse<MyBought> response) {
        if (adapter == null) {
            // Created on the first response, with one child click listener for the whole list.
            adapter = new MyBoughtAdapter(R.layout.maccount_item_my_bought);
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                    if (view.getId() == R.id.tv_goto_remark) {
                        MyBought bought = (MyBought) adapter.getData().get(position);
                        Intent intent = new Intent(MyBoughtActivity.this, CommentActivity.class);
                        intent.putExtra("intent_order_id_key", bought.getOrderId());
                        intent.putExtra("intent_order_bill_num", bought.getBillNum());
                        // The comment screen receives a one item product list built from the
                        // purchase: count 1, price 100, product type 2, with the purchase's title,
                        // product id and cover.
                        ProductData data = new ProductData();
                        data.setTitle(bought.getTitle());
                        data.setId(String.valueOf(bought.getProductId()));
                        data.setCount(1);
                        data.setPrice(100L);
                        data.setProductType(2);
                        data.setImageUrl(bought.getCoverIcon());
                        ArrayList<ProductData> dataList = new ArrayList<>();
                        dataList.add(data);
                        intent.putExtra("intent_product_data_key", dataList);
                        // Started for a result so onActivityResult can refresh the list after a
                        // comment.
                        startActivityForResult(intent, COMMENT_CODE);
                    } else if (view.getId() == R.id.layout_item_bought) {
                        MyBought data = (MyBought) adapter.getData().get(position);
                        LimitBuyUtil.openProductDetail(MyBoughtActivity.this, String.valueOf(data.getProductId()));
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }

        // The empty view is used only when nothing came back and nothing is shown; an empty page
        // during load more keeps the current items.
        if ((response == null || response.getResults().isEmpty()) && adapter.getData().size() == 0) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(this).inflate(R.layout.mcommon_item_empty_view, null);
            }
            adapter.setEmptyView(emptyView);
        } else if (response != null) {
            adapter.getData().addAll(response.getResults());
            itemCount = adapter.getData().size();
            // Load more stays on while the server total exceeds the items held: a total of 25 with
            // 20 items leaves it on, and the third page brings 25 items and turns it off.
            if (response.getCount() > itemCount)
                refreshLayout.setLoadmoreFinished(false);
            else
                refreshLayout.setLoadmoreFinished(true);
        }
        // Called on every path, including the empty one, so the list redraws after each response.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the comment request refreshes; a cancelled comment screen leaves the
        // list as it is.
        if (resultCode == RESULT_OK && requestCode == COMMENT_CODE) {
            if (refreshLayout != null)
                refreshLayout.autoRefresh();
        }
    }
}
