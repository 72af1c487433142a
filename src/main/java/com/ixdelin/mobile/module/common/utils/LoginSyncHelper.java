package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonApplication;

/**
 * Brings the services that follow the user up to date once the account shows logged in: the
 * message service is connected for the user (CommonApplication.loginIm, which does nothing when
 * already connected or when every message module is off).
 */
public class LoginSyncHelper {

    private LoginSyncHelper() {
    }

    public static void sync(Context context) {
        CommonApplication.getInstance().loginIm();
    }
}
