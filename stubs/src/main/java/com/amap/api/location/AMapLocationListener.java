package com.amap.api.location;

/* Stand-in for the AMap location SDK (location is a device: plain stand-in). Receives each answer of AMapLocationClient. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
