/*
 * Carries the nickname and large avatar of Weibo's user profile reply, mapped by Gson from
 * screen_name and avatar_large.
 */
package com.ixdelin.mobile.module.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * Weibo's user profile (users/show).
 */
public class WeiboUserInfo {

    @SerializedName("screen_name")
    private String nickname;
    @SerializedName("avatar_large")
    private String headImgUrl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
