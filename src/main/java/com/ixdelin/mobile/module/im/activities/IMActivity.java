package com.ixdelin.mobile.module.im.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ActivityHelper;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.fragments.IMFragment;

public class IMActivity extends ImBaseActivity {
    private IMFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores IMFragment, and it is looked up so onNetworkChanged still reaches it.
        if (savedInstanceState == null) {
            fragment = new IMFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (IMFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // commit() runs later on the main thread. Posting queues the toolbar setup behind that
        // transaction instead of running it inside onCreate.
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
        if (fragment != null) {
            fragment.onUserVisibleChanged(connected);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unread marks are cleared on every destroy. The current view is hidden only when the app
        // is no longer in the foreground, before this activity is marked as not in foreground.
        CommonApplication.getInstance().clearUnreadMarks();
        if (!ActivityHelper.isInForeground(this)) {
            if (CommonApplication.getInstance().getCurrentView() != null) {
                CommonApplication.getInstance().getCurrentView().setVisibility(View.GONE);
            }
        }
        ActivityHelper.setInForeground(this, false);
    }
}
