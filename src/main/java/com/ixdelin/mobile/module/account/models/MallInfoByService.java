package com.ixdelin.mobile.module.account.models;

import java.util.ArrayList;

/**
 * A mall and the customer-service ids that answer for it, with the newest chat message (text,
 * time) and whether it has been read. Sorted newest first.
 */
public class MallInfoByService implements Comparable<MallInfoByService> {

    private String objectId;
    private String name;
    private String icon;
    private ArrayList<String> cuServiceIds;
    private long time;
    private String message;
    private boolean read = true;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<String> getCuServiceIds() {
        return cuServiceIds == null ? new ArrayList<String>() : cuServiceIds;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public int compareTo(MallInfoByService other) {
        return Long.compare(other.time, time);
    }
}
