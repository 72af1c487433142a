/*
 * Robolectric tests for the chat tab's conversation list and for a one-to-one chat. Each test
 * seeds the IM SDK's server with a friendship and an incoming message and stubs the profile lookup
 * that supplies the friend's nickname. It then opens the tab with Screens.openFromMore. The second
 * test also reads the history back through the SDK client, so it checks both the screen and what
 * was actually sent.
 */
package com.ixdelin.mobile.im;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.activities.ChatActivity;
import com.maxleap.im.DataListHandler;
import com.maxleap.im.IMServer;
import com.maxleap.im.MLParrot;
import com.maxleap.im.ParrotException;
import com.maxleap.im.entity.MessageHistory;
import com.maxleap.im.entity.Message;
import com.maxleap.im.entity.MessageBuilder;
import com.ph.xph.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Chat (im), opened from the main screen's "More" tab. */
@RunWith(RobolectricTestRunner.class)
public class IMConversationsTest extends AppTest {

    /**
     * The signed-in user shared by the IM tests; its id m1 is the one used in the stubbed paths
     * and in the addFriends calls.
     */
    static final String ME = "{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"nickName\":\"Lin\"}";

    /** The IM SDK's state lives as long as the process: each test starts a new one. */
    @After
    public void newImProcess() {
        MLParrot.getInstance().destroy();
        IMServer.getInstance().reset();
    }

    @Test
    public void theConversationListShowsAFriendsLastMessage() throws Exception {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), ME);
        IMServer.getInstance().addFriends("m1", "f1");
        // f1 sends to m1, so the conversation exists before the app opens.
        IMServer.getInstance().send("f1", MessageBuilder.newBuilder().to("m1", true).text("See you at six"));
        Backend.put("GET", "mems/m1/queryForOther", "{\"results\":[{\"id\":\"f1\",\"nickName\":\"Wei\"}]}");
        Activity im = Screens.openFromMore(1);
        // Screens.describe only builds the failure message; the check searches all text in the
        // window.
        assertTrue(Screens.describe(im), Screens.texts(im.getWindow().getDecorView()).contains("See you at six"));
    }

    /** Taps the conversation row that shows the given text. */
    static Activity openRow(Activity im, String text) {
        // Only rows the RecyclerView has laid out are children, so the wanted row must be visible.
        // Every matching row is clicked, and none is clicked if the text is absent.
        RecyclerView list = im.findViewById(R.id.commu_recycle);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).performClick();
        }
        Activity chat = Screens.next(im);
        Screens.settle(500);
        return chat;
    }

    @Test
    public void aChatShowsTheHistoryAndSendsWhatIsTyped() throws Exception {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), ME);
        IMServer.getInstance().addFriends("m1", "f2");
        IMServer.getInstance().send("f2", MessageBuilder.newBuilder().to("m1", true).text("Lunch tomorrow?"));
        Backend.put("GET", "mems/m1/queryForOther", "{\"results\":[{\"id\":\"f2\",\"nickName\":\"Mei\"}]}");
        // The conversation is opened by tapping the row that shows the last message.
        Activity chat = openRow(Screens.openFromMore(1), "Lunch tomorrow?");
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertTrue(Screens.describe(chat), Screens.texts(chat.findViewById(R.id.chat_recycle)).contains("Lunch tomorrow?"));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Yes, at noon");
        chat.findViewById(R.id.chat_send).performClick();
        Screens.settle(300);
        final List<String> bodies = new ArrayList<>();
        // The history is read through the SDK rather than the screen, so the assertion shows the
        // typed text really went out and was not only drawn locally.
        MLParrot.getInstance().recentMessages("f2", System.currentTimeMillis() + 1000, 10, new DataListHandler<MessageHistory>() {
            @Override
            public void onSuccess(List<MessageHistory> list) {
                for (MessageHistory h : list) bodies.add(h.getContent().getBody());
            }

            @Override
            public void onError(ParrotException e) {
            }
        });
        // Settling lets the SDK deliver its callback before bodies is read.
        Screens.settle(0);
        assertTrue(bodies.toString(), bodies.contains("Yes, at noon"));
        assertTrue(Screens.texts(chat.findViewById(R.id.chat_recycle)).contains("Yes, at noon"));
    }
}
