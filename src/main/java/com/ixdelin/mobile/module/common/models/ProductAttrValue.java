package com.ixdelin.mobile.module.common.models;

/**
 * One value of a product attribute.
 */
public class ProductAttrValue implements java.io.Serializable {

    private String val;

    public String getVal() {
        return val;
    }
}
