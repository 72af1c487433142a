package com.ixdelin.mobile.module.account.models;

/**
 * A user the member recommended (type 0: a sub-member with nickname, avatar and phone) or a shop the merchant recommended (type 1: shop name and logo), with the time it was recorded.
 */
public class RecommendUser {

    private String nickName;
    private String icon;
    private String phone;
    private String shopName;
    private String logo;
    private long createdAt;

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getPhone() {
        return phone;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLogo() {
        return logo;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
