/*
 * Common base for the reserve screens; onCreate only passes the saved state up to BaseActivity and
 * adds nothing else.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class ReserveBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
