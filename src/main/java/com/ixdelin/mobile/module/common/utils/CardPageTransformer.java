package com.ixdelin.mobile.module.common.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cards in a pager: the page in the middle at full size, its neighbours scaled down to 85% and
 * dimmed, growing back as they slide to the middle.
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
