package com.ixdelin.mobile.module.common.utils;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Scroll state of lists and the "page/pages" indicator shown while a paged list scrolls.
 */
public class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * True when the list cannot scroll further down.
     */
    public static boolean isAtBottom(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(1);
    }

    public static boolean isAtEnd(RecyclerView recyclerView) {
        return isAtBottom(recyclerView);
    }

    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        return isAtBottom(recyclerView);
    }

    /**
     * True when the list cannot scroll further up.
     */
    public static boolean isAtTop(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    public static boolean isScrolledToTop(RecyclerView recyclerView) {
        return isAtTop(recyclerView);
    }

    /**
     * True when the content is longer than the list, so it can scroll at all.
     */
    public static boolean isScrollable(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }

    public static boolean shouldShowPage(RecyclerView recyclerView) {
        return isScrollable(recyclerView);
    }

    public static boolean shouldShowPageIndicator(RecyclerView recyclerView) {
        return isScrollable(recyclerView);
    }

    /**
     * Shows "page/pages" for the item at position (0-based) of a list of totalCount items loaded
     * pageSize at a time: position 16 of 40 in pages of 15 gives "2/3".
     */
    public static void updatePageIndicator(TextView textView, int position, int totalCount, int pageSize) {
        int page = position / pageSize + 1;
        int pages = Math.max((totalCount + pageSize - 1) / pageSize, page);
        textView.setText(String.format(Locale.getDefault(), "%d/%d", page, pages));
    }

    public static void updatePageText(TextView textView, int position, int totalCount, int pageSize) {
        updatePageIndicator(textView, position, totalCount, pageSize);
    }

    public static void showPageIndicator(TextView textView, int position, int totalCount, int pageSize) {
        updatePageIndicator(textView, position, totalCount, pageSize);
    }
}
