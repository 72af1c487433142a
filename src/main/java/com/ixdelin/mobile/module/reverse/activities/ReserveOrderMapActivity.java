/*
 * Shows a 2D AMap map with up to two markers, one for a user-side point and one for a store, and
 * fits the camera around them. start() packs both coordinates and icons into intent extras,
 * initData reads them back, and initMap gets the map and calls drawMarkers. Each marker is first
 * drawn from an inflated view showing a placeholder picture, and redrawWhenLoaded rebuilds its
 * icon once the real picture arrives. The MapView is forwarded the create, resume, pause, destroy
 * and save-state calls. onLocationChanged records a successful fix and reports the first error to
 * the user.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.reverse.R;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class ReserveOrderMapActivity extends BaseActivity implements AMapLocationListener {

    private MapView mapView;
    private AMap aMap;
    private double userLatitude;
    private double userLongitude;
    private double storeLatitude;
    private double storeLongitude;
    private String storeIcon;

    private double markerLatitude;
    private double markerLongitude;
    private String markerIcon;
    /**
     * Limits the error toast to one per activity instance; the error is still logged on every
     * failed update.
     */
    private boolean locationErrorShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_order_map);
        mapView = (MapView) findViewById(R.id.map2d);
        // The MapView needs its own onCreate with the saved state before initMap asks it for the
        // map.
        mapView.onCreate(savedInstanceState);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initData must run before initMap, because drawMarkers reads the fields that initData
        // fills.
        initData();
        initMap();
    }

    /**
     * The extra keys written here must match the ones read back in initData().
     */
    public static void start(Context context, double latitude, double longitude, String storeIcon, double markerLatitude, double markerLongitude, String markerIcon) {
        Intent intent = new Intent(context, ReserveOrderMapActivity.class);
        intent.putExtra("la", latitude);
        intent.putExtra("lo", longitude);
        intent.putExtra("icon", storeIcon);
        intent.putExtra("mla", markerLatitude);
        intent.putExtra("mlo", markerLongitude);
        intent.putExtra("micon", markerIcon);
        context.startActivity(intent);
    }

    private void initData() {
        // The extras are expected to come from start(). A missing coordinate reads as 0.0, which
        // drawMarkers treats as having no position.
        Bundle bundle = getIntent().getExtras();
        storeLatitude = bundle.getDouble("la");
        storeLongitude = bundle.getDouble("lo");
        storeIcon = bundle.getString("icon");

        markerLatitude = bundle.getDouble("mla");
        markerLongitude = bundle.getDouble("mlo");
        markerIcon = bundle.getString("micon");
    }

    private void initMap() {
        // The map is fetched from the view only once and then reused.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        drawMarkers();
    }

    private void drawMarkers() {
        // Removes earlier markers so that drawing again does not leave duplicates.
        aMap.clear();

        LatLng markerUser = null;
        List<LatLng> latLngs = new ArrayList<>();
        // Both values must be above zero. Zero, the default for a missing extra, and any negative
        // value leave this marker out.
        if (markerLatitude > 0 && markerLongitude > 0) {
            View user = getLayoutInflater().inflate(R.layout.view_reserve_order_map_user2, null);
            ImageView imageView = (ImageView) user.findViewById(R.id.iv);

            // The icon passed in the intent is replaced here by the cached "icon" value from
            // UserManager.
            markerIcon = (String) UserManager.getInstance().getCache(this, "icon");
            ImageLoader2.getInstance().load(ImageUrlUtils.buildUrl(markerIcon)).transform()
                    .placeholder(R.drawable.ic_user)
                    .into(imageView);
            markerUser = new LatLng(markerLatitude, markerLongitude);
            // An anchor of 0.5, 0.5 puts the centre of the view on the position.
            Marker userMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(markerUser)
                    .icon(BitmapDescriptorFactory.fromView(user)));
            // Uses the same built URL as the placeholder load above, so the bitmap that arrives is
            // the one the view asked for.
            redrawWhenLoaded(this, ImageUrlUtils.buildUrl(markerIcon), user, imageView, userMarker);
            latLngs.add(markerUser);
        }
        if (storeLatitude > 0 && storeLongitude > 0) {
            LatLng mLatLng = new LatLng(storeLatitude, storeLongitude);

            View store = getLayoutInflater().inflate(R.layout.view_reserve_order_map_user, null);
            ImageView imageView = (ImageView) store.findViewById(R.id.iv);
            TextView textView = (TextView) store.findViewById(R.id.tv);
            if (markerUser != null) {
                // The distance is in metres, and the text receives kilometres. For example, 2350 m
                // passes 2.35 to the format string.
                float dis = AMapUtils.calculateLineDistance(markerUser, mLatLng);
                textView.setText(String.format(getString(R.string.text_distance_to_user), dis / 1000));
            } else {
                // With no user point there is nothing to measure from, so the distance text is
                // hidden.
                textView.setVisibility(View.GONE);
            }

            // The store icon URL is used as given, while the user icon goes through
            // ImageUrlUtils.buildUrl.
            ImageLoader2.getInstance().load(storeIcon).transform()
                    .placeholder(R.drawable.ic_user)
                    .into(imageView);

            Marker storeMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(mLatLng)
                    .icon(BitmapDescriptorFactory.fromView(store)));
            storeMarker.setVisible(true);
            redrawWhenLoaded(this, storeIcon, store, imageView, storeMarker);
            latLngs.add(mLatLng);

        }

        // If neither point qualified, no bounds are built and the camera stays where it is.
        if (latLngs.isEmpty()) {
            return;
        }
        LatLngBounds latLngBounds = computeBounds(latLngs);
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngBounds(latLngBounds, 50);
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * A marker's icon is a picture of its view, taken when the marker is added, while the view
     * still shows the placeholder. Once the picture has loaded it is shown round, as transform()
     * and circle() show it, and the marker's icon is taken again.
     */
    static void redrawWhenLoaded(Context context, String url, final View view, final ImageView imageView, final Marker marker) {
        ImageLoader.getInstance(context).loadBitmap(url, new ImageLoader.ImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A null bitmap is ignored, so a failed load leaves the placeholder picture on the
                // marker.
                if (bitmap != null) {
                    new CircleBitmapDisplayer().display(bitmap, new ImageViewAware(imageView), LoadedFrom.NETWORK);
                    marker.setIcon(BitmapDescriptorFactory.fromView(view));
                }
            }
        });
    }

    /**
     * Widens a builder to include each point. drawMarkers calls this only with a non-empty list.
     */
    private LatLngBounds computeBounds(List<LatLng> latLngs) {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (int index = 0; index < latLngs.size(); index++) {
            bounds.include(latLngs.get(index));
        }

        return bounds.build();
    }

    //保存地图实例
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    //管理生命周期
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    //管理生命周期
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    //管理生命周期
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        ToastUtils2.log("onLocationChanged aMapLocation : " + aMapLocation);
        // A fix counts only when the location is not null and its error code is LOCATION_SUCCESS.
        if (null != aMapLocation && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            userLatitude = aMapLocation.getLatitude();
            userLongitude = aMapLocation.getLongitude();
            ToastUtils2.log("onLocationChanged mLocationLon : " + userLongitude);
            ToastUtils2.log("onLocationChanged mLocationLat : " + userLatitude);

        } else {
            // A null location is dropped without a log or a toast.
            if (null == aMapLocation) {
                return;
            }
            String errorMsg = "location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo();
            ToastUtils2.log(errorMsg);

            if (!locationErrorShown) {
                ToastUtils.show(this, aMapLocation.getErrorInfo());
                locationErrorShown = true;
            }
        }
    }
}
