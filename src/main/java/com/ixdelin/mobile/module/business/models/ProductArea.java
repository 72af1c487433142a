/*
 * Home area of products. The list is read from the JSON key "items" or "products", and a separate
 * count is kept alongside it.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * A home area that lists products.
 */
public class ProductArea extends Area {
    /**
     * Stored on its own and not computed from the list, so it can differ from products.size().
     */
    private int productCount;
    /**
     * Gson accepts either key. If both are present, the last one read sets the field.
     */
    @SerializedName(value = "items", alternate = {"products"})
    private List<Product> products;

    public int getProductCount() {
        return productCount;
    }

    public List<Product> getProducts() {
        return products;
    }
}
