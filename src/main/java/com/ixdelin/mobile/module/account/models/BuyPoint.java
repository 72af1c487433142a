/*
 * Holds one option record: an int integral amount and price, an object id, title, remark, icon and
 * switchs value, all read-only. Being Serializable, it can be passed whole in a Bundle or Intent
 * extra.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

public class BuyPoint implements Serializable {

    private int integral;
    private String objectId;
    private int price;
    private String remark;
    private int switchs;
    private String title;
    private String icon;

    public int getIntegral() {
        return integral;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public int getSwitchs() {
        return switchs;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
