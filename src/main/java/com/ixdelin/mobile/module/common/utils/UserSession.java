/*
 * Singleton whose getToken answers with the user id that UserManager holds for the given context;
 * that id serves as the session token.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

public class UserSession {

    private static final UserSession instance = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return instance;
    }

    public String getToken(Context context) {
        return UserManager.getInstance().getUserId(context);
    }
}
