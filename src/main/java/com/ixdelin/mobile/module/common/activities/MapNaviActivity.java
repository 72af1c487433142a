/*
 * Shows a destination on an AMap 2D map and hands routing off to an installed external map app.
 * init reads the caller's extras into the target coordinates and labels, then initMap drops a
 * marker there and starts a location client whose callback keeps the latest own position in
 * fields. When the toolbar's nav view is tapped, showNaviChooser picks an app, and the navigate
 * methods build a route URI from the target plus the stored origin once a fix has arrived. The
 * MapView is driven through the activity lifecycle callbacks, and the location client is released
 * in onDestroy.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class MapNaviActivity extends BaseActivity implements AMapLocationListener {

    /**
     * Fetched once from mapView in initMap and null until then, which keeps the marker and
     * location client from being set up twice.
     */
    private AMap map;
    private MapView mapView;
    private String title = "";
    private String name = "";
    private String addressDetail = "";
    /**
     * Destination coordinates; init replaces them with the application's stored position when
     * either passed value is 0.0.
     */
    private double targetLatitude;
    private double targetLongitude;
    private LatLng markerPosition;
    private boolean showAddress;
    private AMapLocationClient locationClient;
    /**
     * Last successful fix from onLocationChanged; both stay 0.0 until one arrives, and the
     * navigate methods treat a 0.0 in either as having no origin yet.
     */
    private double locationLatitude;
    private double locationLongitude;
    private String locationAddress;
    /**
     * Limits the location error toast to one per activity instance, so later failed fixes are only
     * logged.
     */
    private boolean errorToastShown = false;
    private TextView nameView;
    private TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_map_navi);
        nameView = (TextView) findViewById(R.id.store_map_name);
        addressView = (TextView) findViewById(R.id.store_map_address);
        mapView = (MapView) findViewById(R.id.map2d);//获取地图控件引用
        // mapView.onCreate must receive the saved state before getMap is called in initMap.
        mapView.onCreate(savedInstanceState);
        // init runs before initMap because the marker is placed at the target coordinates that
        // init computes.
        init();
        initMap();
    }

    /**
     * Each argument is stored under the key init reads back; a latitude or longitude of 0.0 makes
     * the screen fall back to the application's stored position.
     */
    public static void start(final Context context, final String title, final String name, final String addressDetail, final boolean showAddress, final double latitude, final double longitude) {
        Intent intent = new Intent(context, MapNaviActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("address_detail", addressDetail);
        intent.putExtra("show_address", showAddress);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.startActivity(intent);
    }

    private void init() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // A missing latitude or longitude reads as 0.0 and so takes the fallback below.
            title = data.getString("title", getString(R.string.fragment_store_map_nav));
            name = data.getString("name", "");
            addressDetail = data.getString("address_detail", "");
            targetLatitude = data.getDouble("latitude");
            targetLongitude = data.getDouble("longitude");
            // A 0.0 in either coordinate counts as absent, so (31.2, 0.0) is replaced as a whole
            // pair by the application's LatLng, not just its longitude.
            if (targetLatitude == 0.0 || targetLongitude == 0.0){
                targetLatitude = CommonApplication.getInstance().getLatLng().latitude;
                targetLongitude = CommonApplication.getInstance().getLatLng().longitude;
            }
            showAddress = data.getBoolean("show_address");
        }else {
            title = getString(R.string.fragment_store_map_nav);
        }

        // Each label shows only when its text is non-empty and the caller asked for the address;
        // with no extras showAddress stays false, so both are hidden.
        if(!TextUtils.isEmpty(name) && showAddress){
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        }else {
            nameView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(addressDetail) && showAddress){
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(addressDetail);
        }else {
            addressView.setVisibility(View.GONE);
        }

        setupToolbar();
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.title);
        txtTitle.setText(title);
        // The custom nav view opens the navigation choice, while the standard up arrow set below
        // only closes the screen.
        toolbar.findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNaviChooser();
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

    private void showNaviChooser() {
        // With both apps installed the user picks from the nav_map list, where item 0 goes to
        // com.baidu.BaiduMap and any other index to com.autonavi.minimap; with one installed it
        // opens directly, and with neither a toast is shown.
        if (AppInfo.isAppInstalled(this, "com.baidu.BaiduMap") && AppInfo.isAppInstalled(this, "com.autonavi.minimap")) {
            new AlertDialog.Builder(this)
                    .setItems(R.array.nav_map, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // baidu
                                navigateWithBaidu();
                            } else {
                                navigateWithAmap();
                            }
                        }
                    })
                    .create()
                    .show();
        } else if (AppInfo.isAppInstalled(this, "com.baidu.BaiduMap")) {
            navigateWithBaidu();
        } else if (AppInfo.isAppInstalled(this, "com.autonavi.minimap")) {
            navigateWithAmap();
        } else {
            ToastUtils2.showToast(this, R.string.fragment_store_map_nav_toast);
        }
    }

    private void navigateWithBaidu() {
        try {
            // Before the first location fix the origin is left out, so the map app starts from its own position.
            String origin = locationLatitude == 0.0 || locationLongitude == 0.0 ? "" :
                    "origin=latlng:" + locationLatitude + "," + locationLongitude + "|name:" + Uri.encode(locationAddress) + "&";
            // Intent.parseUri reads the intent: URI and takes the scheme and target package from
            // the #Intent fragment; for a target at 30.5,114.3 the destination part reads
            // "destination=latlng:30.5,114.3|name:" plus the encoded address. A bad URI or a
            // missing handler ends in the catch and is only logged.
            Intent intent = Intent.parseUri("intent://map/direction?" + origin +
                    "destination=latlng:" + targetLatitude + "," + targetLongitude + "|name:" + Uri.encode(addressDetail) +
                    "&mode=driving&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
            startActivity(intent); //启动调用
        } catch (Exception e) {
            ToastUtils2.logDebug("URISyntaxException : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void navigateWithAmap() {
        try {
            Intent intent = new Intent();
            // The start point (slat and slon) is added only after a location fix, the same rule as
            // the other app, and the destination name is the encoded address detail; any failure
            // is printed and otherwise ignored.
            intent.setData(Uri.parse("androidamap://route?" +
                    "sourceApplication=softname" +
                    (locationLatitude == 0.0 || locationLongitude == 0.0 ? "" : "&slat=" + locationLatitude + "&slon=" + locationLongitude) +
                    "&dlat=" + targetLatitude +
                    "&dlon=" + targetLongitude +
                    "&dname=" + Uri.encode(addressDetail) +
                    "&dev=0&m=0&t=2"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            setupMarkerAndLocation();
        }
    }

    private void setupMarkerAndLocation() {
        //加点
        markerPosition = new LatLng(targetLatitude, targetLongitude);
        // Anchor (0.5, 0.5) centres the icon on the target point.
        Marker marker = map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(markerPosition)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_reservation_location)));
        marker.showInfoWindow();
        // CameraPosition takes target, zoom, tilt and bearing, so this centres on the marker at
        // zoom 18, with no tilt and a 30 degree bearing.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markerPosition, 18, 0, 30)));

        // Fixes and errors arrive in onLocationChanged; the client keeps running until onDestroy
        // releases it.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView needs each lifecycle call forwarded to it, here and in onResume, onPause and
        // onDestroy.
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
        mapView.onDestroy();
        // The client exists only once setupMarkerAndLocation has run, and setting it to null means
        // a later call cannot release it twice.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        ToastUtils2.logDebug("onLocationChanged aMapLocation : " + aMapLocation);
        // Only a successful fix updates the stored origin; an error keeps the previous values, so
        // navigation uses the last good fix or none. A null location is ignored.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            locationLatitude = aMapLocation.getLatitude();
            locationLongitude = aMapLocation.getLongitude();
            locationAddress = aMapLocation.getAddress();
            ToastUtils2.logDebug("onLocationChanged mLocationAddr : " + locationAddress);
            ToastUtils2.logDebug("onLocationChanged mLocationLon : " + locationLongitude);
            ToastUtils2.logDebug("onLocationChanged mLocationLat : " + locationLatitude);
        } else if (aMapLocation != null) {
            ToastUtils2.logDebug("location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
            if (!errorToastShown) {
                ToastUtils.showToast(this, aMapLocation.getErrorInfo());
                errorToastShown = true;
            }
        }
    }

}
