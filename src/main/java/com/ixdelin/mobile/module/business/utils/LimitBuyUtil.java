package com.ixdelin.mobile.module.business.utils;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ProductNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Limit-buy and panic-buy (flash sale) state of a product, and the way to open a product page.
 */
public class LimitBuyUtil {

    public static boolean isLimitBuy(Product product) {
        return product != null && product.isLimitBuy();
    }

    /**
     * The product takes part in a flash sale, whether or not the sale has begun.
     */
    public static boolean isPanicBuy(Product product) {
        return product != null && product.isPanicSwitch();
    }

    /**
     * The flash sale is running now: switched on and the current time within its begin and end.
     */
    public static boolean isPanicBuying(Product product) {
        long now = System.currentTimeMillis();
        return isPanicBuy(product) && product.getPanicBegin() <= now && now < product.getPanicEnd();
    }

    /**
     * The flash sale is switched on but has not begun yet.
     */
    public static boolean isLimitBuyNotStarted(Product product) {
        return isPanicBuy(product) && System.currentTimeMillis() < product.getPanicBegin();
    }

    public static List<String> getCategoryNames(List<Product.Category> categories) {
        List<String> names = new ArrayList<>();
        if (categories != null) {
            for (Product.Category category : categories) {
                names.add(category.getName());
            }
        }
        return names;
    }

    public static void openProductDetail(Context context, String productId) {
        ProductNavigator.openMallProduct(context, productId);
    }
}
