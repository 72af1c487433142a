/*
 * Routes log lines and toasts to ToastUtils2, with a resource-text variant that can format
 * arguments into the text.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

public class MessageUtils {

    private MessageUtils() {
    }

    public static void log(String message) {
        ToastUtils2.log(message);
    }

    public static void showMessage(Context context, String message) {
        ToastUtils2.showToast(context, message);
    }

    /**
     * The resource text, filled with the format arguments when there are any.
     */
    public static void showMessage(Context context, int resId, Object... formatArgs) {
        // With no arguments the resource id is passed as is, with no formatting; showMessage(ctx,
        // id, 3) fills in 3, while showMessage(ctx, id) does not.
        if (formatArgs == null || formatArgs.length == 0) {
            ToastUtils2.showToast(context, resId);
        } else {
            ToastUtils2.showToast(context, context.getString(resId, formatArgs));
        }
    }
}
