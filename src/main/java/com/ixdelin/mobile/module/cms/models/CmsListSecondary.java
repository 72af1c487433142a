/*
 * Has the same shape as CmsList but holds CmsSecondary items. count is set independently of
 * results, and setResults keeps the list reference without copying; toString prints count and each
 * result's own toString.
 */
package com.ixdelin.mobile.module.cms.models;

import java.util.List;

public class CmsListSecondary {
    private int count;
    private List<CmsSecondary> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<CmsSecondary> getResults() {
        return results;
    }

    public void setResults(List<CmsSecondary> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "CmsListSecondary{" +
                "count=" + count +
                ", results=" + results +
                '}';
    }
}
