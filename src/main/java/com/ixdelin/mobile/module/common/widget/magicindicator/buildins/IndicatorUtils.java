package com.ixdelin.mobile.module.common.widget.magicindicator.buildins;

import android.content.Context;

/** dp to pixels for indicator and tab sizes. */
public final class IndicatorUtils {

    public static int dpToPx(Context context, double dp) {
        return UIUtil.dip2px(context, dp);
    }

    public static int dp2px(Context context, double dp) {
        return UIUtil.dip2px(context, dp);
    }
}
