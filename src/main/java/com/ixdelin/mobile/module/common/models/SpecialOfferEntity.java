/*
 * Holds a list of Promotion objects and a list of product id strings; the getters return the field
 * references themselves.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.ArrayList;

public class SpecialOfferEntity {
    public ArrayList<Promotion> getInfo() {
        return info;
    }

    public ArrayList<String> getProductIds() {
        return productIds;
    }

    private ArrayList<Promotion> info;
    private ArrayList<String> productIds;
}
