package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Whether the member tab's red point (vouchers waiting to be taken) is used: only when the member
 * centre offers vouchers. Read once when the main screen starts.
 */
public class MemberPointConfig {

    private static boolean enabled;

    private MemberPointConfig() {
    }

    public static void init(Context context) {
        enabled = MemberMenuUtils.isProductVoucherAvailable() || MemberMenuUtils.isBusinessVoucherAvailable();
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
