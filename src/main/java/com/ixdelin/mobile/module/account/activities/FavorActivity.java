/*
 * Builds a tabbed favorites screen whose tabs depend on configuration integers and on which
 * optional fragment classes can be loaded. The four list fragments are always created and differ
 * only by the number passed to newInstance. Three other fragments are created by reflection and
 * stay null when their class is missing or cannot be constructed. A tab is added only when its
 * integer resource is below 1001, or when the CMS check passes, and its fragment exists; tab order
 * follows the order of the add calls.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.FavorPagerAdapter;
import com.ixdelin.mobile.module.account.fragments.FavorListFragment;
import com.ixdelin.mobile.module.common.utils.ModuleUtil;

import java.lang.reflect.Constructor;

public class FavorActivity extends AccountBaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FavorPagerAdapter pagerAdapter;
    private FavorListFragment productFragment;
    private FavorListFragment businessFragment;
    private FavorListFragment reserveFragment;
    private FavorListFragment defaultFragment;
    private Fragment cmsFragment;
    private Fragment feedFragment;
    private Fragment bshopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_favor);
        initViews();
    }

    private void initViews() {
        setupToolbar();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        productFragment = FavorListFragment.newInstance(1);
        defaultFragment = FavorListFragment.newInstance(0);
        businessFragment = FavorListFragment.newInstance(4);
        reserveFragment = FavorListFragment.newInstance(3);
        // optional module fragments, loaded by reflection when the module is present
        try {
            // Any exception, including a missing class, leaves the fragment null, and the matching
            // tab is then skipped below.
            Class<?> cmsClass = Class.forName("com.ixdelin.mobile.module.cms.fragments.CmsFavorFragment");
            Constructor constructor = cmsClass.getConstructor();
            cmsFragment = (Fragment) constructor.newInstance();
        } catch (Exception e) {
            cmsFragment = null;
        }
        try {
            Class<?> feedClass = Class.forName("com.ixdelin.mobile.module.feed.fragments.PostListFragment");
            Constructor constructor = feedClass.getConstructor();
            feedFragment = (Fragment) constructor.newInstance();
        } catch (Exception e) {
            feedFragment = null;
        }
        try {
            Class<?> businessClass = Class.forName("com.ixdelin.mobile.module.business.fragments.FavorShopListFragment");
            Constructor constructor = businessClass.getConstructor();
            bshopFragment = (Fragment) constructor.newInstance();
        } catch (Exception e) {
            bshopFragment = null;
        }
        pagerAdapter = new FavorPagerAdapter(getSupportFragmentManager());
        // A value of 1001 or more switches the tab off; every resource checked here uses the same
        // threshold.
        if (getResources().getInteger(R.integer.product) < 1001) {
            pagerAdapter.addFragment(productFragment, getString(R.string.fragment_favor_product));
        }
        if (getResources().getInteger(R.integer.business) < 1001) {
            pagerAdapter.addFragment(businessFragment, getString(R.string.fragment_favor_product));
        }
        if (getResources().getInteger(R.integer.business) < 1001 && bshopFragment != null) {
                String bshopTitle = getString(R.string.activity_main_tab_bshop);
                // Falls back to a second title when the shop tab title is empty.
                if (TextUtils.isEmpty(bshopTitle)) {
                bshopTitle = getString(R.string.activity_detail_business_shop);
            }
            pagerAdapter.addFragment(bshopFragment, bshopTitle);
        }
        if (getResources().getInteger(R.integer.reserve) < 1001) {
            pagerAdapter.addFragment(defaultFragment, getString(R.string.fragment_favor_reserve));
        }
        if (getResources().getInteger(R.integer.business) < 1001) {
            pagerAdapter.addFragment(reserveFragment, getString(R.string.fragment_favor_reserve));
        }
        if (ModuleUtil.isCmsEnabled(this)) {
            if (cmsFragment != null) {
                pagerAdapter.addFragment(cmsFragment, getString(R.string.fragment_favor_cms));
            }
        }
        if (getResources().getInteger(R.integer.feed) < 1001) {
            if (feedFragment != null) {
                pagerAdapter.addFragment(feedFragment, getString(R.string.activity_main_tab_feed));
            }
        }
        // With a single tab, the tab strip is hidden and only the page shows.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive while swiping; for example, five tabs give a limit of 4, and with
        // one tab or none the limit is 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() - 1 : 1);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_favor);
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
