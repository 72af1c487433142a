/*
 * Lists saved addresses and lets the user pick one. Tapping a row returns the chosen Address as
 * the "address" extra with RESULT_OK through the activity given to the constructor, then finishes
 * that activity. A null list is replaced by an empty one, so getItemCount returns 0 instead of
 * failing.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Holds the same list object that was passed in; it is never null after construction.
     */
    private List<Address> addresses;

    public AddressListAdapter(Activity activity, List<Address> addresses) {
        super();
        this.activity = activity;
        if (addresses == null)
            this.addresses = new ArrayList<>();
        else
            this.addresses = addresses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds holders through createHolder,
        // which returns AddressViewHolder.
        bindAddress((AddressViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public AddressViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself; the parent is still passed
        // so the layout's params are applied.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.mbusiness_item_address, parent, false);
        return new AddressViewHolder(view);
    }

    public void bindAddress(AddressViewHolder holder, final int position) {
        final Address address = addresses.get(position);
        holder.nameView.setText(address.getName());
        holder.telView.setText(address.getTel());
        // A building is put in front of the street with no separator, so "Block 3" and "Elm Road"
        // show as "Block 3Elm Road"; a null building shows the street alone.
        holder.addressView.setText(address.getBuilding() == null ? address.getStreet() :
                address.getBuilding() + address.getStreet());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The listener captures the address for this position at bind time, and it is
                // replaced whenever the holder is rebound.
                intent.putExtra("address", address);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }


    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView telView;
        TextView addressView;

        public AddressViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) view.findViewById(R.id.name);
            telView = (TextView) view.findViewById(R.id.tel);
            addressView = (TextView) view.findViewById(R.id.address_detail);
        }
    }
}
