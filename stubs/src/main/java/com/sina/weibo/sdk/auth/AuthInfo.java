package com.sina.weibo.sdk.auth;

import android.content.Context;

/* Stand-in for the Weibo SDK (sign-in service: plain stand-in). Weibo is not available here: authorize answers onWeiboException. */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }
}
