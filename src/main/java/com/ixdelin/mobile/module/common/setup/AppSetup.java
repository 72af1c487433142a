package com.ixdelin.mobile.module.common.setup;

import android.app.Activity;

import com.ixdelin.mobile.module.common.CommonApplication;

/**
 * Per-user setup when the main screen opens: a logged-in user is connected to the message
 * service, so chats and their notifications arrive (CommonApplication.loginIm does nothing
 * without a user or with every message module off).
 */
public class AppSetup {

    private AppSetup() {
    }

    public static void init(Activity activity) {
        CommonApplication.getInstance().loginIm();
    }
}
