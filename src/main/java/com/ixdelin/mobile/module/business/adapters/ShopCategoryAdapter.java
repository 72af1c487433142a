/*
 * Lays out three sources as one grid: titles keyed by adapter position, second-level categories
 * filling the positions around those keys, then the leaf categories after them. The view type
 * decides both the span size and how a row is bound. Title rows fill the whole grid width and
 * ignore taps. Every other row starts the shop list for its category, passing the category's id
 * and name.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ShopSelfListActivity;
import com.ixdelin.mobile.module.common.models.ShopCategory;

import java.util.List;

/**
 * The shop categories: each first-level title (a full row, at its key in titles) followed by its
 * second-level categories, then the first-level categories without children. A category opens
 * the list of its shops.
 */
public class ShopCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Keys are adapter positions, not indexes into the category lists, so each title must sit at a
     * position no greater than groupedCount() minus one.
     */
    private final SparseArray<String> titles;
    /**
     * Fills, in order, every position below groupedCount() that is not a title key.
     */
    private final List<ShopCategory> secondaryCategories;
    /**
     * Shown after all grouped rows, starting at position groupedCount().
     */
    private final List<ShopCategory> leafCategories;

    public ShopCategoryAdapter(Context context, SparseArray<String> titles, List<ShopCategory> secondaryCategories,
                               List<ShopCategory> leafCategories) {
        this.context = context;
        this.titles = titles;
        this.secondaryCategories = secondaryCategories;
        this.leafCategories = leafCategories;
    }

    /**
     * Number of positions taken by titles and second-level categories together, and so the first
     * position of the leaf categories.
     */
    private int groupedCount() {
        return titles.size() + secondaryCategories.size();
    }

    @Override
    public int getItemCount() {
        return groupedCount() + leafCategories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a title row and type 1 any category row, decided only by whether the
        // position is a key in titles.
        return titles.indexOfKey(position) >= 0 ? 0 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Full-width titles need a GridLayoutManager; with any other manager the span lookup is
        // not set and titles lay out like other rows.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A title takes all spans so it starts its own row, and a category takes one
                    // cell.
                    return getItemViewType(position) == 0 ? ((GridLayoutManager) manager).getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout; the anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_category_tab, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView name = (TextView) holder.itemView.findViewById(R.id.category_name);
        if (getItemViewType(position) == 0) {
            name.setText(titles.get(position));
            // Clears any listener left by a category row whose holder is being reused, so a title
            // never opens a shop list.
            holder.itemView.setOnClickListener(null);
            return;
        }
        final ShopCategory category;
        // Example: titles at 0 and 3 with four second-level categories gives rows title, c0, c1,
        // title, c2, c3, so groupedCount() is 6 and leaves begin at 6.
        if (position < groupedCount()) {
            int titlesBefore = 0;
            for (int i = 0; i < titles.size(); i++) {
                // Counts the titles above this row. The row is not a title itself, so < and <=
                // give the same count; for position 5 above, titles 0 and 3 count, giving index 5
                // - 2 = 3.
                if (titles.keyAt(i) < position) {
                    titlesBefore++;
                }
            }
            category = secondaryCategories.get(position - titlesBefore);
        } else {
            // With groupedCount() 6, position 6 maps to leaf index 0.
            category = leafCategories.get(position - groupedCount());
        }
        name.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is captured as final so the tap uses this row's category even after
                // other rows rebind.
                Intent intent = new Intent(context, ShopSelfListActivity.class);
                intent.putExtra("id", category.getObjectId());
                intent.putExtra("title", category.getName());
                context.startActivity(intent);
            }
        });
    }
}
