/*
 * Shows places from the map SDK's PoiItem list. On a tap, the item's province, city, district,
 * title, snippet and coordinates are copied into a fresh Address, which goes to returnAddress.
 * TipAdapter calls the same helper, so both lists end the chooser the same way. Nothing is kept
 * between taps; each item is read when its row is bound.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.List;

/**
 * Places near the map centre, name over address. Tapping one ends the address chooser: the
 * place comes back as an Address under the "address" extra with RESULT_OK.
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {
    private final Context context;
    private final List<PoiItem> items;

    public PoiAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PoiViewHolder(LayoutInflater.from(context).inflate(R.layout.mcommon_item_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, int position) {
        final PoiItem item = items.get(position);
        holder.name.setText(item.getTitle());
        holder.address.setText(item.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address address = new Address();
                address.setProvinceName(item.getProvinceName());
                address.setCityName(item.getCityName());
                // The district name goes to the direction field, the title becomes the building
                // and the snippet becomes the street, so the two lines shown in the row become
                // building and street.
                address.setDirectionName(item.getAdName());
                address.setBuilding(item.getTitle());
                address.setStreet(item.getSnippet());
                // Coordinates are copied only when the item has a point; otherwise the Address
                // keeps its own values for latitude and longitude.
                if (item.getLatLonPoint() != null) {
                    address.setLatitude(item.getLatLonPoint().getLatitude());
                    address.setLongitude(item.getLatLonPoint().getLongitude());
                }
                returnAddress(context, address);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /** Ends the chooser screen with the picked address. */
    static void returnAddress(Context context, Address address) {
        // Only an Activity can carry a result and be finished, so with any other context, such as
        // an application context, the tap does nothing.
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        Intent data = new Intent();
        // The receiver reads the Address under "address", the same key LocationAddressAdapter uses
        // for its results.
        data.putExtra("address", address);
        // The result is set before finish so the waiting screen receives it.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    static class PoiViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        PoiViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.poi_name);
            address = (TextView) itemView.findViewById(R.id.poi_address);
        }
    }
}
