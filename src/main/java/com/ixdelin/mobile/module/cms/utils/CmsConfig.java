package com.ixdelin.mobile.module.cms.utils;

/**
 * Settings of the article module being shown, copied from its CmsModule by the screen that opens
 * it. module is the module key, which the server calls the model.
 */
public class CmsConfig {

    private static String module;
    private static boolean showCategory;
    private static int layout;
    private static String showAlias;
    private static boolean topLevelCategoryDisplay;
    private static int listLayout;
    private static boolean showIndex;

    public static String getModule() {
        return module;
    }

    public static void setModule(String module) {
        CmsConfig.module = module;
    }

    public static boolean isShowCategory() {
        return showCategory;
    }

    public static void setShowCategory(boolean showCategory) {
        CmsConfig.showCategory = showCategory;
    }

    /**
     * 1: categories are shown as tabs; otherwise as a grid in the list head.
     */
    public static int getLayout() {
        return layout;
    }

    public static void setLayout(int layout) {
        CmsConfig.layout = layout;
    }

    public static String getShowAlias() {
        return showAlias;
    }

    public static void setShowAlias(String showAlias) {
        CmsConfig.showAlias = showAlias;
    }

    public static boolean isTopLevelCategoryDisplay() {
        return topLevelCategoryDisplay;
    }

    public static void setTopLevelCategoryDisplay(boolean topLevelCategoryDisplay) {
        CmsConfig.topLevelCategoryDisplay = topLevelCategoryDisplay;
    }

    /**
     * 0: article list; 1: two-column grid.
     */
    public static int getListLayout() {
        return listLayout;
    }

    public static void setListLayout(int listLayout) {
        CmsConfig.listLayout = listLayout;
    }

    /**
     * Whether the index (home) tab is shown before the categories.
     */
    public static boolean isShowIndex() {
        return showIndex;
    }

    public static void setShowIndex(boolean showIndex) {
        CmsConfig.showIndex = showIndex;
    }
}
