/*
 * Builds and posts local notifications for the push receivers. showNotification calls
 * buildDefaultNotification, which adds a PendingIntent that opens MainActivity and then calls
 * buildNotification. On Android O and later, notifications go to one of two channels: package name
 * plus "07" for the default sound, or plus "10" for the custom sound. Channels are created when
 * missing, either ahead of time by createNotificationChannels or on demand inside
 * buildNotification, and both paths must use the same ids.
 */
package com.ixdelin.mobile.appmaker.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.maxleap.utils.ManifestInfo;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ph.xph.R;

import java.util.Locale;

public class NotificationHelper {
    /**
     * 创建通知通道
     */
    public static void createNotificationChannels(Context context) {
        // Notification channels exist only from Android O, so older versions have nothing to
        // create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // These ids must match the ones chosen in buildNotification: "07" for types other than 1
        // and 3.
        String idDefault = context.getPackageName() + "07";
        String chnDefault = context.getString(R.string.app_name);
        // Existing channels are left as they are, so repeated calls create nothing new.
        if (manager.getNotificationChannel(idDefault) == null) {
            createChannel(manager, idDefault, chnDefault, null);
        }
        // The sound URI names a resource of this package by a literal numeric id, in the same form
        // buildNotification uses.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + "2131689480");
        String id = context.getPackageName() + "10";
        if (manager.getNotificationChannel(id) == null) {
            createChannel(manager, id, chnDefault, sound);
        }
    }

    public static void showNotification(Context context, int type, String title, String message) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The id is the low 32 bits of the current time in milliseconds, so later posts normally
        // do not replace earlier ones. Two posts in the same millisecond share an id, and the
        // second replaces the first.
        notificationManagerCompat.notify((int) System.currentTimeMillis(), buildDefaultNotification(context, type, title, message));
    }

    /**
     * 构建Notification
     */
    public static Notification buildNotification(Context context, int type, String title, String message, PendingIntent pendingIntent) {
        Uri sound = null;
        // Types 1 and 3 get the custom sound and channel "10". Any other type, such as the 0 both
        // receivers pass, uses channel "07" with no custom sound.
        if (type == 1 || type == 3) {
            // 类型 1 和 3 使用自定义提示音
            sound = Uri.parse("android.resource://" + context.getPackageName() + "/" +  "2131689480");
        }
        String channelId;
        String titleChn;
        String ticker;
        // A null or empty title falls back to the application name from the manifest.
        if (TextUtils.isEmpty(title)) {
            title = ManifestInfo.getAppName(context);
        }
        // The ticker joins title and message; for example, title "News" and message "Hi" give
        // "News: Hi".
        ticker = String.format(Locale.getDefault(), "%s: %s", title, message);
        if (type == 1 || type == 3) {
            channelId = context.getPackageName() + "10";
        } else {
            channelId = context.getPackageName() + "07";
        }
        // From Android O, sound comes from the channel, so this builder sets none. The channel is
        // created here if createNotificationChannels was never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            titleChn = context.getString(R.string.app_name);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                createChannel(manager, channelId, titleChn, sound);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setChannelId(channelId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(ticker)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent);
            Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (largeBitmap != null) {
                builder.setLargeIcon(largeBitmap);
            }
            builder.setAutoCancel(false);
            Notification notification = builder.build();
            // Adding FLAG_AUTO_CANCEL to the built notification makes it dismiss on tap even
            // though setAutoCancel(false) was used above.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(ticker)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent);
            // Before Android O, sound is set on each notification: the custom sound for types 1
            // and 3, otherwise the system default.
            if (sound != null) {
                builder.setSound(sound);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND); //默认系统提示音
            }
            Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            if (largeBitmap != null) {
                builder.setLargeIcon(largeBitmap);
            }
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;
        }
    }

    /**
     * 系统默认Notification
     */
    public static Notification buildDefaultNotification(Context context, int type, String title, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and the same intent give every notification one PendingIntent.
        // FLAG_UPDATE_CURRENT keeps that one valid on each build, so older notifications still open the app.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return buildNotification(context, type, title, message, pendingIntent);
    }

    private static void createChannel(NotificationManager manager, String id, String chn, Uri sound) {
        // NotificationChannel exists only from Android O, so older versions return before touching
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Each channel gets high importance with lights and vibration. Without a sound argument,
        // it keeps the system default sound.
        NotificationChannel mChannel = new NotificationChannel(id, chn, NotificationManager.IMPORTANCE_HIGH);
        if (sound != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            mChannel.setSound(sound, audioAttributes);
        }
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        manager.createNotificationChannel(mChannel);
    }
}
