package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A product tag (label) that the product filters offer.
 */
public class ProductTag implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
