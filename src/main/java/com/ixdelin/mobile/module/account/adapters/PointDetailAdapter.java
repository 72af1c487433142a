/*
 * A BaseAdapter over points-change records, built the same way as the other list adapters here. It
 * uses the shared simple row layout, recycles rows through convertView and looks up the views on
 * every getView call. The sign shown for each change comes from its change type, not from the
 * stored number.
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
import com.ixdelin.mobile.module.account.models.PointDetail;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;

import java.util.List;

/**
 * Rows of the member's points changes: reason, description, time and the signed change (change type 1 adds, others take away).
 */
public class PointDetailAdapter extends BaseAdapter {

    private Context context;
    private List<PointDetail> items;

    public PointDetailAdapter(Context context, List<PointDetail> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public PointDetail getItem(int position) {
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
        final PointDetail item = items.get(position);
        iconView.setVisibility(View.GONE);
        nameView.setText(item.getChangeReason());
        descView.setText(item.getIntegralDescription());
        // Math.abs drops the stored sign and the type supplies a new one. Type 1 with 30 shows
        // +30; any other type with 30 or -30 shows -30.
        valueView.setText((item.getChangeType() == 1 ? "+" : "-") + Math.abs(item.getIntegral()));
        // The creation time is formatted down to seconds.
        timeView.setText(DateFormatUtils.format(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }
}
