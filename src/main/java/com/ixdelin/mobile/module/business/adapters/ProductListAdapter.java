/*
 * Lays one RecyclerView over two lists plus an optional empty row: position 0 is the empty row
 * when the flag is set, then come the found items, then the area items. Subclasses supply only the
 * item holder and its binding, while this class maps positions to items and view types. The
 * setters change state without notifying, so callers refresh the adapter afterwards; reset clears
 * the area and the empty flag and then refreshes.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ReserveArea;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results: an "empty" row when nothing was found, the found items, then the items of
 * a recommended area below them. Layout type 0 shows rows, 1 grid cells.
 */
public abstract class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept apart from layout types 0 and 1, which serve as the item view types, so the empty row
     * never reuses an item holder.
     */
    protected static final int TYPE_EMPTY = 100;
    protected final Activity activity;
    protected final List items;
    /**
     * Refilled in place by setProductArea, setData and reset; the found items list is kept as
     * given.
     */
    protected final List areaItems = new ArrayList();
    protected int layoutType;
    private boolean empty;

    public ProductListAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /**
     * The recommended products shown below the found ones.
     */
    public void setProductArea(ProductArea productArea) {
        areaItems.clear();
        if (productArea != null && productArea.getProducts() != null) {
            areaItems.addAll(productArea.getProducts());
        }
    }

    /**
     * The reservation items of the search page's bottom area, shown below the found ones.
     */
    public void setData(ReserveArea reserveArea) {
        areaItems.clear();
        if (reserveArea != null && reserveArea.getResult() != null
                && reserveArea.getResult().getSearchPageBottomResults() != null) {
            areaItems.addAll(reserveArea.getResult().getSearchPageBottomResults());
        }
    }

    public void reset() {
        empty = false;
        areaItems.clear();
        notifyDataSetChanged();
    }

    private int emptyCount() {
        return empty ? 1 : 0;
    }

    public boolean isEmptyItem(int position) {
        return empty && position == 0;
    }

    public boolean isAreaItem(int position) {
        // Example: the empty row set, no found items and three area items give 4 rows, and
        // position 1 is an area item that getItemAt maps to area index 0.
        return position >= emptyCount() + items.size();
    }

    protected Object getItemAt(int position) {
        int p = position - emptyCount();
        // Positions below the found items' count read those items; the rest read the area list
        // shifted by that count.
        return p < items.size() ? items.get(p) : areaItems.get(p - items.size());
    }

    @Override
    public int getItemCount() {
        return emptyCount() + items.size() + areaItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyItem(position) ? TYPE_EMPTY : layoutType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_search_empty, parent, false)) {
            };
        }
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isEmptyItem(position)) {
            bindItem(holder, getItemAt(position), position);
        }
    }

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int layoutType);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, Object item, int position);
}
