/*
 * Gift is a plain data holder filled by Gson from JSON, with some fields renamed through
 * @SerializedName so that payload keys map onto different Java names. Identity is defined by
 * objectId alone: equals and hashCode both ignore the icon, name and price fields, so gifts can be
 * deduplicated in sets and maps by id.
 */
package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

public class Gift {
    private String icon;
    /**
     * Gson matches this annotation string exactly against the payload key, so it must stay spelled
     * as written or originalPrice will silently stay 0.
     */
    @SerializedName("orginalIntegral")
    private int originalPrice;
    @SerializedName("integral")
    private int price;
    private String name;
    private String objectId;

    /**
     * Only deserialization writes this flag, since the class has no setter for it; it reads 0 when
     * the key is absent.
     */
    @SerializedName("isDispalyOrgInteger")
    private int isDispalyOrgInteger;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getPrice() {
        return price;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }


    public int getIsDispalyOrgInteger() {
        return isDispalyOrgInteger;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Gift)) return false;

        Gift gift = (Gift) o;

        // Two gifts with the same objectId are equal even if their prices differ, and two gifts
        // that both have a null objectId are also equal to each other.
        return objectId != null ? objectId.equals(gift.objectId) : gift.objectId == null;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null objectId hashes to 0, matching the null-equals-null
        // case above.
        return objectId != null ? objectId.hashCode() : 0;
    }



}
