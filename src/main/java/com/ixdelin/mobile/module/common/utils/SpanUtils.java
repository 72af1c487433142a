package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * A part of a text (start inclusive, end exclusive) set off in colour.
 */
public class SpanUtils {

    private SpanUtils() {
    }

    public static SpannableString highlight(Context context, String text, int colorRes, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The part in the colour and at the relative size.
     */
    public static SpannableString highlight(Context context, String text, int colorRes, float size, int start, int end) {
        SpannableString span = highlight(context, text, colorRes, start, end);
        span.setSpan(new RelativeSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The part in the text colour on the background colour, like a label.
     */
    public static SpannableString highlight(Context context, String text, int colorRes, int backgroundRes, int start, int end) {
        SpannableString span = highlight(context, text, colorRes, start, end);
        span.setSpan(new BackgroundColorSpan(context.getResources().getColor(backgroundRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
