/*
 * Picks a tab screen's title from resources and sets it on a TextView or a Toolbar; every setter
 * variant goes through the same getTitle choice.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * The title of a main-screen tab's own screen: nothing when the tab's hidden_nav_title flag is
 * set, else its navigation title, or the tab title when that is empty.
 */
public class NavTitleHelper {

    private NavTitleHelper() {
    }

    /**
     * The hidden flag overrides everything else and gives an empty title. When the flag is false,
     * an empty navigation title falls back to the tab title, and a non-empty one is used as it is.
     */
    private static String getTitle(Context context, int hiddenRes, int tabTitleRes, int navTitleRes) {
        if (context.getResources().getBoolean(hiddenRes)) return "";
        // An empty navigation title string resource comes back as an empty string, which
        // TextUtils.isEmpty catches.
        String navTitle = context.getString(navTitleRes);
        return TextUtils.isEmpty(navTitle) ? context.getString(tabTitleRes) : navTitle;
    }

    public static void setTitle(Context context, TextView titleView, int hiddenRes, int tabTitleRes, int navTitleRes) {
        titleView.setText(getTitle(context, hiddenRes, tabTitleRes, navTitleRes));
    }

    public static void setTitle(Context context, Toolbar toolbar, int hiddenRes, int tabTitleRes, int navTitleRes) {
        toolbar.setTitle(getTitle(context, hiddenRes, tabTitleRes, navTitleRes));
    }

    /**
     * This and the methods below are other names that forward to the two setTitle overloads.
     */
    public static void setNavTitle(Context context, TextView titleView, int hiddenRes, int tabTitleRes, int navTitleRes) {
        setTitle(context, titleView, hiddenRes, tabTitleRes, navTitleRes);
    }

    public static void setupNavTitle(Context context, TextView titleView, int hiddenRes, int tabTitleRes, int navTitleRes) {
        setTitle(context, titleView, hiddenRes, tabTitleRes, navTitleRes);
    }

    public static void setupNavTitle(Context context, Toolbar toolbar, int hiddenRes, int tabTitleRes, int navTitleRes) {
        setTitle(context, toolbar, hiddenRes, tabTitleRes, navTitleRes);
    }

    public static void setupTitle(Context context, TextView titleView, int hiddenRes, int tabTitleRes, int navTitleRes) {
        setTitle(context, titleView, hiddenRes, tabTitleRes, navTitleRes);
    }

    public static void setupToolbarTitle(Context context, Toolbar toolbar, int hiddenRes, int tabTitleRes, int navTitleRes) {
        setTitle(context, toolbar, hiddenRes, tabTitleRes, navTitleRes);
    }
}
