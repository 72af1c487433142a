/*
 * Pairs a product id, held as a long, with the list of custom order attributes for that product.
 * Both are set and read through plain accessors, and toString prints the list through its own
 * toString.
 */
package com.ixdelin.mobile.module.common.models;

import java.util.List;

public class ProductCustomData {
    private long productId;
    private List<ProductOrderCustomAttr> customs;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public List<ProductOrderCustomAttr> getCustoms() {
        return customs;
    }

    public void setCustoms(List<ProductOrderCustomAttr> customs) {
        this.customs = customs;
    }

    @Override
    public String toString() {
        return "ProductCustomData{" +
                "productId=" + productId +
                ", customs=" + customs +
                '}';
    }
}
