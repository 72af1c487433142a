/*
 * Hosts a single OrderItemFragment, built with the argument 7, in the fragment container, with a
 * toolbar titled for pre-sale orders whose navigation button finishes the activity. The fragment
 * is added once and found again by its string tag after recreation. Network state changes reach
 * the fragment through the field.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.fragments.OrderItemFragment;

public class PreSellOrderListActivity extends BusinessBaseActivity {

    private OrderItemFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_pre_sell_order_list);
        // On a fresh start the fragment is added under the tag; after recreation the fragment
        // manager has already restored it, so it is only looked up by the same tag rather than
        // added a second time.
        if (savedInstanceState == null) {
            fragment = OrderItemFragment.newInstance(7);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, getString(R.string.module_product_name)).commit();
        } else {
            fragment = (OrderItemFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.module_product_name));
        }
        // Toolbar setup is posted to the main thread's queue, so it runs after onCreate has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean success) {
        super.onNetworkChanged(success);
        // The field can be null here if the restored fragment was not found.
        if (null != fragment)
            fragment.onUserVisibleChanged(success);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pre_sell_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
