package com.maxleap.social;

import android.content.Context;

/* Stand-in for the MaxLeap social SDK (com.maxleap.social, "Hermes": third-party sign-in and sharing): a plain stand-in; nothing signs in or shares here. */
public final class MLHermes {
    private static String server;
    private static String appId;
    private static String apiKey;

    private MLHermes() {
    }

    public static void useServer(String url) {
        server = url;
    }

    public static void initialize(Context context, String applicationId, String restApiKey) {
        appId = applicationId;
        apiKey = restApiKey;
    }

    public static String getServer() {
        return server;
    }
}
