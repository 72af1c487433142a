/*
 * Event carrying a shop id and a shop-closed flag, both fixed at construction and exposed only
 * through getters, with no setters.
 */
package com.ixdelin.mobile.module.business.models;

public class RefreshSSPEvent {
    private String shopID;
    private boolean mShopClosed;

    public RefreshSSPEvent(String shopID, boolean shopClosed) {
        this.shopID = shopID;
        mShopClosed = shopClosed;
    }

    public String getShopID() {
        return shopID;
    }

    public boolean ismShopClosed() {
        return mShopClosed;
    }
}
