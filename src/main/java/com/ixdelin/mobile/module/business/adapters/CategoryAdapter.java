/*
 * Flattens first-level categories into display rows, inserting the secondary categories of a
 * selected first-level one directly after it. buildRows rebuilds that flat list from each
 * category's selected flag. onBindViewHolder indents secondary rows and marks the chosen row. A
 * tap updates the selection, rebuilds the rows when the first level changes, redraws and reports
 * the tapped row's id and name. The first-level selection lives in the ProductType objects
 * themselves, and the chosen secondary lives in this adapter.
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
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The category drop-down of a shop's product list: the first-level categories, with the secondary
 * ones of the selected category below it. A tap selects the row and hands its id and name to the
 * listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<ProductType> categories;
    /**
     * Display order. ProductType rows sit in a SecondCategory list and are told apart by
     * instanceof, so ProductType must be a SecondCategory subtype.
     */
    private final List<SecondCategory> rows = new ArrayList<>();
    /**
     * Null while a first-level row itself is the selection.
     */
    private SecondCategory selectedSecondary;
    private OnCategorySelectedListener listener;

    public interface OnCategorySelectedListener {
        void onCategorySelected(int id, String name);
    }

    public CategoryAdapter(Context context, List<ProductType> categories) {
        this.context = context;
        this.categories = categories;
        buildRows();
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    private void buildRows() {
        rows.clear();
        for (ProductType category : categories) {
            rows.add(category);
            // Every category carrying the selected flag at construction is expanded.
            if (category.isSelected() && category.getSecondary() != null) {
                rows.addAll(category.getSecondary());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_tab, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SecondCategory row = rows.get(position);
        boolean firstLevel = row instanceof ProductType;
        TextView name = (TextView) holder.itemView.findViewById(R.id.category_name);
        name.setText(row.getName());
        // Secondary rows get a left padding of the name's own padding plus 48 pixels, and
        // first-level rows get none.
        holder.itemView.setPadding(firstLevel ? 0 : name.getPaddingLeft() + 48, 0, 0, 0);
        // A first-level row shows as selected only while no secondary is chosen, so choosing a
        // secondary moves the highlight off its parent.
        holder.itemView.setSelected(firstLevel ? row.isSelected() && selectedSecondary == null : row == selectedSecondary);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at click time because the bound position can be
                // stale after the rows are rebuilt.
                SecondCategory clicked = rows.get(holder.getAdapterPosition());
                if (clicked instanceof ProductType) {
                    for (ProductType category : categories) {
                        // Clears every other first-level flag, so buildRows then expands only the
                        // tapped category.
                        category.setSelected(category == clicked);
                    }
                    selectedSecondary = null;
                    buildRows();
                } else {
                    selectedSecondary = clicked;
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCategorySelected(clicked.getId(), clicked.getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
