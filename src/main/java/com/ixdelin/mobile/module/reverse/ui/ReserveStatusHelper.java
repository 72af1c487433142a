/*
 * Turns a cancellation status into display text. Status 0 and status 1 each map to a fixed string,
 * status 2 formats a time window, and any other status gives an empty string.
 */
package com.ixdelin.mobile.module.reverse.ui;

import android.content.Context;

import com.ixdelin.mobile.module.reverse.R;

public class ReserveStatusHelper {
    public static String getCancelText(Context context, int status, long canelTime, int timeType, long startTime) {
        String statusText = "";
        if (status == 0) {
            statusText = context.getResources().getString(R.string.activity_reserve_not_cancel);
        } else if (status == 1) {
            statusText = context.getResources().getString(R.string.activity_reserve_cancel);
        } else if (status == 2) {
            // canelTime is counted in minutes, and days are tested first because every multiple of
            // 1440 is also a multiple of 60. For example, 2880 gives "2" days, 120 gives "2"
            // hours, and 90 gives "90" minutes. A value of 0 takes the day branch and gives "0".
            if (canelTime % 1440 == 0) {
                statusText = String.format(context.getResources().getString(R.string.activity_reserve_change_time_day_rang), String.valueOf(canelTime / 24 / 60));
            } else if (canelTime % 60 == 0) {
                statusText = String.format(context.getResources().getString(R.string.activity_reserve_change_time_hour_rang), String.valueOf(canelTime / 60));
            } else {
                statusText = String.format(context.getResources().getString(R.string.activity_reserve_change_time_rang), String.valueOf(canelTime));
            }
        }

        return statusText;
    }
}
