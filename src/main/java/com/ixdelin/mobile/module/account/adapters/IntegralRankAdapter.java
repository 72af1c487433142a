/*
 * Binds ranking entries to RecyclerView rows that use the simple row layout shared across the
 * account adapters. Each bind reads one entry by position, derives its place from that position
 * and loads its avatar thumbnail through ImageLoader2. The list is held by reference and never
 * sorted here, so places follow whatever order the caller passed in. After changing the list, the
 * caller must notify the adapter.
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
import com.ixdelin.mobile.module.account.models.IntegralRank;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * Rows of the points ranking in list order: place, avatar, nickname and points.
 */
public class IntegralRankAdapter extends RecyclerView.Adapter<IntegralRankAdapter.RowHolder> {

    /**
     * Used both to inflate rows and to resolve the place and points strings.
     */
    private Context context;
    private List<IntegralRank> rankings;

    public IntegralRankAdapter(Context context, List<IntegralRank> rankings) {
        this.context = context;
        this.rankings = rankings;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        IntegralRank rank = rankings.get(position);
        // The place is the zero-based position plus one, so the first entry reads as place 1 and
        // the tenth as place 10.
        holder.timeView.setText(context.getString(R.string.account_row_rank_place, position + 1));
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, rank.getIcon(), 45, 45)).into(holder.iconView);
        holder.nameView.setText(rank.getNickName());
        // The description slot is cleared because ranking rows have no description.
        holder.descView.setText("");
        // The points go through String.valueOf, so the format string receives text rather than a
        // number.
        holder.valueView.setText(context.getString(R.string.fragment_account_integral_unit, String.valueOf(rank.getIntegral())));
    }

    @Override
    public int getItemCount() {
        return rankings.size();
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
