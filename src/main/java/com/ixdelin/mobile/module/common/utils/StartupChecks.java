package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;

import com.ixdelin.mobile.module.common.R;

/**
 * Checks when the main screen starts: without a network connection the user is told so.
 */
public class StartupChecks {

    private StartupChecks() {
    }

    public static void run(Activity activity) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showToast(activity, R.string.mcommon_error_net);
        }
    }
}
