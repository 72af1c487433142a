/*
 * Holds pages added in order with addFragment, each with its tab title, and serves them to a
 * FragmentPagerAdapter.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Review list pages (all, with pictures, good, medium, bad) with their tab titles.
 */
public class ReviewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ReviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow together here and nowhere else, so index i always pairs page i with title i.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
