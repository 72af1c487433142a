/*
 * Holds display settings for one content-managed module on top of what Module already carries, and
 * does no work of its own: each value is stored and returned unchanged. The text field validity,
 * the flags forever, showCategory, showIndex and topLevelCategoryDisplay, and the two layout
 * numbers are all independent fields that this class never checks against one another.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * 继承与Module， 增加属性
 */
public class CmsModule extends Module{
    /**
     * validity is kept as raw text and never parsed here, and forever is a separate flag, so this
     * class does nothing to keep the two consistent.
     */
    private String validity;
    private boolean forever;
    /**
     * layout and listLayout are plain ints with no range check: whatever value is set comes back
     * unchanged.
     */
    private int layout;
    private boolean showCategory;
    private boolean showIndex;
    private String showAlias;
    private boolean topLevelCategoryDisplay;
    private int listLayout;


    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public boolean isForever() {
        return forever;
    }

    public void setForever(boolean forever) {
        this.forever = forever;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public boolean isShowCategory() {
        return showCategory;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public boolean isShowIndex() {
        return showIndex;
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    public String getShowAlias() {
        return showAlias;
    }

    public void setShowAlias(String showAlias) {
        this.showAlias = showAlias;
    }

    public boolean isTopLevelCategoryDisplay() {
        return topLevelCategoryDisplay;
    }

    public void setTopLevelCategoryDisplay(boolean topLevelCategoryDisplay) {
        this.topLevelCategoryDisplay = topLevelCategoryDisplay;
    }

    public int getListLayout() {
        return listLayout;
    }

    public void setListLayout(int listLayout) {
        this.listLayout = listLayout;
    }
}
