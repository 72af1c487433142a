/*
 * Lists the dates of one order in a ListView, each row showing a date and a count. The count shown
 * depends on reserveType and reserveCount as the inline comment describes.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;

/**
 * The dates of a multi-day reservation order, each with the count reserved on it.
 */
public class DateReserveAdapter extends BaseAdapter {
    private Context context;
    private String[] dates;
    private int reserveType;
    private int reserveCount;

    public DateReserveAdapter(Context context, String[] dates, int reserveType, int reserveCount) {
        this.context = context;
        this.dates = dates;
        this.reserveType = reserveType;
        this.reserveCount = reserveCount;
    }

    @Override
    public int getCount() {
        // A null dates array gives no rows.
        return dates == null ? 0 : dates.length;
    }

    @Override
    public Object getItem(int position) {
        return dates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given. Both texts are set after this
        // point, so a reused row never keeps an old value.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mreserve_item_date_reserve, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(dates[position]);
        // Type 1 books by span, so every day carries one unit; other types carry the count.
        ((TextView) convertView.findViewById(R.id.tv_count)).setText("x" + (reserveType == 1 ? 1 : reserveCount));
        return convertView;
    }
}
