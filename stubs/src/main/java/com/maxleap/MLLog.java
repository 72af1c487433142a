package com.maxleap;

import android.util.Log;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public final class MLLog {
    private static final String TAG = "MaxLeap";

    private MLLog() {
    }

    public static void d(String tag, String message) {
        if (MaxLeap.getLogLevel() <= Log.DEBUG) Log.d(tag, message);
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (MaxLeap.getLogLevel() <= Log.INFO) Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        if (MaxLeap.getLogLevel() <= Log.ERROR) Log.e(tag, message);
    }
}
