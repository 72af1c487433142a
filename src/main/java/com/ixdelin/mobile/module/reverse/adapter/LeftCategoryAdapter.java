package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;

import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * Left column of the two-level category popup: the second-level categories.
 */
public class LeftCategoryAdapter extends CategoryListAdapter {

    public LeftCategoryAdapter(Context context, List<ReserveCategory> categories, int selectedPosition) {
        super(context, categories, selectedPosition);
    }
}
