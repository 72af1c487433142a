package com.scwang.smartrefresh.layout.api;

import android.view.View;

/* Stand-in for SmartRefreshLayout 1.0.x (not on Maven Central): a small working replacement written from its callers. */
public interface RefreshInternal {
    View getView();

    void setPrimaryColors(int... colors);
}
