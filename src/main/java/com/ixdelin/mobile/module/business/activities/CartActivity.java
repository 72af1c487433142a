/*
 * Shows the cart in a CartFragment inside the shared fragment container, but only for a user who
 * is logged in; otherwise it opens the login flow and closes itself. The fragment is added only on
 * first creation, and the toolbar, whose up button finishes the activity, is set up in a posted
 * task.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.CartFragment;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;

public class CartActivity extends com.ixdelin.mobile.module.business.activities.BusinessBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return stops onCreate before any layout or fragment is created, so a user who must
        // log in never sees this screen.
        if (UserManager.getInstance().needLogin(this)) {
            LoginNavigator.startLogin(this);
            finish();
            return;
        }
        setContentView(R.layout.mcommon_activity_fragment_container);
        if (savedInstanceState == null) {
            CartFragment fragment = new CartFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment, getString(R.string.module_bcart_name))
                    .commit();
        }
        // The toolbar is set up once the fragment's view exists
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
}
