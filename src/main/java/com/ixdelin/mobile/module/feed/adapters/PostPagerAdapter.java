/*
 * Pages through a list of posts and creates a new VideoDetailFragment for each page. Adds and
 * removes made during one pager update are collected into a single FragmentTransaction. That
 * transaction is opened on first need and committed right away in finishUpdate. setPrimaryItem
 * tracks the page in front, so only that fragment has its menu shown and its user-visible hint
 * set.
 */
package com.ixdelin.mobile.module.feed.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.feed.fragments.VideoDetailFragment;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.view.viewpager.FragmentPagerAdapterBase;

import java.util.ArrayList;

public class PostPagerAdapter extends FragmentPagerAdapterBase {

    /**
     * The fragment last made primary, or null before the first call to setPrimaryItem.
     */
    private Fragment currentFragment = null;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Kept by reference; getCount reads its current size.
     */
    private ArrayList<PostDetail> posts;

    public PostPagerAdapter(FragmentManager fragmentManager, ArrayList<PostDetail> posts) {
        this.fragmentManager = fragmentManager;
        this.posts = posts;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Opened on demand and shared by every add and remove until finishUpdate commits it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        final VideoDetailFragment fragment = VideoDetailFragment.newInstance(posts.get(position));
        transaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
        // New pages start hidden until setPrimaryItem marks one as current.
        fragment.setUserVisibleHint(false);
        return fragment;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The fragment is removed, not kept, so paging back to that position builds a new fragment
        // from the post.
        transaction.detach((Fragment) object);
        transaction.remove((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Return the fragment name, using the ViewPager's unique ID and the item position.
     */
    private String makeFragmentName(int viewId, int position) {
        // The id and position are joined with no separator, so view id 7 and position 3 give
        // "android:switcher:73".
        return "android:switcher:" + viewId + position;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only switches when the primary page changes: the old fragment loses its menu and visible
        // hint, and the new one gains them.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs the batched adds and removes synchronously even after state is saved. It then
            // clears the field so the next update starts a new transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }
}
