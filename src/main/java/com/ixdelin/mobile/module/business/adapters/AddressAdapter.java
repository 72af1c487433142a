/*
 * Lists addresses by name and street, marks the row whose id equals the id given at construction,
 * and passes a tapped address to the listener. The adapter keeps no selection of its own, so a new
 * choice shows only with a new adapter, because selectedId is final.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Address;

import java.util.List;

/**
 * The member's addresses in the product page's address sheet; the one in use is marked and a tap
 * hands the address to the listener.
 */
public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Address> addresses;
    private final String selectedId;
    private final AddressSelectListener listener;

    public interface AddressSelectListener {
        void onAddressSelected(Address address);
    }

    public AddressAdapter(List<Address> addresses, String selectedId, AddressSelectListener listener) {
        this.addresses = addresses;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous ViewHolder is enough because each bind looks up the row's views by id.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_address, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Address address = addresses.get(position);
        ((TextView) holder.itemView.findViewById(R.id.address_name)).setText(address.getName());
        ((TextView) holder.itemView.findViewById(R.id.address_street)).setText(address.getStreet());
        // TextUtils.equals treats two nulls as equal, so an address without an id is marked when
        // selectedId is null too.
        holder.itemView.setSelected(TextUtils.equals(address.getId(), selectedId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddressSelected(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never called on it.
        return addresses == null ? 0 : addresses.size();
    }
}
