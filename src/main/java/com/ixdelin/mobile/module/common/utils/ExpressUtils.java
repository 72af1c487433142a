package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;

/**
 * Names of deliveries: an order's delivery mode by its number (0 express, 1 surface mail, 2 EMS,
 * 3, 4 and 6 local delivery, 5 pick-up at a delivery point, 7 pick-up at the shop, -2 bought in
 * store), and a courier company by its kuaidi100 code.
 */
public class ExpressUtils {

    /** The delivery mode's name, "" for a number that names none. */
    public static String getExpressName(Context context, int express) {
        int res;
        switch (express) {
            case 0:
                res = R.string.express_mode_express;
                break;
            case 1:
                res = R.string.express_mode_mail;
                break;
            case 2:
                res = R.string.express_mode_ems;
                break;
            case 3:
            case 4:
            case 6:
                res = R.string.express_mode_local;
                break;
            case 5:
                res = R.string.express_mode_delivery_point;
                break;
            case 7:
                res = R.string.express_mode_shop_pickup;
                break;
            case -2:
                res = R.string.express_mode_in_store;
                break;
            default:
                return "";
        }
        return context.getString(res);
    }

    /** The courier company's name; an unknown code is shown as it is. */
    public static String getCompanyName(Context context, String code) {
        if (TextUtils.isEmpty(code)) return "";
        String[] codes = context.getResources().getStringArray(R.array.express_company_codes);
        String[] names = context.getResources().getStringArray(R.array.express_company_names);
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (codes[i].equalsIgnoreCase(code)) return names[i];
        }
        return code;
    }

    public static String getCompanyName(String code) {
        return getCompanyName(CommonApplication.getInstance(), code);
    }

    public static String getExpressName(String code) {
        return getCompanyName(code);
    }
}
