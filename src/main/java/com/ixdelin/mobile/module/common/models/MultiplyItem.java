/*
 * Holds one row of a multi-type list. itemType stores an int that the TYPE_ constants name, and
 * four separate fields carry banner, category or product data for the row.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * Model of Multiple recyclerview items
 */
public class MultiplyItem {
    /**
     * The constants are consecutive values 0 through 7, so a new type needs a value outside that
     * range to stay distinct.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_CATEGORY_TITLE = 3;
    public static final int TYPE_PRODUCT_TITLE = 4;
    public static final int TYPE_CATEGORY_END = 5;
    public static final int TYPE_PRODUCT_END = 6;
    public static final int TYPE_GAP = 7;

    /**
     * setItemType accepts any int without checking it against the constants. An unset item reads
     * 0, which is TYPE_BANNER.
     */
    private int itemType;
    /**
     * A second int stored alongside itemType. Nothing in this class reads or bounds it.
     */
    private int itemTypeLevel;

    /*banner*/
    private List<NewBanner> bannerList;
    /*SecondCategory*/
    private List<SecondCategory> children;
    /*product*/
    private Product product;
    /*multiplyCategory*/
    private SecondCategory secondCategory;

    public int getItemTypeLevel() {
        return itemTypeLevel;
    }

    public void setItemTypeLevel(int itemTypeLevel) {
        this.itemTypeLevel = itemTypeLevel;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * All four payload fields can be set at once. Nothing here clears the others when one is set,
     * or checks any of them against itemType.
     */
    public List<NewBanner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<NewBanner> bannerList) {
        this.bannerList = bannerList;
    }

    public List<SecondCategory> getChildren() {
        return children;
    }

    public void setChildren(List<SecondCategory> children) {
        this.children = children;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public SecondCategory getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(SecondCategory secondCategory) {
        this.secondCategory = secondCategory;
    }
}
