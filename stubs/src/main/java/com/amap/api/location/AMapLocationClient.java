package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/* Stand-in for the AMap location SDK (location is a device: plain stand-in). There is no location source on this machine: every request is answered with an error result and no position. */
public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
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

    /** Answers once, on the main thread, with an error result: no position can be had here. */
    public void startLocation() {
        started = true;
        main.post(() -> {
            if (started && listener != null) {
                AMapLocation result = new AMapLocation("amap");
                result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                result.setErrorInfo("No location source on this machine");
                listener.onLocationChanged(result);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** No position was ever had, so there is none to give. */
    public AMapLocation getLastKnownLocation() {
        return null;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
