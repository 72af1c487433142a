package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/* Stand-in for the AMap location SDK (location is a device: plain stand-in). It hands on the host's own position: the newest last known location of Android's LocationManager (a run gives one with Robolectric's ShadowLocationManager.simulateLocation), while location is allowed. Nothing turns a position into an address, so the address parts stay empty. With no position or no permission, a request is answered with an error result. */
public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private AMapLocation lastKnown;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Answers once, on the main thread: the host's position, or an error result when it has none. */
    public void startLocation() {
        started = true;
        main.post(() -> {
            if (started && listener != null) {
                AMapLocation result = hostLocation();
                if (result != null) {
                    lastKnown = result;
                } else {
                    result = new AMapLocation("amap");
                    result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                    result.setErrorInfo("No location source on this machine");
                }
                listener.onLocationChanged(result);
            }
        });
    }

    /** The newest last known location of the host's providers, or null with none or without permission. */
    private AMapLocation hostLocation() {
        if (context == null) return null;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) newest = fix;
        }
        return newest == null ? null : new AMapLocation(newest);
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** The last position handed on, else the host's own, else null. */
    public AMapLocation getLastKnownLocation() {
        if (lastKnown == null) lastKnown = hostLocation();
        return lastKnown;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
