/*
 * Gson fills nickname by its field name and headImgUrl from the figureurl_qq_2 key; neither field
 * has a setter.
 */
package com.ixdelin.mobile.module.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * QQ's simple user profile (user/get_simple_userinfo).
 */
public class QQUserInfo {

    private String nickname;
    @SerializedName("figureurl_qq_2")
    private String headImgUrl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
