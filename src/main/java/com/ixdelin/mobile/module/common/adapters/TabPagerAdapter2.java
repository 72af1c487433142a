/*
 * Keeps fragments and titles in two lists that only addFragment fills, both at once, so index i in
 * one always matches index i in the other. Pages added after the pager is set up appear only after
 * notifyDataSetChanged. No page can be removed.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Tabs of fragments added one by one, each with its title. */
public class TabPagerAdapter2 extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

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
        // Both lists always have the same length, so every position below getCount has an entry,
        // which is null if a null title was added.
        return titles.get(position);
    }
}
