/*
 * Shows a titled list of shops, loading them from one of two server endpoints chosen by the
 * is_reserve extra. The activity owns one shops list that the adapter also holds; each successful
 * response clears and refills that same list in place and notifies the adapter, so the view
 * updates without a new adapter. The toolbar title comes from the title extra, and the back arrow
 * finishes the activity.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.MallArea;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.ArrayList;

public class RecommendShopListActivity extends BusinessBaseActivity {

    private Context context;
    private String title;
    private ArrayList<BusinessShop> shops;
    private ShopListAdapter adapter;
    private boolean isReserve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mbusiness_activity_recommend_shop_list);
        initViews();
    }

    private void initViews() {
        //初始化
        context = this;
        title = getIntent().getStringExtra("title");
        isReserve = getIntent().getBooleanExtra("is_reserve", false);
        // This list must stay the same object that is passed to the adapter below, because the
        // load callbacks change its contents rather than replace it.
        if (shops == null) shops = new ArrayList<>();

        // Requests shops only while the list holds none.
        if (shops.isEmpty()) {
            loadShops();
        }

        //初始化Toolbar
        initToolbar();

        //初始化RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new ShopListAdapter(shops, context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void loadShops() {
        // true uses the reserve endpoint, whose shops sit under
        // result.getResult().getMallAreaResults(); false uses the mall endpoint and getMalls().
        if (isReserve) {
            BusinessApi.getInstance().getReserveShopArea(new ResponseHandler.ResultCallback<ReserveArea>() {
                @Override
                public void onSuccess(ReserveArea result) {
                    // A null or empty result leaves the shops already shown untouched instead of
                    // clearing the list.
                    if (result != null && result.getResult() != null && result.getResult().getMallAreaResults() != null && !result.getResult().getMallAreaResults().isEmpty()) {
                        shops.clear();
                        shops.addAll(result.getResult().getMallAreaResults());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors only show a toast; the list keeps its current contents.
                    ToastUtils2.showError(context, e);
                }
            });
        } else {
            BusinessApi.getInstance().getShopArea(new ResponseHandler.ResultCallback<MallArea>() {
                @Override
                public void onSuccess(MallArea result) {
                    // Same rule as the reserve branch: the list is replaced only by a non-empty
                    // mall list.
                    if (result != null && result.getMalls() != null && !result.getMalls().isEmpty()) {
                        shops.clear();
                        shops.addAll(result.getMalls());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils2.showError(context, e);
                }
            });
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
}
