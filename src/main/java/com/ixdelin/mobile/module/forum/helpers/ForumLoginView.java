package com.ixdelin.mobile.module.forum.helpers;

import android.content.Context;
import android.view.View;

import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.forum.R;

/**
 * The forum's page for guests when the forum needs a login: a note and a button to log in.
 */
public class ForumLoginView {

    private final Context context;
    private final View view;

    public ForumLoginView(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public void init() {
        view.findViewById(R.id.forum_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginNavigator.toLogin(context);
            }
        });
    }
}
