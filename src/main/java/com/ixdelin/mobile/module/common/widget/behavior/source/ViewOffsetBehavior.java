/*
 * Lays out a CoordinatorLayout child as usual, records where it landed, then moves it by the
 * stored top and left offsets and reapplies them after each layout. Offsets set before the first
 * layout are held and applied once onLayoutChild has the view. The getters return the wanted
 * offsets, not the view's position.
 */
package com.ixdelin.mobile.module.common.widget.behavior.source;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A behavior that lays its view out as the CoordinatorLayout would and then keeps it moved by a
 * top/bottom and left/right offset that survives later layouts.
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Set by the first onLayoutChild; until then, setters only store a pending value.
     */
    private View view;
    /**
     * The child's position right after the parent laid it out, before any offset.
     */
    private int layoutTop;
    private int layoutLeft;
    /**
     * The offsets wanted from layoutTop and layoutLeft.
     */
    private int offsetTop;
    private int offsetLeft;
    /**
     * Offsets requested before the first layout, applied and cleared in onLayoutChild.
     */
    private int tempTopBottomOffset = 0;
    private int tempLeftRightOffset = 0;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent lays the child out first, so layoutTop and layoutLeft are taken without any
        // offset.
        layoutChild(parent, child, layoutDirection);
        view = child;
        layoutTop = child.getTop();
        layoutLeft = child.getLeft();
        // Relayout drops earlier offsets, so they are applied again.
        updateOffsets();
        if (tempTopBottomOffset != 0) {
            setTopAndBottomOffset(tempTopBottomOffset);
            tempTopBottomOffset = 0;
        }
        if (tempLeftRightOffset != 0) {
            setLeftAndRightOffset(tempLeftRightOffset);
            tempLeftRightOffset = 0;
        }
        return true;
    }

    protected void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    private void updateOffsets() {
        // Moves by the difference between the wanted and the current offset, so repeated calls
        // don't add up; for example, offsetTop 30 with the view 10 below layoutTop moves it 20
        // more.
        ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, offsetLeft - (view.getLeft() - layoutLeft));
    }

    /**
     * Returns true only when a changed offset was applied, and false before the first layout or
     * for the same value.
     */
    public boolean setTopAndBottomOffset(int offset) {
        if (view == null) {
            tempTopBottomOffset = offset;
            return false;
        }
        if (offsetTop == offset) return false;
        offsetTop = offset;
        updateOffsets();
        return true;
    }

    public boolean setLeftAndRightOffset(int offset) {
        if (view == null) {
            tempLeftRightOffset = offset;
            return false;
        }
        if (offsetLeft == offset) return false;
        offsetLeft = offset;
        updateOffsets();
        return true;
    }

    public int getTopAndBottomOffset() {
        return offsetTop;
    }

    public int getLeftAndRightOffset() {
        return offsetLeft;
    }
}
