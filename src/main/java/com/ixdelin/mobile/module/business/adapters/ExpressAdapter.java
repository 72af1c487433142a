/*
 * Shows each trace line of a parcel's tracking data as a row with its text and time, in the order
 * of the list passed in.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ExpressInfo;

import java.util.List;

/**
 * The trace lines of a parcel, newest first as the express service answers them.
 */
public class ExpressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference. Rows follow this list's order, and a null list shows no rows.
     */
    private final List<ExpressInfo.Data> data;
    private final Context context;

    public ExpressAdapter(List<ExpressInfo.Data> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.mbusiness_item_express, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpressInfo.Data line = data.get(position);
        ((TextView) holder.itemView.findViewById(R.id.express_context)).setText(line.getContext());
        ((TextView) holder.itemView.findViewById(R.id.express_time)).setText(line.getTime());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
