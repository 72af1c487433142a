package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/** Whether addresses are picked on the map; see {@link GeoUtils#isMapSelectEnabled}. */
public class ConfigUtils {

    private ConfigUtils() {
    }

    public static boolean isMapAddressEnabled(Context context) {
        return GeoUtils.isMapSelectEnabled(context);
    }
}
