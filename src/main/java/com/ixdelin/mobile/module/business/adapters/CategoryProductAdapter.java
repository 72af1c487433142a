/*
 * Builds the MultiplyItem list that MultiplyItemAdapter renders: an optional single banner row
 * followed by one row per product.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of a category with its banners on top, shown as MultiplyItem rows.
 */
public class CategoryProductAdapter extends MultiplyItemAdapter {
    /**
     * The same list object handed to the superclass constructor, so clearing and refilling it here
     * changes the list the superclass received.
     */
    private final List<MultiplyItem> rows;

    public CategoryProductAdapter(Context context, List<MultiplyItem> items) {
        super(context, items);
        this.rows = items;
    }

    public CategoryProductAdapter(Context context, List<NewBanner> banners, List<Product> products) {
        // Starts from a new empty list owned by this adapter, then fills it.
        this(context, new ArrayList<MultiplyItem>());
        setData(banners, products);
    }

    public void setData(List<NewBanner> banners, List<Product> products) {
        rows.clear();
        // All banners go into one row. Null or empty banners add no row, so products then start at
        // position 0.
        if (banners != null && !banners.isEmpty()) {
            MultiplyItem bannerItem = new MultiplyItem();
            bannerItem.setItemType(MultiplyItem.TYPE_BANNER);
            bannerItem.setBannerList(banners);
            rows.add(bannerItem);
        }
        if (products != null) {
            for (Product product : products) {
                MultiplyItem item = new MultiplyItem();
                item.setItemType(MultiplyItem.TYPE_PRODUCT);
                item.setProduct(product);
                rows.add(item);
            }
        }
        notifyDataSetChanged();
    }
}
