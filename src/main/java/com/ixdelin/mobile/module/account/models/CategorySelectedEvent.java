package com.ixdelin.mobile.module.account.models;

import java.io.Serializable;

/**
 * A shop category the merchant picked: its name and object id. Travels between the category
 * picker and the settle form as a Serializable list ("selected_categorys") and is sent with the
 * settle request under mallCategories.
 */
public class CategorySelectedEvent implements Serializable {

    private String name;
    private String objectId;

    public CategorySelectedEvent(String name, String objectId) {
        this.name = name;
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }
}
