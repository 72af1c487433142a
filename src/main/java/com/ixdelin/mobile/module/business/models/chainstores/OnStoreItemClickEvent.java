package com.ixdelin.mobile.module.business.models.chainstores;

import com.ixdelin.mobile.module.common.models.BusinessShop;

/**
 * Posted when a store is picked from the store list; the chain-store page switches to it.
 */
public class OnStoreItemClickEvent {
    private final BusinessShop businessShop;

    public OnStoreItemClickEvent(BusinessShop businessShop) {
        this.businessShop = businessShop;
    }

    public BusinessShop getBusinessShop() {
        return businessShop;
    }
}
