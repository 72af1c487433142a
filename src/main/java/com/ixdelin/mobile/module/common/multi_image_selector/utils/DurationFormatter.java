/*
 * Formats a millisecond duration as zero-padded hours:minutes:seconds; for example 3,725,000 ms
 * gives 1 h, 125 s left, so "01:02:05".
 */
package com.ixdelin.mobile.module.common.multi_image_selector.utils;

public class DurationFormatter {
    public static String format(long duration) {
                int hh = (int) duration / (60 * 60 * 1000);
                int mm = (int) (duration / 1000 % 3600 / 60);
                int ss = (int) (duration / 1000 % 3600 % 60);
                return (hh < 10 ? "0"+hh : hh) + ":" + (mm < 10 ? "0"+mm : mm) + ":" + (ss < 10 ? "0"+ss : ss);
    }
}
