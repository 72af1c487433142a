package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * The main screen's launch step: when an opening advertisement is stored (AppConfigManager loads
 * it into the ad folder), its screen is shown over the main screen.
 */
public class LaunchHelper {

    private static final String ADV_ACTIVITY = "com.ixdelin.mobile.module.common.activities.AdvActivity";

    private LaunchHelper() {
    }

    public static void onLaunch(Activity activity) {
        File[] files = FileUtils.getAdvDirectory(activity).listFiles();
        if (files == null || files.length == 0) return;
        activity.startActivity(new Intent().setClassName(activity, ADV_ACTIVITY));
    }
}
