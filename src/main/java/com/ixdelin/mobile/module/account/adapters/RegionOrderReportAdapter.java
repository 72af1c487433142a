/*
 * A BaseAdapter that turns region order reports into rows of the shared simple row layout. It
 * reuses convertView and looks up the views on each getView call. Every row loads the buyer's
 * avatar thumbnail and formats two prices through PriceFormatter into resource strings. The order
 * count goes into the time slot. A null list counts as empty.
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
import com.ixdelin.mobile.module.account.models.RegionOrderReport;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * Rows of the region agent's report: buyer, paid amount, the agent's income and the order count.
 */
public class RegionOrderReportAdapter extends BaseAdapter {

    private Context context;
    private List<RegionOrderReport> items;

    public RegionOrderReportAdapter(Context context, List<RegionOrderReport> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getItem and getView are not asked for anything.
        return items == null ? 0 : items.size();
    }

    @Override
    public RegionOrderReport getItem(int position) {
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
        final RegionOrderReport item = items.get(position);
        // The icon stays visible and is reloaded on every call, replacing whatever image the
        // recycled view held.
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, item.getIcon(), 45, 45)).into(iconView);
        nameView.setText(item.getNickName());
        // The paid amount and the income both go through PriceFormatter before they are placed in
        // their resource strings.
        descView.setText(context.getString(R.string.account_row_buyers_paid, PriceFormatter.formatPrice(item.getRealPrice())));
        valueView.setText(context.getString(R.string.account_row_income, PriceFormatter.formatPrice(item.getIncome())));
        // The order count fills the time slot through a count-unit string.
        timeView.setText(context.getString(R.string.community_report_complete_unit, item.getOrderCount()));
        return convertView;
    }
}
