/*
 * Row of page-indicator children, built by setCount and selected by setCurrentIndex. setCount
 * rebuilds the children with the drawable chosen earlier through setBgDrawableId: numbered
 * TextViews for the number drawable and plain ImageViews otherwise. setCurrentIndex then marks one
 * child as selected, so state-dependent backgrounds and the text color state list can react.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

public class Indicator extends LinearLayout {

    private int count;

    private int bgDrawableId = R.drawable.ic_indicator_dot;

    private int padding = 0;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = PriceFormatter.dpToPx(getContext(), 4);
    }

    /**
     * Takes effect only on the next setCount call.
     */
    public void setBgDrawableId(int bgDrawableId) {
        this.bgDrawableId = bgDrawableId;
    }

    public void setCount(int count) {
        this.count = count;
        // Weight 1 spreads the children across the row, and each child gets a 3 dp left margin.
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(PriceFormatter.dpToPx(getContext(), 3), 0, 0, 0);
        removeAllViews();
        for (int i = 0; i < this.count; i++) {
            if (bgDrawableId != R.drawable.ic_indicator_num) {
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(bgDrawableId);
                addView(imageView, params);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(String.valueOf(i + 1));
                textView.setTextSize(12);
                textView.setBackgroundResource(bgDrawableId);
                textView.setTextColor(getContext().getResources().getColorStateList(R.color.text_color_white_black));
                textView.setPadding(padding, 0, padding, 0);
                addView(textView, params);
            }
        }
    }

    public void setCurrentIndex(int index) {
        // Indexes past the end wrap around: with count 3, index 4 becomes 1. A negative index
        // finds no child, so nothing is selected.
        if((index + 1) > count && count > 0) {
            index = index%count;
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(false);
        }
        if (getChildAt(index) != null) {
            getChildAt(index).setSelected(true);
        }
    }
}
