/*
 * Supplies ViewPager pages from a caller-owned fragment list, with optional tab titles at matching
 * indexes. getItemPosition always returns POSITION_NONE, so each notifyDataSetChanged, including
 * the one in setFragments, makes the pager drop and re-request every page. getItemId uses each
 * fragment's hash code, and FragmentPagerAdapter builds its fragment tags from that id, so a new
 * fragment placed at an old index is not confused with the one it replaced.
 */
package com.ixdelin.mobile.module.business.adapters.chainstores;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * Use fragment as items.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;
    private int cachedCount = 0;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public List<String> getTitles() {
        return titles;
    }

    @Override
    public void notifyDataSetChanged() {
        cachedCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are optional; when given, the list needs an entry for every page index.
        return titles == null ? "" : titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
