package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/* Stand-in for the QQ open SDK (sign-in service: plain stand-in). QQ is not available here: login answers onError. */
public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** No one is ever signed in here. */
    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ sign-in is not available on this machine", null));
        }
        return ERROR_UNAVAILABLE;
    }

    /** No QQ screen was opened, so no result is ever handled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
