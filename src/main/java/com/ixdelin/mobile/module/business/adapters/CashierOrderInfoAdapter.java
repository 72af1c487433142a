/*
 * Shows one cashier order as four label and value rows, with the label taken from a string array
 * resource by position and the value picked by a switch on the same position.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The facts of a cashier order as label and value rows: bill number, shop, time and amount.
 */
public class CashierOrderInfoAdapter extends BaseAdapter {
    private final Context context;
    private final CashierCreateInfo order;

    public CashierOrderInfoAdapter(Context context, CashierCreateInfo order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public int getCount() {
        // Fixed at four rows, so the label array needs at least four entries or labels[position]
        // throws.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Every row maps to the same order object.
        return order;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_cashier_info, parent, false);
        }
        String[] labels = context.getResources().getStringArray(R.array.cashier_order_info_labels);
        String value;
        switch (position) {
            case 0:
                value = order.getBillNum();
                break;
            case 1:
                value = order.getMallName();
                break;
            case 2:
                // getCreatedAt is read as milliseconds since the epoch and shown as year, month,
                // day and 24-hour time in the default time zone.
                value = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.getCreatedAt()));
                break;
            // Only positions 0 to 3 occur, so this branch is position 3, the pay price.
            default:
                value = PriceFormatter.formatPrice(order.getPayPrice());
                break;
        }
        ((TextView) convertView.findViewById(R.id.info_label)).setText(labels[position]);
        ((TextView) convertView.findViewById(R.id.info_value)).setText(value);
        return convertView;
    }
}
