/*
 * Adapts menu items for the account screen and picks the row layout once per adapter from the
 * style passed in. Every holder looks up the same two views, so both layouts must contain tv_name
 * and member_menu_red_point. Clicks are not handled here. Each item carries its own listener,
 * which is attached to its row on every bind.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;

import java.util.List;

/**
 * The account tab's menu: style 1 lays the items out as grid cells, style 0 as list rows. Each
 * item shows its name and a red dot when flagged, and runs its own click listener.
 */
public class MemberMenuAdapter extends RecyclerView.Adapter<MemberMenuAdapter.MenuHolder> {

    private Context context;
    private int style;
    private List<MemberMenuItem> items;

    public MemberMenuAdapter(Context context, int style, List<MemberMenuItem> items) {
        this.context = context;
        this.style = style;
        this.items = items;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Style 1 picks the grid layout; any other value, not only 0, picks the list layout.
        return new MenuHolder(LayoutInflater.from(context).inflate(style == 1
                ? R.layout.maccount_item_member_menu_grid : R.layout.maccount_item_member_menu_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        MemberMenuItem item = items.get(position);
        // Falls back to getOname when the name is null or empty.
        holder.nameView.setText(TextUtils.isEmpty(item.getName()) ? item.getOname() : item.getName());
        holder.redView.setVisibility(item.isShowRed() ? View.VISIBLE : View.GONE);
        // Set on each bind so a recycled row never keeps the previous item's listener.
        holder.itemView.setOnClickListener(item.getListener());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View redView;

        MenuHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            redView = itemView.findViewById(R.id.member_menu_red_point);
        }
    }
}
