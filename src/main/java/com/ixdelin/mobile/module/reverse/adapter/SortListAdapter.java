/*
 * Reuses CategoryListAdapter's rows and selection for a list of sort choices, taking the labels
 * and the count from the sort beans.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;

import com.ixdelin.mobile.module.reverse.model.ReserveSortBean;

import java.util.List;

/**
 * Sort choices of the category list, the selected one highlighted.
 */
public class SortListAdapter extends CategoryListAdapter {
    private List<ReserveSortBean> sortBeans;

    public SortListAdapter(Context context, List<ReserveSortBean> sortBeans, int selectedPosition) {
        // No categories are given to the parent; getLabel and getItemCount below supply the rows
        // from sortBeans instead.
        super(context, null, selectedPosition);
        this.sortBeans = sortBeans;
    }

    @Override
    protected String getLabel(int position) {
        return sortBeans.get(position).getName();
    }

    @Override
    public int getItemCount() {
        return sortBeans == null ? 0 : sortBeans.size();
    }
}
