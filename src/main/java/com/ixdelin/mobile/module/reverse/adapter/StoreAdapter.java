/*
 * Fills a list with one row per store, showing each store's name and address.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;

import java.util.List;

/**
 * Stores a reservation can be served at: name and address.
 */
public class StoreAdapter extends BaseAdapter {
    private Context context;
    private List<ReserveStore> stores;

    public StoreAdapter(Context context, List<ReserveStore> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        // A null store list shows no rows.
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse. Both texts are set every time, so
        // recycled rows never keep another store's name or address.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mreserve_item_store, parent, false);
        }
        ReserveStore store = stores.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(store.getName());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(store.getAddress());
        return convertView;
    }
}
