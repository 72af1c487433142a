/*
 * Connects a RecyclerView to ReserveAdapter. This class only chooses a view type for each item;
 * creation and binding go to one ReserveAdapter built from the activity and the compact flag.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.ui.ReserveAdapter;

import java.util.List;

/**
 * Reservation list rows, built and bound by ReserveAdapter; compact picks its "2" layouts. Rows
 * of items with tags use view type 11.
 */
public class ReserveItemAdapter extends RecyclerView.Adapter<ReserveAdapter.ReserveViewHolder> {
    private List<ReserveItem> items;
    private ReserveAdapter reserveAdapter;

    public ReserveItemAdapter(List<ReserveItem> items, Activity activity, boolean compact) {
        this.items = items;
        this.reserveAdapter = new ReserveAdapter(activity, compact);
    }

    @Override
    public int getItemViewType(int position) {
        List<String> tags = items.get(position).getTags();
        // Items with a non-empty tag list get type 11. All others get 0, including items whose tag
        // list is null.
        return tags != null && !tags.isEmpty() ? 11 : 0;
    }

    @Override
    public ReserveAdapter.ReserveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type chosen above is passed through so ReserveAdapter can inflate the matching
        // row.
        return reserveAdapter.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ReserveAdapter.ReserveViewHolder holder, int position) {
        reserveAdapter.bindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
