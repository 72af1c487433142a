/*
 * Hosts a ReserveCategoryFragment in the shared fragment-container layout. A new fragment is
 * created only on first start, and after recreation the restored one is looked up instead. Toolbar
 * setup is posted to run after onCreate, and network availability changes are forwarded to the
 * fragment.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.fragments.ReserveCategoryFragment;

public class ReserveCategoryActivity extends ReserveBaseActivity {
    private ReserveCategoryFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        // When restoring from saved state, the restored fragment is looked up instead.
        if (savedInstanceState == null) {
            fragment = new ReserveCategoryFragment();
            // replace removes any fragment already in the container before adding this one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            // After recreation the manager has already restored the fragment, so only the
            // reference is fetched; it is null if none was restored.
            fragment = (ReserveCategoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Posting defers toolbar setup until after onCreate and the current main-thread message
        // finish.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean isAvailable) {
        super.onNetworkChanged(isAvailable);
        // Network changes are forwarded only when the fragment is present.
        if (fragment != null) {
            // The availability flag becomes the fragment's onUserVisibleChanged argument.
            fragment.onUserVisibleChanged(isAvailable);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReserveCategoryActivity.this.finish();
            }
        });
    }
}
