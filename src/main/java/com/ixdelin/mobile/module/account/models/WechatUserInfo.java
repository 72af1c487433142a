/*
 * Carries WeChat's user profile reply, filled by Gson, with SerializedName mapping openid,
 * headimgurl and unionid onto camel-case fields.
 */
package com.ixdelin.mobile.module.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's user profile (sns/userinfo).
 */
public class WechatUserInfo {

    @SerializedName("openid")
    private String openId;
    /**
     * nickname and sex match their JSON keys, so they need no annotation; a missing sex stays 0.
     */
    private String nickname;
    private int sex;
    @SerializedName("headimgurl")
    private String headImgUrl;
    @SerializedName("unionid")
    private String unionId;

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getUnionId() {
        return unionId;
    }
}
