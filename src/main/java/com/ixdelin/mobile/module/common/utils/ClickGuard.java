package com.ixdelin.mobile.module.common.utils;

import android.os.SystemClock;

/** Lets one click through per half second, so a double tap does not act twice. */
public class ClickGuard {

    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickAt = -MIN_INTERVAL_MS;

    private ClickGuard() {
    }

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickAt < MIN_INTERVAL_MS) return false;
        lastClickAt = now;
        return true;
    }
}
