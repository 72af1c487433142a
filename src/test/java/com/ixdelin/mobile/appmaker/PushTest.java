/*
 * Drives the app's push receiver directly with the extras a push broadcast carries, then reads the
 * notifications the framework recorded. A tap is simulated by sending a notification's saved
 * content intent back to the same receiver. Each test checks which screen a push's custom JSON
 * leads to: a type plus "where" picks the screen and its id, and a missing type falls back to the
 * main screen. The Xiaomi receiver is driven both for a pass-through message and for a click.
 */
package com.ixdelin.mobile.appmaker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.appmaker.receivers.PushBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A push delivered to the app's receiver as the push service broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Receivers run and activities start against the application context, not against an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> push(String custom) {
        // title and alert become the notification's title and text; custom is the JSON that
        // decides where a tap leads.
        Intent message = new Intent().putExtra("title", "New reply").putExtra("alert", "Ann answered your post")
                .putExtra("custom", custom);
        new PushBroadcastReceiver().onReceive(app, message);
        // Returns every notification posted so far in the test, so a size check counts all of
        // them.
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent tap(Notification notification) {
        // The saved intent is what the system would send on a tap; the receiver handles it a
        // second time and starts the target from the application.
        Intent tapped = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        new PushBroadcastReceiver().onReceive(app, tapped);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aForumPushShowsANotificationThatOpensThePost() {
        // Type 8 with where p1 is expected to open the post detail with postId p1.
        List<Notification> shown = push("{\"type\":8,\"where\":\"p1\"}");
        assertEquals(1, shown.size());
        assertEquals("New reply", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann answered your post", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent opened = tap(shown.get(0));
        assertEquals("com.ixdelin.mobile.module.forum.activities.PostDetailActivity", opened.getComponent().getClassName());
        assertEquals("p1", opened.getStringExtra("postId"));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // opened intent must carry it.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aXiaomiPassThroughMessageShowsANotificationThatOpensTheMainScreen() {
        com.xiaomi.mipush.sdk.MiPushMessage message = new com.xiaomi.mipush.sdk.MiPushMessage();
        message.setTitle("Sale");
        message.setContent("Half price today");
        // The message travels under the KEY_MESSAGE extra key that the SDK's PushMessageReceiver
        // defines.
        new com.ixdelin.mobile.appmaker.push.MiPushReceiver().onReceive(app,
                new Intent().putExtra(com.xiaomi.mipush.sdk.PushMessageReceiver.KEY_MESSAGE, message));
        Notification shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.ixdelin.mobile.appmaker.activities.MainActivity",
                Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tappingAXiaomiNotificationOpensTheMainScreen() {
        com.xiaomi.mipush.sdk.MiPushMessage message = new com.xiaomi.mipush.sdk.MiPushMessage();
        message.setTitle("Sale");
        // The click is delivered through onNotificationMessageClicked directly, with only a title
        // set, and still has to open the main screen.
        new com.ixdelin.mobile.appmaker.push.MiPushReceiver().onNotificationMessageClicked(app, message);
        assertEquals("com.ixdelin.mobile.appmaker.activities.MainActivity",
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushWithoutATypeOpensTheMainScreen() {
        Intent opened = tap(push("{\"where\":\"x\"}").get(0));
        assertEquals("com.ixdelin.mobile.appmaker.activities.MainActivity", opened.getComponent().getClassName());
    }

    @Test
    public void anArticlePushOpensTheArticleByItsId() {
        // Type 5 opens the article view, with "where" passed on as its id extra.
        Intent opened = tap(push("{\"type\":5,\"where\":\"a7\",\"cmsType\":1}").get(0));
        assertEquals("com.ixdelin.mobile.module.cms.activities.ArticleViewActivity", opened.getComponent().getClassName());
        assertEquals("a7", opened.getStringExtra("id"));
    }
}
