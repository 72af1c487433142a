/*
 * A serializable holder for a brand's id, name and icon, with getters only, so nothing in this
 * class assigns the fields.
 */
package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A product brand (label) of the shop.
 */
public class Brand implements Serializable {
    private String objectId;
    private String name;
    private String icon;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
