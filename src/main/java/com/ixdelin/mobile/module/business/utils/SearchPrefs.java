/*
 * Keeps the search history as one string in private SharedPreferences, with the keywords joined by
 * newlines. saveSearchHistory reads that list, moves the keyword to the front and trims the list
 * before writing it back.
 */
package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The search screens' preferences: the latest keywords (newest first, at most 10, no repeats) and
 * the chosen list layout (0 list, 1 grid).
 */
public class SearchPrefs {
    private static final String PREFS = "business_search";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_LAYOUT = "layout_type";
    private static final String SEPARATOR = "\n";
    private static final int MAX = 10;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ArrayList<String> getSearchHistory(Context context) {
        // A missing value reads as the default, so no saved history gives an empty list.
        String saved = prefs(context).getString(KEY_HISTORY, "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            list.addAll(Arrays.asList(saved.split(SEPARATOR)));
        }
        return list;
    }

    public static void saveSearchHistory(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Newlines are stripped so the keyword cannot split into two entries when it is read back.
        keyword = keyword.replace(SEPARATOR, "");
        ArrayList<String> list = getSearchHistory(context);
        // Removes an equal earlier entry, so with history [a, b, c], saving b gives [b, a, c]
        // rather than a repeat.
        list.remove(keyword);
        list.add(0, keyword);
        // Drops the oldest entries from the end until at most MAX remain.
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(KEY_HISTORY, TextUtils.join(SEPARATOR, list)).apply();
    }

    public static void clearSearchHistory(Context context) {
        prefs(context).edit().remove(KEY_HISTORY).apply();
    }

    public static int getLayoutType(Context context) {
        // With nothing saved, the layout reads as 0, the list.
        return prefs(context).getInt(KEY_LAYOUT, 0);
    }

    public static void saveLayoutType(Context context, int layoutType) {
        prefs(context).edit().putInt(KEY_LAYOUT, layoutType).apply();
    }
}
