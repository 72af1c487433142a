/*
 * Read-only flash-sale period: an int id, a start time as a long, and the list of products it
 * offers.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A flash-sale period and its products.
 */
public class PanicPeriod implements Serializable {
    private int id;
    /**
     * The class has only a start time, so the period's end is not represented here.
     */
    private long start;
    private List<Product> products;

    public int getId() {
        return id;
    }

    public long getStart() {
        return start;
    }

    public List<Product> getProducts() {
        return products;
    }
}
