/*
 * Binds group search results with title, member count and avatar, reusing the group row layout,
 * and reports taps to an ItemClickListener as adapter positions. The caller keeps the result list
 * and resolves a tapped group by that position, so the list must not change without notifying the
 * adapter.
 */
package com.ixdelin.mobile.module.im.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.listeners.ItemClickListener;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.im.R;
import com.ixdelin.mobile.module.im.models.Group;

import java.util.List;

/**
 * Groups found by a search; a tap goes to the listener with the row's position.
 */
public class SearchGroupAdapter extends RecyclerView.Adapter<SearchGroupAdapter.Holder> {
    private Context context;
    private List<Group> groups;
    private ItemClickListener listener;

    public SearchGroupAdapter(Context context, List<Group> groups, ItemClickListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.mim_item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Group group = groups.get(position);
        holder.nameView.setText(group.getTitle());
        // A null member list leaves the count blank; otherwise the size fills the format string's
        // placeholder, so 12 members give that string with 12.
        holder.countView.setText(group.getMembers() == null ? "" : String.format(context.getString(R.string.mim_group_member_count), group.getMembers().size()));
        // The group placeholder shows while the avatar loads or when there is none.
        ImageLoader2.with(context).load(group.getAvatar()).placeholder(R.drawable.ic_group).circle().into(holder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read at click time rather than bind time, so a moved row still reports where
                    // it is now; it can be NO_POSITION (-1) while a layout is pending.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null result list counts as no rows, so the adapter can be set before a search returns.
        return groups == null ? 0 : groups.size();
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView countView;

        Holder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
