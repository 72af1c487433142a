/*
 * Shows prepaid card transactions in RecyclerView rows from the shared simple row layout. Binding
 * writes the change reason, card name, amount and creation time. Each row forwards its current
 * adapter position to an optional ItemClickListener. The adapter keeps no context of its own and
 * inflates rows with the parent's context.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.PrePayCardChargeInfo;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;

import java.util.List;

/**
 * Rows of the prepaid card trades: reason, time and the amount changed (cents shown as yuan).
 * A tap tells the listener the row's position.
 */
public class PrePayCardChargeAdapter extends RecyclerView.Adapter<PrePayCardChargeAdapter.RowHolder> {

    private List<PrePayCardChargeInfo> chargeInfos;
    private ItemClickListener listener;

    public PrePayCardChargeAdapter(List<PrePayCardChargeInfo> chargeInfos) {
        this.chargeInfos = chargeInfos;
    }

    /**
     * A null listener, which is the default, makes taps do nothing.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        PrePayCardChargeInfo info = chargeInfos.get(position);
        holder.iconView.setVisibility(View.GONE);
        holder.nameView.setText(info.getChangeReason());
        holder.descView.setText(info.getPrepayCardName());
        // The change is in cents and is divided as a double, so 2550 shows as 25.50 and -1000 as
        // -10.00. Without a locale, String.format uses the device default, so the separator can be
        // a comma.
        holder.valueView.setText(String.format("%.2f", (double) info.getChangePrice() / 100));
        // Formatted down to seconds, like the other transaction rows.
        holder.timeView.setText(DateFormatUtils.format(info.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, so it reflects any moves since binding.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chargeInfos.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        TextView valueView;
        TextView timeView;

        RowHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
