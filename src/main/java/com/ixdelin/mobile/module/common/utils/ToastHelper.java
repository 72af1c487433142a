/*
 * Pure pass-through to ToastUtils2: the log methods write to logcat, and the show methods put up
 * short toasts, on the main thread even when called from another thread.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

public class ToastHelper {

    private ToastHelper() {
    }

    public static void log(String message) {
        ToastUtils2.log(message);
    }

    /**
     * Logs at the same debug level as log; there is no separate debug output.
     */
    public static void debug(String message) {
        ToastUtils2.log(message);
    }

    public static void show(Context context, Throwable throwable) {
        ToastUtils2.showError(context, throwable);
    }

    public static void show(Context context, int resId) {
        ToastUtils2.showToast(context, resId);
    }

    public static void show(Context context, String message) {
        ToastUtils2.showToast(context, message);
    }
}
