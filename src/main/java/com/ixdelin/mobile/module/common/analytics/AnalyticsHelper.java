package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.utils.AppInitializer;

import java.util.List;

/**
 * Product analytics: notes a product view with its categories. Written to the debug log; the
 * analytics upload of the SDK is off.
 */
public class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    public static void track(Context context, String productId, String title, List<String> categoryNames) {
        AppInitializer.logDebug("product view " + productId + " \"" + title + "\" categories="
                + (categoryNames == null ? "" : TextUtils.join(",", categoryNames)));
    }
}
