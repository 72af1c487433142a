package com.ixdelin.mobile.module.cms.models;

/**
 * An article category. flag 1 marks a first-level category (one that holds secondary ones).
 * selected is local state of the category dialog; it is saved with the local category order.
 */
public class CmsType {

    private String id;
    private String name;
    private String icon;
    private int flag;
    private int sort;
    private boolean selected;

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

    public int getFlag() {
        return flag;
    }

    public int getSort() {
        return sort;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "CmsType{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", flag=" + flag +
                '}';
    }
}
