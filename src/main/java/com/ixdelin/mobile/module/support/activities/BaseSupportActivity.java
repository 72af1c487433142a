/*
 * Base activity for the support screens; its onCreate only calls BaseActivity's onCreate, so
 * subclasses get that setup unchanged.
 */
package com.ixdelin.mobile.module.support.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class BaseSupportActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
