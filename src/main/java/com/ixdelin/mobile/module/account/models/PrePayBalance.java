package com.ixdelin.mobile.module.account.models;

/**
 * The member's prepaid card balance in cents.
 */
public class PrePayBalance {

    private long amount;

    public long getAmount() {
        return amount;
    }
}
