/*
 * Keeps the shielded member ids as a string set in a private SharedPreferences file. Each change
 * reads the stored set, edits a copy and writes the whole set back.
 */
package com.ixdelin.mobile.module.common.g;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The members whose messages the user has shielded, kept on this device.
 */
public class ShieldUtils {

    private static final String FILE = "shield";
    private static final String KEY_IDS = "member_ids";

    private ShieldUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static List<String> getShieldList(Context context) {
        // Returns an empty list when nothing is stored. Its order follows the HashSet, not the
        // order in which ids were added.
        return new ArrayList<>(prefs(context).getStringSet(KEY_IDS, new HashSet<String>()));
    }

    public static void setShieldState(Context context, String memberId, boolean shielded) {
        // Copies before editing, because the set returned by getStringSet must not be changed in
        // place.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(KEY_IDS, new HashSet<String>()));
        if (shielded) {
            ids.add(memberId);
        } else {
            ids.remove(memberId);
        }
        // apply writes to disk in the background, but later reads in this process see the change
        // at once.
        prefs(context).edit().putStringSet(KEY_IDS, ids).apply();
    }
}
