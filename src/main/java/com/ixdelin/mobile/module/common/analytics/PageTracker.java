package com.ixdelin.mobile.module.common.analytics;

import android.app.Activity;
import android.os.SystemClock;

import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * Page analytics: notes when a screen comes to the front and, when it leaves, how long it was
 * shown (written to the debug log; the analytics upload of the SDK is off).
 */
public class PageTracker {

    private static String currentPage;
    private static long resumedAt;

    private PageTracker() {
    }

    public static void onResume(Activity activity) {
        currentPage = activity.getClass().getSimpleName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        String page = activity.getClass().getSimpleName();
        if (page.equals(currentPage)) {
            ToastUtils2.log("page " + page + " shown " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
            currentPage = null;
        }
    }
}
