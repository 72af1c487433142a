package com.ixdelin.mobile.module.business.utils;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;
import java.util.Map;

/**
 * Wholesale tiers: a product sold at a lower price per piece from a given count on. The tiers are
 * kept per spec key; a product without specs uses the key "default".
 */
public class WholesaleUtil {

    public static boolean isWholesale(Product product) {
        return product != null && product.getWholesalePricesData() != null
                && product.getWholesalePricesData().getWholesalePrices() != null
                && !product.getWholesalePricesData().getWholesalePrices().isEmpty();
    }

    private static List<Product.WholesalePrices> tiers(Product.WholesalePricesData data, String specKey) {
        if (data == null || data.getWholesalePrices() == null) {
            return null;
        }
        Map<String, List<Product.WholesalePrices>> map = data.getWholesalePrices();
        List<Product.WholesalePrices> list = specKey == null ? null : map.get(specKey);
        if (list == null) {
            list = map.get("default");
        }
        return list == null || list.isEmpty() ? null : list;
    }

    /**
     * The smallest count that the first tier starts at, or 0 when there are no tiers.
     */
    public static int getMinCount(Product.WholesalePricesData data, String specKey) {
        List<Product.WholesalePrices> list = tiers(data, specKey);
        if (list == null) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        for (Product.WholesalePrices tier : list) {
            min = Math.min(min, tier.getStartWholesaleCount());
        }
        return min;
    }

    /**
     * The price of the tier that holds the count, or -1 when no tier holds it. A tier with an end
     * count of 0 or less has no upper bound.
     */
    public static long getPrice(Product.WholesalePricesData data, String specKey, int count) {
        List<Product.WholesalePrices> list = tiers(data, specKey);
        if (list != null) {
            for (Product.WholesalePrices tier : list) {
                if (count >= tier.getStartWholesaleCount()
                        && (tier.getEndWholesaleCount() <= 0 || count <= tier.getEndWholesaleCount())) {
                    return tier.getWholesalePrice();
                }
            }
        }
        return -1;
    }

    /**
     * As getPrice, but the given normal price when no tier holds the count.
     */
    public static long getWholesalePrice(Product.WholesalePricesData data, String specKey, int count, long price) {
        long wholesale = getPrice(data, specKey, count);
        return wholesale < 0 ? price : wholesale;
    }
}
