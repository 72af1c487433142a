package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;

import com.ixdelin.mobile.module.common.utils.AppInitializer;

/**
 * Category analytics: notes that a category page was opened, with how it was reached
 * (recommended, from a banner, its place in the list). Written to the debug log; the analytics
 * upload of the SDK is off.
 */
public class CategoryTracker {

    private CategoryTracker() {
    }

    public static void track(Context context, String categoryId, String title, boolean recommend, boolean banner, int seq) {
        AppInitializer.logDebug("category view " + categoryId + " \"" + title + "\" recommend=" + recommend
                + " banner=" + banner + " seq=" + seq + " in " + context.getClass().getSimpleName());
    }
}
