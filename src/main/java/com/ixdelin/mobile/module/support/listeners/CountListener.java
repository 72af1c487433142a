package com.ixdelin.mobile.module.support.listeners;

/**
 * Hands the chat a value and a message type to send: the product card passes the product id
 * with type 5.
 */
public interface CountListener {
    void onCountChanged(String value, int type);
}
