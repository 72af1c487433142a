/*
 * Builds one ReserveSecondCategoryFragment page per category, handing it the category's id in its
 * arguments and using the category name as the tab title.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixdelin.mobile.module.reverse.fragments.ReserveSecondCategoryFragment;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * One page of second-level categories per first-level category of the category screen.
 */
public class ReserveCategoryPagerAdapter extends FragmentStatePagerAdapter {
    private List<ReserveCategory> categories;

    public ReserveCategoryPagerAdapter(FragmentManager fm, List<ReserveCategory> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter may destroy and rebuild pages, so each call makes a fresh
        // fragment. The id travels in the fragment's arguments, which are kept with its saved
        // state.
        ReserveSecondCategoryFragment fragment = new ReserveSecondCategoryFragment();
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
