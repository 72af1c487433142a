/*
 * Hosts one feed fragment in a generic container layout and passes two host events on to it:
 * network changes and activity results. The fragment is kept in a field so both forwarding methods
 * can reach it, whether it was just added or restored by the fragment manager. The toolbar is set
 * up after onCreate returns, through a posted message, and its navigation button closes the
 * activity.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.fragments.FeedFragment;

public class FeedActivity extends BaseActivity {

    /**
     * Set in onCreate; it can be null after restoration if no fragment carries the tag, so both
     * forwarding methods check it first.
     */
    private FeedFragment feedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // feedFragment is created on first creation. When the activity is recreated from saved
        // state, the restored fragment is looked up by its tag.
        if (savedInstanceState == null) {
            feedFragment = new FeedFragment();
            // The string resource doubles as the fragment tag. The add here and the lookup below
            // must use the same resource, or restoration finds no fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    feedFragment,
                    getString(R.string.module_feed_name)).commit();
        } else {
            feedFragment = (FeedFragment) getSupportFragmentManager().findFragmentByTag(
                    getString(R.string.module_feed_name));
        }
        // defer toolbar setup to a later main-thread message
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread without a looper argument, so this
                // runs on that thread's queue after onCreate has finished.
                setupToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean hasNetwork) {
        super.onNetworkChanged(hasNetwork);
        // This null check covers the case where no fragment reference is available.
        if (feedFragment != null) {
            feedFragment.onNetworkChanged(hasNetwork);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists at this point because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation only finishes this activity; it does not start a parent screen.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the fragment gets it.
        super.onActivityResult(requestCode, resultCode, data);
        if (feedFragment != null) {
            feedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
