/*
 * Shows a paged list of shops that match a search keyword, using BaseSearchActivity's hooks for
 * the search bar, history and hot tags. onCreate starts a one-shot AMap location fix and, if a
 * keyword is already set, runs doSearch. onSearchStarted sends the last known coordinates, the
 * keyword, pageIndex and a page size of 10 to BusinessApi. Its callback either replaces or appends
 * to the shops list that backs ShopListAdapter. The inherited fields hasMore, pageIndex and
 * sortChanged carry the paging state between pull-to-refresh, load-more and each response.
 */
package com.ixdelin.mobile.module.business.activities;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.SearchPrefs;
import com.ixdelin.mobile.module.business.models.SearchHotKey;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.BaseSearchActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class ShopSearchActivity extends BaseSearchActivity {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private View emptyLayout;
    private LinearLayoutManager layoutManager;
    private ShopListAdapter adapter;
    /**
     * Backs ShopListAdapter and is changed in place, followed each time by
     * adapter.notifyDataSetChanged().
     */
    private ArrayList<BusinessShop> shops = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Location lastLocation;

    public void onCreate(Bundle savedInstanceStage) {
        super.onCreate(savedInstanceStage);
        searchInput.setHint(getString(R.string.pro_activity_search_hint));
        // Location starts before the first search so that a fix may already exist when
        // onSearchStarted reads getLastKnownLocation.
        initContentViews();

        // When a keyword is already present, it is shown with the cursor at its end and searched
        // at once.
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchInput.setText(searchKeyword);
            searchInput.setSelection(searchKeyword.length());
            doSearch(searchKeyword);
        }
    }

    @Override
    protected View createContentView() {
        rootView = getLayoutInflater().inflate(R.layout.mbusiness_activity_shop_search, null);
        // cart_layout and iv_layout_type are looked up on the activity, not on rootView, so they
        // must already be in the activity's view hierarchy when this runs.
        findViewById(R.id.cart_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_layout_type).setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        emptyText = (TextView)rootView.findViewById(R.id.tv_text);
        emptyText.setText(getString(R.string.bbc_shop_search_empty));
        emptyLayout = rootView.findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShopListAdapter(shops, this);
        recyclerView.setAdapter(adapter);

        // initData needs rootView and recyclerView, which are assigned above.
        initData();

        return rootView;
    }

    private void initData() {
        refreshLayout = (SmartRefreshLayout)rootView.findViewById(R.id.refresh_layout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts from the first page only when there is a keyword;
                // otherwise the indicator is closed at once.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    initSearchBar();
                } else {
                    refreshlayout.finishRefresh();
                }
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // sortChanged is set by onSuccess once a page returns fewer than 10 shops or none,
                // so here it means there are no further pages. hasMore=true tells onSuccess to
                // append the page rather than replace the list.
                if (!sortChanged) {
                    hasMore = true;
                    onSearchStarted();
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
                // Load-more is enabled only while the list is scrolled to its bottom, so the
                // footer cannot trigger mid-list.
                if (RecyclerViewUtils.isScrolledToBottom(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    /**
     * Resets paging to a fresh first-page search: hasMore=false makes onSuccess clear the list,
     * pageIndex starts again at 0, and sortChanged=false allows load-more again.
     */
    private void initSearchBar() {
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        hasMore = false;
        pageIndex = 0;
        sortChanged = false;
        onSearchStarted();
    }

    @Override
    protected void onSearchTextChanged(String keyword) {

    }

    @Override
    protected void onSearchStarted() {
        // Coordinates stay 0,0 when there is no client or no fix yet, and the search still runs.
        double lat = 0;
        double lng = 0;

        if(locationClient != null && locationClient.getLastKnownLocation() != null) {
            lat = locationClient.getLastKnownLocation().getLatitude();
            lng = locationClient.getLastKnownLocation().getLongitude();
        }

        BusinessApi.getInstance().searchShopListByName(lat, lng, searchKeyword, pageIndex, 10, new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> entity) {
                // hasMore=false marks a refresh or new search, whose result replaces the list;
                // true marks a load-more, whose result is appended and which clears the flag for
                // the next call.
                if (!hasMore) {
                    refreshLayout.finishRefresh(true);
                    shops.clear();
                } else {
                    refreshLayout.finishLoadmore(true);
                    hasMore = false;
                }

                if (entity != null && entity.getResults() != null && !entity.getResults().isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shops.addAll(entity.getResults());
                    // pageIndex becomes the total number loaded, not a page number: after a full
                    // first page it is 10, and after a second page of 4 it is 14. That page of 4
                    // is under 10, so sortChanged also blocks further load-more.
                    pageIndex = shops.size();
                    if (entity.getResults().size() < 10) {
                        sortChanged = true;
                    }
                } else {
                    sortChanged = true;
                }

                // This checks the whole list, not the page, so an empty load-more page keeps
                // earlier results on screen.
                if(shops.isEmpty()){
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // On failure, earlier results stay visible. Both indicators are closed as failed
                // because the call may have come from either a refresh or a load-more.
                if(shops.isEmpty()){
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                refreshLayout.finishLoadmore(false);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    @Override
    protected void onHistoryShown() {
        // Showing the history (the keyword cleared) hides both the list and the empty view until
        // the next search finishes.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shops.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void doSearch(String searchKeyword) {
        // Closes any running load-more and re-enables it before the base class handles the new
        // keyword.
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        super.doSearch(searchKeyword);
    }

    @Override
    protected void onHotTagsUnavailable() {
        BusinessApi.getInstance().getProductsHotTag(new ResponseHandler.ResultCallback<SearchHotKey>() {
            @Override
            public void onSuccess(SearchHotKey entity) {
                // Hot tags are applied only when the list is non-empty and the server switch is
                // on. A failed request leaves hotTags as they were.
                if (entity != null &&
                        entity.getHotWords() != null &&
                        !entity.getHotWords().isEmpty() &&
                        entity.isHotSwitch()) {
                    hotTags = entity.getHotWords();
                    loadHotTags();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    protected ArrayList<String> getHistoryTags() {
        return SearchPrefs.getSearchHistory(this);
    }

    @Override
    protected void performSearch(String searchKeyword) {
        // Only records the keyword in history.
        SearchPrefs.saveSearchHistory(this, searchKeyword);
    }

    @Override
    protected void clearHistory() {
        SearchPrefs.clearSearchHistory(ShopSearchActivity.this);
    }

    private void initContentViews() {
        // The client and option are created once and then reused; the option asks for a single
        // high-accuracy fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //只定位一次
            locationOption.setOnceLocation(true);
        }
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Each fix is stored in lastLocation and published to CommonApplication as a
                // LatLng; any exception there is printed and ignored.
                if (aMapLocation != null) {
                    ToastUtils2.logDebug("======aMapLocation==="+aMapLocation.getAddress()+"======Altitude========"+aMapLocation.getAltitude()+
                            "======Latitude========"+aMapLocation.getLatitude());
                    try {
                        lastLocation = aMapLocation;
                        double latitude = aMapLocation.getLatitude();//获取纬度
                        double longitude = aMapLocation.getLongitude();//获取经度
                        LatLng latLng = new LatLng(latitude,longitude);
                        CommonApplication.getInstance().setLatLng(latLng);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        //启动定位
        locationClient.startLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates while the screen is hidden; onStart restarts them and onDestroy
        // releases the client.
        if (locationClient != null){
            locationClient.stopLocation();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationClient != null){
            locationClient.startLocation();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null){
            locationClient.onDestroy();
        }
    }
}
