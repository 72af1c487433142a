/*
 * Supplies ProductListAdapter with product holders and their binding. The layout type picks
 * two-column cells (1) or list rows, and one ProductViewHelper fills them for found and area
 * products alike.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * Found products, then the products of the recommended area. In choose mode a tap hands the
 * product back to the calling screen (SearchActivity.onProductSelected) instead of opening it.
 */
public class ProductAreaAdapter extends ProductListAdapter {
    private final boolean chooseProduct;
    private final boolean showMall;
    private final ProductViewHelper helper;

    public ProductAreaAdapter(Activity activity, List<Product> products, boolean chooseProduct, boolean showMall) {
        super(activity, products);
        this.chooseProduct = chooseProduct;
        this.showMall = showMall;
        this.helper = new ProductViewHelper(activity, this, DisplayUtils.dpToPx(activity, 3));
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int layoutType) {
        int layout = layoutType == 1 ? R.layout.mbusiness_item_product_two : R.layout.mbusiness_item_product_list;
        return new ProductViewHelper.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        // Every item, found or from the area, must be a Product here. setProductArea fills the
        // area with products, while area items of another type would fail this cast.
        final Product product = (Product) item;
        helper.bindViewHolder((ProductViewHelper.ViewHolder) holder, product, layoutType != 1, position);
        // This listener is set after the helper binds, so it replaces any click listener already
        // on the row. In this mode the activity must be a SearchActivity, or the tap fails on the
        // cast.
        if (chooseProduct) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchActivity) activity).onProductSelected(product);
                }
            });
        }
    }
}
