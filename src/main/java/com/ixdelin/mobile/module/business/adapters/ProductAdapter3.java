/*
 * Switches between list rows and grid cells through the view type: every position reports the same
 * type, 1 in grid mode and 0 otherwise, and onCreateViewHolder inflates the matching layout.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * Products as a list or as a two-column grid; switchLayout flips between the two.
 */
public class ProductAdapter3 extends RecyclerView.Adapter<ProductViewHelper.ViewHolder> {
    private final List<Product> products;
    private ProductViewHelper helper;
    private boolean gridMode;

    public ProductAdapter3(List<Product> products) {
        this.products = products;
    }

    /**
     * Does not refresh the list, so it suits setting the mode before the first items are shown;
     * switchLayout changes it later.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void switchLayout() {
        gridMode = !gridMode;
        // After the flip every position reports a new view type, so the refresh makes RecyclerView
        // create holders with the other layout instead of rebinding the old ones.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? 1 : 0;
    }

    @Override
    public ProductViewHelper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (helper == null) {
            helper = new ProductViewHelper(parent.getContext(), this, DisplayUtils.dpToPx(parent.getContext(), 3));
        }
        int layout = viewType == 1 ? R.layout.mbusiness_item_product_two : R.layout.mbusiness_item_product_list;
        return new ProductViewHelper.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHelper.ViewHolder holder, int position) {
        // The list flag is the opposite of grid mode, which matches the layout chosen for this
        // view type.
        helper.bindViewHolder(holder, products.get(position), !gridMode, position);
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }
}
