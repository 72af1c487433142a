package com.ixdelin.mobile.module.common.models;

/**
 * EventBus event that starts a chapter's audio in the player service.
 */
public class DoStartEvent {

    private String icon;
    private String url;
    private long duration;

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }


    public DoStartEvent(String icon, String url, long duration) {
        this.icon = icon;
        this.url = url;
        this.duration = duration;
    }
}
