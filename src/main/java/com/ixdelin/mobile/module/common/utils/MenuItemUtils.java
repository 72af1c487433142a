/*
 * Passes the member centre menu straight through from MemberMenuUtils, which reads the raw
 * resource again on every call.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.MemberMenuItem;

import java.util.ArrayList;

public class MenuItemUtils {

    private MenuItemUtils() {
    }

    public static ArrayList<MemberMenuItem> getMemberMenuItems(Context context) {
        return MemberMenuUtils.getMenuItems(context);
    }
}
