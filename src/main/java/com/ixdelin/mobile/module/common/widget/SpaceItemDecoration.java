package com.ixdelin.mobile.module.common.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space around the items of a RecyclerView: one space below each item, half a space on every
 * side (grids of the main screen), or each side given (left, right, bottom, top) in pixels.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int right;
    private final int bottom;
    private final int top;

    public SpaceItemDecoration(int space) {
        this(0, 0, space, 0);
    }

    public SpaceItemDecoration(int space, int layoutType) {
        this(space / 2, space / 2, space / 2, space / 2);
    }

    public SpaceItemDecoration(int left, int right, int bottom, int top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
        outRect.top = top;
    }
}
