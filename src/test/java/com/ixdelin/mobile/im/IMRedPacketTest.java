/*
 * Robolectric tests for red packets in a chat, run against canned backend replies (Backend.put,
 * keyed by method and path) and the IM SDK's in-process server. chatWithMei signs in Lin (101),
 * makes 101 and 202 friends, sends one message and opens the chat from the conversation list. Each
 * test then taps the function bar or a card and follows the activity that was started. A red
 * packet travels as a text body "redpacketmessage:<id>:send:<title>", and a claim is answered in
 * the chat with "redpacketmessage:<id>:get".
 */
package com.ixdelin.mobile.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.im.activities.RedPacketDetailActivity;
import com.ixdelin.mobile.module.im.activities.SendRedPacketActivity;
import com.maxleap.im.IMServer;
import com.maxleap.im.MLParrot;
import com.maxleap.im.entity.MessageBuilder;
import com.maxleap.im.entity.MessageHistory;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Red packets in a chat: sending one, opening one, its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class IMRedPacketTest extends AppTest {

    /**
     * Canned GET redPacket reply: packet 88 titled Gift, sent by Mei (202) for 30 integral, with
     * one receipt of 30 for Lin (101); mySentRedPacketOpensWithoutClaimingIt rewrites senderId and
     * status by string replace to get the sender's own view.
     */
    static final String DETAIL = "{\"redPacketInfo\":{\"id\":88,\"title\":\"Gift\",\"senderId\":\"202\",\"senderName\":\"Mei\",\"sendIntegral\":30,\"status\":2},"
            + "\"receiveRedPacketInfo\":[{\"receiverId\":101,\"receiverName\":\"Lin\",\"receiveIntegral\":30}]}";

    /** The IM SDK's state lives as long as the JVM: each test starts and leaves a new one. */
    @Before
    @After
    public void newImProcess() {
        MLParrot.getInstance().destroy();
        IMServer.getInstance().reset();
    }

    /** The chat with Mei (202), whose last message is the given one. */
    static Activity chatWithMei(String fromId, String text) throws Exception {
        // The chat is opened as user 101 with 120 integral; tests read "my" id 101 back from
        // requests and messages.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"101\",\"sessionToken\":\"tok1\",\"type\":1,\"nickName\":\"Lin\",\"integral\":120}");
        IMServer.getInstance().addFriends("101", "202");
        // The recipient is the other of the two ids, so "101" sends to 202 and any other id sends
        // to 101; fromId thus decides whether the last message is mine or Mei's.
        IMServer.getInstance().send(fromId, MessageBuilder.newBuilder().to(fromId.equals("101") ? "202" : "101", true).text(text));
        // Supplies the nickname Mei for 202, the name then passed to openRow to pick the
        // conversation row.
        Backend.put("GET", "mems/101/queryForOther", "{\"results\":[{\"id\":\"202\",\"nickName\":\"Mei\"}]}");
        return IMConversationsTest.openRow(Screens.openFromMore(1), "Mei");
    }

    /** Taps the red packet card that shows the given text. */
    static void tapCard(Activity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.chat_recycle);
        // Only rows currently attached to the RecyclerView are checked, and every matching row
        // gets its tv_content clicked, so two equal cards would both be tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(text)) row.findViewById(R.id.tv_content).performClick();
        }
        // Gives the click's requests and the activity it starts time to run before the caller
        // asserts.
        Screens.settle(300);
    }

    @Test
    public void aRedPacketSentFromTheChatArrivesAsACard() throws Exception {
        // The id 77 in this reply is the one that later appears in the sent message body.
        Backend.put("POST", "redPacket", "{\"id\":77,\"title\":\"For lunch\",\"senderId\":\"101\",\"receiverId\":\"202\",\"sendIntegral\":50}");
        Activity chat = chatWithMei("202", "Hello");
        // Function index 2 is expected to start SendRedPacketActivity, as the assertion below
        // checks.
        IMChatTest.tapFunction(chat, 2);
        // Peeks without consuming, keeping the request intent so the send screen's result can be
        // handed back to the chat at the next receiveResult.
        Intent request = Shadows.shadowOf(chat).peekNextStartedActivity();
        Activity send = Screens.next(chat);
        assertTrue(String.valueOf(send), send instanceof SendRedPacketActivity);
        ((EditText) send.findViewById(R.id.et_input_integral)).setText("50");
        ((EditText) send.findViewById(R.id.et_msg)).setText("For lunch");
        send.findViewById(R.id.btn_send).performClick();
        Screens.settle(200);
        // Delivers the send screen's result code and intent to the chat as onActivityResult, which
        // Robolectric does not do between the two activities by itself.
        Shadows.shadowOf(chat).receiveResult(request, Shadows.shadowOf(send).getResultCode(), Shadows.shadowOf(send).getResultIntent());
        Screens.settle(300);
        List<MessageHistory> history = IMChatTest.history("202");
        // The last message to 202 must join the backend's id 77 with the typed title.
        assertEquals("redpacketmessage:77:send:For lunch", history.get(history.size() - 1).getContent().getBody());
        assertTrue(Screens.texts(chat.findViewById(R.id.chat_recycle)).contains(chat.getString(R.string.mim_red_packet_card, "For lunch")));
    }

    @Test
    public void openingAFriendsRedPacketClaimsItAndShowsWhatIGot() throws Exception {
        Backend.put("PUT", "redPacket", "{\"code\":0}");
        Backend.put("GET", "redPacket", DETAIL);
        Activity chat = chatWithMei("202", "Hello");
        // Mei sends packet 88 to me, so the card is someone else's and tapping it should claim it.
        IMServer.getInstance().send("202", MessageBuilder.newBuilder().to("101", true).text("redpacketmessage:88:send:Gift"));
        Screens.settle(100);
        tapCard(chat, chat.getString(R.string.mim_red_packet_card, "Gift"));
        // The claim is read from the body of the latest PUT redPacket request; id and receiver go
        // out as the strings "88" and "101".
        JSONObject claim = new JSONObject(IMContactsTest.lastRequest("PUT", "redPacket").getString("body"));
        assertEquals("88", claim.getString("redPacketId"));
        assertEquals("101", claim.getString("receiverId"));
        List<MessageHistory> history = IMChatTest.history("202");
        // Claiming also posts a "get" message for packet 88 into the chat with 202.
        assertEquals("redpacketmessage:88:get", history.get(history.size() - 1).getContent().getBody());
        Activity detail = Screens.next(chat);
        Screens.settle(200);
        assertTrue(String.valueOf(detail), detail instanceof RedPacketDetailActivity);
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Mei") && texts.contains("Gift")
                && texts.contains(detail.getString(R.string.mim_red_packet_status_recive, 30)));
        // The my-integral row holds exactly two texts, label then amount, e.g. the label followed
        // by "30" from receiveIntegral.
        assertEquals(java.util.Arrays.asList(detail.getString(R.string.mim_red_packet_my_integral), "30"), Screens.texts(detail.findViewById(R.id.ll_integral_my)));
    }

    @Test
    public void mySentRedPacketOpensWithoutClaimingIt() throws Exception {
        // senderId becomes 101 and status becomes 1, so the packet is mine and not yet received.
        Backend.put("GET", "redPacket", DETAIL.replace("\"senderId\":\"202\"", "\"senderId\":\"101\"").replace("\"status\":2", "\"status\":1"));
        Activity chat = chatWithMei("101", "redpacketmessage:88:send:Gift");
        tapCard(chat, chat.getString(R.string.mim_red_packet_card, "Gift"));
        // Tapping my own packet sends no claim; lastRequest gives null when no PUT redPacket was
        // made.
        assertNull(IMContactsTest.lastRequest("PUT", "redPacket"));
        Activity detail = Screens.next(chat);
        Screens.settle(200);
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(detail.getString(R.string.mim_red_packet_status_unrecive, 30)));
        // With nothing received by me, the my-integral row is hidden rather than showing zero.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_integral_my).getVisibility());
    }

    @Test
    public void aRedPacketThatCannotBeLoadedClosesItsScreen() {
        // A user with no nickname or integral is enough, since only the detail screen is built.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"101\",\"sessionToken\":\"tok1\",\"type\":1}");
        // The detail load fails with a 500 status.
        Backend.put("GET", "redPacket", 500, "{\"error\":\"down\"}");
        // As ChatMessageAdapter opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPacketDetailActivity.class).putExtra("redPacketId", "88");
        Activity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, intent).setup().get();
        Screens.settle(200);
        // A failed load must finish the detail screen instead of leaving it empty.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aRedPacketTitleWithAColonShowsWhole() throws Exception {
        // The title itself contains a colon, so the body has four colons; the card must keep
        // "Lunch: noodles" whole, not cut it at its own colon.
        Activity chat = chatWithMei("202", "redpacketmessage:88:send:Lunch: noodles");
        assertTrue(Screens.texts(chat.findViewById(R.id.chat_recycle)).contains(chat.getString(R.string.mim_red_packet_card, "Lunch: noodles")));
    }
}
