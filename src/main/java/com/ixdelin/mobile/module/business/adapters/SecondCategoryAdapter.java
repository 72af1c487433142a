/*
 * Turns banners and categories into one list of MultiplyItem rows for the superclass: at most one
 * banner row holding all banners, then one row per category.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The second-level categories of a category with its banners on top. The banner row has view
 * type 0 (a full row), each category is one cell.
 */
public class SecondCategoryAdapter extends MultiplyItemAdapter {
    private final List<MultiplyItem> rows;

    public SecondCategoryAdapter(Context context, List<NewBanner> banners, List<SecondCategory> categories) {
        this(context, new ArrayList<MultiplyItem>());
        setData(banners, categories);
    }

    /**
     * Lets the public constructor make the list once and both pass it to the superclass and keep
     * it, which a direct super call could not do. setData then refills that same list in place.
     */
    private SecondCategoryAdapter(Context context, List<MultiplyItem> rows) {
        super(context, rows);
        this.rows = rows;
    }

    public void setData(List<NewBanner> banners, List<SecondCategory> categories) {
        rows.clear();
        // Example: two banners and three categories give four rows. With no banners, the first
        // category sits at position 0, and null categories leave only the banner row.
        if (banners != null && !banners.isEmpty()) {
            MultiplyItem bannerItem = new MultiplyItem();
            bannerItem.setItemType(MultiplyItem.TYPE_BANNER);
            bannerItem.setBannerList(banners);
            rows.add(bannerItem);
        }
        if (categories != null) {
            for (SecondCategory category : categories) {
                MultiplyItem item = new MultiplyItem();
                item.setItemType(MultiplyItem.TYPE_CATEGORY);
                item.setSecondCategory(category);
                rows.add(item);
            }
        }
        notifyDataSetChanged();
    }
}
