package com.ixdelin.mobile.module.common.listeners;

/** Told which group row of a list was tapped. */
public interface OnGroupClickListener {
    void onGroupClick(int position);
}
