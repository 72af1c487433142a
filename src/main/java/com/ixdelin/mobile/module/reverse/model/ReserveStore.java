/*
 * Serializable store record with id, name, address, phone and map position, filled and read only
 * through its getters and setters.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;

/**
 * A store where a reservation can be served.
 */
public class ReserveStore implements Serializable {
    private String id;
    private String name;
    private String address;
    private String phone;
    /**
     * Latitude and longitude are primitive doubles, so a store whose position was never set reads
     * as 0.0 rather than null, and callers cannot tell an absent coordinate from a real zero.
     */
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
