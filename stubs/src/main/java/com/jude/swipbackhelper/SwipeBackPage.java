package com.jude.swipbackhelper;

import android.app.Activity;

/**
 * Stand-in for the swipe-back helper's per-activity page settings: holds what the callers set.
 */
public class SwipeBackPage {
    private final Activity activity;
    private boolean swipeBackEnable = true;
    /**
     * Stored only; nothing reads these here, while the library applies them to its edge-swipe
     * layout.
     */
    private float edgePercent;
    private float sensitivity;
    private float closePercent;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        closePercent = percent;
        return this;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }
}
