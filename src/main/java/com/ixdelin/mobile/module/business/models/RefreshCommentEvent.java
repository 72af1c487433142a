/*
 * Event carrying one shop id, fixed at construction and readable only through its getter.
 */
package com.ixdelin.mobile.module.business.models;

/**
 * 刷新店铺评论
 */
public class RefreshCommentEvent {
    private String shopID;

    public RefreshCommentEvent(String shopID) {
        this.shopID = shopID;
    }

    public String getShopID() {
        return shopID;
    }
}
