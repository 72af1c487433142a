/*
 * Shows the platform date dialog seeded from one shared Calendar. On confirm it stores the picked
 * day there at midnight and hands it to the listener, so each show() reopens on the last confirmed
 * day.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * A date dialog that opens on the last date picked (today at first) and tells the listener the
 * date confirmed.
 */
public class DatePicker {

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private final Calendar selected = Calendar.getInstance();
    private DateSelectListener listener;

    public DatePicker(Context context) {
        this.context = context;
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                // The hour, minute and second are zeroed so the Date is the start of the day. The
                // month is 0-based, as the dialog gives it.
                selected.set(year, month, dayOfMonth, 0, 0, 0);
                // The six-field set leaves milliseconds untouched, so they are cleared here.
                selected.set(Calendar.MILLISECOND, 0);
                if (listener != null) listener.onDateSelected(selected.getTime());
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }
}
