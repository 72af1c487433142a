/*
 * Binds a product cell of a RecyclerView. The ViewHolder looks up the picture, title and price
 * views once, and bindViewHolder fills them for one product on each bind. The thumbnail is
 * requested at picSize by picSize, so setPicSize affects only cells bound after the call.
 */
package com.ixdelin.mobile.module.business.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

/**
 * Binds one product cell (picture, title, price) of the product lists and grids; a tap opens the
 * product page.
 */
public class ProductViewHelper {
    private final Context context;
    private final RecyclerView.Adapter adapter;
    private final int spacing;
    /**
     * Edge of the requested square thumbnail, passed to ImageUrlUtils.getThumbnailUrl as both
     * width and height.
     */
    private int picSize = 160;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView priceView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.product_image);
            titleView = (TextView) view.findViewById(R.id.product_title);
            priceView = (TextView) view.findViewById(R.id.product_price);
        }
    }

    public ProductViewHelper(Context context, RecyclerView.Adapter adapter, int spacing) {
        this.context = context;
        this.adapter = adapter;
        this.spacing = spacing;
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    /**
     * The grid cells get the spacing as padding; the list rows don't.
     */
    public void bindViewHolder(ViewHolder holder, final Product product, boolean listMode, int position) {
        int pad = listMode ? 0 : spacing;
        // Set on every bind, because a recycled holder keeps the padding of the mode it was last
        // bound in.
        holder.itemView.setPadding(pad, pad, pad, pad);
        holder.titleView.setText(product.getTitle());
        holder.priceView.setText(PriceFormatter.formatPrice(product.getPrice()));
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, product.getCoverIcon(), picSize, picSize))
                .placeholder(R.mipmap.def_item).into(holder.imageView);
        // A new listener on each bind replaces the old one, so a recycled cell opens the product
        // it shows now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LimitBuyUtil.openProductDetail(context, product.getId());
            }
        });
    }
}
