/*
 * Forwards to SpanUtils.highlight, which colours the text from start inclusive to end exclusive
 * with the colour resource.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.SpannableString;

public class TextHighlighter {

    private TextHighlighter() {
    }

    public static SpannableString highlight(Context context, String text, int colorRes, int start, int end) {
        return SpanUtils.highlight(context, text, colorRes, start, end);
    }
}
