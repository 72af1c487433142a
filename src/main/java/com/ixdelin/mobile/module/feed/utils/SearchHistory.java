/*
 * Keeps the feed's recent search keywords in a private preferences file, as one string joined by
 * semicolons. save reads the current list through getAll, moves the keyword to the front, trims
 * the list and writes it back, so reads and writes share the same split and join.
 */
package com.ixdelin.mobile.module.feed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The feed's search keywords, newest first, at most 10, kept on the device.
 */
public class SearchHistory {

    private static final String PREFS = "feed_search_history";
    private static final String KEY = "keywords";
    private static final String SEPARATOR = ";";
    private static final int MAX = 10;

    public static void save(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ArrayList<String> all = getAll(context);
        // Semicolons are stripped before both the removal and the insertion, so "a;b" is stored as
        // "ab", and a repeated keyword moves its earlier entry to the front instead of being
        // listed twice.
        all.remove(keyword.replace(SEPARATOR, ""));
        all.add(0, keyword.replace(SEPARATOR, ""));
        // With 10 entries already stored, adding a new one drops the oldest, the eleventh.
        while (all.size() > MAX) {
            all.remove(all.size() - 1);
        }
        prefs(context).edit().putString(KEY, TextUtils.join(SEPARATOR, all)).apply();
    }

    public static ArrayList<String> getAll(Context context) {
        ArrayList<String> all = new ArrayList<>();
        String stored = prefs(context).getString(KEY, "");
        // An empty store splits into a single empty string, which the check skips, so nothing
        // saved yet gives an empty list.
        for (String keyword : stored.split(SEPARATOR)) {
            if (!keyword.isEmpty()) {
                all.add(keyword);
            }
        }
        return all;
    }

    public static void clear(Context context) {
        // Clears the whole preferences file, which holds only this key.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
