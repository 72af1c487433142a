package com.ixdelin.mobile.module.common.models;

/**
 * The start-up advertisement: whether it is on, its picture or video, and the link a tap opens.
 */
public class AdvConfig {

    private boolean enabled;
    private String url;
    private String link;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }
}
