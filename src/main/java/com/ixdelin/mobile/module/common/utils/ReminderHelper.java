/*
 * Writes to the device calendar through the CalendarContract provider. setReminder picks the first
 * calendar found, inserts the event, then inserts an alert row tied to the new event's id.
 * cancelReminder deletes the events that match the title, description and start. Outcomes reach
 * the caller through ReminderCallback instead of being thrown, and provider exceptions are logged
 * and reported as WRITE_FAILED.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminders in the device's calendar (the caller holds the calendar permissions): an event with
 * the title and description from start to end, with an alert the given minutes before it.
 */
public class ReminderHelper {

    /** Told whether the calendar took the change. */
    public interface ReminderCallback {
        enum ReminderError {
            /** The device has no calendar account to put the event in. */
            NO_CALENDAR,
            /** The calendar refused the event or its alert. */
            WRITE_FAILED,
            /** No such event was found. */
            NOT_FOUND
        }

        void onSuccess();

        void onFailure(ReminderError error);
    }

    private ReminderHelper() {
    }

    /**
     * Returns the id of the first row the calendars query yields, or -1 when there is none or the
     * query fails; the finally block closes the cursor in every case.
     */
    private static long firstCalendarId(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
        } catch (Exception e) {
            ToastUtils2.log("calendar unreadable: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return -1;
    }

    public static void setReminder(Context context, String title, String description, long start, long end,
                                   int minutesBefore, ReminderCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = firstCalendarId(resolver);
        // A result of -1 means there is no calendar to hold the event, so nothing is written.
        if (calendarId < 0) {
            callback.onFailure(ReminderCallback.ReminderError.NO_CALENDAR);
            return;
        }
        try {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
            // Marks the event as having the alert that is inserted below.
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The provider needs an event time zone to insert the event; the device default is
            // used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                callback.onFailure(ReminderCallback.ReminderError.WRITE_FAILED);
                return;
            }
            ContentValues reminder = new ContentValues();
            // The new event's id is the last path segment of the returned uri, and it ties the
            // alert to the event. A segment that is not a number makes parseLong throw, which the
            // catch reports as WRITE_FAILED.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, minutesBefore);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // A refused alert is reported as WRITE_FAILED, and the event inserted above stays in
            // the calendar.
            if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
                callback.onFailure(ReminderCallback.ReminderError.WRITE_FAILED);
                return;
            }
            callback.onSuccess();
        } catch (Exception e) {
            ToastUtils2.log("calendar write failed: " + e.getMessage());
            // Any provider exception, such as one raised for a missing calendar permission, ends
            // here after being logged.
            callback.onFailure(ReminderCallback.ReminderError.WRITE_FAILED);
        }
    }

    /**
     * Removes the events with this title, description and start.
     */
    public static void cancelReminder(Context context, String title, String description, long start, ReminderCallback callback) {
        try {
            // Matches the exact title, description and start in milliseconds. Every matching event
            // is deleted, so duplicates are removed together.
            int deleted = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DESCRIPTION + " = ? AND "
                            + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{title, description, String.valueOf(start)});
            // When zero rows are deleted, the result is NOT_FOUND.
            if (deleted > 0) {
                callback.onSuccess();
            } else {
                callback.onFailure(ReminderCallback.ReminderError.NOT_FOUND);
            }
        } catch (Exception e) {
            ToastUtils2.log("calendar delete failed: " + e.getMessage());
            // Failures of the delete itself are reported as WRITE_FAILED, not NOT_FOUND.
            callback.onFailure(ReminderCallback.ReminderError.WRITE_FAILED);
        }
    }
}
