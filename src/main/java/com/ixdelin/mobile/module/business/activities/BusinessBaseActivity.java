/*
 * Shared parent for the business module's activities; it only forwards onCreate to BaseActivity,
 * so all common behaviour comes from that class.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class BusinessBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
