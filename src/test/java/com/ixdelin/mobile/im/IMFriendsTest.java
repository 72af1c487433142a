/*
 * Robolectric tests walk the friend flows: searching for people and sending a request, limits on
 * number searches, accepting a request, and a friend's page with its chat and remove actions. The
 * static helpers contacts, fromHeader, answer and search open screens and fill in dialogs;
 * IMGroupsTest reuses them as well. Outgoing calls are checked through IMContactsTest.lastRequest,
 * using the method, path, body and query of the recorded request. The IM singletons are cleared
 * both before and after each test.
 */
package com.ixdelin.mobile.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.activities.AddFriendActivity;
import com.ixdelin.mobile.module.im.activities.ChatActivity;
import com.ixdelin.mobile.module.im.activities.NewFriendActivity;
import com.ixdelin.mobile.module.im.activities.UserInfoActivity;
import com.maxleap.im.IMServer;
import com.maxleap.im.MLParrot;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Friends: finding people, friend requests, a friend's page. */
@RunWith(RobolectricTestRunner.class)
public class IMFriendsTest extends AppTest {

    /** The IM SDK's state lives as long as the JVM: each test starts and leaves a new one. */
    @Before
    @After
    public void newImProcess() {
        // Running on both @Before and @After also clears whatever an earlier test class left
        // behind.
        MLParrot.getInstance().destroy();
        IMServer.getInstance().reset();
    }

    /** The contacts screen, from the chat tab's contacts button. */
    static Activity contacts() {
        // Signs in as m1 first; everything under contacts assumes that user.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), IMConversationsTest.ME);
        Activity im = Screens.openFromMore(1);
        im.findViewById(R.id.booklist).performClick();
        Activity contacts = Screens.next(im);
        Screens.settle(500);
        return contacts;
    }

    /** Taps a view of the contacts list's header (new friends, group chats). */
    static Activity fromHeader(Activity contacts, int id) {
        ListView list = contacts.findViewById(R.id.friend_list_view);
        // Asks the adapter for a fresh header view at position 0 instead of finding the one on
        // screen. This relies on the adapter attaching the click handlers to every view it builds.
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
        Activity next = Screens.next(contacts);
        Screens.settle(500);
        return next;
    }

    /** Types into the input dialog on screen and confirms it. */
    static void answer(String text) {
        // The input dialog's custom panel must hold the EditText as its first child, or the cast
        // fails.
        AlertDialog dialog = (AlertDialog) Screens.dialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
    }

    static void search(Activity addFriend, String keyword) {
        EditText search = addFriend.findViewById(R.id.search_edit);
        search.setText(keyword);
        // Fires the keyboard's search action, which is what starts a search; setText alone does
        // not.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(300);
    }

    @Test
    public void searchingByNameFindsAPersonAndSendsAFriendRequest() throws Exception {
        Backend.put("GET", "mems/m1/queryForOther", "{\"results\":[{\"id\":\"p9\",\"nickName\":\"Wei\",\"signature\":\"Tea lover\"}]}");
        Activity contacts = contacts();
        contacts.findViewById(R.id.add_friend).performClick();
        Activity add = Screens.next(contacts);
        Screens.settle(300);
        assertTrue(String.valueOf(add), add instanceof AddFriendActivity);
        search(add, "Wei");
        // The query parameter is URL-encoded JSON, so it is decoded before searching it for the
        // like-match on the nickname and the clause that leaves out m1.
        String query = URLDecoder.decode(IMContactsTest.lastRequest("GET", "mems/m1/queryForOther").getString("query"), "UTF-8");
        assertTrue(query, query.contains("\"nickName\":{\"$like\":\"%Wei%\"}") && query.contains("\"$ne\":\"m1\""));
        ListView found = add.findViewById(R.id.friend_list_view);
        assertTrue(Screens.texts(found).contains("Wei"));
        // Position 1 is where the single result, Wei, is expected.
        found.performItemClick(null, 1, 0);
        Activity page = Screens.next(add);
        Screens.settle(300);
        assertTrue(String.valueOf(page), page instanceof UserInfoActivity);
        page.findViewById(R.id.user_add).performClick();
        answer("Hi, it's Lin");
        JSONObject body = new JSONObject(IMContactsTest.lastRequest("POST", "relation/invitation").getString("body"));
        assertEquals("m1", body.getString("userId"));
        assertEquals("p9", body.getString("followerId"));
        assertEquals("Hi, it's Lin", body.getString("content"));
        // Type 1 marks a friend request; IMGroupsTest expects 3 for a request to join a group.
        assertEquals(1, body.getInt("type"));
        // After the request is sent, the person's page closes.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNumberShorterThanThreeDigitsIsNotSearched() throws Exception {
        Activity contacts = contacts();
        contacts.findViewById(R.id.add_friend).performClick();
        Activity add = Screens.next(contacts);
        Screens.settle(300);
        // Two digits is under the three needed for a number search, so no recorded request may
        // query on phone.
        search(add, "13");
        JSONArray all = new JSONArray(Backend.requests());
        for (int i = 0; i < all.length(); i++) {
            // Requests without a query field decode to no text and pass.
            assertFalse(all.getJSONObject(i).toString(), URLDecoder.decode(all.getJSONObject(i).optString("query"), "UTF-8").contains("phone"));
        }
    }

    @Test
    public void acceptingAFriendRequestMarksItAccepted() throws Exception {
        // One pending request (state 1) from p7; accepting it must name p7 as the follower.
        Backend.put("GET", "relation/m1", "{\"count\":1,\"results\":[{\"id\":\"r1\",\"type\":1,\"friendId\":\"p7\",\"name\":\"Bo\",\"content\":\"Hi, I'm Bo\",\"state\":1}]}");
        Activity requests = fromHeader(contacts(), R.id.new_friend);
        assertTrue(String.valueOf(requests), requests instanceof NewFriendActivity);
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        assertTrue(Screens.texts(list).contains("Hi, I'm Bo"));
        list.getChildAt(0).findViewById(R.id.tv_accept).performClick();
        Screens.settle(300);
        JSONObject body = new JSONObject(IMContactsTest.lastRequest("POST", "relation/add").getString("body"));
        assertEquals("m1", body.getString("userId"));
        assertEquals("p7", body.getString("followerId"));
        // The accepted row now shows the accepted label instead of the accept action.
        assertTrue(Screens.texts(list).contains(requests.getString(R.string.mim_relation_accepted)));
    }

    static Activity friendsPage() {
        IMServer.getInstance().addFriends("m1", "f1");
        Backend.put("GET", "mems/m1/queryForOther", "{\"results\":[{\"id\":\"f1\",\"nickName\":\"Wei\",\"signature\":\"Tea lover\"}]}");
        Activity contacts = contacts();
        ((ListView) contacts.findViewById(R.id.friend_list_view)).performItemClick(null, 1, 0);
        Activity page = Screens.next(contacts);
        Screens.settle(300);
        return page;
    }

    @Test
    public void aFriendsPageShowsThemAndOpensTheChat() {
        Activity page = friendsPage();
        assertTrue(Screens.describe(page), Screens.texts(page.getWindow().getDecorView()).contains("Tea lover"));
        // The add button is hidden because f1 is already a friend.
        assertEquals(View.GONE, page.findViewById(R.id.user_add).getVisibility());
        page.findViewById(R.id.user_send).performClick();
        Activity chat = Screens.next(page);
        Screens.settle(300);
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        // The chat's toolbar shows the friend's nickname taken from the profile reply.
        assertTrue(Screens.texts(chat.findViewById(R.id.toolbar)).contains("Wei"));
    }

    @Test
    public void aFriendTheServerFailsToRemoveStaysOnThePage() throws Exception {
        // Removal fails with status 500, so the page must stay open.
        Backend.put("DELETE", "relation", 500, "{\"error\":\"down\"}");
        Activity page = friendsPage();
        page.findViewById(R.id.user_delete).performClick();
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
        String query = IMContactsTest.lastRequest("DELETE", "relation").getString("query");
        // The removal sends both ids as query parameters, not in a body.
        assertTrue(query, query.contains("userId=m1") && query.contains("followerId=f1"));
        assertFalse(page.isFinishing());
    }
}
