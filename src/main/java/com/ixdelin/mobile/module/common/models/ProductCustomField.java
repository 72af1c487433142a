package com.ixdelin.mobile.module.common.models;

/**
 * A custom field label of products: the key of the value, its label and unit.
 */
public class ProductCustomField {

    private String key;
    private String text;
    private String unit;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getUnit() {
        return unit;
    }
}
