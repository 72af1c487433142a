/*
 * Keeps chat settings in the private "im_file" SharedPreferences: a chat background stored in two
 * steps, plus a counter of new requests. Each write uses apply, so it is saved asynchronously.
 */
package com.ixdelin.mobile.module.im.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ChatPrefs {
    public static void saveBackground(Context context, String id, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("im_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Two entries are written: "chat_bg_path_"+id maps to the cache name, and the cache name
        // maps to the file path; for example id "c9" and key "ab12c9" store chat_bg_path_c9=ab12c9
        // and ab12c9=path.
        edit.putString("chat_bg_path_" + id, key);
        edit.putString(key, value);
        edit.apply();
    }

    public static void clearBackground(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("im_file", Context.MODE_PRIVATE);
        String cacheName = preferences.getString("chat_bg_path_" + id, null);

        if (!TextUtils.isEmpty(cacheName)) {
            SharedPreferences.Editor edit = preferences.edit();
            // Only the path is blanked; the name entry stays, so getBackgroundFile then returns
            // "", which callers treat as no background.
            edit.putString(cacheName, "");
            edit.apply();
        }
    }

    public static String getBackgroundFile(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("im_file", Context.MODE_PRIVATE);
        String cacheName = preferences.getString("chat_bg_path_" + id, null);
        String path = null;

        if (!TextUtils.isEmpty(cacheName)) {
            // Returns null when no name is stored for this conversation, or when the name has no
            // path entry.
            path = preferences.getString(cacheName, null);
        }
        return path;
    }

    public static String getBackgroundCacheName(Context context, String id) {
        SharedPreferences preferences = context.getSharedPreferences("im_file", Context.MODE_PRIVATE);
        return preferences.getString("chat_bg_path_" + id, null);
    }

    public static void saveNewRequestCount(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences("im_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("key_new_req", count);
        edit.apply();
    }

    public static int getNewRequestCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("im_file", Context.MODE_PRIVATE);
        // Defaults to 0 if no count was ever saved.
        return preferences.getInt("key_new_req", 0);
    }

}
