/*
 * Lets the user pick a shop from a search screen built on BaseSearchActivity. An empty keyword
 * loads nearby shops from BusinessApi and any other keyword searches shops by name; both requests
 * carry the device's coordinates. onCreate asks for location permission, and each location fix
 * stores the position app-wide and starts an empty search. Paging state is shared with the base
 * class: pageIndex is the item offset, hasMore is true while a load-more request runs, and
 * sortChanged is set once no further page may be loaded. Pull-to-refresh resets all three and
 * replaces the list, while load-more appends to it.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.Manifest;
import android.annotation.SuppressLint;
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
import com.ixdelin.mobile.module.business.adapters.BusinessShopAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.BaseSearchActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

/**
 * 帖子关联店铺的选择
 */
public class FeedRelateShopActivity extends BaseSearchActivity {

    private View rootView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private BusinessShopAdapter shopAdapter;

    private View emptyLayout;
    private TextView emptyText;

    private Location currentLocation;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Backing list handed to shopAdapter. It is only cleared or appended in place followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same list.
     */
    private ArrayList<BusinessShop> shops = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput.setHint(getString(R.string.pro_activity_search_hint));
        initContentViews();

    }

    @Override
    protected View createContentView() {

        rootView = getLayoutInflater().inflate(R.layout.mbusiness_activity_shop_search, null);
        // These two lookups go through the activity's own views, not rootView, and hide the cart
        // and layout-type controls of the search screen.
        findViewById(R.id.cart_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_layout_type).setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyText = rootView.findViewById(R.id.tv_text);
        emptyText.setText(getString(R.string.bbc_shop_search_empty));
        emptyLayout = rootView.findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        shopAdapter = new BusinessShopAdapter(shops, this);
        recyclerView.setAdapter(shopAdapter);
        initData();
        return rootView;

    }

    private void initData() {

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh restarts the search from the first page.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initSearchBar();
            }
        });

        // Load-more appends a page only while sortChanged is false; setting hasMore tells
        // onSuccess to add results instead of clearing the list. Otherwise the footer is marked as
        // having no more data.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (!sortChanged) {
                    hasMore = true;
                    onSearchStarted();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();

                }
            }
        });

        // Load-more is enabled only while the list sits at its bottom, checked again on every
        // scroll state change.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerViewUtils.isScrolledToBottom(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });

    }

    /**
     * Resets paging: offset 0, hasMore false so the next result replaces the list, and sortChanged
     * false so load-more is allowed again.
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
    protected void onSearchStarted() {
        // Coordinates stay at 0,0 when there is no client or no last known fix. That happens, for
        // example, when location services were off and initContentViews returned before creating
        // the client.
        double latitude = 0.0d;
        double longitude = 0.0d;
        if (locationClient != null && locationClient.getLastKnownLocation() != null) {
            latitude = locationClient.getLastKnownLocation().getLatitude();
            longitude = locationClient.getLastKnownLocation().getLongitude();
        }

        ResponseHandler.ResultCallback<MaxResponse<BusinessShop>> callback = new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> result) {
                // hasMore false marks a first-page result, which ends the refresh and clears the
                // list. Otherwise this is a load-more result, which ends the load-more and resets
                // the flag.
                if (!hasMore) {
                    refreshLayout.finishRefresh(true);
                    shops.clear();
                } else {
                    refreshLayout.finishLoadmore(true);
                    hasMore = false;//加载数据完成后恢复加载数据的控制变量
                }
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    shops.addAll(result.getResults());
                    // pageIndex is the number of loaded shops, used as an offset. After two full
                    // pages of 10, the next request sends 20.
                    pageIndex = shops.size();
                    // A page shorter than the requested size of 10 is the last one. For example, 7
                    // results set sortChanged, which stops further load-more.
                    if (result.getResults().size() < 10) {
                        sortChanged = true;
                    }
                } else {
                    sortChanged = true;
                }

                if (shops.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Without a keyword the list is capped: after three full pages (30 shops)
                // load-more is stopped even if the server has more.
                if (TextUtils.isEmpty(searchKeyword) && shops.size() >= 30) {
                    sortChanged = true;//没有关键字只能搜索30条
                }
                shopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // A failed request keeps any shops already shown; the empty view appears only when
                // nothing had been loaded. Both indicators are finished as failed because either
                // kind of request may have started it.
                if (shops.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                refreshLayout.finishLoadmore(false);
                refreshLayout.finishRefresh(false);
            }
        };

        // The two calls order their paging arguments differently: getNearbyShop takes the page
        // size before the offset, and searchShopListByName takes the offset before the size.
        if (TextUtils.isEmpty(searchKeyword)) {
            BusinessApi.getInstance().getNearbyShop(latitude, longitude, 10, pageIndex, sortOrder, callback);
        } else {
            BusinessApi.getInstance().searchShopListByName(latitude, longitude, searchKeyword, pageIndex, 10, callback);

        }


    }

    /**
     * Clears and hides the results, then runs an empty-keyword search so the nearby list is loaded
     * again.
     */
    @Override
    protected void onHistoryShown() {
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        shops.clear();
        shopAdapter.notifyDataSetChanged();
        searchKeyword = "";
        doSearch(searchKeyword);
    }

    @Override
    protected void doSearch(String searchText) {
        // Ends any running load-more and re-enables it before the base class handles the search
        // text.
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        super.doSearch(searchText);
    }

    @Override
    protected void onSearchTextChanged(String text) {

    }

    /**
     * No search history is kept, so a new empty list is returned on each call.
     */
    @Override
    protected ArrayList<String> getHistoryTags() {

        return new ArrayList<>();
    }

    @Override
    protected void performSearch(String searchText) {

    }

    @Override
    protected void clearHistory() {

    }

    @Override
    protected void onHotTagsUnavailable() {

    }

    /**
     * Does nothing when location services are off, so no client is created and no initial search
     * starts from here. After the permission request, only a grant starts locating; a denial
     * leaves the screen without an initial search.
     */
    @SuppressLint("CheckResult")
    private void initContentViews() {
        if (!GeoUtils.isLocationEnabled(this)) {
            return;
        }
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            showHistory();
                        }
                    }
                });


    }

    /**
     * Creates the client and its one-shot, high-accuracy option only once and reuses them on later
     * calls. The listener is set again before each start.
     */
    private void showHistory() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            // 设置只定位一次
            locationOption.setOnceLocation(true);
            // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null fix is ignored. For any other fix the position is stored and published
                // through CommonApplication, and the empty search still runs even if that step
                // threw.
                if (amapLocation != null) {
                    ToastUtils2.log("======aMapLocation===" + amapLocation.getAddress() + "======Altitude========" + amapLocation.getAltitude()
                            + "======Latitude========" + amapLocation.getLatitude());
                    try {
                        currentLocation = amapLocation;
                        double lat = amapLocation.getLatitude();
                        double lon = amapLocation.getLongitude();
                        LatLng latLng = new LatLng(lat, lon);
                        CommonApplication.getInstance().setLatLng(latLng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    doSearch("");
                }
            }
        });

        locationClient.startLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Locating stops while the screen is not visible.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Restarts locating on return to the foreground. Because the listener searches on every
        // fix, each restart can trigger another empty search.
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only if permission was granted and showHistory ran, hence the null
        // check before releasing it.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }


}
