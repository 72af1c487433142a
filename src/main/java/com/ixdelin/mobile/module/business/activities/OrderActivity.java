package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.fragments.OrderFragment;

/**
 * Description: 订单界面，承载订单的 fragment
 */

public class OrderActivity extends BusinessBaseActivity {

    private OrderFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_fragment_container);

        // This runs only on first creation, because after a restore the fragment manager brings
        // the fragment back and adding it again would stack a second one. In that case
        // orderFragment is looked up from the fragment manager instead.
        if (null == savedInstanceState) {
            Bundle bundle = getIntent().getExtras();
            int index = -1;
            if (bundle != null && bundle.containsKey("index")) {
                // This is -1 when the extra is absent. It is passed to OrderFragment unchanged.
                index = bundle.getInt("index", -1);
            }
            orderFragment = OrderFragment.newInstance(index);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, orderFragment)
                    .commit();
        } else {
            orderFragment = (OrderFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }
        // Toolbar setup is posted to run after onCreate, on every creation.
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
                OrderActivity.this.finish();
            }
        });
    }


    @Override
    protected void onNetworkChanged(boolean available) {
        super.onNetworkChanged(available);
        // Network availability is passed to the fragment as a visibility change.
        if (orderFragment != null) {
            orderFragment.onUserVisibleChanged(available);
        }
    }

}
