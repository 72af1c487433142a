package com.ixdelin.mobile.module.common.models;

/**
 * A promotion of a product: type, the amount it starts at (cents) and what it gives.
 */
public class Promotion {

    private int type;
    private long conditionsAmount;
    private String preferential;
    private String specialOfferObjectId;

    public int getType() {
        return type;
    }

    public long getConditionsAmount() {
        return conditionsAmount;
    }

    public String getPreferential() {
        return preferential;
    }

    public String getSpecialOfferObjectId() {
        return specialOfferObjectId;
    }
}
