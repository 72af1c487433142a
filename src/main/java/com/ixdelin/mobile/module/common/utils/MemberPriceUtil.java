package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.util.Map;

/**
 * The price the signed-in member pays: the product's price for the member's level when the
 * product names one (level id to price in cents), else the normal price.
 */
public class MemberPriceUtil {

    private MemberPriceUtil() {
    }

    public static long getMemberPrice(Context context, Map<String, Long> memberPriceMap, long price) {
        if (memberPriceMap == null || memberPriceMap.isEmpty() || UserManager.getInstance().isNotLoggedIn(context)) {
            return price;
        }
        Object levelId = UserManager.getInstance().getUserInfo(context, "level", "id");
        if (levelId == null) levelId = UserManager.getInstance().getUserInfo(context, "levelId");
        if (levelId == null) return price;
        String key = levelId instanceof Number ? String.valueOf(((Number) levelId).longValue()) : String.valueOf(levelId);
        Long memberPrice = memberPriceMap.get(key);
        return memberPrice == null ? price : memberPrice;
    }
}
