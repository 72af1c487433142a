/*
 * Lists first-level names with one selected position. The selected row gets the highlight text
 * colour and a white background, while the other rows get the column's own background.
 * setSelectedPosition moves the mark and redraws, and getSelectedPosition lets the screen read
 * which first-level entry is being browsed. The list itself is fixed when the adapter is built.
 */
package com.ixdelin.mobile.module.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.util.List;

/** The first-level column of a two-level drop-down: names, with the browsed one highlighted. */
public class FirstAreaAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;
    /**
     * Not checked against the list size; a value outside it leaves no row highlighted.
     */
    private int selectedPosition;

    public FirstAreaAdapter(Context context, List<String> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.mcommon_item_first_area, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(items.get(position));
        boolean selected = position == selectedPosition;
        title.setTextColor(context.getResources().getColor(selected ? R.color.text_color_high_light : R.color.r_color_major));
        // Text colour and background are both set on every call because a recycled row keeps its
        // previous ones; with selectedPosition 1, row 1 is white with highlighted text and every
        // other row uses the column background.
        convertView.setBackgroundColor(context.getResources().getColor(selected ? R.color.white : R.color.mcommon_first_area_bg));
        return convertView;
    }
}
