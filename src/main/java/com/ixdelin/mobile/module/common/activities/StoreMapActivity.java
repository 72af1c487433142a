/*
 * Shows a single store as a marker on a map and can hand a route to it to an external map app.
 * onCreate reads the store name, address and coordinates from Intent extras. initViews then binds
 * the views, and initMap centers the map on the marker and starts a location client. That client's
 * callbacks, handled by this class, fill currentLatitude, currentLongitude and currentAddress,
 * which both navigate methods use as the route origin. The MapView must receive onCreate,
 * onResume, onPause, onSaveInstanceState and onDestroy from the matching lifecycle methods.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.AppInfo;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * 门店地图展示
 */

public class StoreMapActivity extends BaseActivity implements AMapLocationListener{
    private MapView mapView;

    private TextView nameView;
    private TextView addressView;

    private AMap aMap;

    private String name;
    private String address;
    /**
     * Store coordinates from the extras; each is 0 when its extra is missing, which puts the
     * marker at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Device position from the most recent successful fix, used only as the navigation origin.
     */
    private double currentLatitude;
    private double currentLongitude;
    private String currentAddress;
    private LatLng latLng;
    private AMapLocationClient locationClient;
    /**
     * Limits the error toast to the first location failure; later failures are only logged.
     */
    private boolean errorToastShown= false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mstore_activity_store_map);
        name = getIntent().getStringExtra("intent_key_name");
        address = getIntent().getStringExtra("intent_key_address");
        latitude = getIntent().getDoubleExtra("intent_key_latitude",0);
        longitude = getIntent().getDoubleExtra("intent_key_longitude",0);
        initViews();
        // mapView is assigned in findViews, so initViews must run before this call, and this call
        // must come before getMap in initMap.
        mapView.onCreate(savedInstanceState);
        initMap();

    }

    private void initViews(){
        setupToolbar();
        findViews();

    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(name);
        View nav = toolbar.findViewById(R.id.nav);
        // The extra intent_key_not_need_guide hides the navigation button. When it is missing or
        // false, the button is shown and opens the choice of map apps.
        if (getIntent().getBooleanExtra("intent_key_not_need_guide", false)) {
            nav.setVisibility(View.GONE);
        } else {
            nav.setVisibility(View.VISIBLE);
            nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNavigationDialog();
                }
            });
        }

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
     * 显示导航弹框
     */
    private void showNavigationDialog(){
        //判断百度地图是否已安装，
        if(AppInfo.isAppInstalled(this,"com.baidu.BaiduMap") && AppInfo.isAppInstalled(this,"com.autonavi.minimap")){
            // With both packages installed, a list from R.array.nav_map lets the user choose:
            // index 0 uses the bdapp intent URI and any other index uses the androidamap URI. With
            // only one installed, that one is used directly; with neither, a toast is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(R.array.nav_map, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    if (which == 0) {
                        navigateWithBaiduMap();
                    } else {
                        navigateWithAmap();
                    }
                }
            })
                    .create()
                    .show();
        }
        else if(AppInfo.isAppInstalled(StoreMapActivity.this, "com.baidu.BaiduMap")){
            navigateWithBaiduMap();
        }
        //判断高德地图是否已安装，
        else if(AppInfo.isAppInstalled(StoreMapActivity.this, "com.autonavi.minimap")){
            navigateWithAmap();
        }else{
            ToastUtils2.show(this, R.string.fragment_store_map_nav_toast);
        }
    }

    private void navigateWithBaiduMap(){
        // The origin is the last successful fix; before one arrives the fields keep their
        // defaults, 0.0 and null. Names go into the URI encoded.
        String uri = "intent://map/direction?"
                +"origin=latlng:"+this.currentLatitude+","+this.currentLongitude+"|name:"+Uri.encode(this.currentAddress)
                +"&destination=latlng:"+this.latitude+","+this.longitude+"|name:"+Uri.encode(this.address)
                +"&mode=driving&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        try {
            // parseUri with flags 0 turns the intent: URI into an Intent aimed at the package
            // named inside it. A parse failure or a missing handler is caught and logged.
            Intent intent = Intent.parseUri(uri, 0);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils2.log("URISyntaxException : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void navigateWithAmap(){
        try {
            StringBuilder uri = new StringBuilder();
            // Source is the current fix and destination is the store; only the destination name is
            // sent, and it is URI-encoded.
            uri.append("androidamap://route?sourceApplication=softname");
            uri.append("&slat=").append(this.currentLatitude);
            uri.append("&slon=").append(this.currentLongitude);
            uri.append("&dlat=").append(this.latitude);
            uri.append("&dlon=").append(this.longitude);
            uri.append("&dname=").append(Uri.encode(this.address));
            uri.append("&dev=0&m=0&t=2");
            Intent intent = new Intent();
            // The Intent carries only the URI as its data. A failure to start it is caught and
            // printed.
            intent.setData(Uri.parse(uri.toString()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews(){
        nameView = (TextView) findViewById(R.id.store_map_name);
        // intent_key_show_address controls the name line; the address line is set whatever the
        // extra says.
        if(getIntent().getBooleanExtra("intent_key_show_address", false)) {
            nameView.setText(name);
        } else{
            nameView.setVisibility(View.GONE);
        }
        addressView = (TextView) findViewById(R.id.store_map_address);
        addressView.setText(address);
        mapView = (MapView) findViewById(R.id.map);

    }

    //地图需要设置的东西
    private void initMap(){
        // getMap and the marker setup run only while aMap is null, so a second call does nothing.
        if (aMap == null) {
            aMap = mapView.getMap();
            showStoreMarker();

        }
    }

    private void showStoreMarker(){
        // The icon is anchored at its center on the store point, and the camera jumps there at
        // zoom 18 with tilt 0 and bearing 30.
        latLng = new LatLng(latitude,longitude);
        MarkerOptions option = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(latLng)
                .icon(
                        BitmapDescriptorFactory
                                .fromResource(
                                        R.drawable.ic_reservation_location));
        aMap.addMarker(option).showInfoWindow();
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18.0f, 0, 30)));

        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        //启动定位
        locationClient.startLocation();

    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onDestroy() {
        // Destroys the map view first and then the location client; null marks the client as
        // released.
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        ToastUtils2.log("onLocationChanged aMapLocation : " + aMapLocation);
        // A success replaces the navigation origin. A failure keeps the last good values, or the
        // defaults if no fix has succeeded yet.
        if (null != aMapLocation && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            currentLatitude = aMapLocation.getLatitude();//获取纬度
            currentLongitude = aMapLocation.getLongitude();//获取经度
            currentAddress = aMapLocation.getAddress();
            ToastUtils2.log("onLocationChanged mLocationAddr : " + currentAddress);
            ToastUtils2.log("onLocationChanged mLocationLon : " + currentLongitude);
            ToastUtils2.log("onLocationChanged mLocationLat : " + currentLatitude);
        } else {
            ToastUtils2.log("location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
            if(!errorToastShown) {
                ToastUtils.show(this, aMapLocation.getErrorInfo());
                errorToastShown = true;
            }

        }

    }
}
