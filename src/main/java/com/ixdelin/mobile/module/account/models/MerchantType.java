package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * A service type read from R.raw.merchant_service_type: its text and its subtypes.
 */
public class MerchantType implements Serializable {

    private String text;
    private java.util.ArrayList<MerchantType> subtype;

    public String getText() {
        return text;
    }

    public java.util.ArrayList<MerchantType> getSubtype() {
        return subtype;
    }
}
