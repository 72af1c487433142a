/*
 * Shows a paged list of waiters for one reservation and returns the tapped waiter to the calling
 * activity as an Intent result. onCreate reads the reservation id, current waiter id and title
 * from the launching Intent, wires up the list and starts the first load. A scroll listener starts
 * further loads once the list reaches its end. loadWaiters fetches pages of 20 from ReserveApi2
 * starting at offset. finishLoading clears the loading flag and toggles the progress and empty
 * views on both success and error.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.WaiterAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.Waiter;

import java.util.ArrayList;
import java.util.List;

public class ChooseWaiterActivity extends ReserveBaseActivity {

    private Toolbar toolbar;
    private View progressBar;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WaiterAdapter adapter;
    /**
     * When true, the next successful response appends to waiters instead of replacing them.
     */
    private boolean loadingMore;

    private String reserveId;
    /**
     * Id of the currently chosen waiter, passed to the adapter; -1 when the Intent carries none.
     */
    private int waiterId;
    private String waiterAlias;
    private List<Waiter> waiters = new ArrayList<>();
    private int totalCount;
    /**
     * Start index for the next page. After each non-empty page it equals the number of waiters
     * already loaded, e.g. 20 after a first full page.
     */
    private int offset;
    /**
     * Guards loadWaiters so only one request is in flight at a time; finishLoading resets it.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_choose_waiter);
        reserveId = getIntent().getStringExtra("reserve_id");
        waiterId = getIntent().getIntExtra("waiter_id", -1);
        waiterAlias = getIntent().getStringExtra("waiter_alias");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(waiterAlias);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.progress_bar);
        emptyView = (TextView) findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list instance as waiters, so changing waiters and calling
        // notifyDataSetChanged is enough to refresh it.
        adapter = new WaiterAdapter(this, waiters, waiterId);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list is scrolled to its end
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (layoutManager.findLastVisibleItemPosition() + 1) >= recyclerView.getLayoutManager().getItemCount()) {
                    // More is requested only while fewer than the server-reported total are
                    // loaded. With 20 shown and totalCount 45, a load starts at offset 20; with 45
                    // shown, nothing happens.
                    if (waiters.size() < totalCount) {
                        loadingMore = true;
                        loadWaiters();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                    // position indexes the shared waiters list directly; putExtra compiles here
                    // only because Waiter is Serializable or Parcelable.
                    Waiter waiter = waiters.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("waiter", waiter);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
            }
        });
        loadWaiters();
    }

    private void loadWaiters() {
        if (loading) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        ReserveApi2.getInstance().getWaiterList(reserveId, offset, 20, new ResponseHandler.ResultCallback<MaxResponse<Waiter>>() {
            @Override
            public void onSuccess(MaxResponse<Waiter> result) {
                // A first load replaces the list; a load-more keeps existing items and appends the
                // new page.
                if (!loadingMore) {
                    waiters.clear();
                }
                if (result != null) {
                    // totalCount is refreshed on every non-null response and bounds the
                    // scroll-triggered loads.
                    totalCount = result.getCount();
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        waiters.addAll(result.getResults());
                        // offset advances only when the page brought items, so an empty page
                        // leaves it unchanged.
                        offset = waiters.size();
                    }
                }
                adapter.notifyDataSetChanged();
                finishLoading();
            }

            @Override
            public void onError(Throwable e) {
                // Errors leave the list, offset and totalCount untouched and only release the
                // loading flag and progress view.
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        // The empty view reflects the list after every load, so it also shows when a first load
        // fails.
        if (waiters.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
