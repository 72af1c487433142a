/*
 * Forwards to SpanUtils.highlight: one method colours text from start (inclusive) to end
 * (exclusive), and the other also scales that part by size.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.SpannableString;

public class SpannableUtils {

    private SpannableUtils() {
    }

    public static SpannableString createSpannable(Context context, String text, int colorRes, int start, int end) {
        return SpanUtils.highlight(context, text, colorRes, start, end);
    }

    public static SpannableString highlight(Context context, String text, int colorRes, float size, int start, int end) {
        return SpanUtils.highlight(context, text, colorRes, size, start, end);
    }
}
