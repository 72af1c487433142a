package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;

/* Stand-in for the AMap 2D map SDK (a map is a renderer: plain stand-in). The map view draws no tiles; it keeps the camera, markers and settings the code gives it. */
public class MapView extends FrameLayout {
    private final AMap map = new AMap();
    private boolean loaded;

    public MapView(Context context) {
        super(context);
        BitmapDescriptorFactory.useResources(getResources());
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.useResources(getResources());
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The (empty) map counts as loaded once the view is first resumed. */
    public void onResume() {
        if (!loaded) {
            loaded = true;
            post(map::loaded);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
