package com.ixdelin.mobile.module.feed.utils;

/**
 * Short counts for the like, comment and favourite labels: 9999 stays as it is, 12345 shows as
 * "1.2w" (ten-thousands, one decimal).
 */
public class CountFormatter {

    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        long tenths = count / 1000;
        if (tenths % 10 == 0) {
            return (tenths / 10) + "w";
        }
        return (tenths / 10) + "." + (tenths % 10) + "w";
    }
}
