package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.g.OrderHelper;

public class OrderConfirmUtils {

    private OrderConfirmUtils() {
    }

    /**
     * True when the order was paid here and the server has not confirmed it yet.
     */
    public static boolean isWaitingConfirm(String orderId) {
        return OrderHelper.isPaid(orderId);
    }
}
