/*
 * Fills the shared simple row layout from Favor items with a 60x60 thumbnail, title and self
 * remark. The type given at construction decides the value slot. Every row is written in full on
 * each bind, because recycled rows still hold the values of the favourite they showed before.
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
import com.ixdelin.mobile.module.common.models.Favor;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;

import java.util.List;

/**
 * Rows of the member's favourites: picture, title, remark and, for products (type 1), the price; a favourite no longer valid is dimmed.
 */
public class FavorAdapter extends BaseAdapter {

    private Context context;
    private List<Favor> items;
    /**
     * Only 1 is tested for; any other value is treated as a list without prices.
     */
    private int type;

    public FavorAdapter(Context context, List<Favor> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Favor getItem(int position) {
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
        final Favor item = items.get(position);
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, item.getPic(), 60, 60)).into(iconView);
        nameView.setText(item.getTitle());
        descView.setText(item.getSelfRemark());
        // For other types the value is set to empty rather than left alone, since a recycled row
        // could still hold an earlier price.
        valueView.setText(type == 1 ? PriceFormatter.formatPrice(item.getPrice()) : "");
        // The time slot is unused here and is cleared for the same reason.
        timeView.setText("");
        // Alpha is set both ways on every bind, so a recycled dimmed row gets 1 back when its new
        // favourite is valid.
        convertView.setAlpha(item.isValidate() ? 1f : 0.5f);
        return convertView;
    }
}
