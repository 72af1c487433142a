/*
 * Hosts two tabs in a ViewPager, an after-sale request form and a service progress list, with the
 * title and tab chosen from the launching intent. The extras is_bbc, bill_num and show_progress
 * are read in onCreate before the views are built. isBbc and billNum are static, so they are
 * shared across the process and keep their value until the next write.
 * AfterSaleProgressDetailActivity also writes isBbc.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.adapters.FavorPagerAdapter;
import com.ixdelin.mobile.module.account.fragments.AfterSaleFragment;
import com.ixdelin.mobile.module.account.fragments.SaleServiceProgressFragment;

/**
 * 类名：售后服务Activity
 */
public class AfterSaleActivity extends AccountBaseActivity {
    /**
     * Static, so it stays set after this activity finishes; it picks the toolbar title here and is
     * also assigned by AfterSaleProgressDetailActivity.
     */
    public static boolean isBbc = false;
    /**
     * Passed to AfterSaleFragment.newInstance when the apply tab is created.
     */
    public static String billNum;
    private boolean showProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_after_sale);

        //是否是mall
        isBbc = getIntent().getBooleanExtra("is_bbc", false);
        billNum = getIntent().getStringExtra("bill_num");
        showProgress = getIntent().getBooleanExtra("show_progress", false);
        initViews();

    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(isBbc) toolbar.setTitle(R.string.fragment_account_bbc_after_sale);
        else toolbar.setTitle(R.string.ac_activity_after_sale_title);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        FavorPagerAdapter adapter = new FavorPagerAdapter(getSupportFragmentManager());
        AfterSaleFragment afterSale = AfterSaleFragment.newInstance(billNum);
        SaleServiceProgressFragment saleServiceProgress = new SaleServiceProgressFragment();
        // The order in which tabs are added fixes their indexes: apply is 0 and progress is 1,
        // which setCurrentItem(1) below relies on.
        adapter.addFragment(afterSale, getString(R.string.ac_activity_after_sale_tab_apply));
        adapter.addFragment(saleServiceProgress, getString(R.string.ac_activity_after_sale_tab_progress));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // When show_progress is true the screen opens on the progress tab instead of the apply
        // form.
        if(showProgress)
            viewPager.setCurrentItem(1);
    }

}
