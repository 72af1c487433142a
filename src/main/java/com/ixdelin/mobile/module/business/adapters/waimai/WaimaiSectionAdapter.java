/*
 * Maps positions in the take-out product list to category headers for a section decoration. The
 * section id of a position is the index of its category, found by summing the categories' product
 * counts. The header view shows that category's name. Both methods work the section out again on
 * every call from the current category lists.
 */
package com.ixdelin.mobile.module.business.adapters.waimai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.widget.decoration.SectionAdapter;

import java.util.List;

/**
 * The category headers of the take-out products: the products are laid out category after
 * category, so a product's section is the category its position falls in.
 */
public class WaimaiSectionAdapter implements SectionAdapter {
    private final Context context;
    private final List<Product> products;
    private final List<WaimaiProductCategory> categories;

    public WaimaiSectionAdapter(Context context, List<Product> products, List<WaimaiProductCategory> categories) {
        this.context = context;
        this.products = products;
        this.categories = categories;
    }

    /**
     * Walks the categories, adding each one's product count to a running end; the first category
     * whose end passes the position owns it. With counts 3 and 2, positions 0 to 2 give 0, 3 and 4
     * give 1, and 5 gives -1. A null product list counts as zero, so an empty category owns no
     * position.
     */
    private int sectionOf(int position) {
        int end = 0;
        for (int i = 0; i < categories.size(); i++) {
            List<Product> list = categories.get(i).getProducts();
            end += list == null ? 0 : list.size();
            if (position < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getSectionId(int position) {
        // Every position past the last category gets the same id, -1.
        return sectionOf(position);
    }

    @Override
    public View getSectionView(int position, RecyclerView parent) {
        // A fresh header is inflated on each call, and the layout's root must be a TextView for
        // this cast.
        TextView header = (TextView) LayoutInflater.from(context).inflate(R.layout.mbusiness_item_time_select_day_list, parent, false);
        int section = sectionOf(position);
        // A position outside every category gets an empty header instead of an index error.
        header.setText(section >= 0 ? categories.get(section).getName() : "");
        return header;
    }
}
