/*
 * Binds a list of shops to rows showing a logo and a name. Tapping a row starts the shop page,
 * passing the shop's object id under the extra "id".
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.business.activities.ShopActivity;

import java.util.List;

/**
 * Rows of shops (logo and name); a tap opens the shop.
 */
public class ShopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Protected so subclasses can read the same list and context; the list is stored as given and
     * may be null.
     */
    protected final List<BusinessShop> shops;
    protected final Context context;

    public ShopListAdapter(List<BusinessShop> shops, Context context) {
        this.shops = shops;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The anonymous subclass exists only because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_shop_simple, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BusinessShop shop = shops.get(position);
        ((TextView) holder.itemView.findViewById(R.id.shop_name)).setText(shop.getName());
        // The placeholder shows while the logo loads and replaces any image left from a reused
        // row.
        ImageLoader2.with(context).load(shop.getLogo()).placeholder(R.mipmap.def_item)
                .into((ImageView) holder.itemView.findViewById(R.id.shop_logo));
        // A new listener is set on each bind, so a reused row opens the shop now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShopActivity.class).putExtra("id", shop.getObjectId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never called on it.
        return shops == null ? 0 : shops.size();
    }
}
