package com.ixdelin.mobile.module.common.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;

/**
 * The look of the multi-merchant home page, from its visual configuration (the "bbc" settings
 * the server sends, held by the application). Without a configuration the home keeps the old
 * layout with its defaults.
 */
public class ThemeHelper {

    /** The home page is built from a visual configuration. */
    public static boolean useNewLayout;

    private static final int BG_TYPE_IMAGE = 1;

    private ThemeHelper() {
    }

    private static HPVisualConfigBBC.Settings settings() {
        HPVisualConfigBBC config = CommonApplication.getInstance().getHpVisualConfigBBC();
        useNewLayout = config != null;
        return config == null ? null : config.getSettings();
    }

    /** The space above a block, in pixels. */
    public static int getItemSpacing(HPVisualConfigBBC.Block.Config config) {
        settings();
        return config == null ? 0 : PriceFormatter.dpToPx(CommonApplication.getInstance(), config.getSeparateHeight());
    }

    public static int getLayoutStyle() {
        HPVisualConfigBBC.Settings settings = settings();
        return settings == null ? 0 : settings.getIndexUIStyle();
    }

    /** 1: a search button in the toolbar; otherwise a search field. */
    public static int getSearchMode() {
        HPVisualConfigBBC.Settings settings = settings();
        return settings == null ? 0 : settings.getSearchLayout();
    }

    /** The toolbar starts transparent and fills in as the page scrolls. */
    public static boolean isAlphaStyle() {
        HPVisualConfigBBC.Settings settings = settings();
        return settings != null && settings.isToolBarTransparent();
    }

    /** The top of the page is a background picture the first block sits on. */
    public static boolean isBannerStyle() {
        HPVisualConfigBBC.Settings settings = settings();
        return settings != null && settings.getIndexBgType() == BG_TYPE_IMAGE && !TextUtils.isEmpty(settings.getBgImg());
    }

    /** The hot recommendations below the blocks load page by page. */
    public static boolean isPagingEnabled() {
        HPVisualConfigBBC.Settings settings = settings();
        return settings != null && settings.isHasHotRecommend();
    }

    /**
     * The page background: its picture, or its colour.
     */
    public static void loadBackground(ImageView imageView) {
        HPVisualConfigBBC.Settings settings = settings();
        if (settings == null) return;
        if (isBannerStyle()) {
            ImageLoader2.with(imageView.getContext()).load(ImageUrlUtils.getFullUrl(settings.getBgImg())).into(imageView);
        } else if (!TextUtils.isEmpty(settings.getBgColor())) {
            try {
                imageView.setBackgroundColor(Color.parseColor(settings.getBgColor()));
            } catch (IllegalArgumentException e) {
                ToastUtils2.log("background colour unreadable: " + settings.getBgColor());
            }
        }
    }
}
