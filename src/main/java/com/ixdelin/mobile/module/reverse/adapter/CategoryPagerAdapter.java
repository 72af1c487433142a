/*
 * Feeds a ViewPager with one ReserveListFragment per category. Each page gets its category id as
 * the "category" argument, and the tab title is the category name. FragmentStatePagerAdapter
 * destroys off-screen pages and keeps only their saved state.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixdelin.mobile.module.reverse.fragments.ReserveListFragment;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * One reservation list page per category tab of the reservation home.
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private List<ReserveCategory> categories;

    public CategoryPagerAdapter(FragmentManager fm, List<ReserveCategory> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        ReserveListFragment fragment = new ReserveListFragment();
        // Arguments go in a Bundle rather than through a constructor so they survive the system
        // recreating the fragment.
        Bundle args = new Bundle();
        args.putString("category", categories.get(position).getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
