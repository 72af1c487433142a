/*
 * Serves one list of categories to both a RecyclerView and a ListView, with the selected id shared
 * between the two roles. In the RecyclerView role, bound rows carry click handlers that update the
 * selection. In the ListView role, rows are only drawn, and setSelectedId changes the highlight.
 * notifyDataSetChanged refreshes RecyclerView's observers and listObservers.notifyChanged
 * refreshes the ListView's.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.callbacks.ProductTypeListener;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

/**
 * Rows of product categories. A tap goes to the item click listener when one is set, else to the
 * ProductTypeListener, else it opens the products of that category (of the shop, when a shop id
 * is given). The type column of the type module page is a ListView, so the same rows also serve
 * as a ListAdapter there, where the list's own item click listener takes the taps.
 */
public class ProductTypeAdapter extends RecyclerView.Adapter<ProductTypeAdapter.Holder> implements ListAdapter {
    /**
     * Holds the ListView's observers, which notifyDataSetChanged does not reach.
     */
    private final DataSetObservable listObservers = new DataSetObservable();
    private final List<ProductType> productTypes;
    private ProductTypeListener typeListener;
    private OnItemClickListener itemClickListener;
    /**
     * -1 means nothing is chosen yet. In the RecyclerView role with an item click listener, the
     * first row then shows as selected.
     */
    private int selectedId = -1;
    private String shopId;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public ProductTypeAdapter(List<ProductType> productTypes, ProductTypeListener typeListener) {
        this.productTypes = productTypes;
        this.typeListener = typeListener;
    }

    public ProductTypeAdapter(List<ProductType> productTypes, ProductTypeListener typeListener, Context context) {
        this(productTypes, typeListener);
    }

    /**
     * This and the next constructor leave the type listener unset, so a tap without an item click
     * listener opens the products screen.
     */
    public ProductTypeAdapter(Context context, List<ProductType> productTypes) {
        this.productTypes = productTypes;
    }

    public ProductTypeAdapter(Context context, List<ProductType> productTypes, int selectedId) {
        this.productTypes = productTypes;
        this.selectedId = selectedId;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Notifies both observer sets, because this is how the ListView role learns of a new
     * selection.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
        listObservers.notifyChanged();
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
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
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_category_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ProductType type = productTypes.get(position);
        holder.nameView.setText(type.getName());
        // Example: selectedId -1 with an item click listener highlights row 0 only. Once a row is
        // tapped, its id is kept and the matching row is highlighted instead.
        holder.itemView.setSelected(type.getId() == selectedId || (selectedId == -1 && position == 0 && itemClickListener != null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because the one passed at bind time may be
                // stale after the list changes.
                int clicked = holder.getAdapterPosition();
                // The selection is stored and the rows redrawn before any callback runs, so a
                // callback already sees the new selection.
                selectedId = type.getId();
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, clicked);
                } else if (typeListener != null) {
                    typeListener.onProductTypeSelected(type);
                } else {
                    Intent intent = new Intent(v.getContext(), ProductsActivity.class);
                    intent.putExtra("id", type.getId());
                    intent.putExtra("title", type.getName());
                    // The shop extras are added only when a shop id was set; without one, the
                    // screen gets just the category id and name.
                    if (shopId != null) {
                        intent.putExtra("shop_id", shopId);
                        intent.putExtra("from_shop", true);
                    }
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return productTypes == null ? 0 : productTypes.size();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        listObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        listObservers.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return productTypes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_category_tab, parent, false);
        }
        ProductType type = productTypes.get(position);
        ((TextView) convertView.findViewById(R.id.category_name)).setText(type.getName());
        // Unlike the RecyclerView binding, this view has no default highlight of row 0 when
        // selectedId is -1.
        convertView.setSelected(type.getId() == selectedId);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every row is enabled, so the ListView delivers taps on any row to its item click listener.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
