package com.ixdelin.mobile.support;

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
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.maxleap.im.IMServer;
import com.maxleap.im.MLParrot;
import com.maxleap.im.entity.MessageBuilder;
import com.ph.xph.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Customer service (support), opened from the main screen's "More" tab. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTest {

    static final String ME = "{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"nickName\":\"Lin\"}";

    static final String STAFF = "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Amy\",\"description\":\"Orders and refunds\",\"online\":true}]}";

    /** The IM SDK's state lives as long as the process: each test starts a new one. */
    @After
    public void newImProcess() {
        MLParrot.getInstance().destroy();
        IMServer.getInstance().reset();
    }

    @Test
    public void theSupportScreenListsTheStaff() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), ME);
        Backend.put("GET", "help/cu_service_new", STAFF);
        Activity support = Screens.openFromMore(2);
        assertTrue(Screens.describe(support), Screens.texts(support.getWindow().getDecorView()).contains("Amy"));
    }

    @Test
    public void chattingWithStaffShowsTheHistoryAndOpensASession() throws Exception {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), ME);
        Backend.put("GET", "help/cu_service_new", STAFF);
        Backend.put("GET", "help/cu_service_new/s1", "{\"objectId\":\"s1\",\"name\":\"Amy\",\"online\":true}");
        IMServer.getInstance().send("s1", MessageBuilder.newBuilder().to("m1", false).text("Hello, how can I help?"));
        Activity support = Screens.openFromMore(2);
        ((RecyclerView) support.findViewById(R.id.commu_recycle)).getChildAt(0).performClick();
        Activity chat = Screens.next(support);
        Screens.settle(500);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertTrue(Screens.describe(chat), Screens.texts(chat.findViewById(R.id.chat_recycle)).contains("Hello, how can I help?"));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Where is my order?");
        chat.findViewById(R.id.chat_send).performClick();
        Screens.settle(300);
        assertTrue(Screens.texts(chat.findViewById(R.id.chat_recycle)).contains("Where is my order?"));
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/help/cu_service_new/chatsRecord"));
        assertTrue(IMServer.getInstance().getSystemMessages("s1").toString(), IMServer.getInstance().getSystemMessages("s1").size() > 0);
        // The voice switch swaps the typing field for the hold-to-talk button and stays to switch back.
        chat.findViewById(R.id.btn_voice_switch).performClick();
        assertTrue(Screens.describe(chat), Screens.texts(chat.getWindow().getDecorView()).contains(chat.getString(R.string.press_speak)));
        assertTrue(chat.findViewById(R.id.btn_voice_switch).isShown() && !chat.findViewById(R.id.chat_input).isShown());
    }

    @Test
    public void pullingForOlderMessagesDoesNotRepeatTheWelcome() throws Exception {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), ME);
        Backend.put("GET", "help/cu_service_new", STAFF.replace("\"online\":true", "\"online\":true,\"welcomeMsgEnable\":true,\"welcomeMsg\":\"Hi, I am Amy\""));
        for (int i = 0; i < 21; i++) IMServer.getInstance().send("s1", MessageBuilder.newBuilder().to("m1", false).text("Note " + i));
        Activity support = Screens.openFromMore(2);
        ((RecyclerView) support.findViewById(R.id.commu_recycle)).getChildAt(0).performClick();
        ChatActivity chat = (ChatActivity) Screens.next(support);
        Screens.settle(500);
        RecyclerView.Adapter<?> messages = ((RecyclerView) chat.findViewById(R.id.chat_recycle)).getAdapter();
        assertEquals(21, messages.getItemCount());
        // The older page holds one message; the welcome card stays where it is.
        chat.onRefresh();
        Screens.settle(300);
        assertEquals(22, messages.getItemCount());
    }
}
