package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/* Stand-in for SmartRefreshLayout 1.0.x (not on Maven Central): a small working replacement written from its callers. */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
