/*
 * Shows a shop on a 2D AMap map and offers driving directions to it. The shop comes from the
 * intent's serialized "mall" extra or, when that is absent, is fetched by the "id" extra; only
 * then are the text, toolbar and map set up. initMap places a marker, centers the camera and
 * starts a location client whose callbacks store the user's position. The toolbar nav button uses
 * that stored position to launch Baidu Map or, failing that, Amap. The MapView lifecycle calls are
 * forwarded from the activity's own.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.net.URISyntaxException;

public class MallMapActivity extends BusinessBaseActivity implements AMapLocationListener{
    private TextView nameText;
    private TextView addressText;
    private MapView mapView;
    private AMap aMap;
    private LatLng shopLatLng;
    private AMapLocationClient locationClient;
    /**
     * Stay 0.0 and null until the first successful fix; directions opened before then carry these
     * defaults as the origin.
     */
    private double userLongitude;
    private double userLatitude;
    private String userAddress;
    private BusinessShop shop;
    private String shopId;

    /**
     * Limits the location-error toast to one per activity instance.
     */
    private boolean errorToastShown = false;
    /**
     * Set in onDestroy so a late shop response does not set up views of a destroyed activity.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shop = (BusinessShop) getIntent().getSerializableExtra("mall");
        shopId = getIntent().getStringExtra("id");
        setContentView(R.layout.mbusiness_activity_mall_map);
        nameText = (TextView) findViewById(R.id.store_map_name);
        addressText = (TextView) findViewById(R.id.store_map_address);
        mapView = (MapView) findViewById(R.id.map2d);
        // The MapView must get onCreate with the saved state before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);

        // Toolbar and map setup wait for a shop; if the fetch fails, they are never set up.
        if( shop == null) {
            loadShop();
        }
        else{
            showShopInfo();
            initToolbar();
            initMap();
        }
    }

    private void showShopInfo() {
        nameText.setText(shop.getName());
        addressText.setText(shop.getAddress());
    }

    private void loadShop(){
        BusinessApi.getInstance().getBusinessShop(shopId, new ResponseHandler.ResultCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop result) {
                if( result != null && !destroyed) {
                    shop = result;
                    showShopInfo();
                    initToolbar();
                    initMap();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(shop.getName());
        View navBtn = toolbar.findViewById(R.id.nav);
        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // Baidu Map is checked first. Its URI gives origin and destination as "lat,lng"
                // with URL-encoded names. A parse failure is logged.
                if (AppInfo.isAppInstalled(MallMapActivity.this, "com.baidu.BaiduMap")) {
                    try {
                        intent = Intent.parseUri("intent://map/direction?origin=latlng:" + userLatitude + "," + userLongitude + "|name:" + Uri.encode(userAddress)
                                + "&destination=latlng:" + shop.getLatitude() + "," + shop.getLongitude() + "|name:" + Uri.encode(shop.getAddress())
                                + "&mode=driving&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                    } catch (URISyntaxException e) {
                        ToastUtils2.debugLog("URISyntaxException : " + e.getMessage());
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else if (AppInfo.isAppInstalled(MallMapActivity.this, "com.autonavi.minimap")) {
                    // Amap is used only when Baidu Map is absent; its route URI carries the start
                    // point as slat/slon and the destination as dlat/dlon.
                    intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&slat="
                            + userLatitude + "&slon=" + userLongitude + "&dlat=" + shop.getLatitude() + "&dlon="
                            + shop.getLongitude() + "&dname=" + Uri.encode(shop.getAddress()) + "&dev=0&m=0&t=2"));
                    startActivity(intent);
                } else {
                    ToastUtils2.showToast(MallMapActivity.this, R.string.mall_map_nav_toast);
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The null check makes the marker and location setup run at most once per activity.
        if (aMap == null) {
            aMap = mapView.getMap();
            addMarkerAndLocate();
        }
    }


    /**
     * 在地图上添加marker
     */
    private void addMarkerAndLocate() {
        shopLatLng = new LatLng(shop.getLatitude(), shop.getLongitude());
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(shopLatLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_map_pin_blue))).showInfoWindow();

        // CameraPosition arguments are target, zoom 18, tilt 0 and bearing 30.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(shopLatLng, 18, 0, 30)));

        // Built with the application context, with this activity as listener; startLocation begins
        // the onLocationChanged callbacks.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);

        locationClient.startLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView的生命周期方法接口
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        mapView.onDestroy();
        // locationClient is still null when the map was never set up, for example while the shop
        // fetch is pending or after it failed.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        ToastUtils2.debugLog("onLocationChanged aMapLocation : " + aMapLocation);
        // A null fix is ignored, so the earlier values stay.
        if (aMapLocation != null) {
            // LOCATION_SUCCESS means a valid fix. On an error the last good coordinates are kept.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                userLatitude = aMapLocation.getLatitude();
                userLongitude = aMapLocation.getLongitude();
                userAddress = aMapLocation.getAddress();
                ToastUtils2.debugLog("onLocationChanged mLocationAddr : " + userAddress);
                ToastUtils2.debugLog("onLocationChanged mLocationLon : " + userLongitude);
                ToastUtils2.debugLog("onLocationChanged mLocationLat : " + userLatitude);
            } else {
                ToastUtils2.debugLog("location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                // The error text is shown once; later errors are only logged.
                if (!errorToastShown) {
                    ToastUtils.showToast(this, aMapLocation.getErrorInfo());
                    errorToastShown = true;
                }
            }
        }
    }
}
