/*
 * Builds a Weibo token holder from the Bundle the log-in callback returns, reading the token, uid
 * and expiry under Weibo's key names.
 */
package com.ixdelin.mobile.module.account.models;

import android.os.Bundle;

/**
 * Token that Weibo's log-in hands back (access_token, uid, expires_in).
 */
public class WeiboAuthInfo {

    private String accessToken;
    private String uid;
    private long expiresIn;

    /**
     * Returns null for a null bundle; missing string keys come back null.
     */
    public static WeiboAuthInfo getAuthInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        WeiboAuthInfo info = new WeiboAuthInfo();
        info.accessToken = bundle.getString("access_token");
        info.uid = bundle.getString("uid");
        // Read with getInt, so a missing key or one holding another type gives 0.
        info.expiresIn = bundle.getInt("expires_in");
        return info;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
