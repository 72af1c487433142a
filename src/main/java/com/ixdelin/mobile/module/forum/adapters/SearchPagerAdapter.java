/*
 * Gives the search screen's ViewPager its tab pages and titles. Pages come from the fragment list
 * the caller builds, and the title for each position is read from TITLES at the same index.
 */
package com.ixdelin.mobile.module.forum.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdelin.mobile.module.forum.R;

import java.util.List;

/**
 * The result tabs of the forum search: boards, posts and (when chat is on) members.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TITLES = {R.string.mforum_search_tab_board, R.string.mforum_search_tab_post, R.string.mforum_search_tab_member};

    private final Context context;
    private final List<Fragment> fragments;

    public SearchPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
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
        // The fragments must follow the order boards, posts, members, and a fourth page would fall
        // outside TITLES.
        return context.getString(TITLES[position]);
    }
}
