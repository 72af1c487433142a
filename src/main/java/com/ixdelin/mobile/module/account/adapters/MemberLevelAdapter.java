/*
 * Feeds purchasable member levels into RecyclerView rows built from the shared simple row layout.
 * Binding turns each level's discount and amount into display text. Each row's click handler
 * forwards the holder's current adapter position to an optional ItemClickListener, and the caller
 * maps that position back onto its own list. The listener can be set or replaced at any time,
 * because the handler reads the field only when a row is tapped.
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
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.models.MemberLevel;

import java.util.List;

/**
 * Rows of the member levels for sale: name, discount and price (cents shown as yuan). A tap
 * tells the listener the row's position.
 */
public class MemberLevelAdapter extends RecyclerView.Adapter<MemberLevelAdapter.RowHolder> {

    private List<MemberLevel> levels;
    private Context context;
    private ItemClickListener listener;

    public MemberLevelAdapter(List<MemberLevel> levels, Context context) {
        this.levels = levels;
        this.context = context;
    }

    /**
     * Can be called before or after rows are bound; while the listener is null, taps do nothing.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        MemberLevel level = levels.get(position);
        holder.iconView.setVisibility(View.GONE);
        holder.nameView.setText(level.getName());
        // Only a discount strictly between 0 and 100 is shown, formatted as (100 - discount) / 10;
        // a discount of 85 gives 1.5 in the string. A value of 0, 100 or anything outside that
        // range leaves the slot empty.
        holder.descView.setText(level.getDiscount() > 0 && level.getDiscount() < 100
                ? String.format(context.getString(R.string.maccount_member_level_discount), (100 - level.getDiscount()) / 10f) : "");
        // The amount is in cents, so 1999 becomes 19.99; String.format without a locale follows
        // the device's default locale, so the decimal separator can vary.
        holder.valueView.setText(String.format("%.2f", level.getAmount() / 100f));
        holder.timeView.setText("");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, not captured at bind time, so it stays
                    // correct after items move.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return levels.size();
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
