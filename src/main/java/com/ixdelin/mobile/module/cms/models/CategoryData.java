package com.ixdelin.mobile.module.cms.models;

import java.util.List;

/**
 * The user's own categories, in display order, sent when the user edits them.
 */
public class CategoryData {

    private String model;
    private List<String> myCategories;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<String> getMyCategories() {
        return myCategories;
    }

    public void setMyCategories(List<String> myCategories) {
        this.myCategories = myCategories;
    }
}
