/*
 * A full-screen map showing a rider, a receiving point and an optional shop, with the camera
 * framed to fit them all. The distance label measures from the rider to the shop when one is
 * given, and otherwise to the receiving point. The receiver and shop markers use images loaded
 * asynchronously, with bundled drawables as the fallback when loading gives no bitmap. The
 * MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixdelin.mobile.module.business.utils.MapBitmapUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader;
import com.ixdelin.mobile.module.common.utils.UserManager;

public class BigMapActivity extends BusinessBaseActivity {
    /**
     * The earth radius in kilometres used to turn the central angle from getDistanceText into a
     * distance.
     */
    private static double earthRadiusKm = 6378.137;
    LatLngBounds bounds;
    private MapView mapView;
    private AMap aMap;
    private LatLng riderPosition;
    private LatLng receivePosition;
    private LatLng shopPosition;
    private String shopIconUrl;
    private TextView distanceView;
    String distanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The status bar is made translucent before the content view is set, so the map can draw
        // under it.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(windowParams);
        setContentView(R.layout.mbusiness_activity_big_map);
        // The rider and receive positions are dereferenced in showRoute without a null check. Both
        // extras must be present.
        riderPosition = getIntent().getParcelableExtra("intent_key_rider_position");
        receivePosition = getIntent().getParcelableExtra("intent_key_receive_position");
        shopPosition = getIntent().getParcelableExtra("intent_key_shop_position");
        shopIconUrl = getIntent().getStringExtra("intent_key_shop_icon");
        mapView = (MapView) findViewById(R.id.map);
        distanceView = (TextView) findViewById(R.id.distance);
        // MapView.onCreate is forwarded before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initMap();
    }

    private void initMap() {
        // The null check makes the map set-up and showRoute run only once per activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setScrollGesturesEnabled(true);
            showRoute();
        }
    }

    private void showRoute() {
        if (shopPosition == null) {
            distanceText = String.format(getString(R.string.activity_big_map_show_dest_distance),
                    getDistanceText(riderPosition.latitude, riderPosition.longitude, receivePosition.latitude, receivePosition.longitude));
        } else
            distanceText = String.format(getString(R.string.activity_big_map_show_shop_distance),
                    getDistanceText(riderPosition.latitude, riderPosition.longitude, shopPosition.latitude, shopPosition.longitude));
        // distanceText is set before addRiderMarker runs because the rider marker uses it as its
        // title.
        distanceView.setText(distanceText);
        addRiderMarker(riderPosition);
        // The signed-in user's avatar becomes the receiver marker, and the portrait drawable
        // stands in when no bitmap arrives.
        ImageLoader.getInstance(this).loadBitmap(UserManager.getInstance().getAvatarUrl(this), new ImageLoader.ImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    addMarker(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_portrait), receivePosition);
                } else {
                    addMarker(MapBitmapUtil.createMarkerBitmap(BigMapActivity.this, bitmap), receivePosition);
                }
            }
        });
        if (shopPosition != null) {
            ImageLoader.getInstance(this).loadBitmap(shopIconUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap == null) {
                        addMarker(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_merchant), shopPosition);
                    } else {
                        addMarker(MapBitmapUtil.createMarkerBitmap(BigMapActivity.this, bitmap), shopPosition);
                    }
                }
            });
        }
        // The bounds contain the rider, receiver and shop when given, so the camera fits them all with 5 px padding.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder().include(riderPosition).include(receivePosition);
        if (shopPosition != null) {
            boundsBuilder.include(shopPosition);
        }
        bounds = boundsBuilder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
    }

    private void addRiderMarker(LatLng latLng) {
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_indent_horseman))
                .position(latLng)
                .title(distanceText));
    }

    private void addMarker(Bitmap bitmap, LatLng latLng) {
        aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(latLng));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The haversine formula gives the central angle in radians, which times the radius gives
     * kilometres rounded to four decimals. Example: 0.01° of latitude only → 0.000174533 rad ×
     * 6378.137 ≈ 1.1132 km → 1113.2 m, which is shown as kilometres.
     */
    public String getDistanceText(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = toRadians(lat1);//纬度
        double radLat2 = toRadians(lat2);
        double latDiff = radLat1 - radLat2;//两点维度之差
        double lngDiff = toRadians(lng1) - toRadians(lng2);//两点经度之差//经度
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(lngDiff / 2), 2)));
        s = Math.round(s * earthRadiusKm * 10000d) / 10000d;//千米为单位
        long result = Math.round(s * 10000d);
        double finalResult = result / 10000d;

        return formatDistance(finalResult * 1000);
    }

    /**
     * 格式化距离，超过1000米以千米显示
     */
    public String formatDistance(double distance) {
        // Exactly 1000 m still takes the metre branch. Metres are truncated, so 999.9 shows as
        // 999.
        if (distance > 1000) {
            return String.format(getString(R.string.activity_big_map_show_unit_km), distance / 1000);
        } else {
            return String.format(getString(R.string.activity_big_map_show_unit_m), new Double(distance).intValue());
        }
    }

    /**
     * 转化为弧度(rad)
     */
    private static double toRadians(double d) {
        return d * Math.PI / (double) 180;
    }
}
