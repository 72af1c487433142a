/*
 * Holds one host search result as a plain bean with no logic beyond its getters and setters.
 */
package com.ixdelin.mobile.module.live.models;

/**
 * A live host found by a search: avatar, name, hometown, fan count and whether the user follows them.
 */
public class Host {
    private String objectId;
    private String name;
    private String icon;
    private String hometown;
    /**
     * fanCount and care are separate fields, and nothing here keeps them in step. After a follow
     * or unfollow, the caller updates both, taking the new count from the Attention answer.
     */
    private int fanCount;
    private boolean care;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public int getFanCount() {
        return fanCount;
    }

    public void setFanCount(int fanCount) {
        this.fanCount = fanCount;
    }

    public boolean isCare() {
        return care;
    }

    public void setCare(boolean care) {
        this.care = care;
    }
}
