/*
 * Area subtype with a BusinessShop list that Gson reads from "items" or, alternatively, "malls";
 * HomeArea shows it only when the list is non-empty.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.List;

public class MallArea extends Area {
    @SerializedName(alternate = "malls", value = "items")
    private List<BusinessShop> malls;

    public List<BusinessShop> getMalls() {
        return malls;
    }

    public void setMalls(List<BusinessShop> malls) {
        this.malls = malls;
    }
}
