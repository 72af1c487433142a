package com.ixdelin.mobile.module.support.listeners;

/**
 * Reports a new unread count for the conversation with the given id.
 */
public interface CountListener {
    void onCountChanged(String id, int unreadCount);
}
