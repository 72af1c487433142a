/*
 * Shows a ranking list fetched in a single request, titled by an optional "title" extra. initViews
 * binds the adapter to the rankings list, which is never reassigned, and then calls loadRanking.
 * The response appends into that same list and refreshes the adapter. An empty or failed response
 * hides the list and shows the empty view instead.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.IntegralRankAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.IntegralRank;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

public class IntegralRankingActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private IntegralRankAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;
    private boolean loading = false;
    private ArrayList<IntegralRank> rankings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_integral_ranking);
        initToolbar();
        initViews();
    }


    private void initToolbar() {
        // The "title" extra is used when present; with no extras bundle, no such key, or an empty
        // string, the title falls back to the string resource.
        String title=null;
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null&&bundle.containsKey("title")){
            title=bundle.getString("title");
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(!TextUtils.isEmpty(title)?title:getString(R.string.maccount_integral_ranking));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the same list instance that rankings holds, so loadRanking fills it
        // in place and only needs notifyDataSetChanged afterwards.
        adapter = new IntegralRankAdapter(this, rankings);
        recyclerView.setAdapter(adapter);

        loadRanking();
    }

    private void loadRanking() {
        // Returns early while a request is pending; both callbacks clear the flag so that a later
        // call can run.
        if (loading) return;

        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getIntegralRankingList(new ResponseHandler.ResultCallback<MaxResponse<IntegralRank>>() {
            @Override
            public void onSuccess(MaxResponse<IntegralRank> result) {
                // A null response, null results and an empty page all count as no data and switch
                // to the empty view; the progress bar is hidden and the flag cleared in every
                // branch.
                if (result == null || result.getResults() == null || result.getResults().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    rankings.addAll(result.getResults());
                }
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();

                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                // A failure leads to the same empty view as no data, and nothing here requests
                // again.
                loading = false;
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
