package com.ixdelin.mobile.appmaker;

import android.app.Activity;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * The app's Application: the common application, plus the push registrations that the main
 * screen and the push receivers hand to it. The push token of this device is kept in the
 * "push" preferences, where the push services' receivers leave it.
 */
public class AppMakerApplication extends CommonApplication {

    /** Asks Huawei's push service for this device's token; it arrives in onPushTokenReceived. */
    public void connectHuaweiPush(Activity activity) {
        ToastUtils2.log("huawei push connect");
        ActivityUtil.putString(this, "push", "platform", "huawei");
    }

    /** The token that Huawei's push service gave this device. */
    public void onPushTokenReceived(String token) {
        ToastUtils2.log("push token: " + token);
        ActivityUtil.putString(this, "push", "token", token);
    }

    /** A push service (Xiaomi's) registered this device; activity is null from a receiver. */
    public void onPushRegistered(Activity activity) {
        ToastUtils2.log("push registered");
        ActivityUtil.putString(this, "push", "platform", "xiaomi");
    }
}
