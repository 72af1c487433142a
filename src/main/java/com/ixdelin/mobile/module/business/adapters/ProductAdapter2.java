/*
 * Binds each product as a list row through one ProductViewHelper, which is made on the first
 * onCreateViewHolder because the adapter has no Context before then.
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
 * The product rows of a shop; while the shop is closed the rows are dimmed.
 */
public class ProductAdapter2 extends RecyclerView.Adapter<ProductViewHelper.ViewHolder> {
    private final List<Product> products;
    private final boolean shopClosed;
    private ProductViewHelper helper;

    public ProductAdapter2(List<Product> products, boolean shopClosed) {
        this.products = products;
        this.shopClosed = shopClosed;
    }

    @Override
    public ProductViewHelper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView creates a holder before binding it, so helper is set by the time
        // onBindViewHolder uses it.
        if (helper == null) {
            helper = new ProductViewHelper(parent.getContext(), this, DisplayUtils.dpToPx(parent.getContext(), 3));
        }
        return new ProductViewHelper.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mbusiness_item_product_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductViewHelper.ViewHolder holder, int position) {
        helper.bindViewHolder(holder, products.get(position), true, position);
        // Alpha is set on every bind, half for a closed shop and full otherwise, so recycled rows
        // never keep an old value.
        holder.itemView.setAlpha(shopClosed ? 0.5f : 1f);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products == null ? 0 : products.size();
    }
}
