/*
 * Hosts one pager navigator as its only child and forwards the three page events to it, doing
 * nothing while none is set. A navigator that is a View is added full size and then told it is
 * attached; swapping navigators detaches the old one first. setupWithViewPager wires the whole
 * chain: it builds a CommonNavigator in adjust mode whose adapter reads titles from the ViewPager,
 * installs it, then makes the ViewPager's page events flow through this view into the navigator.
 */
package com.ixdelin.mobile.module.common.widget.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.view.ViewPager;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/** A tab strip that shows one {@link IPagerNavigator} and passes the pager's events to it. */
public class MagicIndicator extends FrameLayout {
    /**
     * Null until setNavigator is called, and every forwarding method then does nothing.
     */
    private IPagerNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        if (navigator != null) navigator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) navigator.onPageScrollStateChanged(state);
    }

    public IPagerNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(IPagerNavigator navigator) {
        // Setting the same instance again returns early, so it is neither detached nor
        // re-attached.
        if (this.navigator == navigator) return;
        if (this.navigator != null) this.navigator.onDetachFromMagicIndicator();
        this.navigator = navigator;
        // Children are removed even when the new navigator is null or not a View, so the strip is
        // left empty.
        removeAllViews();
        // A navigator that is not a View is stored and still receives page events, but
        // onAttachToMagicIndicator is not called for it.
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            navigator.onAttachToMagicIndicator();
        }
    }

    /**
     * Shows the pager's page titles as evenly spread tabs, with a line lineWidthDp wide under the
     * selected one; tapping a tab turns the pager to it, and the pager's scrolling moves the tabs.
     */
    public void setupWithViewPager(final int lineWidthDp, final ViewPager viewPager) {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode must be set before setAdapter, because setAdapter builds the views right
        // away and the layout chosen depends on this flag.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // No pager adapter counts as zero pages, so getTitleView below is only reached
                // when an adapter exists.
                return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorTransitionTitleView(context);
                titleView.setText(viewPager.getAdapter().getPageTitle(index));
                titleView.setNormalColor(context.getResources().getColor(R.color.r_color_minor));
                titleView.setSelectedColor(context.getResources().getColor(R.color.r_color_major));
                // Tapping sets the pager's current item; the pager then reports the selection back
                // through the listener added by ViewPagerHelper.bind, which is what moves the tab
                // colours.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // In MODE_EXACTLY the line is this fixed width centred under each tab, whatever
                // the tab or text width.
                indicator.setLineWidth(UIUtil.dip2px(context, lineWidthDp));
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0D));
                indicator.setColors(context.getResources().getColor(R.color.r_color_major));
                return indicator;
            }
        });
        // Attaching the navigator calls its init again, so the tabs are built a second time with
        // the final settings.
        setNavigator(commonNavigator);
        // Bound after the navigator is installed, so the first forwarded event already finds it.
        ViewPagerHelper.bind(this, viewPager);
    }
}
