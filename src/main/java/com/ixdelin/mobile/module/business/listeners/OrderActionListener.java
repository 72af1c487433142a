package com.ixdelin.mobile.module.business.listeners;

/**
 * Hears the action a button of an order row asks for, with the row's position.
 */
public interface OrderActionListener {
    void onOrderAction(int position, int actionType);
}
