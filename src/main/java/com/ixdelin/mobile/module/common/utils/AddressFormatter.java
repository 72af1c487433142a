package com.ixdelin.mobile.module.common.utils;

import android.text.TextUtils;

/**
 * An address for display: its parts (separated by commas, slashes or bars) run together, the
 * spaces between its words kept, and a part that repeats the one before it (a city named like its
 * province) given once. Null stays null.
 */
public class AddressFormatter {

    public static String format(String address) {
        if (address == null) return null;
        String[] parts = address.trim().split("\\s*[,，/|]+\\s*");
        StringBuilder out = new StringBuilder();
        String previous = null;
        for (String part : parts) {
            if (TextUtils.isEmpty(part) || part.equals(previous)) continue;
            out.append(part);
            previous = part;
        }
        return out.toString();
    }
}
