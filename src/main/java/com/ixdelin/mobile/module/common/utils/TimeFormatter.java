/*
 * Turns a millisecond time into text, either with its own month-day pattern or by handing the work
 * to TimeUtils.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Month, day and time of the moment, e.g. "05-31 18:30".
     */
    public static String format(long time) {
        // Each call builds a new formatter that uses the device's default time zone, so one moment
        // can read differently on different devices.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String format(Context context, long time) {
        return TimeUtils.formatTime(context, time);
    }
}
