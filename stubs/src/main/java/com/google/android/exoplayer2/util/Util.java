package com.google.android.exoplayer2.util;

import java.util.Formatter;

/* Stand-in for ExoPlayer 2 (served by Google's repository, not Maven Central; a player is a renderer: plain stand-in). */
public final class Util {
    private Util() {
    }

    /** Formats a time in milliseconds as [h:]mm:ss (e.g. 65000 -> "01:05"). */
    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        String prefix = timeMs < 0 ? "-" : "";
        long totalSeconds = (Math.abs(timeMs) + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        builder.setLength(0);
        return hours > 0
                ? formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString()
                : formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString();
    }
}
