package com.ixdelin.mobile.module.common.adapters;

import android.widget.GridView;

import java.util.List;

/** The grid pager under the name some screens use: the same as {@link EmojiPagerAdapter}. */
public class GridPagerAdapter extends EmojiPagerAdapter {

    public GridPagerAdapter(List<GridView> views) {
        super(views);
    }
}
