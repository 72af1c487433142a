package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A point of a delivery area (a polygon corner, or a centre with radius r in metres).
 */
public class DistScope implements Serializable {

    private double latitude;
    private double longitude;
    private double r;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getR() {
        return r;
    }


    public DistScope() {
    }

    public DistScope(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
