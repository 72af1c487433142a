/*
 * Shows a paged, sortable list of shops for the list id passed in the intent, fetched through
 * BusinessApi with the device's coordinates. onCreate reads the extras and builds the toolbar and
 * views, and the refresh layout starts an automatic refresh. The permission flow then starts a
 * one-shot AMap location and refreshes again. refreshData resets paging and calls loadShops, which
 * picks an endpoint from sortType; responseCallback replaces the list on a refresh or appends to
 * it on a load-more. The flags requesting, pendingRefresh and loadingMore keep one request in
 * flight at a time, and a refresh asked for during a request runs when that request's callback
 * finishes.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.common.api.ResponseHandler;

import io.reactivex.functions.Consumer;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class ShopSelfListActivity extends BusinessBaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;

    private TextView sortDefault;
    private TextView sortDistance;
    private TextView sortHot;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private LinearLayoutManager layoutManager;
    private ShopListAdapter adapter;

    /**
     * Cleared and appended in place rather than reassigned, and the adapter is notified after each
     * change.
     */
    private ArrayList<BusinessShop> shops = new ArrayList<>();

    private Context context;
    /**
     * Set only by the load-more listener and cleared by every callback; it decides whether a
     * response appends to the list or replaces it.
     */
    private boolean loadingMore;
    /**
     * Start index of the next page. It is reset to 0 on refresh and set to shops.size() after each
     * non-empty page.
     */
    private int offset;
    /**
     * Page size sent with every request.
     */
    private static final int limit = 15;
    /**
     * Server-side total from result.getCount(). Load-more fetches only while shops.size() is below
     * it.
     */
    private int totalCount;
    /**
     * True from the start of loadShops until a callback finishes; loadShops returns early while it
     * is set.
     */
    private boolean requesting = false;
    /**
     * Records a refresh requested during an in-flight request so the callback can run it
     * afterwards.
     */
    private boolean pendingRefresh;
    private String listId;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private Location lastLocation;

    private ResultCallback<MaxResponse<BusinessShop>> responseCallback = new ResultCallback<MaxResponse<BusinessShop>>() {
        @Override
        public void onSuccess(MaxResponse<BusinessShop> result) {
            // On a refresh the list is replaced. For example, count 40 with 15 results gives
            // totalCount 40 and offset 15. An empty or null result shows the empty view and leaves
            // offset at the 0 set by refreshData.
            if (!loadingMore) {
                refreshLayout.finishRefresh(true);
                totalCount = result.getCount();
                shops.clear();
                if (result.getResults() != null && !result.getResults().isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shops.addAll(result.getResults());
                    offset = shops.size();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                // On a load-more, an empty page changes neither totalCount nor offset, so a later
                // load-more asks for the same offset again.
                refreshLayout.finishLoadmore(true);
                if (result.getResults() != null && result.getResults().size() > 0) {
                    totalCount = result.getCount();
                    shops.addAll(result.getResults());
                    offset = shops.size();
                }
            }
            loadingMore = false;
            adapter.notifyDataSetChanged();
            // requesting must be cleared before refreshData runs, or the deferred refresh would be
            // deferred again and never run.
            requesting = false;
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshData();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only a failed refresh clears the list; a failed load-more keeps the shops already
            // shown.
            if (!loadingMore) {
                shops.clear();
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            loadingMore = false;
            // Both indicators are closed as failed, since the callback does not track which one is
            // active.
            refreshLayout.finishLoadmore(false);
            refreshLayout.finishRefresh(false);

            if (isActivityAlive()) {
                ToastUtils2.showToast(context, getString(R.string.server_error));
            }
            adapter.notifyDataSetChanged();
            requesting = false;
            if (pendingRefresh) {
                pendingRefresh = false;
                refreshData();
            }
        }
    };

    private int sortType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop_self_list);

        init();
        requestLocationPermission();
    }

    private void init() {
        // The id extra may arrive as a String or an int. An empty or missing string falls back to
        // the int, default 0, giving "0". getExtras() must not be null here or below.
        if (TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            listId = "" + getIntent().getExtras().getInt("id", 0);
        } else {
            listId = getIntent().getExtras().getString("id");
        }

        context = this;
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopSelfListActivity.this.finish();
            }
        });

        TextView textTitle = toolbar.findViewById(R.id.title);
        ImageButton imageSearch = toolbar.findViewById(R.id.search);

        imageSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSearch = new Intent(context, ShopSearchActivity.class);
                startActivity(intentSearch);
            }
        });

        textTitle.setText(getIntent().getExtras().getString("title"));
    }

    private void initViews() {
        sortDefault = findViewById(R.id.tv_sort_def);
        sortDistance = findViewById(R.id.tv_sort_distance);
        sortHot = findViewById(R.id.tv_sort_hot);
        recyclerView = findViewById(R.id.recycler_view_shop);
        emptyView = findViewById(R.id.shop_empty_view);

        sortDefault.setOnClickListener(this);
        sortDistance.setOnClickListener(this);
        sortHot.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        // Item changes do not resize the RecyclerView, which allows this flag.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ShopListAdapter(shops, this);
        recyclerView.setAdapter(adapter);

        setupRefreshLayout();
    }

    private void setupRefreshLayout() {
        refreshLayout = findViewById(R.id.refresh_layout);
        initSortType();
        // initSortType runs before autoRefresh so sortType matches the highlighted tab before any
        // load starts.
        refreshLayout.autoRefresh();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // With 30 of 40 shops loaded, the next page starts at offset 30. With 40 of 40,
                // the footer is switched to no-more-data and no request is made.
                if (shops.size() < totalCount) {
                    loadingMore = true;
                    loadShops();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Switched on each scroll-state change, depending on whether the list is at its
                // bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    private void initSortType() {
        sortDefault.setTextColor(context.getResources().getColor(R.color.r_color_major));
        sortDistance.setTextColor(context.getResources().getColor(R.color.r_color_major));
        sortHot.setTextColor(context.getResources().getColor(R.color.r_color_major));
        ToastUtils2.logDebug("initial_sort_type_store" + R.integer.initial_sort_type_store);
        // The integer resource picks the starting sort: 0 means default order, any other value
        // means distance (1). Popularity is never the starting sort.
        if (getResources().getInteger(R.integer.initial_sort_type_store) == 0) {
            if (sortType != 0) {
                sortType = 0;
            }
            sortDefault.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
        } else {
            if (sortType != 1) {
                sortType = 1;
            }
            sortDistance.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
        }
    }

    private void refreshData() {
        ToastUtils2.logError("refreshData in ShopSelfListActivity");
        // The load-more footer is closed and re-enabled before the requesting check, so a deferred
        // refresh still resets it right away.
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        if (requesting) {
            pendingRefresh = true;
            return;
        }
        loadingMore = false;
        // Paging restarts from the first page, and totalCount 0 blocks load-more until the
        // response sets it.
        offset = 0;
        totalCount = 0;
        loadShops();
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        requester.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // When permission is granted, the location start is tried and the list refreshes
                // whether or not it succeeded. When denied, only a toast is shown and no refresh
                // is started here.
                if (aBoolean) {
                    try {
                        startLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetAndRefresh();
                } else {
                    ToastUtils2.showToastRes(context, R.string.bbc_shop_list_location_failed);
                }
            }
        });
    }

    private void loadShops() {
        if (requesting) {
            return;
        }
        requesting = true;


        // The coordinates stay 0,0 when there is no client or no last known fix. Because the fix
        // arrives asynchronously, a request sent right after startLocation may carry 0,0.
        double mLatitude = 0;
        double mLongitude = 0;

        if (locationClient != null && locationClient.getLastKnownLocation() != null) {
            mLatitude = locationClient.getLastKnownLocation().getLatitude();
            mLongitude = locationClient.getLastKnownLocation().getLongitude();
        }

        // 1: by distance, 2: by popularity, otherwise default order
        if (sortType == 1) {
            BusinessApi.getInstance().getShopListByDistance(
                    mLatitude,
                    mLongitude,
                    offset,
                    limit, listId, responseCallback);
        } else if (sortType == 2)
            BusinessApi.getInstance().getShopListByPopular(mLatitude,
                    mLongitude,
                    offset,
                    limit, listId, responseCallback);
        else {
            BusinessApi.getInstance().getShopNearList(
                    mLatitude,
                    mLongitude,
                    offset,
                    limit, listId, responseCallback);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetAvalible) {
        // When the network returns and nothing is loaded or loading, the permission flow runs
        // again, which restarts location and refreshes.
        if (isNetAvalible && shops.isEmpty() && !requesting) {
            requestLocationPermission();
        }
    }

    @Override
    public void onClick(View view) {
        // All three tabs are reset to the normal color and only the tapped one is highlighted.
        // Tapping the active sort again does not reload.
        sortDefault.setTextColor(getResources().getColor(R.color.r_color_major));
        sortDistance.setTextColor(getResources().getColor(R.color.r_color_major));
        sortHot.setTextColor(getResources().getColor(R.color.r_color_major));
        int i = view.getId();
        if (i == R.id.tv_sort_def) {
            if (sortType != 0) {
                sortType = 0;
                resetAndRefresh();
            }
            sortDefault.setTextColor(getResources().getColor(R.color.text_color_high_light));
        } else if (i == R.id.tv_sort_distance) {
            if (sortType != 1) {
                sortType = 1;
                resetAndRefresh();
            }
            sortDistance.setTextColor(getResources().getColor(R.color.text_color_high_light));
        } else if (i == R.id.tv_sort_hot) {
            if (sortType != 2) {
                sortType = 2;
                resetAndRefresh();
            }
            sortHot.setTextColor(getResources().getColor(R.color.text_color_high_light));
        }
    }


    private void resetAndRefresh() {
        // The list is shown again before reloading so an empty view from the previous sort does
        // not stay visible; a new empty result hides it again.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        refreshData();

    }

    private void startLocation() {
        // The client and its options are created once and reused on later permission grants. The
        // options ask for a single high-accuracy fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }

        locationClient.setLocationOption(locationOption);

        // The fix is stored in CommonApplication as a LatLng. loadShops reads coordinates from
        // locationClient.getLastKnownLocation(), not from this listener.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    ToastUtils2.logInfo("======aMapLocation===" + aMapLocation.getAddress() + "======Altitude========" + aMapLocation.getAltitude() + "======Latitude========" + aMapLocation.getLatitude());
                    try {
                        ShopSelfListActivity.this.lastLocation = aMapLocation;
                        double mLatitude = aMapLocation.getLatitude();
                        double mLongitude = aMapLocation.getLongitude();
                        LatLng latLng = new LatLng(mLatitude, mLongitude);
                        CommonApplication.getInstance().setLatLng(latLng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location runs only while the screen is visible. onStart restarts it only after the
        // permission flow has created the client.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != locationClient) {
            locationClient.startLocation();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            // Releases the client's resources when the activity is destroyed.
            locationClient.onDestroy();
        }

    }
}
