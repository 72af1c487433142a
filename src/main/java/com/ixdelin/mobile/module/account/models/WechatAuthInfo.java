/*
 * Carries WeChat's code-for-token reply, filled by Gson, whose SerializedName annotations map the
 * snake_case keys onto these camel-case fields.
 */
package com.ixdelin.mobile.module.account.models;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's answer to the code-for-token exchange (sns/oauth2/access_token).
 */
public class WechatAuthInfo {

    @SerializedName("access_token")
    private String accessToken;
    /**
     * Gson leaves 0 here when the key is missing.
     */
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("openid")
    private String openId;
    /**
     * Needs no annotation: the JSON key and the field name are both scope.
     */
    private String scope;
    @SerializedName("unionid")
    private String unionId;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getScope() {
        return scope;
    }

    public String getUnionId() {
        return unionId;
    }
}
