/*
 * Area subtype holding a PanicPeriod list that Gson reads from "items" or "panicPeriods", and
 * reporting whether any period has products.
 */
package com.ixdelin.mobile.module.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 抢购时间段
 */

public class PanicPeriodArea extends Area {

    @SerializedName(alternate = "panicPeriods", value = "items")
    private List<PanicPeriod> panicPeriods;

    public List<PanicPeriod> getPanicPeriods() {
        return panicPeriods;
    }

    public void setPanicPeriods(List<PanicPeriod> panicPeriods) {
        this.panicPeriods = panicPeriods;
    }

    public boolean hasPanicPeriodProducts() {
        // The && chain stops early, so hasProducts runs only on a non-null, non-empty list; the
        // result is true only when at least one period has products.
        if (panicPeriods != null && !panicPeriods.isEmpty() && hasProducts()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasProducts() {
        for (PanicPeriod item : panicPeriods) {
            if (item.getProducts().size() > 0) {
                return true;
            }
        }
        return false;
    }
}
