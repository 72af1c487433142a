/*
 * Reserves space above the first item of each section and draws that section's header there, with
 * a pinned header for the first visible child. Section membership comes from comparing
 * getSectionId of neighbouring positions. Header views come from getSectionView, measured to the
 * list's content width, and are cached per section id until the adapter reports onChanged.
 * getItemOffsets and onDrawOver share that cache.
 */
package com.ixdelin.mobile.module.common.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a header above the first item of each section of a vertical list, and keeps the header
 * of the section at the top pinned there until the next header pushes it up.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {
    private final SectionAdapter sectionAdapter;
    /**
     * Header views keyed by section id, measured and laid out once and reused for every draw.
     */
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    /**
     * Built through SectionDecorationBuilder; with a null adapter the cache is never cleared.
     */
    SectionDecoration(RecyclerView.Adapter<?> adapter, SectionAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headers.clear();
                }
            });
        }
    }

    private boolean isFirstInSection(int position) {
        // A position starts a section when its id differs from the previous position's; position 0
        // always starts one.
        return position == 0 || sectionAdapter.getSectionId(position) != sectionAdapter.getSectionId(position - 1);
    }

    private View header(int position, RecyclerView parent) {
        long id = sectionAdapter.getSectionId(position);
        View header = headers.get(id);
        if (header == null) {
            header = sectionAdapter.getSectionView(position, parent);
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Width is exactly the list's content width. The height follows the header's layout
            // params: WRAP_CONTENT gives an unspecified height, a fixed size gives exactly that
            // size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, ViewGroup.getChildMeasureSpec(heightSpec, 0, header.getLayoutParams().height));
            // The header is laid out at the origin, and onDrawOver moves the canvas to place it.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, header);
        }
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInSection(position)) {
            // The gap above the item equals the header's height, and onDrawOver paints the header
            // into it.
            outRect.top = header(position, parent).getMeasuredHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The first child is taken as the top of the list for the pinned header.
        int count = parent.getChildCount();
        if (count == 0) return;
        int left = parent.getPaddingLeft();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            View header = header(position, parent);
            int top;
            if (i == 0) {
                // pinned at the top, pushed up by the next section's first item
                top = Math.max(parent.getPaddingTop(), child.getTop() - header.getMeasuredHeight());
                // Mid-section, the header is pinned at the top padding.
                if (!isFirstInSection(position)) top = parent.getPaddingTop();
                if (i + 1 < count) {
                    View next = parent.getChildAt(i + 1);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && isFirstInSection(nextPosition)) {
                        int nextHeaderTop = next.getTop() - header(nextPosition, parent).getMeasuredHeight();
                        // A following section start pushes the pinned header up; for example, a
                        // 40px header with the next item at 70 puts the next header at 30, so this
                        // top becomes -10.
                        top = Math.min(top, nextHeaderTop - header.getMeasuredHeight());
                    }
                }
            } else if (isFirstInSection(position)) {
                // Other section starts draw their header in the gap above them.
                top = child.getTop() - header.getMeasuredHeight();
            } else {
                continue;
            }
            // Save and restore keep the translation from reaching later drawing.
            c.save();
            c.translate(left, top);
            header.draw(c);
            c.restore();
        }
    }
}
