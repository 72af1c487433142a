/*
 * Shows a toast for a string resource by passing the call on to ToastUtils2.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        ToastUtils2.showToast(context, resId);
    }
}
