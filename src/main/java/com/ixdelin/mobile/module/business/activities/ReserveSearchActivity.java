/*
 * Searches reservation items and shows recommended reserve areas, on top of the search screen
 * behaviour it inherits from SearchActivity. When the showDistanceField resource is set and device
 * location is on, it asks for fine-location permission and takes a single AMap fix. The resulting
 * latitude and longitude are then sent with every area and tag request. Area recommendations page
 * through loadProducts by offset, guarded by loadingAreas and stopped by allLoaded, while keyword
 * results come from onSearchStarted into the shared products list the adapter shows. Search
 * history and layout type are kept through SearchPrefs, and the location client is released in
 * onDestroy.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.business.adapters.ReserveAreaAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.SearchPrefs;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;

public class ReserveSearchActivity extends SearchActivity {

    /**
     * Created by initRefresh only once permission is granted, reused on later calls, and stopped
     * and nulled in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Both stay at 0.0 until a successful fix arrives, so requests sent before the fix, or without
     * permission, carry zero coordinates.
     */
    private double latitude;
    private double longitude;
    /**
     * True only when the resource flag and device location are both on at creation and the
     * permission is not refused; it decides the sort that tag searches send.
     */
    private boolean distanceEnabled;
    /**
     * Set just before an area request and cleared in both callbacks, so a second loadProducts call
     * while one is in flight sends nothing.
     */
    private boolean loadingAreas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides parts of the base screen this search does not use: ordering, cart and the layout
        // switch, where INVISIBLE keeps the switch's space.
        searchInput.setHint(getString(R.string.pro_activity_search_hint));
        orderContainer.setVisibility(View.GONE);
        findViewById(R.id.cart_layout).setVisibility(View.GONE);
        findViewById(R.id.iv_layout_type).setVisibility(View.INVISIBLE);
        // Both checks must hold, otherwise no permission is asked and the coordinates stay zero.
        if(getResources().getBoolean(R.bool.showDistanceField) && GeoUtils.isLocationEnabled(this)) {
            distanceEnabled = true;
            initLocation();
        }
    }

    @SuppressLint("CheckResult")
    protected void initLocation() {
        RxPermissions requester = new RxPermissions(this);
        // The request emits whether the permission was granted, and only a grant leads to a
        // location request.
        requester.request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    initRefresh();
                } else {
                    // Location permission denied: fall back to the createdAt sort and open the
                    // app's settings page
                    distanceEnabled = false;
                    Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the client only on the first call, and later calls just start another request; the
     * options make each request yield one result with address data.
     */
    private void initRefresh() {
        if (locationClient == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            locationOption.setNeedAddress(true);
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationOption(locationOption);
            // The listener only stores coordinates and sends nothing again, so a fix is used only
            // by requests made after it arrives.
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    ToastUtils2.log("onLocationChanged : " + aMapLocation.toString());
                    if (aMapLocation != null) {
                        // Only LOCATION_SUCCESS updates the coordinates. Any failure keeps the
                        // previous values.
                        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            latitude = aMapLocation.getLatitude();
                            longitude = aMapLocation.getLongitude();

                        }
                    }
                }
            });
        }
        locationClient.startLocation();
    }

    @Override
    protected void initSearchBar() {
        // The adapter holds the shared products list, so the search callbacks change what it shows
        // by editing products directly.
        adapter = new ReserveAreaAdapter(this, products);
    }

    @Override
    protected ArrayList<String> getHistoryTags() {
        return SearchPrefs.getSearchHistory(this);
    }

    @Override
    protected void performSearch(String searchText) {
        SearchPrefs.saveSearchHistory(this, searchText);
    }

    @Override
    protected void clearHistory() {
        SearchPrefs.clearSearchHistory(this);
    }

    @Override
    protected void initData() {
        // The layout type is read here and written back in showHistory.
        layoutType = SearchPrefs.getLayoutType(this);
    }

    @Override
    protected void showHistory() {
        SearchPrefs.saveLayoutType(this, layoutType);
    }

    @Override
    protected void loadProducts() {
        // productCount is the offset for the next page, so zero means a fresh load and rows kept
        // from an earlier area result are dropped first.
        if (productCount == 0) {
            if (reserveArea != null) {
                reserveArea.getResult().getSearchPageBottomResults().clear();
            }
        }
        if (!allLoaded) {
            if (!loadingAreas) {
                loadingAreas = true;
                // Requests 15 areas starting at offset productCount, with the current zone and
                // coordinates.
                BusinessApi.getInstance().getReserveAreaByRecommend(2, CommonApplication.getInstance().getZone(), productCount, 15, latitude, longitude, new ResponseHandler.ResultCallback<ReserveArea>() {
                    @Override
                    public void onSuccess(ReserveArea result) {
                        if (result != null && result.getResult() != null && result.getResult().getSearchPageBottomResults() != null) {
                            // The first successful result becomes the kept object, and later pages
                            // either append to its rows (loadingMore) or replace them, so the
                            // adapter keeps the same object.
                            if (reserveArea == null) {
                                reserveArea = result;
                            } else {
                                if (loadingMore) {
                                    refreshLayout.finishLoadmore(true);
                                    reserveArea.getResult().getSearchPageBottomResults().addAll(result.getResult().getSearchPageBottomResults());
                                } else {
                                    refreshLayout.finishRefresh(true);
                                    reserveArea.getResult().getSearchPageBottomResults().clear();
                                    reserveArea.getResult().getSearchPageBottomResults().addAll(result.getResult().getSearchPageBottomResults());
                                }
                                loadingMore = false;
                            }
                            adapter.setData(reserveArea);
                            adapter.notifyDataSetChanged();
                            // The end is reached when a page is short or the kept rows match the
                            // server count. For example, at offset 30 a full page of 15 with count
                            // 45 leaves 45 rows and sets allLoaded, and a page of 7 sets it at
                            // once.
                            if (result.getResult().getSearchPageBottomResults().size() < 15 || result.getResult().getCount() == reserveArea.getResult().getSearchPageBottomResults().size()) {
                                allLoaded = true;
                            }
                            // The next offset is the number of rows kept, for example 30 after two
                            // full pages.
                            productCount = reserveArea.getResult().getSearchPageBottomResults().size();
                        } else {
                            // A missing result or row list is treated as the end of data, and both
                            // refresh indicators finish as failed.
                            allLoaded = true;
                            refreshLayout.finishLoadmore(false);
                            refreshLayout.finishRefresh(false);
                        }
                        loadingAreas = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the guards are reset so the next call can retry, and allLoaded
                        // keeps its value.
                        loadingMore = false;
                        loadingAreas = false;
                        refreshLayout.finishLoadmore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
            }
        }
    }

    @Override
    public void onSearchStarted() {
        // historyHidden picks the source: items for voucherId sorted newest first, or else a tag
        // search in the current zone near the stored coordinates.
        if(historyHidden) {
            // pageIndex is the offset and 15 the page size, and pageIndex is later set to the
            // number of rows held.
            ReserveApi2.getInstance().getReserveItems(voucherId, 15, pageIndex, searchKeyword, "-createdAt", new ResponseHandler.ResultCallback<MaxResponse<ReserveItem>>() {
                @Override
                public void onSuccess(MaxResponse<ReserveItem> result) {
                    // itemCount is taken only from a response that arrives while it is zero.
                    if (itemCount == 0) {
                        itemCount = result.getCount();
                    }
                    // With hasMore false the response replaces the list as a fresh search, and
                    // with it true the page is appended and the flag cleared for the next
                    // response.
                    if (!hasMore) {
                        refreshLayout.finishRefresh(true);
                        products.clear();
                    } else {
                        refreshLayout.finishLoadmore(true);
                        hasMore = false;
                    }

                    if(result != null && result.getResults() != null && result.getResults().size() > 0) {
                        products.addAll(result.getResults());
                        pageIndex = products.size();
                        // A page shorter than 15, or an empty one, sets sortChanged. For example,
                        // 15 rows plus a page of 7 gives pageIndex 22 and sets it.
                        if (result.getResults().size() < 15) {
                            sortChanged = true;
                        }
                    } else{
                        sortChanged = true;
                    }

                    showResults();

                    layoutTypeIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request empties the list instead of keeping earlier pages.
                    products.clear();
                    showResults();

                    layoutTypeIcon.setVisibility(View.INVISIBLE);
                    sortChanged = true;
                    refreshLayout.finishLoadmore(false);
                    refreshLayout.finishRefresh(false);
                }
            });
        }
        else {
            // With distance on, no sort field is named, and otherwise results come newest first by
            // createdAt.
            String sort = distanceEnabled ? "" :  "-createdAt";
            // Mirrors the branch above except for the endpoint, and here the offset comes before
            // the page size.
            BusinessApi.getInstance().getReservesByTag(searchKeyword, CommonApplication.getInstance().getZone(), pageIndex, 15, sort, latitude, longitude, new ResponseHandler.ResultCallback<MaxResponse<ReserveItem>>() {
                @Override
                public void onSuccess(MaxResponse<ReserveItem> result) {
                    if (itemCount == 0) {
                        itemCount = result.getCount();
                    }
                    if (!hasMore) {
                        refreshLayout.finishRefresh(true);
                        products.clear();
                    } else {
                        refreshLayout.finishLoadmore(true);
                        hasMore = false;
                    }

                    if(result != null && result.getResults() != null && result.getResults().size() > 0) {
                        products.addAll(result.getResults());
                        pageIndex = products.size();
                        if (result.getResults().size() < 15) {
                            sortChanged = true;
                        }
                    } else{
                        sortChanged = true;
                    }

                    showResults();

                    layoutTypeIcon.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    products.clear();
                    showResults();

                    layoutTypeIcon.setVisibility(View.INVISIBLE);
                    sortChanged = true;
                    refreshLayout.finishLoadmore(false);
                    refreshLayout.finishRefresh(false);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Ends any pending request and releases the client before the activity's own teardown.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    protected void loadHistoryTags() {
        super.loadHistoryTags();
        // Keeps the layout switch hidden after the base class shows the history tags.
        layoutTypeIcon.setVisibility(View.INVISIBLE);
    }
}
