/*
 * Groups a MaxResponse of products with a list of special-offer promotions. Each is stored and
 * returned by reference through plain accessors.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

public class PromotionResult {
    private MaxResponse<Product> products;
    private List<Promotion> specialOfferItems;

    public List<Promotion> getSpecialOfferItems() {
        return specialOfferItems;
    }

    public void setSpecialOfferItems(List<Promotion> promotionList) {
        this.specialOfferItems = promotionList;
    }

    public MaxResponse<Product> getProducts() {
        return products;
    }

    public void setProducts(MaxResponse<Product> products) {
        this.products = products;
    }
}
