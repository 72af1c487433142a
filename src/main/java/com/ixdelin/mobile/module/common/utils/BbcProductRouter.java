package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;

/** Opens a product of the multi-merchant mall on its detail screen (business module). */
public class BbcProductRouter {

    private static final String PRODUCT_DETAIL = "com.ixdelin.mobile.module.business.activities.ProductDetailActivity";

    private BbcProductRouter() {
    }

    public static void openProductDetail(Activity activity, String productId) {
        activity.startActivity(new Intent().setClassName(activity, PRODUCT_DETAIL).putExtra("id", productId));
    }
}
