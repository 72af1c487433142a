/*
 * Plain data for one mall's special offers: a mall id and a list of MallSpecialOffer entries, each
 * pairing an object id with a list of Promotion records and a list of product ids. There is no
 * logic; every accessor reads or replaces a field.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Promotion;

import java.util.List;

public class MallActive{

    private String mallId;

    private List<MallSpecialOffer> mallSpecialOfferList;

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public List<MallSpecialOffer> getMallSpecialOfferList() {
        return mallSpecialOfferList;
    }

    public void setMallSpecialOfferList(List<MallSpecialOffer> mallSpecialOfferList) {
        this.mallSpecialOfferList = mallSpecialOfferList;
    }

    /**
     * Static nested class, so instances can be created without an enclosing MallActive, as
     * reflection-based deserializers require.
     */
    public static class MallSpecialOffer {
        private String objectId;

        private List<Promotion> info;
        private List<Integer> productIds;

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public List<Promotion> getInfo() {
            return info;
        }

        public void setInfo(List<Promotion> info) {
            this.info = info;
        }

        public List<Integer> getProductIds() {
            return productIds;
        }

        public void setProductIds(List<Integer> productIds) {
            this.productIds = productIds;
        }
    }
}
