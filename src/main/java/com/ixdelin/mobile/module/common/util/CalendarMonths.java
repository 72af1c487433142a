package com.ixdelin.mobile.module.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The months from a start date to an end date ("yyyy-MM-dd"), each as its days in order. A day
 * knows its date, the blank cells before the month's first day in a week starting on Sunday, and
 * whether it may be picked: never before today, and, with limitToRange, never outside the dates.
 */
public class CalendarMonths {

    public static class Day {
        private final int year;
        private final int month;
        private final int day;
        private final int weekOffset;
        private final boolean disabled;

        Day(int year, int month, int day, int weekOffset, boolean disabled) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.weekOffset = weekOffset;
            this.disabled = disabled;
        }

        public int getYear() {
            return year;
        }

        /** 1 to 12. */
        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        /** Blank cells before the first day of this day's month (0 when it starts on a Sunday). */
        public int getWeekOffset() {
            return weekOffset;
        }

        public boolean isDisabled() {
            return disabled;
        }
    }

    private final ArrayList<ArrayList<Day>> months = new ArrayList<>();

    public CalendarMonths(String startDate, String endDate, boolean limitToRange) {
        Calendar start = parse(startDate);
        Calendar end = parse(endDate);
        if (start == null || end == null || end.before(start)) return;
        int startKey = key(start);
        int endKey = key(end);
        int todayKey = key(Calendar.getInstance());

        Calendar month = (Calendar) start.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.get(Calendar.YEAR) * 100 + month.get(Calendar.MONTH) <= end.get(Calendar.YEAR) * 100 + end.get(Calendar.MONTH)) {
            int year = month.get(Calendar.YEAR);
            int monthNo = month.get(Calendar.MONTH) + 1;
            int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            ArrayList<Day> days = new ArrayList<>(length);
            for (int d = 1; d <= length; d++) {
                int dayKey = year * 10000 + monthNo * 100 + d;
                boolean disabled = dayKey < todayKey || (limitToRange && (dayKey < startKey || dayKey > endKey));
                days.add(new Day(year, monthNo, d, offset, disabled));
            }
            months.add(days);
            month.add(Calendar.MONTH, 1);
        }
    }

    public ArrayList<ArrayList<Day>> getMonths() {
        return months;
    }

    private static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar parse(String date) {
        if (date == null) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date.trim()));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }
}
