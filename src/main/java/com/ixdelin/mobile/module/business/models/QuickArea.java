/*
 * Home area of quick-entry icons. The list is read from the JSON key "items" or "quicks", and both
 * the list and the menu size can be set by callers.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A home area of quick-entry icons.
 */
public class QuickArea extends Area {
    /**
     * When both keys appear, the one Gson reads last sets the list.
     */
    @SerializedName(value = "items", alternate = {"quicks"})
    private List<Quick> quicks;
    /**
     * This field has a setter but no getter in this class.
     */
    private int quickMenuSize;

    public List<Quick> getQuicks() {
        return quicks;
    }

    public void setQuicks(List<Quick> quicks) {
        this.quicks = quicks;
    }

    public void setQuickMenuSize(int quickMenuSize) {
        this.quickMenuSize = quickMenuSize;
    }
}
