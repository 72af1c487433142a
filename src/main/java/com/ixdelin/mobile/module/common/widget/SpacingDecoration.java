/*
 * Item decoration that gives every item the same four offsets whatever its position, so neighbours
 * are separated by the sum of their touching offsets; top 8 and bottom 8 leave 16 pixels between
 * rows.
 */
package com.ixdelin.mobile.module.common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space around each item of a RecyclerView: left, top, right, bottom in pixels. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public SpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
