package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * One period in which a voucher can be used (epoch milliseconds).
 */
public class VoucherEffectiveTime implements Serializable {

    private long begin;
    private long end;

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }
}
