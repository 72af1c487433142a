/*
 * Hosts a two-tab screen whose tabs page through a ViewPager between two PaymentListFragment
 * instances, created with arguments 0 and 1. setupTabs keeps titles, fragments and tab positions
 * aligned by index and passes both lists to FragmentListPagerAdapter. It then links the TabLayout
 * to the pager and gives each tab a custom text view, in which bold dark text marks the selected
 * tab.
 */
package com.ixdelin.mobile.module.account.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.fragments.PaymentListFragment;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;

import java.util.ArrayList;

public class BalanceInOutListActivity extends AccountBaseActivity{

    /**
     * Titles and fragments share positions: index i in both lists is page i and tab i.
     */
    ArrayList<String> tabTitles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_balance_in_out_list);
        init();
    }


    private void init() {
        setupToolbar();

        setupTabs();

    }

    private void setupTabs() {
        tabTitles.add("收支明细");
        tabTitles.add("提现记录");

        tabLayout = (TabLayout) findViewById(R.id.tab_balance_out);
        // These tabs are replaced when setupWithViewPager rebuilds the tab list from the adapter.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));

        fragments.add(PaymentListFragment.newInstance(0));
        fragments.add(PaymentListFragment.newInstance(1));

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);

        viewPager = (ViewPager) findViewById(R.id.view_pager_balance_out);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Must come before the custom-view loop, because linking rebuilds the tabs and would drop
        // custom views set on the old ones.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }

        // The listener is added after the first selection, so tab 0 gets its selected style from
        // createTabView rather than from onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    updateTabStyle(tab, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    updateTabStyle(tab, false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Only index 0 is pre-styled as selected, matching setCurrentItem(0); other tabs keep the
     * layout's text style until a selection change restyles them.
     */
    private View createTabView(int index) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.maccount_tab_text_item, null);
        TextView tv = (TextView) tabView.findViewById(R.id.tv_tab_item);
        tv.setText(tabTitles.get(index));

        if (index == 0) {
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(Color.parseColor("#333333"));
        }
        return tabView;
    }

    /**
     * Selected tabs get bold #333333 text and unselected tabs normal #666666 text. The text is
     * reset each time from tab.getText(), the title TabLayout holds for that tab.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        if (selected) {
            View view = tab.getCustomView();
            TextView tv = (TextView) view.findViewById(R.id.tv_tab_item);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setText(tab.getText());
        } else {
            View view = tab.getCustomView();
            TextView tv = (TextView) view.findViewById(R.id.tv_tab_item);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setText(tab.getText());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Empty title, so the toolbar shows only the up arrow, which closes the screen.
        toolbar.setTitle("");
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
