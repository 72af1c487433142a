/*
 * Connects a ViewPager to a MagicIndicator by adding a page-change listener that forwards each of
 * the pager's three callbacks unchanged. The listener holds the indicator and is never removed
 * here.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator;

import android.support.v4.view.ViewPager;

/** Ties a {@link MagicIndicator} to a ViewPager: the pager's page events drive the indicator. */
public class ViewPagerHelper {

    /**
     * Each call adds another listener, so binding the same pair twice forwards every event twice.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
