package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When a post was made, as people say it: just now, minutes or hours ago within a day, the date
 * before that.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeUtils() {
    }

    public static String formatTime(Context context, long time) {
        long passed = System.currentTimeMillis() - time;
        if (passed < MINUTE) return context.getString(R.string.mcommon_time_just_now);
        if (passed < HOUR) return context.getString(R.string.mcommon_time_minutes_ago, passed / MINUTE);
        if (passed < DAY) return context.getString(R.string.mcommon_time_hours_ago, passed / HOUR);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
