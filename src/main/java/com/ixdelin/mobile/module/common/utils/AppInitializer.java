package com.ixdelin.mobile.module.common.utils;

import android.util.Log;

/**
 * The app's log lines: plain, debug and error messages, and trace marks that name the method
 * that reached them.
 */
public class AppInitializer {

    private static final String TAG = "AppMaker";

    /** Marks that the calling method ran, naming it (class.method:line). */
    public static void init() {
        Log.d(TAG, "trace " + caller());
    }

    public static void initialize() {
        Log.d(TAG, "trace " + caller());
    }

    /** Marks a click handled by the calling method. */
    public static void logClick() {
        Log.d(TAG, "click " + caller());
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] is caller(), [1] the public method of this class, [2] its caller.
        if (stack.length < 3) return "";
        StackTraceElement e = stack[2];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }
}
