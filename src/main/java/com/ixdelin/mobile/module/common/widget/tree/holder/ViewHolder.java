/*
 * Row holder for tree nodes that caches found child views by id, so repeated binds skip
 * findViewById for views already found.
 */
package com.ixdelin.mobile.module.common.widget.tree.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

/** Holder of one tree row: finds and keeps the row's views by id. */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The caller's expected type decides T, so asking for the wrong view type fails with
        // ClassCastException where the result is used.
        return (T) view;
    }

    public ViewHolder setImageResource(int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }
}
