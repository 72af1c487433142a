package com.ixdelin.mobile.module.common.navigation;

import android.content.Context;

import com.ixdelin.mobile.module.common.analytics.CategoryTracker;

/**
 * Notes the opening of a category page (its id, title and how it was reached), as the first and
 * second category screens do; see {@link CategoryTracker}.
 */
public class CategoryNavigator {

    private CategoryNavigator() {
    }

    public static void openCategory(Context context, String categoryId, String title, boolean recommend, boolean banner, int seq) {
        CategoryTracker.track(context, categoryId, title, recommend, banner, seq);
    }
}
