/*
 * Base type for a saved favorite. It carries the shared Gson fields (favorite id, type, target id,
 * member id and remark) and also fixed defaults for title, picture, price and validity.
 * FavorProduct and FavorReserve override those four methods with values from their own JSON. Code
 * that holds items as Favor can therefore show either kind through one set of calls.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * 收藏夹类
 */

public class Favor {

    @SerializedName("selfFavorId")
    private String selfFavorId;
    @SerializedName("selfFavorType")
    private String selfFavorType;
    @SerializedName("selfId")
    private String selfId;
    @SerializedName("selfMemId")
    private String selfMemId;
    @SerializedName("selfRemark")
    private String selfRemark;

    /**
     * The base defaults are null, null, 0 and false, so a plain Favor always reports no title, no
     * picture, zero price and not valid.
     */
    public String getTitle() {
        return null;
    }

    public String getPic() {
        return null;
    }

    public long getPrice() {
        return 0;
    }

    public boolean isValidate() {
        return false;
    }

    public String getSelfFavorId() {
        return selfFavorId;
    }

    public void setSelfFavorId(String selfFavorId) {
        this.selfFavorId = selfFavorId;
    }

    public String getSelfFavorType() {
        return selfFavorType;
    }

    public void setSelfFavorType(String selfFavorType) {
        this.selfFavorType = selfFavorType;
    }

    public String getSelfId() {
        return selfId;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    public String getSelfMemId() {
        return selfMemId;
    }

    public void setSelfMemId(String selfMemId) {
        this.selfMemId = selfMemId;
    }

    public String getSelfRemark() {
        return selfRemark;
    }

    public void setSelfRemark(String selfRemark) {
        this.selfRemark = selfRemark;
    }
}
