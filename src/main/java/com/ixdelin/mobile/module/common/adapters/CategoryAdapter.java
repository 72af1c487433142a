/*
 * Backs a list or drop-down with plain strings and one selected index; getView compares each row's
 * position with selectedIndex to choose the text colour and whether the check shows. updateData
 * replaces both the list and the index and then redraws, and setData and setItems only forward to
 * it, so all three behave the same. A selectedIndex outside the list, such as -1, leaves every row
 * unchecked.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.util.List;

/**
 * Single-choice list of names for the category and sort drop-downs: the selected row is
 * highlighted and checked. One adapter may serve several lists through updateData.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private List<String> items;
    /**
     * The position is stored rather than the value, so a new list needs its own index passed with
     * it; nothing checks it against the list size.
     */
    private int selectedIndex;

    public CategoryAdapter(Context context, List<String> items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public void updateData(List<String> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setData(List<String> items, int selectedIndex) {
        updateData(items, selectedIndex);
    }

    public void setItems(List<String> items, int selectedIndex) {
        updateData(items, selectedIndex);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered, and a recycled row keeps its
            // old colour and check, which is why both are set again below on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_select_area, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView select = (ImageView) convertView.findViewById(R.id.select);
        title.setText(items.get(position));
        // For example, with selectedIndex 2, row 2 gets the highlight colour and a visible check,
        // and every other row gets the major colour with the check gone.
        boolean selected = position == selectedIndex;
        title.setTextColor(context.getResources().getColor(selected ? R.color.text_color_high_light : R.color.r_color_major));
        select.setVisibility(selected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
