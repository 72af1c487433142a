/*
 * Shows each parcel of a split order as a numbered row with its express company code and tracking
 * number. A tap opens ExpressActivity with the constructor's order id, shared by all rows, plus
 * the parcel's number as "id" and its company code as "type".
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ExpressActivity;
import com.ixdelin.mobile.module.business.models.OrderSplit;

import java.util.List;

/**
 * The parcels of a split order; a tap shows the parcel's express trace.
 */
public class OrderSplitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<OrderSplit> splits;
    private final String orderId;

    public OrderSplitAdapter(List<OrderSplit> splits, String orderId) {
        this.splits = splits;
        this.orderId = orderId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_order_split, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderSplit split = splits.get(position);
        ((TextView) holder.itemView.findViewById(R.id.split_title)).setText(
                holder.itemView.getContext().getString(R.string.order_split_parcel, position + 1));
        ((TextView) holder.itemView.findViewById(R.id.split_express)).setText(
                (split.getExpressCompanyCode() == null ? "" : split.getExpressCompanyCode() + " ") + split.getExpressNum());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ExpressActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("id", split.getExpressNum());
                intent.putExtra("type", split.getExpressCompanyCode());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null parcel list gives no rows.
        return splits == null ? 0 : splits.size();
    }
}
