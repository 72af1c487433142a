package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Stand-in for one-click login through the carrier's number-authentication service, which this
 * build does not have. It reports the service as unavailable, and a login request falls back to
 * the app's own login screen; the listener hears of a login only from a real service.
 */
public class AliAuthLoginHelper {

    /** Told the open id of a user the service has logged in. */
    public interface LoginListener {
        void onLogin(String openId);
    }

    private static AliAuthLoginHelper instance;

    private final Context context;
    private LoginListener listener;

    private AliAuthLoginHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AliAuthLoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AliAuthLoginHelper(context);
        }
        return instance;
    }

    public AliAuthLoginHelper setListener(LoginListener listener) {
        this.listener = listener;
        return this;
    }

    /** No carrier authentication service in this build. */
    public boolean isAvailable() {
        return false;
    }

    /** Without the service, the app's login screen opens instead. */
    public void login(boolean force, boolean quiet) {
        LoginNavigator.startLogin(context);
    }
}
