/*
 * Receives Huawei push callbacks and routes them into the app. A registration token is handed to
 * AppMakerApplication, and a pass-through payload is parsed as JSON and shown through
 * NotificationHelper. When the user opens a notification or taps its button, the tray entry is
 * cancelled before the event goes on to the superclass.
 */
package com.ixdelin.mobile.appmaker.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.ixdelin.mobile.appmaker.AppMakerApplication;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import org.json.JSONObject;

public class HUAWEIPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String msg, Bundle extras) {
        ToastUtils2.log("收到huawei PUSH透传消息,消息内容为:" + msg);
        // The cast needs the application object to be an AppMakerApplication, otherwise it throws
        // ClassCastException.
        AppMakerApplication application = (AppMakerApplication) context.getApplicationContext();
        application.onPushTokenReceived(msg);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload must be UTF-8 JSON with both "title" and "content". If either is
            // missing, getString throws, the catch takes it, and nothing is shown.
            String message = new String(msg, "UTF-8");
            ToastUtils2.log("收到huawei PUSH透传消息,消息内容为:" + message);
            JSONObject data = new JSONObject(message);
            NotificationHelper.showNotification(context, 0, data.getString("title"), data.getString("content"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns false whether or not a notification was shown.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing extra reads as 0, and 0 counts as no id, so nothing is cancelled in that
            // case.
            int notifyId = extras.getInt("pushNotifyId", 0);

            ToastUtils2.log("huawei PUSH收到通知栏消息点击事件,notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }

        }
        extras.getString("pushMsg");
        // The superclass gets every event, including the ones handled above.
        super.onEvent(context, event, extras);
    }
}
