package com.ixdelin.mobile.module.common.tracking;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * Usage tracking of the category pages: which category was opened (the analytics upload of the
 * SDK is off, so the events go to the debug log).
 */
public class TrackingHelper {

    private TrackingHelper() {
    }

    public static void track(Context context, String categoryId, String name, boolean recommend, boolean banner, int source) {
        ToastUtils2.log("category opened: " + categoryId + " " + name + " recommend=" + recommend
                + " banner=" + banner + " source=" + source);
    }
}
