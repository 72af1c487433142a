/*
 * Hosts one ChainStoresFragment in a fragment container and sets up a toolbar whose up arrow
 * finishes the activity. It also passes connectivity changes reported by the base activity on to
 * that fragment. The fragment is kept in a field so onNetworkChanged can reach it after both first
 * creation and recreation.
 */
package com.ixdelin.mobile.module.business.activities.chainstores;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.activities.BusinessBaseActivity;
import com.ixdelin.mobile.module.business.fragments.chainstores.ChainStoresFragment;

public class ChainStoresActivity extends BusinessBaseActivity {

    private ChainStoresFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // Adds the fragment only on first creation. After recreation, the restored fragment is
        // looked up so network changes keep being forwarded.
        if (savedInstanceState == null) {
            fragment = new ChainStoresFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (ChainStoresFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

            // Toolbar setup is posted to a Handler on the main thread, so it runs after onCreate
            // has returned rather than inside it.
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
        // The field is null if no ChainStoresFragment was found in the container on recreation;
        // the connectivity flag is then dropped.
        if (fragment != null) {
            fragment.onUserVisibleChanged(isConnected);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so getSupportActionBar() returns that
        // toolbar's action bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

}
