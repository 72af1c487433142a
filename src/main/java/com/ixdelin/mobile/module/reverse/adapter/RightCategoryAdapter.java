package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;

import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * Right column of the two-level category popup: the children of the chosen left category. The
 * highlight belongs to the left category it was chosen under.
 */
public class RightCategoryAdapter extends CategoryListAdapter {
    private int confirmedLeftIndex;
    private int shownLeftIndex;

    public RightCategoryAdapter(Context context, List<ReserveCategory> categories, int selectedPosition) {
        super(context, categories, selectedPosition);
    }

    /**
     * confirmedLeftIndex is the left category of the last committed right choice, shownLeftIndex
     * the one now open: the right highlight shows only while they are the same.
     */
    public void updateLeftSelection(int confirmedLeftIndex, int shownLeftIndex) {
        this.confirmedLeftIndex = confirmedLeftIndex;
        this.shownLeftIndex = shownLeftIndex;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int selected = selectedPosition;
        if (shownLeftIndex != confirmedLeftIndex) {
            selectedPosition = -1;
        }
        super.onBindViewHolder(holder, position);
        selectedPosition = selected;
    }
}
