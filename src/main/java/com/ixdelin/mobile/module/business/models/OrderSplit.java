package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * One parcel of an order shipped in several parts: the express company and the parcel number.
 */
public class OrderSplit implements Serializable {
    private String expressCompanyCode;
    private String expressNum;

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public String getExpressNum() {
        return expressNum;
    }
}
