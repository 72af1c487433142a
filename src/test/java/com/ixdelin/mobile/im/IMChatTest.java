/*
 * Robolectric tests for the chat screen's pictures, voice messages, background and message layout,
 * run against IMServer. Before and after each test, the IM client and the server are cleared.
 * chatWithMei() then saves the user, has friend f2 send a first message and opens that
 * conversation from its row. Helpers drive the "+" panel, answer the image picker with a PNG
 * written to the cache, and read back what the server holds through MLParrot, so each test checks
 * both the server history and the rendered list.
 */
package com.ixdelin.mobile.im;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.audio.AudioRecorder;
import com.ixdelin.mobile.module.common.audio.AudioRecorderButton;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.activities.ChatInfoActivity;
import com.ixdelin.mobile.module.im.adapters.FunctionAdapter;
import com.ixdelin.mobile.module.im.chat.ChatPrefs;
import com.maxleap.im.DataListHandler;
import com.maxleap.im.IMServer;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.MessageBuilder;
import com.maxleap.im.entity.MessageHistory;
import com.ph.xph.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A chat's pictures, voice and background (text is in IMConversationsTest). */
@RunWith(RobolectricTestRunner.class)
public class IMChatTest extends AppTest {

    /** The IM SDK's state lives as long as the JVM: each test starts and leaves a new one. */
    @Before
    @After
    public void newImProcess() {
        MLParrot.getInstance().destroy();
        IMServer.getInstance().reset();
    }

    /** Opens the chat with Mei (f2) from the conversation list, as a user does. */
    static Activity chatWithMei() throws Exception {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), IMConversationsTest.ME);
        IMServer.getInstance().addFriends("m1", "f2");
        // The friendship and a first message from f2 give the conversation list a row to open.
        // Later reads take entry 1 as the next message after this one.
        IMServer.getInstance().send("f2", MessageBuilder.newBuilder().to("m1", true).text("Lunch tomorrow?"));
        // The friend lookup stub gives f2 a display name for the conversation row.
        Backend.put("GET", "mems/m1/queryForOther", "{\"results\":[{\"id\":\"f2\",\"nickName\":\"Mei\"}]}");
        return IMConversationsTest.openRow(Screens.openFromMore(1), "Lunch tomorrow?");
    }

    /** Taps an entry of the chat's "+" panel (0 camera, 1 pictures, 2 red packet). */
    static void tapFunction(Activity chat, int position) {
        chat.findViewById(R.id.chat_add).performClick();
        // The "+" button shows the panel, and the settle lets the pager's pages attach before they
        // are searched.
        Screens.settle(300);
        ViewPager pager = chat.findViewById(R.id.emoji_viewpager);
        // Every pager child that is a grid backed by FunctionAdapter gets the click at position,
        // with a null view, so the emoji pages are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView && ((GridView) page).getAdapter() instanceof FunctionAdapter) {
                ((GridView) page).performItemClick(null, position, position);
            }
        }
    }

    /** The messages of the chat with the given friend, as the IM server keeps them. */
    static List<MessageHistory> history(String friendId) {
        final List<MessageHistory> all = new ArrayList<>();
        // The cutoff is one minute past now, so messages just sent are included. At most 20
        // messages come back, and an error leaves the list empty.
        MLParrot.getInstance().recentMessages(friendId, System.currentTimeMillis() + 60000, 20, new DataListHandler<MessageHistory>() {
            @Override
            public void onSuccess(List<MessageHistory> list) {
                all.addAll(list);
            }

            @Override
            public void onError(ParrotException e) {
            }
        });
        // Settling runs the pending callback, so the list is filled before it is returned.
        Screens.settle(0);
        return all;
    }

    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 48 ARGB picture is written as a PNG at full quality, which gives the
            // picker a real file with content.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The picker hands back the chosen files, as MultiImageSelectorActivity does. */
    static void pick(Activity from, String path) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        // Must follow a tap that started an activity for a result. That request is answered with
        // RESULT_OK and a select_result list holding one path.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        Screens.settle(300);
    }

    @Test
    public void aMessageArrivingWhileTheChatIsOpenShowsOnlyInItsOwnChat() throws Exception {
        Activity chat = chatWithMei();
        IMServer.getInstance().addFriends("m1", "f1");
        // f1's message is sent while the chat with f2 is open, and only f2's new text may reach
        // this chat's list.
        IMServer.getInstance().send("f1", MessageBuilder.newBuilder().to("m1", true).text("From Wei"));
        IMServer.getInstance().send("f2", MessageBuilder.newBuilder().to("m1", true).text("Running late"));
        Screens.settle(300);
        List<String> texts = Screens.texts(chat.findViewById(R.id.chat_recycle));
        assertTrue(texts.toString(), texts.contains("Running late") && !texts.contains("From Wei"));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndSentAsAnImage() throws Exception {
        // The gallery entry needs storage read permission before it starts the picker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The upload answers with the URL that the sent image message must carry as its body.
        Backend.put("PUT", "qiniu/files/icon.png", "{\"url\":\"http://127.0.0.1/img/beach.png\"}");
        Activity chat = chatWithMei();
        tapFunction(chat, 1);
        pick(chat, picture("beach.png"));
        // Entry 0 is f2's opening text, so entry 1 is the picture; media 1 marks an image.
        MessageHistory sent = history("f2").get(1);
        assertEquals(1, sent.getContent().getMedia());
        assertEquals("http://127.0.0.1/img/beach.png", sent.getContent().getBody());
        assertTrue(IMContactsTest.lastRequest("PUT", "qiniu/files/icon.png") != null);
    }

    /** Switches the chat to voice and holds the record button down. */
    private static AudioRecorderButton holdVoice(Activity chat) {
        chat.findViewById(R.id.btn_voice_switch).performClick();
        AudioRecorderButton hold = chat.findViewById(R.id.btn_voice);
        // A down event at (5,5) followed by a long click starts recording.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hold.performLongClick();
        return hold;
    }

    @Test
    public void aHeldVoiceRecordingIsSentAsAudio() throws Exception {
        Activity chat = chatWithMei();
        AudioRecorderButton hold = holdVoice(chat);
        // The microphone (a device) writes what it hears where the recorder records.
        Files.write(new File(hold.getRecentRecordPath()).toPath(), new byte[]{1, 2, 3, 4});
        // Two seconds of real time pass, so the recording is at least one second long when it is
        // released.
        Thread.sleep(2000);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.settle(300);
        MessageHistory sent = history("f2").get(1);
        assertEquals(2, sent.getContent().getMedia());
        // The remark holds the length in seconds, which the voice row shows through
        // mim_voice_format; media 2 marks audio.
        assertTrue(sent.getRemark(), Integer.parseInt(sent.getRemark()) >= 1);
        assertTrue(Screens.texts(chat.findViewById(R.id.chat_recycle)).contains(
                chat.getString(R.string.mim_voice_format, Integer.parseInt(sent.getRemark()))));
    }

    @Test
    public void aHoldTakenOverByTheListStopsTheRecording() throws Exception {
        Activity chat = chatWithMei();
        AudioRecorderButton hold = holdVoice(chat);
        // A cancel, as when a parent list takes over the touch, must stop the recorder and close
        // the recording dialog.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertFalse(AudioRecorder.getInstance(null).isRecording());
        assertFalse(Screens.dialog().isShowing());
    }

    @Test
    public void aPictureChosenInChatInfoBecomesTheChatBackground() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity chat = chatWithMei();
        // The group button opens ChatInfoActivity, where the background entry offers a picture
        // dialog.
        chat.findViewById(R.id.group).performClick();
        Activity info = Screens.next(chat);
        assertTrue(String.valueOf(info), info instanceof ChatInfoActivity);
        info.findViewById(R.id.rl_set_bg).performClick();
        Screens.dialog().findViewById(R.id.dialog_pick_pic).performClick();
        Screens.settle(100);
        pick(info, picture("sky.png"));
        String saved = ChatPrefs.getBackgroundFile(info, "f2");
        // The background is saved as a file for friend f2 and must have content; the info screen
        // then finishes.
        assertTrue(saved, saved != null && new File(saved).length() > 0);
        assertTrue(info.isFinishing());
    }

    @Test
    public void theUsersOwnMessagesShowOnTheRightAndTheFriendsOnTheLeft() throws Exception {
        Activity chat = chatWithMei();
        // The emoji button opens its panel; tapped again, it closes it for the keyboard.
        chat.findViewById(R.id.chat_emoji).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ly_kvml).getVisibility());
        chat.findViewById(R.id.chat_emoji).performClick();
        Screens.settle(300);
        assertEquals(View.GONE, chat.findViewById(R.id.ly_kvml).getVisibility());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Yes, at noon");
        chat.findViewById(R.id.chat_send).performClick();
        Screens.settle(300);
        View list = chat.findViewById(R.id.chat_recycle);
        // The sent message has its avatar on the right, and f2's message has its avatar on the
        // left.
        assertTrue(avatarRightOfText(Screens.find(list, "Yes, at noon")));
        assertTrue(!avatarRightOfText(Screens.find(list, "Lunch tomorrow?")));
        // The friend's bubble stands out from the chat's backdrop.
        int backdrop = ((android.graphics.drawable.ColorDrawable) ((android.widget.ImageView) chat.findViewById(R.id.iv_chat_bg)).getDrawable()).getColor();
        assertTrue(((android.graphics.drawable.ColorDrawable) Screens.find(list, "Lunch tomorrow?").getBackground()).getColor() != backdrop);
    }

    /** Whether the sender's picture stands right of the message text in its row. */
    private static boolean avatarRightOfText(View text) {
        View row = text;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        int[] at = new int[2], avatar = new int[2];
        text.getLocationInWindow(at);
        row.findViewById(R.id.iv_avatar).getLocationInWindow(avatar);
        // True when the avatar begins at or past the text's right edge. For example, text at x 100
        // with width 200 ends at 299, so an avatar at 300 counts as right and one at 299 does not.
        return avatar[0] > at[0] + text.getWidth() - 1;
    }
}
