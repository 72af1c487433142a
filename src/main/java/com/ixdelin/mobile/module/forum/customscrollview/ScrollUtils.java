package com.ixdelin.mobile.module.forum.customscrollview;

/**
 * Small helpers for scroll effects.
 */
public class ScrollUtils {

    /**
     * value held within [minValue, maxValue].
     */
    public static float getFloat(float value, float minValue, float maxValue) {
        return Math.min(maxValue, Math.max(minValue, value));
    }
}
