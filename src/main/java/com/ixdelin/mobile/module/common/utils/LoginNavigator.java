package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the account screen in login mode: it closes itself once the user has logged in. The
 * screen is named by class, since the account module sits above this one.
 */
public class LoginNavigator {

    public static final String LOGIN_ACTIVITY = "com.ixdelin.mobile.module.account.activities.AccountActivity";
    /** The account screen's login action that finishes it after a login. */
    public static final int LOGIN_ACTION_FINISH = 10;

    public static Intent getLoginIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LOGIN_ACTIVITY);
        intent.putExtra("intent_key_login_action", LOGIN_ACTION_FINISH);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startLogin(Context context) {
        context.startActivity(getLoginIntent(context));
    }

    public static void toLogin(Context context) {
        startLogin(context);
    }

    public static void navigateToLogin(Context context) {
        startLogin(context);
    }

    public static void openLogin(Context context) {
        startLogin(context);
    }

    public static void launch(Context context) {
        startLogin(context);
    }

    public static void goToLogin(Context context) {
        startLogin(context);
    }

    public static void gotoLogin(Context context) {
        startLogin(context);
    }
}
