/*
 * Screen measurements in pixels, each passed straight to PriceFormatter; dip2px and dpToPx give
 * the same result for the same input.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return PriceFormatter.dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenHeight(Context context) {
        return PriceFormatter.getScreenHeight(context);
    }
}
