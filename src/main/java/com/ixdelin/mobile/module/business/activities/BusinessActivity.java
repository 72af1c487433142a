/*
 * Hosts a BusinessFragment in the shared fragment container layout, with a toolbar whose up button
 * closes the activity. The fragment is created only on first launch; after recreation the copy
 * held by the fragment manager is looked up by container id, and the toolbar is configured in a
 * posted task rather than directly in onCreate.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.BusinessFragment;

public class BusinessActivity extends com.ixdelin.mobile.module.business.activities.BusinessBaseActivity {
    /**
     * Either the newly added fragment or the restored one found by container id.
     */
    private BusinessFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation and looked up afterwards.
        if (savedInstanceState == null) {
            fragment = new BusinessFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        } else {
            fragment = (BusinessFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // The toolbar is set up once the fragment's view exists
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // When no toolbar view is found, the activity gets no action bar and no up button.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
