/*
 * Supplies the row layout for single-choice lists; all four getters end at the platform's stock
 * single-choice row.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Row layouts of the single-choice dialogs.
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The context is not read, so every caller gets the same id back.
     */
    public static int getSingleChoiceLayout(Context context) {
        return android.R.layout.simple_list_item_single_choice;
    }

    public static int getSingleChoiceItemLayout(Context context) {
        return getSingleChoiceLayout(context);
    }

    public static int getAdapterLayout(Context context) {
        return getSingleChoiceLayout(context);
    }

    public static int getListItemLayout(Context context) {
        return getSingleChoiceLayout(context);
    }
}
