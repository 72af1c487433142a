/*
 * Hosts one SupportFragment in the shared fragment container and passes it the mallId and title
 * extras from the launching intent. The static mallId is also read by SupportApiClient when it
 * builds the mall-filtered customer service query. The toolbar is set up in a posted runnable once
 * the fragment's view exists. Network changes are forwarded to the fragment, and onDestroy resets
 * app-wide support state.
 */
package com.ixdelin.mobile.module.support.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.fragments.SupportFragment;

public class SupportActivity extends BaseSupportActivity {

    /**
     * Set only when this instance adds the fragment itself; after the activity is recreated it
     * stays null.
     */
    private SupportFragment fragment;
    /**
     * Overwritten by every onCreate and onResume, so it holds the id of the most recently
     * created or resumed SupportActivity.
     */
    public static String mallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);
        mallId = getIntent().getStringExtra("mallId");
        // On recreation the fragment manager restores the existing fragment, so adding here again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            fragment = SupportFragment.newInstance(mallId, getIntent().getStringExtra("title"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        // Deferred to a later main-thread message so the fragment, whose layout
        // holds R.id.toolbar, has created its view first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mallId = getIntent().getStringExtra("mallId");
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);
        // Forwards connectivity as visibility, so the fragment can retry a failed load once the
        // network returns.
        if (fragment != null)
            fragment.onUserVisibleChanged(isConnected);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears stranger unread counts, hides the application's current view when this activity
        // is no longer on top, clears this activity's top flag, and drops the support product
        // picked for a mall.
        CommonApplication.getInstance().clearStrangerUnread();
        if (!ActivityHelper.isTopActivity(this) && CommonApplication.getInstance().getCurrentView() != null)
            CommonApplication.getInstance().getCurrentView().setVisibility(View.GONE);
        ActivityHelper.setTopActivity(this, false);
        CommonApplication.getInstance().setSupportProduct(null);
    }
}
