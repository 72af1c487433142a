/*
 * Lists the time slots of one day out of a list of days, each slot shown as start and end clock
 * times. The day shown and the day selected are always set together, while the selected slot index
 * is kept apart and highlighted by position. Only select refreshes the list; the setters change
 * state without redrawing.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.util.List;
import java.util.Locale;

/**
 * The time slots of the chosen day ("HH:mm-HH:mm", times kept as seconds of the day); the chosen
 * slot of the chosen day is highlighted.
 */
public class TimeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * One inner list per day, each holding that day's slots in display order.
     */
    private final List<? extends List<MallScopeBase.TimeDuration>> days;
    private int selectedDay;
    /**
     * Slot index within the shown day; -1 matches no position, so nothing is highlighted.
     */
    private int selectedTime;
    /**
     * Index into days of the list being displayed.
     */
    private int shownDay;

    public TimeAdapter(Context context, List<? extends List<MallScopeBase.TimeDuration>> days, int selectedDay, int selectedTime) {
        this.context = context;
        this.days = days;
        this.selectedDay = selectedDay;
        this.shownDay = selectedDay;
        this.selectedTime = selectedTime;
    }

    /**
     * Shows the slots of the day, with the given slot (or -1 for none) chosen.
     */
    public void select(int day, int time) {
        // Both day fields move together, so the highlighted index always refers to the shown day.
        shownDay = day;
        selectedDay = day;
        selectedTime = time;
        notifyDataSetChanged();
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    /**
     * Unlike select, this does not refresh the list, so the caller must notify for the change to
     * appear.
     */
    public void setSelectedDay(int day) {
        selectedDay = day;
        shownDay = day;
    }

    public void setSelectedTime(int time) {
        selectedTime = time;
    }

    private List<MallScopeBase.TimeDuration> slots() {
        // An out-of-range day, including -1, gives null, which getCount turns into an empty list.
        return shownDay >= 0 && shownDay < days.size() ? days.get(shownDay) : null;
    }

    @Override
    public int getCount() {
        return slots() == null ? 0 : slots().size();
    }

    @Override
    public Object getItem(int position) {
        // Only valid while the shown day exists and the position is below getCount(), since
        // slots() is not null-checked here.
        return slots().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String clock(int seconds) {
        // Example: 34200 seconds gives 34200 / 3600 = 9 hours and 1800 / 60 = 30 minutes, shown as
        // "09:30". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_time_select_time_list, parent, false);
        }
        MallScopeBase.TimeDuration slot = slots().get(position);
        TextView timeView = (TextView) convertView.findViewById(R.id.time);
        timeView.setText(clock(slot.getStartTime()) + "-" + clock(slot.getEndTime()));
        boolean chosen = position == selectedTime;
        // The colour is set on every call, so a recycled convertView does not keep an old
        // highlight.
        timeView.setTextColor(context.getResources().getColor(chosen ? R.color.text_color_high_light : R.color.r_color_major));
        return convertView;
    }
}
