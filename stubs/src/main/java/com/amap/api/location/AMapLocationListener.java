package com.amap.api.location;

/* Stand-in for the AMap location SDK (location is a device: plain stand-in). There is no location source on this machine: every request is answered with an error result and no position. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
