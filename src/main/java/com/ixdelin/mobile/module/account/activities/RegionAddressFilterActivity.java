/*
 * Fetches the list of regions from the server and shows it in a RecyclerView, with a leading "all"
 * entry. Each region's display name is replaced by the one found in the local address database for
 * its zone code. A progress view covers the request. The empty view appears when the server
 * returns an empty list or the request fails.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.account.adapters.RegionAreaAdapter;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.account.models.RegionArea;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions list is shared with RegionAreaAdapter, so it is filled in place and followed by
 * notifyDataSetChanged rather than replaced.
 */
public class RegionAddressFilterActivity extends AccountBaseActivity {
    private View progressBar;
    private View emptyView;
    private RecyclerView recyclerView;
    private List<RegionArea> regions = new ArrayList<>();
    private RegionAreaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morder_activity_region_address_filter);
        initToolbar();
        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RegionAreaAdapter(this, regions);
        recyclerView.setAdapter(adapter);
        loadRegions();
    }

    private void loadRegions() {
        progressBar.setVisibility(View.VISIBLE);
        // The list is cleared before the request so a reload does not keep the previous entries. A
        // success with a null result leaves it empty without showing the empty view.
        regions.clear();
        AccountApiClient.getInstance().getRegionAddressFilter(new ResponseHandler.ResultCallback<MaxResponse<RegionArea>>() {
            @Override
            public void onSuccess(MaxResponse<RegionArea> result) {
                if (result != null && result.getResults() != null) {
                    showRegions(result.getResults());
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils2.showError(RegionAddressFilterActivity.this, e);
            }
        });
    }

    /**
     * For a non-empty list, the result starts with an entry with zone code 0 and the "all" string,
     * followed by each server area in order. For example, three areas give four rows.
     */
    private void showRegions(List<RegionArea> areas) {
        if (areas.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }
        RegionArea area = new RegionArea();
        area.setZoneCode(0);
        area.setZoneName(getString(R.string.activity_txt_all));
        regions.add(area);
        SQLiteDatabase db = AddressDbHelper.getInstance(this).openDatabase();
        for (RegionArea regionArea : areas) {
            // The zone code is turned into a string for the lookup, so 110000 is queried as
            // "110000". The name from the server is overwritten with whatever AddressDbHelper
            // returns.
            regionArea.setZoneName(AddressDbHelper.getAreaName(db, String.valueOf(regionArea.getZoneCode())));
            regions.add(regionArea);
        }
        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.region_agent_order_list_title);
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
