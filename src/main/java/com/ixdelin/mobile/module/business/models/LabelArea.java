/*
 * Area subtype holding a Brand list that Gson fills from the JSON key "items", or from "labels"
 * when that key appears instead.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LabelArea extends Area {

    @SerializedName(alternate = "labels", value = "items")
    private List<Brand> labels;

    public List<Brand> getLabels() {
        return labels;
    }

    public void setLabels(List<Brand> labels) {
        this.labels = labels;
    }
}
