package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A product category below the first level, with its own sub-categories and, on category pages, its products.
 */
public class SecondCategory {

    private int id;
    private String name;
    private int flag;
    private List<SecondCategory> children;
    protected List<SecondCategory> secondary;
    private List<Product> products;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public List<SecondCategory> getChildren() {
        return children;
    }

    public List<SecondCategory> getSecondary() {
        return secondary;
    }

    public List<Product> getProducts() {
        return products;
    }
}
