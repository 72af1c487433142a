package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.Copyright;

/** The copyright notice under its other name; see {@link CopyrightHelper}. */
public class CopyrightUtils {

    private CopyrightUtils() {
    }

    public static Copyright getCopyright(Context context) {
        return CopyrightHelper.getCopyright(context);
    }
}
