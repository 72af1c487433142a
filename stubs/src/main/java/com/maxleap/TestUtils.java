package com.maxleap;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public final class TestUtils {
    private TestUtils() {
    }

    /** Points the SDK's REST calls at the given server. */
    public static void useRestServer(String url) {
        MaxLeap.setRestServer(url);
    }
}
