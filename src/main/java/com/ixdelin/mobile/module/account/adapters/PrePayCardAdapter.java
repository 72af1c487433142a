/*
 * Lists prepaid card offers in RecyclerView rows and tracks a single selection in
 * selectedPosition. A tap stores the holder's current position and redraws every row through
 * notifyDataSetChanged, so only that row is marked selected. It then reports the position to the
 * optional listener. Callers read getSelectedPosition later to find the chosen card; before any
 * tap it returns RecyclerView.NO_POSITION.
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
import com.ixdelin.mobile.module.account.models.PrePayCardInfo;
import com.ixdelin.mobile.module.common.listeners.ItemClickListener;

import java.util.List;

/**
 * Rows of the prepaid card offers; one can be selected. A tap selects the row and tells the
 * listener its position.
 */
public class PrePayCardAdapter extends RecyclerView.Adapter<PrePayCardAdapter.RowHolder> {

    private List<PrePayCardInfo> cards;
    /**
     * NO_POSITION (-1) matches no row, so nothing starts out selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private ItemClickListener listener;

    public PrePayCardAdapter(List<PrePayCardInfo> cards) {
        this.cards = cards;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context because this adapter holds no context of its own.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        PrePayCardInfo card = cards.get(position);
        holder.iconView.setVisibility(View.GONE);
        holder.nameView.setText(card.getName());
        // The recharge amount is in cents, so 5000 shows as 50.00 inside the offer string.
        holder.descView.setText(holder.itemView.getContext().getString(R.string.account_row_charge_offer, String.format("%.2f", card.getRecharge() / 100f)));
        // The extra amount is shown only when complimentary is above 0; a value of 0 leaves the
        // slot empty.
        holder.valueView.setText(card.getComplimentary() > 0 ? holder.itemView.getContext().getString(R.string.account_row_top_up_extra, String.format("%.2f", card.getComplimentary() / 100f)) : "");
        holder.timeView.setText("");
        // Set on every bind so a recycled row does not keep another row's selected state.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = holder.getAdapterPosition();
                // Rebinds all rows, which clears the previously selected row as well as marking
                // the new one.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(selectedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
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
