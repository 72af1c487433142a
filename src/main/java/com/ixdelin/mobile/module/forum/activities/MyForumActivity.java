/*
 * Sets up a toolbar whose up arrow finishes the activity, a ViewPager of five fragments and a
 * TabLayout bound to it. The adapter creates each tab's fragment by position and takes the tab
 * titles from TITLES, so the array's order must match the switch in getItem.
 */
package com.ixdelin.mobile.module.forum.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdelin.mobile.module.forum.R;
import com.ixdelin.mobile.module.forum.fragments.MyMessageFragment;
import com.ixdelin.mobile.module.forum.fragments.MyMessageFragment2;
import com.ixdelin.mobile.module.forum.fragments.MyPostFragment;
import com.ixdelin.mobile.module.forum.fragments.MyReplyFragment;
import com.ixdelin.mobile.module.forum.fragments.MyVoteFragment;

/**
 * The user's forum page (opened from the account page): their posts, replies and votes, the
 * replies and the likes others gave them, one tab each.
 */
public class MyForumActivity extends ForumBaseActivity {

    /**
     * Index i is both the title of tab i and the fragment getItem returns for position i; adding a
     * tab means changing both.
     */
    private static final int[] TITLES = {R.string.mforum_my_posts, R.string.mforum_my_replies, R.string.mforum_my_votes,
            R.string.mforum_my_messages, R.string.mforum_my_zans};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mforum_activity_my_forum);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mforum_my_forum_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // One less than the tab count keeps all five fragments alive, so switching tabs does not
        // recreate them.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new MyPostFragment();
                    case 1:
                        return new MyReplyFragment();
                    case 2:
                        return new MyVoteFragment();
                    case 3:
                        return MyMessageFragment.newInstance(0);
                    default:
                        // The default branch serves position 4; getCount limits positions to
                        // TITLES.length, so no other value reaches it.
                        return MyMessageFragment2.newInstance(0);
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Read by the TabLayout through setupWithViewPager to label each tab.
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
    }
}
