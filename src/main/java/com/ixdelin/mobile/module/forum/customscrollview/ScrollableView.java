package com.ixdelin.mobile.module.forum.customscrollview;

/**
 * A scrolling view that reports how far its content has scrolled, in pixels.
 */
public interface ScrollableView {

    int getCurrentScrollY();
}
