package com.ixdelin.mobile.module.account.models;

/**
 * A shop of the merchant, listed to filter the income report; the first row is a local "all shops" entry with no object id.
 */
public class MerchantShop {

    private String objectId;
    private String name;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
