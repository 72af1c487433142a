/*
 * Shows first-level category names in a RecyclerView and keeps one selected position, whose row is
 * marked and drawn in the highlight color. A tap moves the selection, redraws all rows and reports
 * the tapped view and its position to the listener.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

/**
 * The column of first-level categories on the category page. The tapped row becomes the selected
 * one and the listener hears its position.
 */
public class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.Holder> {
    private final Context context;
    private final List<ProductType> productTypes;
    /**
     * Index into productTypes. It is not checked against the list size, so a value out of range
     * leaves no row marked.
     */
    private int selected;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(View view, int position);
    }

    public CategoryTabAdapter(Context context, List<ProductType> productTypes) {
        // Starts with the first row selected.
        this(context, productTypes, 0);
    }

    public CategoryTabAdapter(Context context, List<ProductType> productTypes, int selected) {
        this.context = context;
        this.productTypes = productTypes;
        this.selected = selected;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameView;

        Holder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.category_name);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.nameView.setText(productTypes.get(position).getName());
        holder.itemView.setSelected(position == selected);
        // The selected row's text uses the highlight color, and the others use the control color.
        holder.nameView.setTextColor(context.getResources().getColor(position == selected
                ? R.color.text_color_high_light : R.color.text_color_control));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the holder at click time, so the stored index matches the row's
                // current position.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCategoryClick(v, selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return productTypes == null ? 0 : productTypes.size();
    }
}
