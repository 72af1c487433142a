package com.ixdelin.mobile.module.account.models;

import org.json.JSONObject;

/**
 * Token that QQ's log-in hands back (access_token, openid, expires_in).
 */
public class QQAuthInfo {

    private String accessToken;
    private String openId;
    private long expiresIn;

    /**
     * Reads the log-in result; null when it lacks the token or the open id.
     */
    public static QQAuthInfo getAuthInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        String token = json.optString("access_token");
        String openId = json.optString("openid");
        if (token.isEmpty() || openId.isEmpty()) {
            return null;
        }
        QQAuthInfo info = new QQAuthInfo();
        info.accessToken = token;
        info.openId = openId;
        info.expiresIn = json.optLong("expires_in");
        return info;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
