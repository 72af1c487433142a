/*
 * Measures the scroll view as usual, then caps its measured width at seven tenths of the screen
 * width and leaves the measured height unchanged.
 */
package com.ixdelin.mobile.module.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.ixdelin.mobile.module.common.utils.PriceFormatter;

public class MaxWidthHorizontalScroolView extends HorizontalScrollView {

    public MaxWidthHorizontalScroolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = PriceFormatter.getScreenWidth(getContext());
        // Multiplying before dividing keeps integer precision; for example, a 1080-pixel screen
        // gives 756.
        int maxWidth = width * 7 / 10;
        // Only wider results are clamped. This runs after super.onMeasure, so it overrides that
        // result.
        if (getMeasuredWidth() > maxWidth) {
            setMeasuredDimension(maxWidth, getMeasuredHeight());
        }
    }
}
