/*
 * Shows a group buy as a header row followed by one row per recommended product. Position 0 always
 * holds the header, built from the GroupPurchase. Position n holds product n-1, which opens that
 * product's detail page on tap. Binding the header also computes the time left from the creation
 * time and the group's time interval. The first bind that finds the time up on a group with status
 * 1 calls the listener.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.GroupPurchase;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A group buy: the product, the members who joined and the time left, then recommended products.
 * When the time is up the group can no longer be joined and the listener is told once, so the
 * page can offer starting a new group.
 */
public class GroupPurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final GroupPurchase groupPurchase;
    private final OnPurchaseActionListener listener;
    /**
     * Recommended products. Empty until setProductArea fills it, which leaves only the header.
     */
    private final List<Product> products = new ArrayList<>();
    /**
     * Set on the first expiry report, so later header binds do not call the listener again for
     * this adapter.
     */
    private boolean expiredTold;

    public interface OnPurchaseActionListener {
        void onGroupStarted();
    }

    public GroupPurchaseAdapter(GroupPurchase groupPurchase, OnPurchaseActionListener listener) {
        this.groupPurchase = groupPurchase;
        this.listener = listener;
    }

    /**
     * Replaces the products but does not call notifyDataSetChanged, so the rows change when the
     * list is next redrawn.
     */
    public void setProductArea(ProductArea productArea) {
        products.clear();
        if (productArea != null && productArea.getProducts() != null) {
            products.addAll(productArea.getProducts());
        }
    }

    @Override
    public int getItemCount() {
        return 1 + products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the group header, and 1 is a product row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.mbusiness_item_group_purchase : R.layout.mbusiness_item_product_list;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Product rows are shifted by one past the header.
        if (position > 0) {
            final Product product = products.get(position - 1);
            ((TextView) view.findViewById(R.id.product_title)).setText(product.getTitle());
            ((TextView) view.findViewById(R.id.product_price)).setText(PriceFormatter.formatPrice(product.getPrice()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LimitBuyUtil.openProductDetail(v.getContext(), product.getId());
                }
            });
            return;
        }
        ((TextView) view.findViewById(R.id.group_title)).setText(groupPurchase.getProductTitle());
        ((TextView) view.findViewById(R.id.group_price)).setText(PriceFormatter.formatPrice(groupPurchase.getGroupPrice()));
        ((TextView) view.findViewById(R.id.group_count)).setText(
                groupPurchase.getCurrentPerson() + "/" + groupPurchase.getGroupPerson());
        LinearLayout members = (LinearLayout) view.findViewById(R.id.group_members);
        // Cleared first because a recycled header may still hold member names from an earlier
        // bind.
        members.removeAllViews();
        if (groupPurchase.getPartakers() != null) {
            for (GroupPurchase.Partaker partaker : groupPurchase.getPartakers()) {
                TextView name = new TextView(view.getContext());
                name.setText(partaker.getMemberNick());
                members.addView(name);
            }
        }
        // The time interval is taken as minutes of 60000 ms each. For example, a 90-minute group
        // created 30 minutes ago leaves 3600000 ms.
        long left = groupPurchase.getCreatedAt() + groupPurchase.getGroupTimeInterval() * 60000L - System.currentTimeMillis();
        TextView leftView = (TextView) view.findViewById(R.id.group_time_left);
        if (left > 0) {
            // Passes whole hours and leftover minutes: 3600000 ms gives 1 and 0, and 5400000 ms
            // gives 1 and 30.
            leftView.setText(view.getContext().getString(R.string.group_time_left, left / 3600000, left % 3600000 / 60000));
        } else {
            leftView.setText(R.string.group_time_over);
            // Fires only from a bind, so the header must be drawn after the time runs out. The
            // listener is called with no null check.
            if (!expiredTold && groupPurchase.getStatus() == 1) {
                expiredTold = true;
                listener.onGroupStarted();
            }
        }
    }
}
