package com.ixdelin.mobile.module.common.g;

import com.ixdelin.mobile.module.common.utils.MemberMenuUtils;

public class MemberHelper {

    private MemberHelper() {
    }

    /**
     * The member centre offers vouchers (of the shop or of the malls).
     */
    public static boolean isVoucherEnabled() {
        return MemberMenuUtils.isProductVoucherAvailable() || MemberMenuUtils.isBusinessVoucherAvailable();
    }
}
