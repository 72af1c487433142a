package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Resource strings filled with values, and names masked for anonymous display.
 */
public class StringFormatUtil {

    private StringFormatUtil() {
    }

    public static String format(Context context, int resId, Object... args) {
        return String.format(context.getString(resId), args);
    }

    public static String formatString(Context context, int resId, Object... args) {
        return format(context, resId, args);
    }

    /**
     * Keeps the first and the last character and stars the rest: "Alice" gives "A***e", a
     * two-letter name "Li" gives "L*".
     */
    public static String maskName(String name) {
        if (TextUtils.isEmpty(name) || name.length() == 1) return name;
        if (name.length() == 2) return name.charAt(0) + "*";
        StringBuilder builder = new StringBuilder().append(name.charAt(0));
        for (int i = 1; i < name.length() - 1; i++) {
            builder.append('*');
        }
        return builder.append(name.charAt(name.length() - 1)).toString();
    }
}
