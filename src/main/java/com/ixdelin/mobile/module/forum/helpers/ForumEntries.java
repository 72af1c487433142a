/*
 * Wires the two entries shared by both forum layouts. The view passed in must contain forum_search
 * and forum_my_follow, and bind is called from each layout's init. Search opens for anyone, while
 * "my boards" first checks for a stored user id.
 */
package com.ixdelin.mobile.module.forum.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.activities.MyFollowActivity;
import com.ixdelin.mobile.module.forum.activities.SearchActivity;

/**
 * The search and "my boards" entries both forum layouts show at their top; "my boards" needs a
 * login.
 */
class ForumEntries {

    static void bind(final Context context, View view) {
        view.findViewById(R.id.forum_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SearchActivity.class));
            }
        });
        view.findViewById(R.id.forum_my_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty user id counts as logged out: the login screen opens and
                // MyFollowActivity is not started.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserId(context))) {
                    LoginNavigator.toLogin(context);
                    return;
                }
                context.startActivity(new Intent(context, MyFollowActivity.class));
            }
        });
    }
}
