/*
 * Starts the product detail screen by its class name from any kind of context, passing the product
 * id under the "id" extra.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a mall product (one linked from a feed post) on the product detail screen.
 */
public class ProductNavigator {

    private static final String PRODUCT_DETAIL = "com.ixdelin.mobile.module.business.activities.ProductDetailActivity";

    private ProductNavigator() {
    }

    public static void openMallProduct(Context context, String productId) {
        Intent intent = new Intent().setClassName(context, PRODUCT_DETAIL).putExtra("id", productId);
        // Android requires the new-task flag when an activity is started from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as openMallProduct.
     */
    public static void toMallProductDetail(Context context, String productId) {
        openMallProduct(context, productId);
    }
}
