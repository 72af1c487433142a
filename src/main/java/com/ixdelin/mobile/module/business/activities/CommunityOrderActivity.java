/*
 * Hosts a CashierContainerFragment inside a fragment container and sets up a toolbar whose back
 * arrow closes the screen. The optional "index" extra goes to the fragment on first creation, and
 * network changes are forwarded to the fragment.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.CashierContainerFragment;

public class CommunityOrderActivity extends BusinessBaseActivity {
    private CashierContainerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        if (savedInstanceState == null) {
            final Bundle bundle = getIntent().getExtras();

            // -1 is used when there is no bundle or no "index" key.
            int index = -1;
            if (bundle != null && bundle.containsKey("index")) {
                index = bundle.getInt("index", -1);
            }

            fragment = CashierContainerFragment.newInstance(index);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        } else {
            // After recreation, the fragment manager has already restored the fragment, so it is
            // looked up rather than added again. This keeps onNetworkChanged pointing at the live
            // instance.
            fragment = (CashierContainerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // Toolbar setup is posted, so it runs after onCreate returns rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        });
    }

    private void setupToolbar() {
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

    @Override
    protected void onNetworkChanged(boolean hasNetwork) {
        super.onNetworkChanged(hasNetwork);
        // Guarded because a lookup after recreation can return null.
        if (fragment != null) fragment.onNetworkChanged(hasNetwork);
    }
}
