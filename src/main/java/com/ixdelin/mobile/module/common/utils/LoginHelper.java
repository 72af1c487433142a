package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Login entry points of the main screen and the register screen: opening the login screen,
 * whether one-click (carrier) login can be offered, and the phone number last used to sign up.
 */
public class LoginHelper {

    private static final String FILE = "login";
    private static final String KEY_PHONE = "phone";

    public static void startLogin(Context context) {
        LoginNavigator.startLogin(context);
    }

    public static void openLogin(Context context) {
        LoginNavigator.startLogin(context);
    }

    /** The app may only be used logged in: the login screen opens at once. */
    public static void forceLogin(Context context) {
        LoginNavigator.startLogin(context);
    }

    /** One-click login needs its carrier service, see {@link AliAuthLoginHelper#isAvailable}. */
    public static boolean canUseAliAuth(Context context) {
        return AliAuthLoginHelper.getInstance(context).isAvailable();
    }

    public static void rememberPhone(Context context, String phone) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY_PHONE, phone).apply();
    }

    public static String getRememberedPhone(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_PHONE, "");
    }
}
