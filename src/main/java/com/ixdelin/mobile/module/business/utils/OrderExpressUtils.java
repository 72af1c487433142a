package com.ixdelin.mobile.module.business.utils;

import android.text.TextUtils;

import com.ixdelin.mobile.module.business.models.Order;

/**
 * The express (parcel) data of a shipped order.
 */
public class OrderExpressUtils {

    public static boolean hasExpressInfo(Order order) {
        return !TextUtils.isEmpty(order.getExpressNum());
    }

    /**
     * The express company code and the parcel number, e.g. "sf 123456".
     */
    public static String getExpressSummary(Order order) {
        String company = order.getExpressCompanyCode() == null ? "" : order.getExpressCompanyCode();
        return (company + " " + order.getExpressNum()).trim();
    }
}
