/*
 * Shows categories as a vertical list in which the row at selectedPosition is marked and colored.
 * A click moves selectedPosition to the clicked row, redraws all rows and then notifies the
 * listener with the row's position and 0. setSelectedPosition lets the owner move the mark from
 * outside. getLabel and the fields are protected, so a subclass can show other labels over the
 * same list and selection logic.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

/**
 * Categories of the category popup, one per row, with the selected one highlighted.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.Holder> {
    protected Context context;
    protected int selectedPosition;
    protected OnCategoryClickListener listener;
    private List<ReserveCategory> categories;

    public CategoryListAdapter(Context context, List<ReserveCategory> categories, int selectedPosition) {
        this.context = context;
        this.categories = categories;
        this.selectedPosition = selectedPosition;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every row because both the old and the new marked row need rebinding. A value
     * outside 0 to count-1 marks no row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * A subclass can override this to change the row text; position must lie within the list.
     */
    protected String getLabel(int position) {
        return categories.get(position).getName();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mreserve_item_category_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.nameView.setText(getLabel(position));
        boolean selected = position == selectedPosition;
        holder.nameView.setSelected(selected);
        holder.nameView.setTextColor(context.getResources().getColor(selected ? R.color.color_primary : R.color.r_color_major));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                // The selection is updated and redrawn before the listener runs, so the listener
                // sees the new mark already applied. Clicking row 2 while row 0 is marked moves
                // the mark to 2 and then calls onItemClick(2, 0).
                selectedPosition = clicked;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(clicked, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows instead of throwing.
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
