package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;

import java.util.ArrayList;

/**
 * The member centre's menu, which ships with the app in res/raw/member_menu.json: one entry per
 * page (its key, name, type, whether it shows, the member levels it is hidden from).
 */
public class MemberMenuUtils {

    private MemberMenuUtils() {
    }

    public static ArrayList<MemberMenuItem> getMenuItems(Context context) {
        String json = StreamUtils.readString(context.getResources().openRawResource(R.raw.member_menu));
        if (json == null) return new ArrayList<>();
        ArrayList<MemberMenuItem> items = new Gson().fromJson(json, new TypeToken<ArrayList<MemberMenuItem>>() {
        }.getType());
        return items == null ? new ArrayList<MemberMenuItem>() : items;
    }

    private static boolean hasVisiblePage(String page) {
        for (MemberMenuItem item : getMenuItems(CommonApplication.getInstance())) {
            if (page.equals(item.getPage()) && item.isVisible()) return true;
        }
        return false;
    }

    /** The menu offers the shop's vouchers. */
    public static boolean isProductVoucherAvailable() {
        return hasVisiblePage("voucher");
    }

    /** The menu offers the malls' vouchers. */
    public static boolean isBusinessVoucherAvailable() {
        return hasVisiblePage("mvoucher");
    }
}
