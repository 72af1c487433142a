/*
 * Shows one row per CommunityTeamOrder, using the same per-product layout that
 * CommunityOrderAdapter inflates for order items. Each bind fills the icon, title, attributes, a
 * highlighted count and a styled price straight from the model's fields, and hides the per-item
 * commission view that this layout carries.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.CommunityTeamOrder;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.List;

public class CommunityTeamOrderAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CommunityTeamOrder> teamOrders;

    public CommunityTeamOrderAdapter(Context context, List<CommunityTeamOrder> teamOrders) {
        this.context = context;
        this.teamOrders = teamOrders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProductView((ProductViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return teamOrders != null ? teamOrders.size() : 0;
    }

    /**
     * viewType is ignored, so every row uses the single product layout.
     */
    public ProductViewHolder createProductHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_product_community, null));
    }

    public void bindProductView(ProductViewHolder holder, int position) {
        CommunityTeamOrder teamOrder = teamOrders.get(position);
        // Requests a 30x30 thumbnail and crops it to a circle.
        ImageLoader2.with(context).load(ImageUrlUtils.buildThumbnailUrl(context, teamOrder.productIcon, 30, 30)).circle().placeholderEnabled(true).into(holder.iconImage);

        holder.titleText.setText(teamOrder.productTitle);
        holder.attrText.setText(teamOrder.customAttrInfo);
        holder.countText.setText(String.format(context.getResources().getString(R.string.activity_my_order_product_no), teamOrder.count));
        // The count colour and the hidden commission view are set on every bind, so a reused row
        // always looks the same.
        holder.countText.setTextColor(ContextCompat.getColor(context, R.color.text_color_high_light));
        holder.priceText.setText(String.format(context.getString(R.string.activity_my_order_total), PriceFormatter.formatPrice(teamOrder.price)));
        PriceFormatter.applyPriceStyle(holder.priceText);
        holder.brokerageText.setVisibility(View.GONE);
    }

    /**
     * Static, so the holder keeps no reference to the adapter; it only caches the views it looks
     * up in the shared product layout.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView titleText;
        TextView priceText;
        TextView attrText;
        TextView countText;
        TextView brokerageText;

        public ProductViewHolder(View itemView) {
            super(itemView);

            iconImage = (ImageView) itemView.findViewById(R.id.item_order_product_icon);
            titleText = (TextView) itemView.findViewById(R.id.item_order_product_title);
            priceText = (TextView) itemView.findViewById(R.id.item_order_product_price);
            attrText = (TextView) itemView.findViewById(R.id.item_order_product_attr);
            countText = (TextView) itemView.findViewById(R.id.item_order_product_count);
            brokerageText = (TextView) itemView.findViewById(R.id.tv_single_brokerage);
        }
    }
}
