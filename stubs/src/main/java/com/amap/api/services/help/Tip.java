package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/* Stand-in for the AMap search SDK (a search service on the map maker's servers, which cannot be reached here: plain stand-in). Every search is answered on the main thread with the network-error code and no result. */
public class Tip {
    private String poiId;
    private String name;
    private String address;
    private String district;
    private LatLonPoint point;

    public String getPoiID() {
        return poiId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
