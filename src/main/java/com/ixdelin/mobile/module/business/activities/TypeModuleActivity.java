/*
 * Hosts a BusinessProductCategoryFragment in a generic fragment container and gives it a
 * back-navigating toolbar. Toolbar setup is deferred to a posted runnable. Both instance-state
 * hooks are left empty, and network availability changes are forwarded to the fragment through
 * onUserVisibleChanged.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.BusinessProductCategoryFragment;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;

public class TypeModuleActivity extends BusinessBaseActivity {

    private BaseFragment businessFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);

        businessFragment = BusinessProductCategoryFragment.newInstance();

        // Skips the fragment transaction when the activity is already finishing.
        if (!isFinishing()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, businessFragment, getString(R.string.module_bcategory_name))
                    .commit();
        }

        // Runs initToolbar as a later message on the main thread, after onCreate has returned,
        // instead of inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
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


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Neither override calls super, so no view or fragment state is written to the bundle; each
     * onCreate builds a fresh fragment and replaces the container contents.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        //Ignore
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Ignore
    }

    @Override
    protected void onNetworkChanged(boolean isNetworkAvailable) {
        super.onNetworkChanged(isNetworkAvailable);
        // The availability flag is passed on as the fragment's visibility flag.
        if (businessFragment != null) {
            businessFragment.onUserVisibleChanged(isNetworkAvailable);
        }
    }
}
