/*
 * Answers whether an order awaits pay confirmation by asking OrderHelper's paid flag for that
 * order id.
 */
package com.ixdelin.mobile.module.common.utils;

import com.ixdelin.mobile.module.common.g.OrderHelper;

public class PayConfirmUtils {

    private PayConfirmUtils() {
    }

    public static boolean isWaitingPayConfirm(String orderId) {
        return OrderHelper.isPaid(orderId);
    }
}
