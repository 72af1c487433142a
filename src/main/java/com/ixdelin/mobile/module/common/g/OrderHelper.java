package com.ixdelin.mobile.module.common.g;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Orders paid in this run of the app whose payment the server has not confirmed yet: the order
 * screens show them as waiting for the payment's confirmation instead of offering to pay again.
 */
public class OrderHelper {

    private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    private OrderHelper() {
    }

    /** A shop order was paid. */
    public static void notifyOrderPaid(String orderId) {
        if (orderId != null) paidOrders.add(orderId);
    }

    /** Another kind of order (such as a community order) was paid. */
    public static void notifyOtherOrderPaid(String orderId) {
        if (orderId != null) paidOrders.add(orderId);
    }

    public static boolean isPaid(String orderId) {
        return orderId != null && paidOrders.contains(orderId);
    }
}
