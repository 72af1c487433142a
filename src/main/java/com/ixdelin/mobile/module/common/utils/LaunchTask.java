package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;

import com.ixdelin.mobile.module.common.models.HasUngetMsgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs once the start-up voucher check is done (whatever its outcome): asks the screens to
 * check again for vouchers the member has not collected, so the member red point follows it.
 * The event is sticky, so a screen that registers later still gets it.
 */
public class LaunchTask {

    private final Activity activity;

    public LaunchTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        if (activity.isFinishing()) return;
        EventBus.getDefault().postSticky(new HasUngetMsgEvent());
    }
}
