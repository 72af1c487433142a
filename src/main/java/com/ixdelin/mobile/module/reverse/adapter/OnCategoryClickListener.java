package com.ixdelin.mobile.module.reverse.adapter;

/**
 * Click on a row of the reservation lists: the position and a type (the action of an order row,
 * or the row's own type elsewhere).
 */
public interface OnCategoryClickListener {
    void onItemClick(int position, int type);
}
