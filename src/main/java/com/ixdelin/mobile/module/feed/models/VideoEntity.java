package com.ixdelin.mobile.module.feed.models;

/**
 * A video of a post: its address, cover picture and size.
 */
public class VideoEntity implements java.io.Serializable {

    private String url;
    private String cover;
    private int coverWidth;
    private int coverHeight;

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

}
