/*
 * Hosts a ForumFragment in a single container, installs a toolbar whose up button finishes the
 * activity, and passes network changes on to the fragment held in forumFragment.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.fragments.ForumFragment;

public class ForumActivity extends ForumBaseActivity {

    /**
     * Set in onCreate on first creation and on recreation, and read only by onNetworkChanged.
     */
    private ForumFragment forumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);

        // Only on first creation. After recreation the fragment manager restores the fragment,
        // so the restored instance is looked up to keep forwarding network changes.
        if (savedInstanceState == null) {
            forumFragment = new ForumFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, forumFragment)
                    .commit();
        } else {
            forumFragment = (ForumFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }
            // Posted to the main thread's queue, so initToolbar runs after onCreate has returned
            // rather than during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initToolbar();
                }
            });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        // The null check covers a recreation where the container holds no fragment.
        if (forumFragment != null) forumFragment.onNetworkChanged(connected);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForumActivity.this.finish();
            }
        });
    }
}
