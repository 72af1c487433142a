/*
 * Shows reserve orders in four swipeable tabs, each a ReserveOrderFragment created with its own
 * position, 0 to 3. The tab titles come from string resources for all, ordering, failed and paid
 * orders. The mall id from the launching intent is written to the shared ReserveApi2 instance at
 * creation and again on each resume. The index of the selected page is tracked so that activity
 * results can be passed on to the fragment on screen.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.common.adapters.TabPagerAdapter2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.fragments.ReserveOrderFragment;

public class ReserveOrderActivity extends ReserveBaseActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter2 adapter;
    /**
     * Index into the adapter of the page on screen. It starts at 0 because ViewPager first shows
     * page 0, and it changes only in onPageSelected.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_reserve_order);
        init();
    }

    private void init() {
        String mallId = getIntent().getStringExtra("mallId");
        ReserveApi2.getInstance().setMallId(mallId);
        initToolbar();
        initTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The mall id is written again on every resume, so the shared ReserveApi2 instance holds
        // this screen's id whenever it returns to the front, even if the id was changed in the
        // meantime.
        String mallId = getIntent().getStringExtra("mallId");
        ReserveApi2.getInstance().setMallId(mallId);
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        adapter = new TabPagerAdapter2(getSupportFragmentManager());
        // The newInstance argument equals the fragment's position in the adapter, so tab order and
        // argument match: 0 is all, 1 ordering, 2 failed, 3 paid.
        adapter.addFragment(ReserveOrderFragment.newInstance(0), getString(R.string.activity_reserve_order_all));
        adapter.addFragment(ReserveOrderFragment.newInstance(1), getString(R.string.activity_reserve_ordering));
        adapter.addFragment(ReserveOrderFragment.newInstance(2), getString(R.string.activity_reserve_order_fail));
        adapter.addFragment(ReserveOrderFragment.newInstance(3), getString(R.string.activity_reserve_order_payed));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Builds the tabs from the pager's adapter, so it runs after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reserve_order);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was set as the action bar on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment at currentPage gets the result; the other tabs do not. The adapter is
        // built in onCreate, so it is set by the time a result arrives.
        adapter.getItem(currentPage).onActivityResult(requestCode, resultCode, data);
    }
}
