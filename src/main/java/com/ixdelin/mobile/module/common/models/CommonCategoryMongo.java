/*
 * A node of a category tree read from JSON: its children are nodes of the same type, so the
 * nesting can go to any depth.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A shop's own product category with its sub-categories.
 */
public class CommonCategoryMongo {

    private String objectId;
    private String name;
    private List<CommonCategoryMongo> children;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public List<CommonCategoryMongo> getChildren() {
        return children;
    }
}
