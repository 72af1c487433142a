/*
 * Hosts a ShopListFragment in the shared fragment container layout and sets up a toolbar whose
 * back arrow finishes the activity. Network state changes reported to this activity are forwarded
 * to the fragment through onUserVisibleChanged.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.ShopListFragment;

public class ShopListActivity extends BusinessBaseActivity {

    private ShopListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // Only the first creation builds the fragment. After recreation the restored fragment
        // is looked up so network changes are still forwarded.
        if (savedInstanceState == null) {
            fragment = new ShopListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,fragment)
                    .commit();
        } else {
            fragment = (ShopListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }
        // The toolbar setup is posted to the main-thread queue, so it runs after onCreate has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);
        // The fragment can be null if no fragment was found in the container after recreation.
        if (fragment != null) {
            fragment.onUserVisibleChanged(isConnected);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
