/*
 * Lists zones for a picker screen and returns the chosen zone as an activity result. The adapter
 * holds the Activity itself rather than a plain Context, because a tap calls setResult and finish
 * on it. The screen that started the picker reads zoneCode and zoneName from the result intent
 * when RESULT_OK arrives.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.module.account.models.RegionArea;

import java.util.List;

/**
 * Rows of the region agent's zones. Tapping one hands its zone code and name back to the
 * screen that asked ("zoneCode", "zoneName") and closes the picker.
 */
public class RegionAreaAdapter extends RecyclerView.Adapter<RegionAreaAdapter.RowHolder> {

    /**
     * Must be the picker activity, since rows are inflated from it and it receives the result and
     * is finished.
     */
    private Activity activity;
    private List<RegionArea> regions;

    public RegionAreaAdapter(Activity activity, List<RegionArea> regions) {
        this.activity = activity;
        this.regions = regions;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(activity).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        RegionArea area = regions.get(position);
        // Only the icon and name are set; the other slots keep what the layout gives them.
        holder.iconView.setVisibility(View.GONE);
        holder.nameView.setText(area.getZoneName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at tap time, so the zone matches the row's current position.
                RegionArea picked = regions.get(holder.getAdapterPosition());
                Intent data = new Intent();
                data.putExtra("zoneCode", picked.getZoneCode());
                data.putExtra("zoneName", picked.getZoneName());
                // The result must be set before finish so that it reaches the caller.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        TextView valueView;
        TextView timeView;

        RowHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
