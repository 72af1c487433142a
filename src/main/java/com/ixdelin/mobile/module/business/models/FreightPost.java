/*
 * A write-only request body for freight calculation: setters fill in the express type, the zone
 * code and the items, and there are no getters.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Item;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the freight calculation: express type, zone and the items.
 */
public class FreightPost implements Serializable {
    private int express;
    private int zoneCode;
    private List<Item> items;

    public void setExpress(int express) {
        this.express = express;
    }

    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
    /**
     * Inside FreightPost the name Item means this nested class, not the imported common Item, so
     * items holds these count and product-id entries.
     */
    public static class Item implements Serializable {
        private int count;
        private String productId;

        public void setCount(int count) {
            this.count = count;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }
}
