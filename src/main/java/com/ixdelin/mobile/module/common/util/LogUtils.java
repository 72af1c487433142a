/*
 * Writes debug lines to the Android log under one tag; a null message logs as "null".
 */
package com.ixdelin.mobile.module.common.util;

import android.util.Log;

/** Debug lines in the log. */
public class LogUtils {

    private static final String TAG = "AppMaker";

    private LogUtils() {
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
