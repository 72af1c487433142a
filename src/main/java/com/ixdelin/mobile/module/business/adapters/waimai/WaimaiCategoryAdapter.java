/*
 * Lists take-out categories in a column, highlighting the selected one with both the selected
 * state and the text colour. Taps only report the tapped view and position to the listener; the
 * highlight moves only when setSelectedPosition is called.
 */
package com.ixdelin.mobile.module.business.adapters.waimai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;

import java.util.List;

/**
 * The category column of the take-out page; the selected category is highlighted.
 */
public class WaimaiCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<WaimaiProductCategory> categories;
    private final Context context;
    /**
     * Defaults to 0, so the first category is highlighted before any selection is set.
     */
    private int selectedPosition;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public WaimaiCategoryAdapter(List<WaimaiProductCategory> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws all rows so the old highlight clears and the new one shows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_tab, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView name = (TextView) holder.itemView.findViewById(R.id.category_name);
        name.setText(categories.get(position).getName());
        // Both the selected state and the colour are set on every bind, so a reused row drops an
        // old highlight.
        holder.itemView.setSelected(position == selectedPosition);
        name.setTextColor(context.getResources().getColor(position == selectedPosition
                ? R.color.text_color_high_light : R.color.r_color_major));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position when tapped, since rows can rebind between binding and
                    // the tap.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return categories == null ? 0 : categories.size();
    }
}
