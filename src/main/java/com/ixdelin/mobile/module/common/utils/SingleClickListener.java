package com.ixdelin.mobile.module.common.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and ignores the clicks that follow within a
 * second, so a double tap does not start the same action twice.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 1000;

    private long lastClickAt = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickAt < MIN_INTERVAL_MS) return;
        lastClickAt = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
