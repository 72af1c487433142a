/*
 * Extends a second-level category with banner lists, a mall object id and a secondary count. It
 * plugs into an expandable list as a parent whose children are second-level categories.
 */
package com.ixdelin.mobile.module.common.models;

import com.expandable.recyclerview.model.ExpandableParent;

import java.util.List;

public class ProductType extends SecondCategory implements ExpandableParent<SecondCategory>{
    private List<NewBanner> amaBanners;
    private List<NewBanner> mallBanners;
    private String mallObjectId;
    private int secondaryCount;

    public List<NewBanner> getAmaBanners() {
        return amaBanners;
    }

    public List<NewBanner> getMallBanners() {
        return mallBanners;
    }

    public void setMallBanners(List<NewBanner> mallBanners) {
        this.mallBanners = mallBanners;
    }

    public void setAmaBanners(List<NewBanner> amaBanners) {
        this.amaBanners = amaBanners;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }

    public void setSecondaryCount(int secondaryCount) {
        this.secondaryCount = secondaryCount;
    }

    public String getMallObjectId() {
        return mallObjectId;
    }

    public void setMallObjectId(String mallObjectId) {
        this.mallObjectId = mallObjectId;
    }

    /**
     * Returns the secondary field inherited from SecondCategory itself, not a copy, so edits to
     * the returned list change this parent.
     */
    @Override
    public List<SecondCategory> getChildList() {
        return secondary;
    }

    /**
     * Always returns false, so every parent starts collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
