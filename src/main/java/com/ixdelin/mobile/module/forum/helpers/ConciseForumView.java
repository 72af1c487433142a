/*
 * Fills the concise forum layout. It binds the shared search and "my boards" entries, backs a
 * ViewPager with one HomePostFragment per entry of the forum_home_tabs string array, and links the
 * TabLayout to that pager.
 */
package com.ixdelin.mobile.module.forum.helpers;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.fragments.HomePostFragment;

/**
 * The concise forum page: search and "my boards" entries, then the home page posts in tabs, one
 * tab per post category (forum_home_tabs, in category order).
 */
public class ConciseForumView {

    private final Context context;
    private final View view;
    private final FragmentManager fragmentManager;

    public ConciseForumView(Context context, View view, FragmentManager fragmentManager) {
        this.context = context;
        this.view = view;
        this.fragmentManager = fragmentManager;
    }

    public void init() {
        ForumEntries.bind(context, view);
        // The array's length sets the page count and its entries set the tab titles, so adding a
        // title adds a page.
        final String[] titles = context.getResources().getStringArray(R.array.forum_home_tabs);
        ViewPager pager = (ViewPager) view.findViewById(R.id.forum_pager);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.forum_tabs);
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // The page position is the category index, so the titles must stay in the same
                // order as the categories.
                return HomePostFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Builds one tab per page from getPageTitle and keeps tab and page selection in step.
        tabs.setupWithViewPager(pager);
    }
}
