package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The addresses last used for orders ("address_pref" preferences): the last address id, and per
 * address (and per mall) the delivery point last picked for it.
 */
public class AddressPrefUtil {

    private static final String FILE = "address_pref";
    private static final String KEY_LAST_ADDRESS = "last_address_id";
    private static final String KEY_POINT = "delivery_point_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveLastAddressId(Context context, String addressId) {
        prefs(context).edit().putString(KEY_LAST_ADDRESS, addressId).apply();
    }

    public static String getLastAddressId(Context context) {
        return prefs(context).getString(KEY_LAST_ADDRESS, "");
    }

    /** With no default of its own, the last address used stands in for it. */
    public static String getDefaultAddressId(Context context) {
        return getLastAddressId(context);
    }

    /** Stores the point for this address and mall, and as the address's last point. */
    public static void saveDeliveryPointId(Context context, String addressId, String mallId, String pointId) {
        prefs(context).edit()
                .putString(KEY_POINT + addressId + "_" + mallId, pointId)
                .putString(KEY_POINT + addressId, pointId)
                .apply();
    }

    public static String getDeliveryPointId(Context context, String addressId, String mallId) {
        return prefs(context).getString(KEY_POINT + addressId + "_" + mallId, "");
    }

    public static String getLastDeliveryPointId(Context context, String addressId) {
        return prefs(context).getString(KEY_POINT + addressId, "");
    }
}
