/*
 * Holds a category node with display flags, counts, two child lists (children and secondary) and
 * the products listed under it. The type is recursive, so both lists hold further SecondCategory
 * objects. Setters exist only for id, name, prodCount, selected and secondary; the rest stay as
 * parsed.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A product category below the first level, with its own sub-categories and, on category pages, its products; also the base of the first-level ProductType.
 */
public class SecondCategory {

    private int id;
    private String name;
    private int flag;
    private int parent;
    private int seq;
    private String bannerIcon;
    private int priorityBanner;
    private boolean recommend;
    private boolean banner;
    private boolean allCategory;
    private boolean hide;
    private int prodCount;
    private int childrenCount;
    private int mallVoucherCount;
    /**
     * Has a setter and is not tied to any other field here, so callers can flip it for display
     * without touching the parsed data.
     */
    private boolean selected;
    private List<SecondCategory> children;
    /**
     * Protected, unlike every other field, so a subclass can fill or read it directly; children
     * and secondary are separate lists, and neither is derived from the other.
     */
    protected List<SecondCategory> secondary;
    private List<Product> products;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public int getParent() {
        return parent;
    }

    public int getSeq() {
        return seq;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public int getPriorityBanner() {
        return priorityBanner;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public boolean isBanner() {
        return banner;
    }

    public boolean isAllCategory() {
        return allCategory;
    }

    public boolean isHide() {
        return hide;
    }

    public int getProdCount() {
        return prodCount;
    }

    public void setProdCount(int prodCount) {
        this.prodCount = prodCount;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public int getMallVoucherCount() {
        return mallVoucherCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<SecondCategory> getChildren() {
        return children;
    }

    public List<SecondCategory> getSecondary() {
        return secondary;
    }

    public void setSecondary(List<SecondCategory> secondary) {
        this.secondary = secondary;
    }

    public List<Product> getProducts() {
        return products;
    }
}
