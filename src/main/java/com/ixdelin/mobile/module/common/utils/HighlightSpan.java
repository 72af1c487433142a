package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;

/** Colours a stretch of text with a colour resource. */
public class HighlightSpan extends ForegroundColorSpan {

    public HighlightSpan(Context context, int colorRes) {
        super(ContextCompat.getColor(context, colorRes));
    }
}
