/*
 * Read-only record of a city or district: a name, its first letter, a latitude and longitude, and
 * a zone code. There are no setters, so callers can read these values but not change them.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A city or district with its position, used by the city chooser.
 */
public class GeoArea implements Serializable {
    private String objectId;
    private String name;
    private String firstLetter;
    private double latitude;
    private double longitude;
    /**
     * The zone code is a String here, while Order stores its zoneCode as an int, so moving a code
     * between the two needs a conversion.
     */
    private String zoneCode;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getZoneCode() {
        return zoneCode;
    }
}
