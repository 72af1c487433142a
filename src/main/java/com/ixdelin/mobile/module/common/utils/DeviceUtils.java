package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/** Sizes of the device's screen. */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /** The screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
