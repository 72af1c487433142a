/*
 * Supplies ProductListAdapter with one text row per reservation item, using the category tab
 * layout whatever the layout type, and opens the item's detail through ReserveRouter.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.utils.ReserveRouter;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * Found reservation items, then the items of the search page's bottom area; a tap opens the
 * reservation item.
 */
public class ReserveAreaAdapter extends ProductListAdapter {

    public ReserveAreaAdapter(Activity activity, List<ReserveItem> items) {
        super(activity, items);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int layoutType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_category_tab, parent, false)) {
        };
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position) {
        // Found and area items must all be ReserveItem. setData fills the area with the bottom
        // results, and items of another type would fail this cast.
        final ReserveItem reserveItem = (ReserveItem) item;
        ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(reserveItem.getName());
        // The item is captured on each bind, so a reused row opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReserveRouter.openReserveDetail(activity, reserveItem.getId(), null);
            }
        });
    }
}
