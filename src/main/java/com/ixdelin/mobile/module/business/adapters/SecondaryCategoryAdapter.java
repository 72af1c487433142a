/*
 * Gives a section decoration a section id and a header view for each product position. Both come
 * from sectionOf, which scans the categories in order for a product with the same id.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.decoration.SectionAdapter;

import java.util.List;

/**
 * The section headers of a shop's product list: each product belongs to the first second-level
 * category that lists it, and the header shows that category's name.
 */
public class SecondaryCategoryAdapter implements SectionAdapter {
    private final Context context;
    private final List<Product> products;
    private final List<SecondCategory> categories;

    public SecondaryCategoryAdapter(Context context, List<Product> products, List<SecondCategory> categories) {
        this.context = context;
        this.products = products;
        this.categories = categories;
    }

    /**
     * Example: categories A with p1, p2 and B with p2, p3 put p2 in section 0. A product found in
     * no category, or whose id is null, gets -1. Each call scans every category's list, so the
     * cost grows with their total size.
     */
    private int sectionOf(int position) {
        Product product = products.get(position);
        for (int i = 0; i < categories.size(); i++) {
            List<Product> list = categories.get(i).getProducts();
            if (list != null) {
                for (Product p : list) {
                    if (p.getId() != null && p.getId().equals(product.getId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public long getSectionId(int position) {
        return sectionOf(position);
    }

    @Override
    public View getSectionView(int position, RecyclerView parent) {
        TextView header = (TextView) LayoutInflater.from(context).inflate(R.layout.mbusiness_item_time_select_day_list, parent, false);
        int section = sectionOf(position);
        // The inflated layout's root must be a TextView; section -1 shows an empty header.
        header.setText(section >= 0 ? categories.get(section).getName() : "");
        return header;
    }
}
