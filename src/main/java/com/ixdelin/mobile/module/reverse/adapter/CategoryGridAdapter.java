/*
 * Shows categories in a RecyclerView grid and marks the item at currentIndex as selected in the
 * primary color, with the others in the major color. The marked index is fixed at construction and
 * a click does not change it. A click only forwards the holder's current adapter position to the
 * listener, with 0 as the second argument, so reacting to the choice is left to the caller.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * Category grid of the reservation home popup; the category of the current page is marked.
 */
public class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.Holder> {
    private List<ReserveCategory> categories;
    private int currentIndex;
    private OnCategoryClickListener listener;

    public CategoryGridAdapter(List<ReserveCategory> categories, int currentIndex) {
        this.categories = categories;
        this.currentIndex = currentIndex;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_category_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.nameView.setText(categories.get(position).getName());
        // Selected state and color are both set on every bind because holders are recycled;
        // without the reset, a reused view would keep the mark of an earlier position.
        holder.nameView.setSelected(position == currentIndex);
        holder.nameView.setTextColor(holder.itemView.getResources().getColor(position == currentIndex ? R.color.color_primary : R.color.r_color_major));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition reads the position at click time rather than the one
                    // captured at bind, which can be stale after the list changes. It can be
                    // RecyclerView.NO_POSITION (-1) while an item is being removed, and is passed
                    // on as it is.
                    listener.onItemClick(holder.getAdapterPosition(), 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of throwing.
        return categories == null ? 0 : categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView nameView;

        Holder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
