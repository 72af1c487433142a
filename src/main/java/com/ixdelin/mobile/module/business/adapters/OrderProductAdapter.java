/*
 * Reads the order's item list on every count and bind, so a change to that list needs a notify to
 * show. Each row shows "x" plus the count, for example "x3", and a tap turns the item's numeric
 * product id into a string for LimitBuyUtil.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

/**
 * The items of an order (picture, title, attributes, price, count); a tap opens the product.
 */
public class OrderProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference; its item list is read through it each time.
     */
    private final Order order;

    public OrderProductAdapter(Context context, Order order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_product, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = order.getItems().get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.item_order_product_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.item_order_product_attr)).setText(item.getCustomAttrInfo());
        ((TextView) view.findViewById(R.id.item_order_product_price)).setText(PriceFormatter.formatPrice(item.getPrice()));
        ((TextView) view.findViewById(R.id.item_order_product_count)).setText("x" + item.getCount());
        // The def_item placeholder shows until the cover icon loads.
        ImageLoader2.with(context).load(item.getCoverIcon()).placeholder(R.mipmap.def_item)
                .into((ImageView) view.findViewById(R.id.item_order_product_icon));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LimitBuyUtil.openProductDetail(context, String.valueOf(item.getProductId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // An order with a null item list shows no rows, so the get in onBindViewHolder is reached
        // only for items that exist.
        return order.getItems() == null ? 0 : order.getItems().size();
    }
}
