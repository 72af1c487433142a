/*
 * Common base activity for the forum screens; its onCreate only passes through to BaseActivity.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class ForumBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
