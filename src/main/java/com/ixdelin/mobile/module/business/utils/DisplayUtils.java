package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.models.Item;

/**
 * Small helpers of the order and product screens: density conversion and "buy again", which puts
 * the items of an order back into the cart.
 */
public class DisplayUtils {

    public interface OnCartCallback {
        void onAddedToCart();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Adds every non-gift item of the order to the cart with its count, mall and attributes, then
     * tells the callback.
     */
    public static void buyAgain(Context context, Order order, OnCartCallback callback) {
        CartManager2 cart = CartManager2.getInstance(context);
        if (order.getItems() != null) {
            for (Item item : order.getItems()) {
                if (item.isGift()) {
                    continue;
                }
                ProductData data = new ProductData();
                data.setId(String.valueOf(item.getProductId()));
                data.setTitle(item.getTitle());
                data.setImageUrl(item.getCoverIcon());
                data.setPrice(item.getPrice());
                data.setCount(item.getCount());
                data.setCustomAttrKey(item.getCustomAttrKey());
                data.setAttrText(item.getCustomAttrInfo());
                data.setMallId(order.getMallId());
                data.setMallTitle(order.getMallTitle());
                data.setChecked(true);
                cart.update(data);
            }
        }
        if (callback != null) {
            callback.onAddedToCart();
        }
    }
}
