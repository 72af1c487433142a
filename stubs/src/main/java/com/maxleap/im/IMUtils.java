package com.maxleap.im;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class IMUtils {
    private static String url;

    /** Records the IM server address; the stand-in keeps everything in memory and connects nowhere. */
    public static void useUrl(String imUrl) {
        url = imUrl;
    }

    public static String getUrl() {
        return url;
    }
}
