/*
 * Wraps the text in a SpannableString and colours one clamped range with a HighlightSpan.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

/** Text with the stretch [start, end) in a colour resource. */
public class HighlightUtils {

    private HighlightUtils() {
    }

    public static SpannableString highlight(Context context, String text, int colorRes, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        // Both bounds are clamped into the text and to is kept at least from, so stray indexes
        // give a shorter or empty span. For example, with length 5, start 3 and end 9, characters
        // 3 to 5 are coloured.
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(end, text.length()));
        spannable.setSpan(new HighlightSpan(context, colorRes), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
