/*
 * Shows staff with name and avatar, plus a check mark on the one whose id equals the selected id
 * given at construction. Taps are only reported, by position, to an ItemClickListener. This
 * adapter never changes the selected id itself, so the mark moves only when a new adapter is built
 * with another id.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.Waiter;

import java.util.List;

/**
 * Staff who can serve a reservation; the one already chosen is checked.
 */
public class WaiterAdapter extends RecyclerView.Adapter<WaiterAdapter.Holder> {
    private Context context;
    private List<Waiter> waiters;
    /**
     * Compared with Waiter.getId() using ==. A value that matches no waiter leaves every row
     * unmarked.
     */
    private int selectedId;
    private ItemClickListener itemClickListener;

    public WaiterAdapter(Context context, List<Waiter> waiters, int selectedId) {
        this.context = context;
        this.waiters = waiters;
        this.selectedId = selectedId;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mreserve_item_waiter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Waiter waiter = waiters.get(position);
        holder.nameView.setText(waiter.getUsername());
        ImageLoader2.with(context).load(waiter.getAccountImage()).placeholder(R.mipmap.def_item).into(holder.avatarView);
        // INVISIBLE keeps the mark's space, so names line up whether or not a row is checked.
        holder.checkView.setVisibility(waiter.getId() == selectedId ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at tap time so it matches the row's current place. With
                    // no listener set, the tap is ignored.
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return waiters == null ? 0 : waiters.size();
    }

    /**
     * Caches the row's views once per created holder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;
        View checkView;

        Holder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }
}
