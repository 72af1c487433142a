/*
 * Image view that keeps its first applied layout: layout() stores the bottom edge and passes the
 * call to the superclass only while the stored value is still 0.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BgImageView extends AppCompatImageView {
    private int layoutBottom=0;

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // Only the first layout pass is applied; later ones are ignored
    @Override
    public void layout(int l, int t, int r, int b) {
        if(layoutBottom==0) {
            // A first pass whose bottom is 0 stores 0, so the next pass is still applied.
            layoutBottom=b;
            super.layout(l, t, r, b);
        }
    }

}
