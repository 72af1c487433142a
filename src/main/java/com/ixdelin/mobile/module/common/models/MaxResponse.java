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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
