/*
 * Holds a showIndex flag and two lists of CmsType, myCategories and recommendCategories. Each
 * setter stores the reference it is given without copying, so if a caller later changes a list,
 * the getter returns the changed list.
 */
package com.ixdelin.mobile.module.cms.models;

import java.util.List;

public class AllCategories {
    private boolean showIndex;
    private List<CmsType> myCategories;
    private List<CmsType> recommendCategories;

    public boolean isShowIndex() {
        return showIndex;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public List<CmsType> getMyCategories() {
        return myCategories;
    }

    public void setMyCategories(List<CmsType> myCategories) {
        this.myCategories = myCategories;
    }

    public List<CmsType> getRecommendCategories() {
        return recommendCategories;
    }

    public void setRecommendCategories(List<CmsType> recommendCategories) {
        this.recommendCategories = recommendCategories;
    }
}
