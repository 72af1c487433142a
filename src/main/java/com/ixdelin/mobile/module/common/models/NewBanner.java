package com.ixdelin.mobile.module.common.models;

/**
 * A banner of the shop's home and category pages: its picture and name.
 */
public class NewBanner {

    private String bannerImg;
    private String bannerName;

    public String getBannerImg() {
        return bannerImg;
    }

    public String getBannerName() {
        return bannerName;
    }
}
