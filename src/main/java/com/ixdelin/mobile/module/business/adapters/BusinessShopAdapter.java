package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdelin.mobile.module.common.models.BusinessShop;

import java.util.List;

/**
 * The shops a feed post can be related to, shown as shop rows; a tap hands the shop back to the
 * feed editor ("mallId", "title") instead of opening it.
 */
public class BusinessShopAdapter extends ShopListAdapter {

    public BusinessShopAdapter(List<BusinessShop> shops, Context context) {
        super(shops, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final BusinessShop shop = shops.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) context;
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("mallId", shop.getObjectId()).putExtra("title", shop.getName()));
                activity.finish();
            }
        });
    }
}
