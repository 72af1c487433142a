package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * Stand-in for the swipe-back helper library (SwipeBackHelper): keeps one {@link SwipeBackPage}
 * of settings per activity. No edge-swipe gesture is drawn or tracked here.
 */
public class SwipeBackHelper {
    private static final WeakHashMap<Activity, SwipeBackPage> PAGES = new WeakHashMap<>();

    public static void onCreate(Activity activity) {
        getCurrentPage(activity);
    }

    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity);
    }

    public static void onDestroy(Activity activity) {
        PAGES.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page == null) {
            page = new SwipeBackPage(activity);
            PAGES.put(activity, page);
        }
        return page;
    }
}
