package com.ixdelin.mobile.module.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The list envelope the REST server answers with: {"results": [...], "count": n}.
 */
public class MaxResponse<T> {

    @SerializedName("count")
    private int count;
    @SerializedName("results")
    private List<T> results;
    /**
     * Sent with voucher lists: whether several vouchers may be used together.
     */
    @SerializedName("batchUse")
    private boolean batchUse;

    public int getCount() {
        return count;
    }

    public List<T> getResults() {
        return results;
    }

    public boolean isBatchUse() {
        return batchUse;
    }
}
