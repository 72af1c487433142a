package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/* Stand-in for the Weibo SDK (sign-in service: plain stand-in). Weibo is not available here: authorize answers onWeiboException. */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** Reads uid, access_token and expires_in (seconds) from the bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (bundle != null) {
            t.uid = bundle.getString("uid", "");
            t.token = bundle.getString("access_token", "");
            // Unlike the library, which reads expires_in only as a string, a numeric expires_in is
            // also accepted here.
            Object expires = bundle.get("expires_in");
            long seconds = 0;
            if (expires instanceof Number) {
                seconds = ((Number) expires).longValue();
            } else if (expires instanceof String && !((String) expires).isEmpty()) {
                seconds = Long.parseLong((String) expires);
            }
            t.expiresTime = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
