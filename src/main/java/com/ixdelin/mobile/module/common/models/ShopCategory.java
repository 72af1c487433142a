/*
 * Holds one category node with its parent id, name and own id, plus its child categories as a
 * nested list of the same type, so a category tree can be walked recursively.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

public class ShopCategory implements Serializable {
    private String parent; // 父分类id
    private String name; // 分类名称
    private String objectId; // 分类id
    private List<ShopCategory> secondary; // 子分类

    public String getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public List<ShopCategory> getSecondary() {
        return secondary;
    }
}
