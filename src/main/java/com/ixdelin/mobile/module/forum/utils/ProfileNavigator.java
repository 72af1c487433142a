/*
 * Starts UserHomeActivity for a forum user, passing the user's id and nickname as extras; a null
 * user opens nothing.
 */
package com.ixdelin.mobile.module.forum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.forum.models.User;

/**
 * Opens a user's home page (their posts and profile) from the forum.
 */
public class ProfileNavigator {

    public static void open(Context context, User user) {
        if (user == null) {
            return;
        }
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("user_id", user.getId());
        intent.putExtra("title", user.getNickname());
        // Starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android rejects the start with an exception.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
