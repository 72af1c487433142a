/*
 * Builds a tabbed pager of region order lists, adding one tab for each product line whose integer
 * resource is below 1001. Each tab is a RegionAddressFragment given the fully qualified class name
 * of an order-item fragment. The tab indicator is attached only when there is more than one tab,
 * and hidden otherwise. The toolbar is set up through a posted runnable, so it runs after onCreate
 * returns.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.account.fragments.RegionAddressFragment;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.MagicIndicator;

public class RegionOrderListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morder_activity_region_order_list);
        // The runnable is queued on the main thread's looper, so the toolbar title, action bar and
        // back navigation are set only after the rest of onCreate has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
        MagicIndicator tabCommon = (MagicIndicator) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        // With neither resource below 1001, the adapter has no pages, and the indicator is hidden
        // by the else branch below.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if (getResources().getInteger(R.integer.product) < 1001) {
            //b2c产品
            adapter.addTab(RegionAddressFragment.newInstance("com.ixdelin.mobile.module.product.fragments.OrderItemFragment"), getString(R.string.text_b2c_region_order));
        }


        if (getResources().getInteger(R.integer.business) < 1001) {
            //bbc产品
            adapter.addTab(RegionAddressFragment.newInstance("com.ixdelin.mobile.module.business.fragments.OrderItemFragment"), getString(R.string.text_bbc_region_order));
        }

        viewPager.setAdapter(adapter);
        // A single tab needs no indicator, so the indicator is hidden and the pager shows that one
        // fragment alone.
        if (adapter.getCount() > 1) {
            tabCommon.setupWithViewPager(75, viewPager);
        } else {
            tabCommon.setVisibility(View.GONE);
        }
    }


    private void initToolbar() {
        //init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.region_agent_order_list_title);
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
