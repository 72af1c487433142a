package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.models.PanicPeriod;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text styles of the business screens: the hint of an empty list and the title of a flash-sale
 * period.
 */
public class TextStyles {

    public static void apply(TextView textView) {
        if (textView != null) {
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * The start time of the period as hours and minutes, e.g. "10:00".
     */
    public static String getPeriodText(Context context, PanicPeriod period) {
        return new SimpleDateFormat("HH:mm").format(new Date(period.getStart()));
    }
}
