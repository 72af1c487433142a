/*
 * Home area whose entries are reservation items, read from the JSON key "items", on top of
 * whatever it inherits from Area.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * A home area that lists reservation items.
 */
public class HomeReserveArea extends Area {
    /**
     * The alternate name repeats the main one, so "items" is the only key accepted.
     */
    @SerializedName(value = "items", alternate = {"items"})
    private List<ReserveItem> items;

    public List<ReserveItem> getItems() {
        return items;
    }
}
