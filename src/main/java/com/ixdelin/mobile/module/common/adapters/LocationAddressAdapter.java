/*
 * Binds LocationAddress entries into RecyclerView rows, and Holder keeps the two text views so
 * binding does no lookups. The click listener put on each row sets the result on the activity
 * passed in and finishes it, so that activity must be the screen started for a result.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.LocationAddress;

import java.util.List;

/**
 * Places found around the user or by search, name over detail. Tapping one ends the screen with
 * it as the "address" extra and RESULT_OK.
 */
public class LocationAddressAdapter extends RecyclerView.Adapter<LocationAddressAdapter.Holder> {
    private final Activity activity;
    private final List<LocationAddress> addresses;

    public LocationAddressAdapter(Activity activity, List<LocationAddress> addresses) {
        this.activity = activity;
        // The list is kept as given, and getItemCount reads its size directly, so it must not be
        // null.
        this.addresses = addresses;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.mcommon_item_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LocationAddress address = addresses.get(position);
        holder.name.setText(address.getName());
        holder.detail.setText(address.getDetail());
        // Each bind puts a new listener on the row in place of the earlier one, so a recycled row
        // always returns its current address.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // putExtra takes an object only as Parcelable or Serializable, so the receiver
                // reads it back under "address" with the matching getter.
                data.putExtra("address", address);
                // The result is set before finish so that it is delivered to the screen waiting
                // for it.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.poi_name);
            detail = (TextView) itemView.findViewById(R.id.poi_address);
        }
    }
}
