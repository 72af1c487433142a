package com.ixdelin.mobile.module.common.listeners;

/** Told which item of a list was clicked, by its position. */
public interface ItemClickListener {
    void onItemClick(int position);
}
