/*
 * Lists the point packages that can be bought, fetched through AccountApiClient, and keeps only
 * entries whose getSwitchs() returns 1. The ListView adapter is created only when the request
 * returns, on success or on error. The progress bar stays up until then, and the list's empty view
 * covers a failed or empty fetch. An activity result with request code 18 and RESULT_OK is passed
 * to the adapter's onBuySuccess.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.BuyPointsAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.BuyPoint;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

public class BuyPointsActivity extends AccountBaseActivity{

    private View progressBar;
    private View emptyView;
    private ListView listView;

    private BuyPointsAdapter adapter;
    /**
     * Filled only in the success callback, before bindAdapter runs. It stays empty when the
     * request fails.
     */
    private ArrayList<BuyPoint> buyPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_buy_points);
        init();
    }

    private void init(){
        setupToolbar();
        initViews();
        loadBuyPoints();
    }

    private void initViews() {
        buyPoints = new ArrayList<>();

        listView = (ListView) findViewById(R.id.points_details_list);

        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.empty_view);

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_my_points_buy_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindAdapter(){
        adapter = new BuyPointsAdapter(this,buyPoints);
        listView.setAdapter(adapter);
        // The empty view takes over when buyPoints ends up with no entries.
        listView.setEmptyView(emptyView);
    }

    private void loadBuyPoints(){
        AccountApiClient.getInstance().getBuyPointItems(new ResponseHandler.ResultCallback<MaxResponse<BuyPoint>>() {
            @Override
            public void onSuccess(MaxResponse<BuyPoint> result) {
                // A null response or a null result list skips filtering, and the adapter is still
                // bound with an empty list.
                if(result!=null&&result.getResults()!=null){
                    for(BuyPoint buyPoint:result.getResults()){
                        // For example, three returned items with switchs values 1, 0 and 1 leave
                        // two rows.
                        if(buyPoint.getSwitchs()==1){
                            buyPoints.add(buyPoint);
                        }
                    }
                }
                bindAdapter();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // On error, the adapter is bound to the still-empty list so that the empty view
                // replaces the progress bar.
                bindAdapter();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 18 with RESULT_OK is handled. Any other result is ignored here.
        if(resultCode== RESULT_OK&&requestCode==18){
            adapter.onBuySuccess();
        }
    }
}
