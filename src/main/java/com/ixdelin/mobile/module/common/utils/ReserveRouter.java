package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens a reservation item's detail screen: by its id, with the mall it belongs to (none for a
 * plain reservation) and, when the caller has it, the item itself as JSON so the screen can show
 * it before its own request returns.
 */
public class ReserveRouter {

    private static final String DETAIL_ACTIVITY = "com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity";

    private ReserveRouter() {
    }

    public static void openReserveDetail(Context context, String reserveId, String mallId, String reserveItemJson) {
        Intent intent = new Intent();
        intent.setClassName(context, DETAIL_ACTIVITY);
        intent.putExtra("id", reserveId);
        if (!TextUtils.isEmpty(mallId)) intent.putExtra("mallId", mallId);
        if (!TextUtils.isEmpty(reserveItemJson)) intent.putExtra("reserveItem", reserveItemJson);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openReserveDetail(Context context, String reserveId, String mallId) {
        openReserveDetail(context, reserveId, mallId, null);
    }

    public static void openReserve(Context context, String reserveId, String mallId, String reserveItemJson) {
        openReserveDetail(context, reserveId, mallId, reserveItemJson);
    }
}
