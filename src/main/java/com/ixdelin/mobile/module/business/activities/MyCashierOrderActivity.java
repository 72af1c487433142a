/*
 * Hosts three pages of cashier orders in a ViewPager linked to a TabLayout. Each page is a
 * CashierMyOrderFragment created with index 0, 1 or 2 and titled all, need pay or done. The tabs
 * are built directly in onCreate, while toolbar setup is posted to the handler and so runs after
 * onCreate returns.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.fragments.CashierMyOrderFragment;
import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter2;

public class MyCashierOrderActivity extends BusinessBaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter2 pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_cashier_activity_my_cashier_order);
        // The posted toolbar setup runs after initTabs, not before it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initToolbar();
            }
        });
        initTabs();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        // Each index passed to newInstance matches the position of its tab title.
        pagerAdapter.addFragment(CashierMyOrderFragment.newInstance(0), getString(R.string.mcashier_tab_title_all));
        pagerAdapter.addFragment(CashierMyOrderFragment.newInstance(1), getString(R.string.mcashier_tab_title_need_pay));
        pagerAdapter.addFragment(CashierMyOrderFragment.newInstance(2), getString(R.string.mcashier_tab_title_done));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.fragment_bbc_cashier_my_order));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyCashierOrderActivity.this.finish();
            }
        });
    }
}
