/*
 * RecyclerView decoration that adds a fixed gap below every item.
 */
package com.ixdelin.mobile.module.forum.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottomSpacing;

    public SpaceItemDecoration( int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset is in pixels and applies to each item, including the last; the other sides
        // keep zero offsets.
        outRect.bottom = bottomSpacing;
    }
}
