package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;

/** Whether a click may open a dialog: not while the activity is finishing or gone. */
public class ClickUtils {

    private ClickUtils() {
    }

    public static boolean isBlocked(Activity activity) {
        return ActivityUtil.isFinishing(activity);
    }
}
