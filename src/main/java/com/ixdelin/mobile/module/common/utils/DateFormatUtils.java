package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text: a time in milliseconds in a pattern, a date text from one pattern into another,
 * and a remaining time as a countdown.
 */
public class DateFormatUtils {

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** A time given as text: milliseconds, or an ISO 8601 date ("2024-05-01T08:30:00.000Z"). */
    public static String format(String time, String pattern) {
        if (TextUtils.isEmpty(time)) return "";
        try {
            return format(Long.parseLong(time.trim()), pattern);
        } catch (NumberFormatException ignored) {
        }
        String[] isoPatterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};
        for (String iso : isoPatterns) {
            try {
                Date date = new SimpleDateFormat(iso, Locale.US).parse(time.trim());
                return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
            } catch (ParseException | IllegalArgumentException ignored) {
            }
        }
        return time;
    }

    public static String formatTime(long timeMillis, String pattern) {
        return format(timeMillis, pattern);
    }

    /** Reads the text in one pattern and writes it in another; text that does not fit stays. */
    public static String convert(String time, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(time)) return "";
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(time);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /** A remaining time as "HH:MM:SS" (hours may pass 24); nothing left gives "00:00:00". */
    public static String formatDuration(Context context, long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
