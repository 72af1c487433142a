/*
 * Backs a list of day strings in which one index is drawn as selected. setSelectedIndex redraws
 * the list at once, while setSelectedIndexQuietly only stores the index for the next redraw.
 * getView recycles convertView through a tagged holder and sets both colours on every call, so
 * reused rows never keep the old selection style.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;

import java.util.ArrayList;

/**
 * 日期选择适配器
 */
public class TimeSelectDayAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> days;
    /**
     * Position drawn as selected; a value matching no position highlights none.
     */
    private int selectedIndex;

    public TimeSelectDayAdapter(Context context, ArrayList<String> days, int selectedIndex) {
        this.context = context;
        this.days = days;
        this.selectedIndex = selectedIndex;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so the change appears only when the list redraws for another
     * reason.
     */
    public void setSelectedIndexQuietly(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_time_select_day_list, parent, false);
            holder = new DayViewHolder();
            // The inflated layout's root view must itself be a TextView.
            holder.dayText = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (DayViewHolder) convertView.getTag();
        }

        holder.dayText.setText(days.get(position));
        // The selected day gets a white background and highlight text; the others get the main
        // background and the major text colour.
        if (selectedIndex == position) {
            holder.dayText.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.dayText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
        } else {
            holder.dayText.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
            holder.dayText.setTextColor(context.getResources().getColor(R.color.r_color_major));
        }

        return convertView;
    }

    class DayViewHolder {
        TextView dayText;
    }
}
