/*
 * Renders the map SDK's Tip suggestions. onBindViewHolder gives each row a listener that either
 * passes the tip to OnTipClickListener or turns it into an Address and ends the chooser through
 * PoiAdapter.returnAddress. The listener is fixed when the adapter is built, and the two-argument
 * constructor passes null, so every tap then takes the second path.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.List;

/**
 * Search suggestions, name over district and address. A tap goes to the listener; without one
 * (the address chooser) the tip ends the chooser as the picked Address.
 */
public class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {

    public interface OnTipClickListener {
        /**
         * Receives the tapped tip; the adapter then builds no address and does not end the screen.
         */
        void onTipClick(Tip tip);
    }

    private final Context context;
    private final List<Tip> tips;
    private final OnTipClickListener listener;

    public TipAdapter(Context context, List<Tip> tips) {
        this(context, tips, null);
    }

    public TipAdapter(Context context, List<Tip> tips, OnTipClickListener listener) {
        this.context = context;
        this.tips = tips;
        this.listener = listener;
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(context).inflate(R.layout.mcommon_item_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, int position) {
        final Tip tip = tips.get(position);
        holder.name.setText(tip.getName());
        // District and address are joined with no separator, and a null part becomes empty:
        // district null with address "X" shows "X", and both null shows an empty line.
        holder.address.setText((tip.getDistrict() == null ? "" : tip.getDistrict()) + (tip.getAddress() == null ? "" : tip.getAddress()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipClick(tip);
                    // Returning here keeps the listener path from also finishing the screen.
                    return;
                }
                // Only district, name, address and, when present, the point fill the Address;
                // province and city stay unset.
                Address address = new Address();
                address.setDirectionName(tip.getDistrict());
                address.setBuilding(tip.getName());
                address.setStreet(tip.getAddress());
                // Coordinates are copied only when the tip has a point.
                if (tip.getPoint() != null) {
                    address.setLatitude(tip.getPoint().getLatitude());
                    address.setLongitude(tip.getPoint().getLongitude());
                }
                PoiAdapter.returnAddress(context, address);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tips == null ? 0 : tips.size();
    }

    static class TipViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        TipViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.poi_name);
            address = (TextView) itemView.findViewById(R.id.poi_address);
        }
    }
}
