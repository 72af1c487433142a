/*
 * Checks an identity number by its length. A 15-character one must be all digits with a yyMMdd
 * birth date read as 19yy. An 18-character one needs 17 digits, a yyyyMMdd birth date and a last
 * character matching the weighted checksum.
 */
package com.ixdelin.mobile.module.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks a mainland resident identity number: 18 characters (17 digits and a check character,
 * digit or X, per GB 11643) with a real birth date, or the older 15-digit form.
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11, e.g. a sum of 200 leaves 2 and expects 'X'.
     */
    private static final char[] CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdCardUtils() {
    }

    public static boolean isValidIdCard(String id) {
        if (id == null) return false;
        // Trimming and upper-casing accept surrounding spaces and a lowercase x.
        String s = id.trim().toUpperCase(Locale.US);
        if (s.length() == 15) {
            return s.matches("\\d{15}") && isDate("19" + s.substring(6, 12));
        }
        if (s.length() != 18 || !s.substring(0, 17).matches("\\d{17}")) return false;
        if (!isDate(s.substring(6, 14))) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS[sum % 11] == s.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects dates such as a 13th month or 30 February instead of rolling them
        // over; the next step also rejects dates after now.
        format.setLenient(false);
        try {
            return format.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
