/*
 * Serializable short shop record for the reservation detail. It holds identity, name, tags, score,
 * two address forms and a map position, each exposed as a getter and setter pair with no logic
 * between them.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The short form of a mall shop shown on a reservation's detail.
 */
public class SimpleShop implements Serializable {
    private String objectId;
    private String name;
    /**
     * Declared as ArrayList rather than List, so setTags accepts only an ArrayList; the reference
     * is stored as given, so later changes to the caller's list also show here.
     */
    private ArrayList<String> tags;
    /**
     * A primitive float, so an unset score reads as 0.0f; likewise unset latitude and longitude
     * below read as 0.0.
     */
    private float score;
    private String address;
    private String addressOrigin;
    private double latitude;
    private double longitude;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressOrigin() {
        return addressOrigin;
    }

    public void setAddressOrigin(String addressOrigin) {
        this.addressOrigin = addressOrigin;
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
