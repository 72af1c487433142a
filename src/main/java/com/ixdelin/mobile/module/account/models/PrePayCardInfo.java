package com.ixdelin.mobile.module.account.models;

/**
 * A prepaid card offer: pay recharge, get complimentary on top (both in cents), at most limitCount times (0 for no limit).
 */
public class PrePayCardInfo {

    private String objectId;
    private String name;
    private long recharge;
    private long complimentary;
    private int limitCount;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public long getRecharge() {
        return recharge;
    }

    public long getComplimentary() {
        return complimentary;
    }

    public int getLimitCount() {
        return limitCount;
    }
}
