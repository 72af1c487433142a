/*
 * Robolectric tests drive the contacts screen, opened from the chat tab, and the screen for
 * sending a red packet, opened as a chat would open it. Each test saves a signed-in user, seeds
 * the IM SDK's server singleton and registers canned backend replies with Backend.put. It then
 * opens the screens through the Screens helpers and waits with Screens.settle. Assertions read
 * view text or the requests recorded by Backend. lastRequest and redPacketScreen are static so the
 * friends and groups tests in this package can reuse them.
 */
package com.ixdelin.mobile.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.activities.ContractListActivity;
import com.ixdelin.mobile.module.im.activities.SendRedPacketActivity;
import com.ixdelin.mobile.module.im.chat.ChatPrefs;
import com.ixdelin.mobile.module.im.models.RedPacket;
import com.maxleap.im.IMServer;
import com.maxleap.im.MLParrot;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Contacts (from the chat tab's contacts button) and red packets (as a chat opens them). */
@RunWith(RobolectricTestRunner.class)
public class IMContactsTest extends AppTest {

    @After
    public void newImProcess() {
        // The client and server are process-wide singletons, so friends, groups and messages
        // seeded by one test would still be there in the next unless both are cleared after each
        // test.
        MLParrot.getInstance().destroy();
        IMServer.getInstance().reset();
    }

    /**
     * Returns the newest recorded request with this method whose path is "/2.0/" plus the given
     * path, so lastRequest("POST", "redPacket") matches "/2.0/redPacket". Returns null when none
     * matches, which the over-integral test asserts on; callers that chain getString on the result
     * would throw instead.
     */
    static JSONObject lastRequest(String method, String path) throws Exception {
        JSONArray all = new JSONArray(Backend.requests());
        // Walks from the end so that, when a request was made more than once, the latest one wins.
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("method").equals(method) && r.getString("path").equals("/2.0/" + path)) return r;
        }
        return null;
    }

    @Test
    public void theContactsListShowsFriendsAndPendingRequests() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), IMConversationsTest.ME);
        IMServer.getInstance().addFriends("m1", "f1");
        IMServer.getInstance().addFriends("m1", "f2");
        // Two friends are seeded on the IM server; this reply supplies their nicknames.
        Backend.put("GET", "mems/m1/queryForOther", "{\"results\":[{\"id\":\"f1\",\"nickName\":\"Wei\"},{\"id\":\"f2\",\"nickName\":\"Mei\"}]}");
        // Two of the three relation entries have state 1; the list is expected to show "2" below.
        Backend.put("GET", "relation/m1", "{\"results\":[{\"id\":\"q1\",\"state\":1,\"name\":\"Bo\"},{\"id\":\"q2\",\"state\":1,\"name\":\"Jun\"},{\"id\":\"q3\",\"state\":2}]}");
        Activity im = Screens.openFromMore(1);
        im.findViewById(R.id.booklist).performClick();
        // The contacts screen is whatever activity the chat tab started after the tap.
        Activity contacts = Screens.next(im);
        Screens.settle(500);
        assertTrue(String.valueOf(contacts), contacts instanceof ContractListActivity);
        ListView list = contacts.findViewById(R.id.friend_list_view);
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("Wei") && texts.contains("2"));
        // Three rows: the header at position 0, which IMFriendsTest.fromHeader also relies on,
        // plus Wei and Mei.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void friendsThatFailedToLoadShowOnTheNextVisit() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), IMConversationsTest.ME);
        IMServer.getInstance().addFriends("m1", "f1");
        // The first friends lookup fails with status 500, so the first visit cannot show Wei.
        Backend.put("GET", "mems/m1/queryForOther", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        Activity im = Screens.openFromMore(1);
        im.findViewById(R.id.booklist).performClick();
        // A controller, not just the activity, is needed so the test can pause and resume the
        // screen later.
        ActivityController<? extends Activity> contacts = Screens.nextController(im);
        Screens.settle(500);
        // The reply is swapped for a working one before the screen comes back to the front.
        Backend.put("GET", "mems/m1/queryForOther", "{\"results\":[{\"id\":\"f1\",\"nickName\":\"Wei\"}]}");
        // Pausing and resuming stands in for leaving the screen and returning, which must fetch
        // the friends again.
        contacts.pause().resume();
        Screens.settle(500);
        assertTrue(Screens.texts(contacts.get().findViewById(R.id.friend_list_view)).contains("Wei"));
    }

    @Test
    public void requestsAlreadySeenStayReadAfterOpeningNewFriends() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), IMConversationsTest.ME);
        // One request is stored as already counted, matching the single pending request the
        // relation reply returns.
        ChatPrefs.saveNewRequestCount(RuntimeEnvironment.getApplication(), 1);
        Backend.put("GET", "relation/m1", "{\"results\":[{\"id\":\"q1\",\"state\":1,\"name\":\"Bo\"}]}");
        Activity im = Screens.openFromMore(1);
        im.findViewById(R.id.booklist).performClick();
        ActivityController<? extends Activity> contacts = Screens.nextController(im);
        Screens.settle(500);
        // Opening the new-friends screen and returning should leave no unread bubble on the
        // contacts header.
        contacts.get().findViewById(R.id.new_friend).performClick();
        contacts.pause().resume();
        Screens.settle(500);
        assertEquals(View.GONE, contacts.get().findViewById(R.id.new_friend_bubble).getVisibility());
    }

    /** The contacts list, turned: the old screen's index label leaves the window. */
    @Test
    public void theContactsListTurnedTakesItsIndexLabelOffTheWindow() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), IMConversationsTest.ME);
        Activity im = Screens.openFromMore(1);
        im.findViewById(R.id.booklist).performClick();
        ActivityController<? extends Activity> contacts = Screens.nextController(im);
        Screens.settle(500);
        // The private field is read before recreate, so it holds the first activity's label view.
        View label = ReflectionHelpers.getField(contacts.get(), "positionView");
        assertTrue(label.isAttachedToWindow());
        // recreate rebuilds the activity as a rotation would; the old label must be detached from
        // the window.
        contacts.recreate();
        Screens.settle(500);
        assertFalse(label.isAttachedToWindow());
    }

    /**
     * The user's integral of 120 is what both red-packet tests depend on: 50 fits within it and
     * 150 does not.
     */
    static Activity redPacketScreen() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"integral\":120}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendRedPacketActivity.class).putExtra("receiverId", "f1");
        // setup runs the activity through create, start and resume before the test types into it.
        Activity screen = Robolectric.buildActivity(SendRedPacketActivity.class, intent).setup().get();
        Screens.settle(100);
        return screen;
    }

    @Test
    public void sendingARedPacketPostsItAndHandsItBackToTheChat() throws Exception {
        // The canned reply carries id 77, which is later checked in the result handed back to the
        // chat.
        Backend.put("POST", "redPacket", "{\"id\":77,\"title\":\"For lunch\",\"senderId\":\"m1\",\"receiverId\":\"f1\",\"sendIntegral\":50}");
        Activity screen = redPacketScreen();
        // Until points are typed the send button is off, its word dimmed white on red.
        assertEquals(screen.getResources().getColor(R.color.white_50), ((android.widget.Button) screen.findViewById(R.id.btn_send)).getCurrentTextColor());
        ((EditText) screen.findViewById(R.id.et_input_integral)).setText("50");
        ((EditText) screen.findViewById(R.id.et_msg)).setText("For lunch");
        screen.findViewById(R.id.btn_send).performClick();
        Screens.settle(200);
        JSONObject body = new JSONObject(lastRequest("POST", "redPacket").getString("body"));
        assertEquals("f1", body.getString("receiverId"));
        // The amount goes out as the string "50", as typed, not as a number.
        assertEquals("50", body.getString("sendIntegral"));
        assertEquals("m1", body.getString("senderId"));
        assertTrue(screen.isFinishing());
        // The RedPacket in the result intent has the server's id 77, so it is built from the reply
        // and not only from the form.
        RedPacket sent = (RedPacket) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("redPacket");
        assertEquals(77L, sent.getId());
    }

    @Test
    public void aRedPacketAboveTheUsersIntegralIsNotSent() throws Exception {
        Activity screen = redPacketScreen();
        ((EditText) screen.findViewById(R.id.et_input_integral)).setText("150");
        // 150 is above the user's 120, so the send must be refused before any request is made.
        screen.findViewById(R.id.btn_send).performClick();
        Screens.settle(100);
        // No POST to redPacket was recorded, the screen stays open and a dialog explains the
        // refusal.
        assertEquals(null, lastRequest("POST", "redPacket"));
        assertFalse(screen.isFinishing());
        assertTrue(Screens.dialog() != null && Screens.dialog().isShowing());
    }
}
