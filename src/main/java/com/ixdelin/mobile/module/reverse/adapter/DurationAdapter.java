/*
 * Lists one day's reservation slots as clock ranges with a state label. setDurations swaps in a
 * day's list and clears the selection. getView asks isAvailable for each row, and the answer sets
 * both the label and the row's enabled state; the selected position, set from outside, is marked
 * as the activated row. For today, availability is checked against the device clock at each bind,
 * so later redraws can close slots.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;

import java.util.ArrayList;

/**
 * Time slots of one day. A slot can be chosen when it is enabled, not full, not already over
 * (for today) and, for limited slots (time type 3), still has room.
 */
public class DurationAdapter extends BaseAdapter {
    private Context context;
    private int currentRange;
    private int reserveType;
    private int timeType;
    private int fromVirtual;
    /**
     * -1 means no row is chosen. getView compares row positions against it, so it has to be
     * cleared whenever the list changes.
     */
    private int selectedPosition = -1;
    private long dayStart;
    private int dayOffset;
    private ArrayList<DurationReserveState> durations = new ArrayList<>();

    public DurationAdapter(Context context, int currentRange, int reserveType, int timeType) {
        this.context = context;
        this.currentRange = currentRange;
        this.reserveType = reserveType;
        this.timeType = timeType;
    }

    public void setFromVirtual(int fromVirtual) {
        this.fromVirtual = fromVirtual;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Shows the slots of the day starting at dayStart (dayOffset days after today); the selection
     * is cleared.
     */
    public void setDurations(long dayStart, ArrayList<DurationReserveState> durations, int dayOffset) {
        this.dayStart = dayStart;
        this.dayOffset = dayOffset;
        // A null list is replaced by an empty one so getCount and getView need no null checks.
        this.durations = durations == null ? new ArrayList<DurationReserveState>() : durations;
        // The old position would point into the previous day's list, so the selection is dropped.
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return durations.size();
    }

    @Override
    public Object getItem(int position) {
        return durations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String clock(long offset) {
        // Offsets are seconds from the day's start, and wrapping at 86400 lets a slot that ends
        // after midnight print as the next day's time. For example, 90000 becomes 3600 and prints
        // 01:00, while 34200 prints 09:30.
        offset = offset % 86400;
        return String.format("%02d:%02d", offset / 3600, offset % 3600 / 60);
    }

    private boolean isAvailable(DurationReserveState state) {
        if (!state.isEnable() || state.isFull()) {
            return false;
        }
        // A null limit means no cap. Otherwise the remaining room is limit minus currentLimit, so
        // limit 5 with 5 taken leaves 0 and the slot is closed.
        if (timeType == 3 && state.getLimit() != null && state.getLimit() - state.getCurrentLimit() <= 0) {
            return false;
        }
        if (dayOffset == 0) {
            java.util.Calendar now = java.util.Calendar.getInstance();
            // Seconds since midnight, ignoring seconds. At 09:30 this is 34200, so a slot starting
            // at 34200 is already closed and one starting at 36000 is still open.
            long secondsToday = now.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + now.get(java.util.Calendar.MINUTE) * 60;
            return state.getStartOffset() > secondsToday;
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mreserve_item_duration, parent, false);
        }
        DurationReserveState state = durations.get(position);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        TextView stateView = (TextView) convertView.findViewById(R.id.tv_state);
        timeView.setText(clock(state.getStartOffset()) + "-" + clock(state.getEndOffset()));
        boolean available = isAvailable(state);
        // Every unavailable row shows the full text whatever the reason. Limited slots show their
        // remaining count, and all others show nothing.
        if (!available) {
            stateView.setText(R.string.activity_date_choose_full);
        } else if (timeType == 3 && state.getLimit() != null) {
            stateView.setText(String.valueOf(state.getLimit() - state.getCurrentLimit()));
        } else {
            stateView.setText("");
        }
        // Both flags are set on every bind because convertView may be a recycled row that still
        // carries another slot's state.
        convertView.setEnabled(available);
        convertView.setActivated(position == selectedPosition);
        timeView.setSelected(position == selectedPosition);
        return convertView;
    }
}
