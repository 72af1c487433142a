/*
 * Test helpers that sign a member in and start activities. signIn stores the fixed MEMBER record
 * through UserManager. start builds an activity through its full setup lifecycle with Robolectric
 * and calls Screens.settle before handing it back.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A signed-in member as the login leaves it, and starting a screen the way the app does. */
class Shop {
    static final String MEMBER = "{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"phone\":\"13800138000\",\"nickName\":\"Lin\"}";

    static void signIn() {
        try {
            // A JSON or storage failure is rethrown unchecked, so tests that call signIn need no
            // throws clause.
            UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), new JSONObject(MEMBER));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle(500);
        return a;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }
}
