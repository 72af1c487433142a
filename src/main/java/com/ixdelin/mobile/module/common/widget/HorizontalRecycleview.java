/*
 * RecyclerView that adds its own scroll listener in the constructor and calls onLoadMore when a
 * rightward scroll leaves the adapter's last item fully visible.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A horizontal RecyclerView that tells its {@link OnLoadMoreListener} when the last item shows. */
public class HorizontalRecycleview extends RecyclerView {
    private OnLoadMoreListener onLoadMoreListener;

    public HorizontalRecycleview(Context context) {
        this(context, null);
    }

    public HorizontalRecycleview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecycleview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only scrolls toward the end (dx > 0) count, so scrolling back or a pass with dx
                // 0 never fires.
                if (dx <= 0 || onLoadMoreListener == null) return;
                LayoutManager manager = getLayoutManager();
                // Only a LinearLayoutManager or a subclass such as GridLayoutManager can report
                // this position; other managers never trigger loading.
                if (manager instanceof LinearLayoutManager && getAdapter() != null) {
                    int last = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
                    // This fires on every scroll event that meets the test, not once per list;
                    // with 10 items it fires once position 9 is completely shown.
                    if (last == getAdapter().getItemCount() - 1) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
