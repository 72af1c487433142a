/*
 * Shows either sub-members or recommended shops in RecyclerView rows. The mode is a single int
 * shared by all rows and set through setType. Each bind reads the mode again, so changing it and
 * then rebinding switches which fields appear. Avatar or logo thumbnails load through ImageLoader2
 * at 45 by 45.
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
import com.ixdelin.mobile.module.account.models.RecommendUser;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * Rows of recommended users: type 0 shows sub-members (avatar, nickname, phone), type 1
 * recommended shops (logo, shop name), each with the time it was recorded.
 */
public class RecommendUserAdapter extends RecyclerView.Adapter<RecommendUserAdapter.RowHolder> {

    private Context context;
    private List<RecommendUser> users;
    /**
     * Defaults to 0, so rows show members until setType(1) is called.
     */
    private int type;

    public RecommendUserAdapter(Context context, List<RecommendUser> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Does not notify the adapter; rows already on screen keep their old content until the caller
     * triggers a rebind.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        RecommendUser user = users.get(position);
        // Only 1 means shops; any other value shows members.
        boolean shop = type == 1;
        // The thumbnail source switches between logo and avatar with the mode.
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, shop ? user.getLogo() : user.getIcon(), 45, 45)).into(holder.iconView);
        holder.nameView.setText(shop ? user.getShopName() : user.getNickName());
        // Shops have no phone, so the slot is cleared.
        holder.descView.setText(shop ? "" : user.getPhone());
        holder.valueView.setText("");
        holder.timeView.setText(DateFormatUtils.format(user.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public int getItemCount() {
        return users.size();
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
