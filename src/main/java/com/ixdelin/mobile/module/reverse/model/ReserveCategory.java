/*
 * Serializable node of a category tree. Each category carries an id, name, icon, a flag and a list
 * of child categories of its own type, so a whole tree nests through children.
 */
package com.ixdelin.mobile.module.reverse.model;

import java.io.Serializable;
import java.util.List;

/**
 * A reservation category; flag 1 means it has child categories, 0 that it is a leaf.
 */
public class ReserveCategory implements Serializable {
    private String id;
    private String name;
    private String icon;
    private int flag;
    /**
     * May be null or empty for a leaf. Nothing in this class ties this list to flag, so callers
     * walking the tree should check the list itself as well as flag.
     */
    private List<ReserveCategory> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<ReserveCategory> getChildren() {
        return children;
    }

    public void setChildren(List<ReserveCategory> children) {
        this.children = children;
    }
}
