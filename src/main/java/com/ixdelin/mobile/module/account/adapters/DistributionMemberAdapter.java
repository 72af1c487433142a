/*
 * Shows distribution members in the shared simple row layout: a 45x45 avatar thumbnail, nickname,
 * level, a sales figure and this month's balance income. The isGroup flag is fixed at construction
 * and picks both the label string and the figure for the sales line. A null list yields no rows,
 * and each row's position is its id.
 */
package com.ixdelin.mobile.module.account.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.models.DistributionMember;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * Rows of the distributor's members: nickname, level, sales (the total for a group, this month's otherwise) and this month's income from them.
 */
public class DistributionMemberAdapter extends BaseAdapter {

    private Context context;
    private List<DistributionMember> items;
    /**
     * When true, the sales line uses getTotalSale with the all-time label; when false, it uses
     * getThisMonthSale with the month label.
     */
    private boolean isGroup;

    public DistributionMemberAdapter(Context context, List<DistributionMember> items, boolean isGroup) {
        this.context = context;
        this.items = items;
        this.isGroup = isGroup;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public DistributionMember getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.maccount_item_simple_row, parent, false);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView descView = (TextView) convertView.findViewById(R.id.tv_desc);
        TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        final DistributionMember item = items.get(position);
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, item.getIcon(), 45, 45)).into(iconView);
        nameView.setText(item.getNickName());
        descView.setText(item.getLevel());
        // One flag picks both the label and the amount, so they always match. For example, a group
        // row with a total sale of 1200 shows the all-time string filled with PriceFormatter's
        // form of 1200.
        valueView.setText(context.getString(isGroup ? R.string.account_row_sales_all_time : R.string.account_row_sales_month, PriceFormatter.formatPrice(isGroup ? item.getTotalSale() : item.getThisMonthSale())));
        // The income slot shows this month's balance income whatever isGroup is.
        timeView.setText(context.getString(R.string.account_row_income_month, PriceFormatter.formatPrice(item.getThisMonthBalanceIncome())));
        return convertView;
    }
}
