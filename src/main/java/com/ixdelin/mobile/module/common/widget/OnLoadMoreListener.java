package com.ixdelin.mobile.module.common.widget;

/** Told when a list has been scrolled to its last item. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
