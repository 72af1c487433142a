package com.ixdelin.mobile.module.common.models;

/**
 * A banner of the shop's home and category pages: its picture, name and the link a tap opens.
 */
public class NewBanner {

    private String bannerImg;
    private String bannerName;
    private String url;

    public String getBannerImg() {
        return bannerImg;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getUrl() {
        return url;
    }
}
