/*
 * Shows sort names from one string array, with the matching sort rule taken from a second array at
 * the same index. One row is selected at a time, starting with the first. A tap moves the
 * selection, redraws all rows and passes the rule and name at that index to the optional listener.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;

/**
 * The sort rules of a shop's product list (names and the server's sort keys, in the arrays
 * shop_sort_names and shop_sort_rules); a tap hands the rule and its name to the listener.
 */
public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String[] names;
    /**
     * Read at the same index as names, so the rules array must be at least as long as the names
     * array.
     */
    private final String[] rules;
    /**
     * Defaults to 0, so the first sort name is highlighted before any tap.
     */
    private int selected;
    private OnSortSelectedListener listener;

    public interface OnSortSelectedListener {
        void onSortSelected(String rule, String name);
    }

    public SortAdapter(Context context) {
        names = context.getResources().getStringArray(R.array.shop_sort_names);
        rules = context.getResources().getStringArray(R.array.shop_sort_rules);
    }

    public void setOnSortSelectedListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_category_tab, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(names[position]);
        // Setting this on every bind clears the highlight left on a reused row.
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position when tapped rather than when bound, since rows can move or
                // rebind in between.
                selected = holder.getAdapterPosition();
                // Redraws every row so the old selection loses its highlight and the new one gains
                // it.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSortSelected(rules[selected], names[selected]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
