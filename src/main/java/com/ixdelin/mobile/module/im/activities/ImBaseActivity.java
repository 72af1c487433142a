/*
 * Base activity for the IM screens that only forwards onCreate to BaseActivity and adds no
 * behaviour of its own.
 */
package com.ixdelin.mobile.module.im.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class ImBaseActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
