package com.maxleap;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/*
 * Stand-in for the MaxLeap push receiver (push service: plain stand-in). Nothing pushes here; when
 * a push intent is broadcast to it, it shows a notification whose tap comes back to this receiver
 * with ACTION_OPEN, and then opens getActivity(intent) through startIntent.
 */
public class MLPushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_OPEN = "com.maxleap.push.intent.OPEN";
    private static final String CHANNEL = "maxleap_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_OPEN.equals(intent.getAction())) {
            Class<? extends Activity> cls = getActivity(intent);
            Intent open = new Intent(intent);
            open.setAction(null);
            if (cls != null) open.setClass(context, cls);
            startIntent(context, open);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap = new Intent(intent).setAction(ACTION_OPEN).setClass(context, getClass());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        String title = intent.getStringExtra("title");
        String alert = intent.getStringExtra("alert");
        builder.setSmallIcon(getSmallIconId(context))
                .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /** The screen a tapped push opens. */
    protected Class<? extends Activity> getActivity(Intent intent) {
        return null;
    }

    protected void startIntent(Context context, Intent intent) {
        if (intent.getComponent() != null) {
            context.startActivity(intent);
        }
    }

    protected int getSmallIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
