package com.ixdelin.mobile.module.common.helpers;

import android.util.Log;

/** Error lines of the network layer in the log. */
public class LogHelper {

    private static final String TAG = "AppMaker";

    private LogHelper() {
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
