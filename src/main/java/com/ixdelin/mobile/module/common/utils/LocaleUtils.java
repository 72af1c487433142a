package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The app's language: its code ("zh", "en", ...), and as a number, 0 for Chinese and 1 for any
 * other language; the number picks the entry of per-language lists such as default_area and the
 * address data to fetch.
 */
public class LocaleUtils {

    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    public static String getLanguage(Context context) {
        Locale locale = context == null ? Locale.getDefault() : getLocale(context);
        return locale.getLanguage();
    }

    public static int getLanguageType(Context context) {
        return "zh".equals(getLanguage(context)) ? 0 : 1;
    }

    /** The same for the default locale, for code without a context. */
    public static int getLanguageType() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? 0 : 1;
    }

    public static int getLanguageIndex(Context context) {
        return getLanguageType(context);
    }

    public static int getLocaleIndex(Context context) {
        return getLanguageType(context);
    }
}
