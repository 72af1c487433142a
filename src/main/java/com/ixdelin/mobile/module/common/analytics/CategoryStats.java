package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;

/** Category page views under their other name; see {@link CategoryTracker}. */
public class CategoryStats {

    private CategoryStats() {
    }

    public static void logCategoryView(Context context, String categoryId, String title, boolean recommend, boolean banner, int seq) {
        CategoryTracker.track(context, categoryId, title, recommend, banner, seq);
    }
}
