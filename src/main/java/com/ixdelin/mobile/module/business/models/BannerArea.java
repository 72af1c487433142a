/*
 * An area whose items are banners; Gson fills `banners` from the JSON key "items" or,
 * alternatively, "banners", so both payload shapes parse.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.NewBanner;

import java.util.List;

public class BannerArea extends Area {


    @SerializedName(value = "items", alternate = {"banners"})
    private List<NewBanner> banners;

    public List<NewBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<NewBanner> banners) {
        this.banners = banners;
    }
}
