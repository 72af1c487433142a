/*
 * Common base for CMS activities; it adds no behavior, and onCreate only delegates to
 * BaseActivity.
 */
package com.ixdelin.mobile.module.cms.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class CmsBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
