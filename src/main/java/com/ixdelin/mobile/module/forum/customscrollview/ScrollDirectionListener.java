package com.ixdelin.mobile.module.forum.customscrollview;

/**
 * Told by an observable list about its scrolling: a touch went down (onDownMotionEvent), the list
 * scrolled to scrollY (onScrollChanged, with whether this is the first scroll of the touch and
 * whether a finger drags), and the touch ended with the last direction (onScrollSettled).
 */
public interface ScrollDirectionListener {

    void onDownMotionEvent();

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onScrollSettled(ScrollDirection scrollDirection);
}
