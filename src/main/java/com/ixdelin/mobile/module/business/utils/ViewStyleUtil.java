package com.ixdelin.mobile.module.business.utils;

import android.widget.TextView;

/**
 * Gives a search box its hint colour and background, which differ on a light and on a see-through
 * bar.
 */
public class ViewStyleUtil {

    public static void setTextColorAndBackground(TextView view, int colorRes, int backgroundRes) {
        view.setHintTextColor(view.getResources().getColor(colorRes));
        view.setTextColor(view.getResources().getColor(colorRes));
        view.setBackgroundResource(backgroundRes);
    }
}
