package com.ixdelin.mobile.module.account.models;

/**
 * POJO of checking whether user can apply for withdrawal
 */
public class WithdrawalRight {

    /**
     * Defaults to false, so the user may not apply until it is set true.
     */
    private boolean allowApply;

    public boolean isAllowApply() {
        return allowApply;
    }
}
