package com.ixdelin.mobile.module.common.analytics;

import android.content.Context;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.utils.AppInitializer;

/**
 * Event analytics: notes a named event with its data (as JSON). Written to the debug log; the
 * analytics upload of the SDK is off.
 */
public class EventTracker {

    private EventTracker() {
    }

    public static void trackEvent(Context context, String event, Object data) {
        String json;
        try {
            json = new Gson().toJson(data);
        } catch (RuntimeException e) {
            json = String.valueOf(data);
        }
        AppInitializer.logDebug("event " + event + " " + json);
    }
}
