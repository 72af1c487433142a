/*
 * Pages through fragments held in lists owned by the caller. getItemId follows the fragment object
 * rather than its position, and getItemPosition looks the object up again, so after an insert or a
 * removal and notifyDataSetChanged the pager keeps each fragment on its own page. The titles list
 * may be null, which leaves the tabs without titles.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a list of fragments, with optional tab titles. The lists are the caller's own:
 * it may fill them later and call notifyDataSetChanged().
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public FragmentListPagerAdapter(FragmentManager fm) {
        // The empty lists built here let addFragment be used straight away.
        this(fm, new ArrayList<Fragment>(), new ArrayList<String>());
    }

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With a null titles list, addFragment skips titles and getPageTitle returns null.
        this(fm, fragments, null);
    }

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        if (titles != null) titles.add(title);
    }

    public void addFragment(Fragment fragment, String title, int index) {
        // Inserting shifts every later page by one; because ids follow the fragment object,
        // existing fragments still match their pages once notifyDataSetChanged is called.
        fragments.add(index, fragment);
        if (titles != null) titles.add(index, title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter finds an already created fragment by its item id, so an id tied to
        // the object stays correct after the fragment moves to a new position.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        // A fragment now at index 3 reports 3; one no longer in the list reports POSITION_NONE,
        // and the pager then removes its page.
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When there are fewer titles than fragments, the extra pages get null.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
