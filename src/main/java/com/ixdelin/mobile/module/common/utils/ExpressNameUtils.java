package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/** The delivery mode names under their other name; see {@link ExpressUtils}. */
public class ExpressNameUtils {

    public static String getExpressName(Context context, int express) {
        return ExpressUtils.getExpressName(context, express);
    }
}
