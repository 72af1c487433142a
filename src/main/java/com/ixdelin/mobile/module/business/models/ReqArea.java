/*
 * Request body that the caller fills through setters: a latitude and longitude, a zone code id,
 * and a list of ReqItem blocks, each holding key, type, style and panicMode ints. zoneCodeId is
 * the only value with a getter, so it is the one field a caller can read back before sending.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the home area request: position, zone and the requested blocks.
 */
public class ReqArea implements Serializable {
    private double latitude;
    private double longitude;
    private String zoneCodeId;
    /**
     * The caller's list is stored as given, and it stays null until setRequestList is called.
     */
    private List<ReqItem> requestList;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getZoneCodeId() {
        return zoneCodeId;
    }

    public void setZoneCodeId(String zoneCodeId) {
        this.zoneCodeId = zoneCodeId;
    }

    public void setRequestList(List<ReqItem> requestList) {
        this.requestList = requestList;
    }
    /**
     * Static nested class, so blocks can be built without a ReqArea instance, for example new
     * ReqArea.ReqItem().
     */
    public static class ReqItem implements Serializable {
        private int key;
        private int type;
        private int style;
        /**
         * All four values are plain ints and are stored without checks.
         */
        private int panicMode;

        public void setKey(int key) {
            this.key = key;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setPanicMode(int panicMode) {
            this.panicMode = panicMode;
        }
    }
}
