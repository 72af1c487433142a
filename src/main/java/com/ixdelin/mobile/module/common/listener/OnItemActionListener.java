package com.ixdelin.mobile.module.common.listener;

/** Told that the action of a list row (such as accepting a friend request) was tapped. */
public interface OnItemActionListener {
    void onItemAction(int position);
}
