package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

/* Stand-in for the AMap search SDK (a search service on the map maker's servers, which cannot be reached here: plain stand-in). Every search is answered on the main thread with the network-error code and no result. */
public final class Replies {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Replies() {
    }

    /** Runs the answer on the main thread, after the caller has returned (as the real callbacks come). */
    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
