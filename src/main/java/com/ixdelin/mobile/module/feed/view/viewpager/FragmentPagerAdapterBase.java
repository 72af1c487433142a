package com.ixdelin.mobile.module.feed.view.viewpager;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the pager adapters that add, show and remove their fragments themselves (the
 * subclass keeps the fragment transaction), for the vertical post pager.
 */
public abstract class FragmentPagerAdapterBase extends PagerAdapter {
}
