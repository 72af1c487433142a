package com.ixdelin.mobile.module.account.models;

/**
 * A bank the shop accepts for withdrawals; only its name is offered for picking.
 */
public class Bank {

    private String objectId;
    private String name;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }
}
