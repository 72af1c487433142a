/*
 * RecyclerView adapter that lists Product objects with one item layout and hands all per-row
 * binding to a single ProductViewHelper. The helper is built once in the constructor with this
 * adapter and a spacing of 3 dp converted to pixels, and every view holder shares it. The product
 * list is kept by reference, so changes made elsewhere appear only after the usual notify calls.
 */
package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.ProductViewHelper;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class LevelBenefitBBCProductAdapter extends RecyclerView.Adapter<ProductViewHelper.ViewHolder> {
    private Context mContext;
    private List<Product> mProducts;
    private ProductViewHelper mHelper;
    private int picSize;

    public LevelBenefitBBCProductAdapter(List<Product> products, Context context) {
        this.mProducts = products;
        this.mContext = context;
        mHelper = new ProductViewHelper(context, this, DisplayUtils.dpToPx(context, 3));
    }

    @Override
    public ProductViewHelper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The picture size is set on the shared helper whenever a holder is created, which always
        // happens before that holder is first bound, so binding sees 160.
        picSize = 160;
        mHelper.setPicSize(picSize);
        View view = LayoutInflater.from(mContext).inflate(R.layout.mbusiness_item_product_two, parent, false);
        return new ProductViewHelper.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHelper.ViewHolder holder, int position) {
        Product product = mProducts.get(position);
        mHelper.bindViewHolder(holder, product, false, position);
    }

    @Override
    public int getItemCount() {
        return null == mProducts ? 0 : mProducts.size();
    }
}
