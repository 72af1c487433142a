package com.maxleap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/* Stand-in for the MaxLeap Android SDK core (com.maxleap): a small working replacement written from its callers. */
public final class MLUtils {
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private MLUtils() {
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Parses the server's UTC time stamp (e.g. 2020-01-02T03:04:05.678Z); null when it is not one. */
    public static Date stringToDate(String text) {
        if (text == null) return null;
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Formats a date as the server's UTC time stamp. */
    public static String dateToString(Date date) {
        return date == null ? null : format().format(date);
    }
}
