package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

/**
 * Small settings store over SharedPreferences: each call names the preferences file and the key.
 * An empty file name stands for the app's default preferences file. Also answers whether an
 * activity can still show UI.
 */
public class ActivityUtil {

    private static SharedPreferences prefs(Context context, String file) {
        String name = TextUtils.isEmpty(file) ? context.getPackageName() + "_preferences" : file;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String file, String key, String value) {
        putString(context, file, key, value);
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void saveInt(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    /** A boolean flag kept in its own file (for example "bbc" + product id) under a sub-key. */
    public static boolean getFlag(Context context, String file, String key, boolean defValue) {
        return getBoolean(context, file, key, defValue);
    }

    public static void putFlag(Context context, String file, String key, boolean value) {
        putBoolean(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }

    /** True when the activity is gone or going, so no dialog or window may be shown on it. */
    public static boolean isFinishing(Activity activity) {
        if (activity == null || activity.isFinishing()) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return isFinishing(activity);
    }

    public static boolean isActivityBusy(Activity activity) {
        return isFinishing(activity);
    }
}
