/*
 * Flow layout in which onMeasure and onLayout walk the non-GONE children with the same wrapping
 * rule. A child stays on the current row while the row width plus horizontalSpace plus its own
 * width fits the limit; otherwise it starts a new row lower by the row height plus verticalSpace.
 * The first child of a row gets no horizontalSpace before it, and a child wider than the limit
 * still takes a row of its own.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out in rows, starting a new row when the next child no longer fits. */
public class AutoNextLineLayout extends ViewGroup {
    private int horizontalSpace;
    private int verticalSpace;

    public AutoNextLineLayout(Context context) {
        super(context);
    }

    public AutoNextLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoNextLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        requestLayout();
    }

    public void setVertivalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no width bound, rows never wrap and all children are measured as one line.
        int lineLimit = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Example: limit 300, horizontalSpace 10, row at x 250, child 60 wide; 250 + 10 + 60 =
            // 320 > 300, so the row's height plus verticalSpace is added and the child opens the
            // next row at x 60.
            if (!first && x + horizontalSpace + w > lineLimit) {
                height += lineHeight + verticalSpace;
                x = w;
                lineHeight = h;
            } else {
                x += (first ? 0 : horizontalSpace) + w;
                lineHeight = Math.max(lineHeight, h);
            }
            first = false;
            widest = Math.max(widest, x);
        }
        // The last row's height is never added inside the loop, so it is added here; with no
        // visible children only the padding remains.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY takes the given width; AT_MOST shrinks to the widest row plus padding but never
        // past the given size.
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(widest + getPaddingLeft() + getPaddingRight(), widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : maxWidth);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x starts at the left padding, so this right edge gives the same limit the measure pass
        // used.
        int lineLimit = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (!first && x + horizontalSpace + w > lineLimit) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpace;
                lineHeight = 0;
            } else if (!first) {
                x += horizontalSpace;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
            first = false;
        }
    }
}
