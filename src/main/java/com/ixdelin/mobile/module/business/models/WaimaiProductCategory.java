/*
 * Read-only take-out category: a String id, a name, and the products it lists.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.util.List;

/**
 * A take-out category and its products.
 */
public class WaimaiProductCategory implements Serializable {
    /**
     * The id is a String here, while PanicPeriod uses an int id.
     */
    private String id;
    private String name;
    private List<Product> products;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }
}
