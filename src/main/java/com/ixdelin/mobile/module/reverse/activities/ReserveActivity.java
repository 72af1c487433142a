/*
 * Hosts a ReserveFragment and passes it the launching intent's "id" extra as its "category_id"
 * argument. Toolbar setup is posted to a main-thread handler so it runs after onCreate returns.
 * Network availability changes reported by the base activity are forwarded to the fragment.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.fragments.ReserveFragment;

public class ReserveActivity extends ReserveBaseActivity {

    private ReserveFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_reserve_list);

        // The fragment field is set on first creation and looked up again after the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            // A fresh fragment is added only when there is no saved state, because otherwise the
            // fragment manager has already restored the old one and a second add would stack a
            // duplicate.
            fragment = new ReserveFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category_id", getIntent().getStringExtra("id"));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (ReserveFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // Posting defers toolbar setup until the current main-thread message, including the rest
        // of onCreate, has finished.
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
        // Network changes reach the fragment once it has been created or restored.
        if (fragment != null) {
            // The availability flag is passed straight through as the fragment's
            // onUserVisibleChanged argument.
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
                ReserveActivity.this.finish();
            }
        });
    }
}
