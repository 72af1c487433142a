/*
 * Holds one revenue line: product id, title, cover icon, custom attribute key and info, count,
 * price, community income and order time, all read-only. It is Serializable and holds only
 * primitives and Strings, so serializing it needs no other class to be serializable.
 */
package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

public class CommunityRevenue implements Serializable {

    private String customAttrInfo;
    private int count;
    private String customAttrKey;
    private long price;
    private long orderCreatedAt;
    private long communityIncome;
    private String productId;
    private String title;
    private String coverIcon;

    public String getCustomAttrInfo() {
        return customAttrInfo;
    }

    public String getProductId() {
        return productId;
    }

    public int getCount() {
        return count;
    }

    public long getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public String getCustomAttrKey() {
        return customAttrKey;
    }

    public long getOrderCreatedAt() {
        return orderCreatedAt;
    }

    public long getCommunityIncome() {
        return communityIncome;
    }
}
