/*
 * Holds a list of CmsType with an independent count and a showIndex flag. The setters store values
 * as given, and the list is kept by reference, not copied.
 */
package com.ixdelin.mobile.module.cms.models;

import java.util.List;

public class CmsTypeList {

    private int count;
    private List<CmsType> results;

    //  是否显示首页
    private boolean showIndex;

    public boolean isShowIndex() {
        return showIndex;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<CmsType> getResults() {
        return results;
    }

    public void setResults(List<CmsType> results) {
        this.results = results;
    }

    /**
     * Prints only count and results; showIndex is left out.
     */
    @Override
    public String toString() {
        return "CmsType{" +
                "count=" + count +
                ", results=" + results +
                '}';
    }
}
