package com.ixdelin.mobile.module.common.util.player.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw the audio player's float window over other apps.
 */
public class PermissionChecker {

    private final Context context;

    private PermissionChecker(Context context) {
        this.context = context;
    }

    public static PermissionChecker from(Context context) {
        return new PermissionChecker(context);
    }

    public boolean isGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
