/*
 * Pairs a list of Cms with a count. count is stored as given and is not derived from
 * results.size(), so the two can differ; toString prints both.
 */
package com.ixdelin.mobile.module.cms.models;

import java.util.List;

public class CmsList {

    private int count;
    private List<Cms> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Cms> getResults() {
        return results;
    }

    public void setResults(List<Cms> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "CmsList{" +
                "count=" + count +
                ", results=" + results +
                '}';
    }
}
