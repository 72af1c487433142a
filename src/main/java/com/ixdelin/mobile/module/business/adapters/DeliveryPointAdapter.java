/*
 * Lists pick-up points in a RecyclerView and marks the one whose object id equals selectedId. A
 * tap stores that point's id, redraws every row so the mark moves, and then passes the point to
 * the listener.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;

import java.util.List;

/**
 * The pick-up points of a shop; the chosen one is marked and a tap hands the point to the
 * listener.
 */
public class DeliveryPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DeliveryPoint> points;
    private final OnPointClickListener listener;
    /**
     * Null marks no row with a non-null id. TextUtils.equals treats two nulls as equal, so a point
     * with a null id is marked while this is null.
     */
    private String selectedId;

    public interface OnPointClickListener {
        void onPointClick(DeliveryPoint point);
    }

    public DeliveryPointAdapter(List<DeliveryPoint> points, OnPointClickListener listener) {
        this.points = points;
        this.listener = listener;
    }

    public void setSelectedId(String selectedId) {
        // Does not redraw, so the new mark shows at the next bind.
        this.selectedId = selectedId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_delivery_point, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DeliveryPoint point = points.get(position);
        ((TextView) holder.itemView.findViewById(R.id.point_name)).setText(point.getName());
        holder.itemView.setSelected(TextUtils.equals(point.getObjectId(), selectedId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = point.getObjectId();
                notifyDataSetChanged();
                // The constructor's listener is called with no null check, so it must not be null.
                listener.onPointClick(point);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return points == null ? 0 : points.size();
    }
}
