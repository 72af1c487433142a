/*
 * Shared parent of the account activities; its onCreate only passes the saved state on to
 * BaseActivity.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class AccountBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
