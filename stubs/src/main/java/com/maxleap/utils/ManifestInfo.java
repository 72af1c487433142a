package com.maxleap.utils;

import android.content.Context;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public final class ManifestInfo {
    private ManifestInfo() {
    }

    /** The application's label from its manifest. */
    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
