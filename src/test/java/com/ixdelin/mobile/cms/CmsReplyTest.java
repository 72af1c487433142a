/*
 * Tests writing and deleting replies on article c2 from ReplyActivity, reached as a reader reaches
 * it: the article page first, then its comment button. replies builds that path with
 * supportCommentAudit set from its argument; send types a text, taps send and settles. signIn
 * saves a member session, so a test that skips it runs as a guest. Answers to the reply POST are
 * registered after the screen opens and before sending.
 */
package com.ixdelin.mobile.cms;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.cms.activities.ArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.ReplyActivity;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Writing a reply to an article, from the replies screen its comment button opens. */
@RunWith(RobolectricTestRunner.class)
public class CmsReplyTest extends AppTest {

    /** The article as ArticleOpener opens it (id and title extras), then its comment button. */
    private static Activity replies(String audit) {
        // audit is pasted in as a raw JSON value, so callers pass "true" or "false" without
        // quotes.
        Backend.put("GET", "cms/client/c2", "{\"objectId\":\"c2\",\"title\":\"How to order\",\"valid\":true,\"end\":4102444800000,"
                + "\"supportComment\":true,\"supportCommentAudit\":" + audit + "}");
        // The article starts with no replies, so anything listed later came from this test's
        // sends.
        Backend.put("GET", "cms/reply/c2", "{\"count\":0,\"results\":[]}");
        Activity article = Robolectric.buildActivity(ArticleViewActivity.class,
                new Intent().putExtra("id", "c2").putExtra("title", "How to order")).setup().get();
        Screens.settle(1000);
        // The comment button must open the replies screen; the check below stops the test at once
        // if another screen opens.
        article.findViewById(R.id.article_comment_layout).performClick();
        Activity replies = Screens.next(article);
        assertEquals(ReplyActivity.class, replies.getClass());
        Screens.settle(1000);
        return replies;
    }

    private static void send(Activity replies, String text) {
        ((EditText) replies.findViewById(R.id.reply_edit)).setText(text);
        replies.findViewById(R.id.reply_send_btn).performClick();
        Screens.settle(1000);
    }

    private static void signIn() {
        // The nickname Ann is what a member's own new reply is expected to show as its author.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"101\",\"sessionToken\":\"t1\",\"nickName\":\"Ann\"}");
    }

    @Test
    public void aMemberRepliesAndSeesTheReplyListed() {
        signIn();
        Activity replies = replies("false");
        Backend.put("POST", "cms/reply", "{\"id\":\"r9\",\"createdAt\":1767000000000}");
        send(replies, "Very clear, thanks");
        String requests = Backend.requests();
        // (?s) lets .* span line breaks, so the log must hold a POST to /2.0/cms/reply followed
        // somewhere later by the article id and then the reply text.
        assertTrue(requests, requests.matches("(?s).*\"method\":\"POST\",\"path\":\"/2.0/cms/reply\".*c2.*Very clear, thanks.*"));
        String shown = Screens.describe(replies);
        assertTrue(shown, shown.contains("Very clear, thanks") && shown.contains("Ann"));
    }

    /** Another reply's delete is tapped while the first delete is on its way: the confirmed one goes. */
    @Test
    public void aDeleteRemovesTheConfirmedReply() {
        signIn();
        Activity replies = replies("false");
        Backend.put("POST", "cms/reply", "{\"id\":\"r9\",\"createdAt\":1767000000000}");
        send(replies, "First");
        // Two replies are sent, both answered with id r9.
        send(replies, "Second");
        android.widget.ListView list = replies.findViewById(R.id.reply_list);
        // The first row's delete opens a confirm dialog; the final assertion expects this row to
        // hold Second, the later reply.
        list.getChildAt(0).findViewById(R.id.reply_item_del).performClick();
        android.app.Dialog confirm = Screens.dialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm runs and the delete is sent; its answer waits in the looper behind the next tap.
        while (confirm.isShowing()) Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        // With the first delete's answer still queued, the second row's delete is tapped and its
        // dialog left unconfirmed, so only the confirmed reply may disappear.
        list.getChildAt(1).findViewById(R.id.reply_item_del).performClick();
        Screens.settle(1000);
        List<String> shown = Screens.texts(list);
        assertTrue(shown.toString(), shown.contains("First") && !shown.contains("Second"));
    }

    @Test
    public void aReplyAwaitingAuditIsNotListed() {
        signIn();
        Activity replies = replies("true");
        Backend.put("POST", "cms/reply", "{\"id\":\"r9\",\"createdAt\":1767000000000}");
        send(replies, "Very clear, thanks");
        assertTrue(Backend.requests().contains("Very clear, thanks"));
        // With audit on, the POST must still go out, but the reply must not appear in the list.
        assertFalse(Screens.describe(replies), Screens.texts(replies.findViewById(R.id.reply_list)).contains("Very clear, thanks"));
    }

    @Test
    public void aGuestIsSentToLogInAndNothingIsSent() {
        Activity replies = replies("false");
        send(replies, "Very clear, thanks");
        // The started activity must be the login screen LoginNavigator builds for this context,
        // and no POST may appear in the log.
        assertEquals(LoginNavigator.getLoginIntent(replies).getComponent(), Shadows.shadowOf(replies).getNextStartedActivity().getComponent());
        assertFalse(Backend.requests().contains("\"method\":\"POST\""));
    }

    @Test
    public void anEmptyReplyIsNotSent() {
        signIn();
        Activity replies = replies("false");
        // An empty text must not be posted, even for a member.
        send(replies, "");
        assertFalse(Backend.requests().contains("\"method\":\"POST\""));
    }
}
