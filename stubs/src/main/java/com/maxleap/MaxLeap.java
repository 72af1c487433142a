package com.maxleap;

import android.content.Context;
import android.util.Log;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public final class MaxLeap {
    private static Context applicationContext;
    private static Options options;
    private static String restServer;
    private static int logLevel = Log.ERROR;

    private MaxLeap() {
    }

    /** Settings handed to initialize. */
    public static class Options {
        public String appId;
        public String clientKey;
        public String serverRegion;
        public int apiTimeout;
        public boolean analyticsEnable;
        public int autoTrackStrategy;
    }

    public static void initialize(Context context, Options opts) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        options = opts;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getApplicationId() {
        return options == null ? null : options.appId;
    }

    public static String getClientKey() {
        return options == null ? null : options.clientKey;
    }

    /** The lowest android.util.Log level the SDK prints at. */
    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void setRestServer(String url) {
        restServer = url;
    }

    public static String getRestServer() {
        return restServer;
    }
}
