package com.ixdelin.mobile.module.common.helpers;

import android.util.SparseArray;
import android.view.View;

/**
 * The view holder of list rows: a row's child views are looked up once and kept in the row's tag.
 */
public class ViewHolderUtils {

    private ViewHolderUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View row, int id) {
        SparseArray<View> holder = (SparseArray<View>) row.getTag(com.ixdelin.mobile.module.common.R.id.mcommon_view_holder);
        if (holder == null) {
            holder = new SparseArray<>();
            row.setTag(com.ixdelin.mobile.module.common.R.id.mcommon_view_holder, holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = row.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
