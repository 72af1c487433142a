package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.ShareContent;

/**
 * The share host of the member card and its sharing, on {@link HostUtil}: the domain the server
 * names is kept in HostUtil's preferences ("host", key "domain"), where HostUtil reads it.
 */
public class Utils {

    private static final String FILE = "host";
    private static final String KEY_DOMAIN = "domain";

    private Utils() {
    }

    public static String getHost(Context context) {
        return HostUtil.getHost(context);
    }

    public static void setHost(Context context, String domain) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY_DOMAIN, domain).apply();
    }

    /** Back to the app's page on the REST server. */
    public static void resetHost(Context context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(KEY_DOMAIN).apply();
    }

    public static void share(Context context, ShareContent content, boolean copyLink) {
        HostUtil.share(context, content, copyLink);
    }
}
