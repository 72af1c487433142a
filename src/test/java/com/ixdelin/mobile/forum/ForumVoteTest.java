/*
 * Robolectric tests for vote posts: writing a text vote from a board's write dialog, and voting on
 * a vote post's detail screen. sendVote() signs in, stubs a board with no posts and a member level
 * that may post, then walks from the write button to the dialog entry and the text-vote switch and
 * fills in the title. addOption() adds one option row and fills it. votePost() opens a two-option
 * vote post with an end time the test chooses, so a single helper serves both the open case and
 * the ended case.
 */
package com.ixdelin.mobile.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.cms.Taps;
import com.ixdelin.mobile.module.forum.activities.BoardActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.activities.SendVoteActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Votes: writing one on a board, and voting on one. */
@RunWith(RobolectricTestRunner.class)
public class ForumVoteTest extends AppTest {

    /** The board's write button, then the vote entry of its dialog. */
    private static Activity sendVote() {
        ForumBoardTest.signIn();
        Backend.put("GET", "post/board/b1", ForumBoardTest.BOARD);
        Backend.put("GET", "post", "{\"count\":0,\"results\":[]}");
        // canPost true lets the write button offer its dialog; ForumWriteTest shows that false
        // gives a notice instead.
        Backend.put("GET", "post/BBSSetting/memberlevel/101", "{\"canPost\":true}");
        Activity board = Robolectric.buildActivity(BoardActivity.class, new Intent().putExtra("intent_key_board_id", "b1")).setup().get();
        Screens.settle(1000);
        board.findViewById(R.id.write_post).performClick();
        Screens.settle(500);
        Screens.dialog().findViewById(R.id.send_vote_post).performClick();
        Activity send = Screens.next(board);
        assertEquals(SendVoteActivity.class, send.getClass());
        // Switches the form to a text vote, which the sent body records as voteType 1.
        send.findViewById(R.id.text_vote).performClick();
        ((EditText) send.findViewById(R.id.vote_title)).setText("Favourite sauce?");
        return send;
    }

    private static void addOption(Activity send, String text) {
        // Each tap is expected to add an option row. The text goes into the last row of the
        // container, so options fill in the order they were added.
        send.findViewById(R.id.new_vote_option).performClick();
        ViewGroup options = send.findViewById(R.id.text_vote_container);
        ((EditText) options.getChildAt(options.getChildCount() - 1).findViewById(R.id.text_content)).setText(text);
    }

    @Test
    public void aMemberWritesATextVote() {
        Activity send = sendVote();
        addOption(send, "Tomato");
        addOption(send, "Pesto");
        send.findViewById(R.id.send).performClick();
        Screens.settle(1000);
        String requests = Backend.requests();
        assertTrue(requests, requests.matches("(?s).*\"method\":\"POST\",\"path\":\"/2.0/post\".*Favourite sauce\\?.*Tomato.*Pesto.*"));
        // The request log holds the body as an escaped string, so the quote after voteType reads
        // as \" in the log; written in Java source, that is \\\".
        assertTrue(requests, requests.contains("voteType\\\":1"));
    }

    @Test
    public void aVoteWithOneOptionIsNotSent() {
        Activity send = sendVote();
        addOption(send, "Tomato");
        send.findViewById(R.id.send).performClick();
        Screens.settle(500);
        // One option is not enough, so no POST may be sent.
        assertFalse(Backend.requests(), Backend.requests().contains("\"method\":\"POST\""));
    }

    @Test
    public void anOptionIsNotAddedWhileTheLastIsBlank() {
        Activity send = sendVote();
        addOption(send, "");
        send.findViewById(R.id.new_vote_option).performClick();
        // The second tap, made while the only row is still blank, must leave exactly one row.
        assertEquals(1, ((ViewGroup) send.findViewById(R.id.text_vote_container)).getChildCount());
    }

    /** A vote post ending at the given time, as a board's list opens it (the "postId" extra). */
    private static Activity votePost(long ends) {
        ForumBoardTest.signIn();
        // A type 2 post with voteType 1 that allows one choice. The options are numbered 0 and 1,
        // and the end time comes from the ends argument.
        Backend.put("GET", "post/p7", "{\"objectId\":\"p7\",\"title\":\"Favourite sauce?\",\"type\":2,\"voteType\":1,\"selectNumber\":1,\"voteVisible\":1,"
                + "\"voteExpirationTime\":" + ends + ",\"createdAt\":\"2026-01-02T03:04:05.000Z\",\"zans\":[],\"boardId\":\"b1\","
                + "\"options\":[{\"number\":0,\"content\":\"Tomato\"},{\"number\":1,\"content\":\"Pesto\"}],\"adminUser\":{\"id\":\"102\",\"nickname\":\"Bob\"}}");
        Backend.put("GET", "post/reply/p7", "{\"count\":0,\"results\":[]}");
        Activity post = Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("postId", "p7")).setup().get();
        Screens.settle(1000);
        return post;
    }

    @Test
    public void aMemberVotesOnAPost() {
        Activity post = votePost(4102444800000L);
        Taps.tap(post.getWindow().getDecorView(), "Pesto");
        post.findViewById(R.id.vote_submit).performClick();
        Screens.settle(1000);
        String requests = Backend.requests();
        assertTrue(requests, requests.matches("(?s).*\"method\":\"PUT\",\"path\":\"/2.0/post/vote\".*p7.*"));
        // Pesto is option number 1, so the PUT body must carry numbers [1] along with the post id
        // p7.
        assertTrue(requests, requests.contains("numbers\\\":[1]"));
    }

    @Test
    public void aVoteThatHasEndedCannotBeSent() {
        Activity post = votePost(1000L);
        // An end time 1000 ms after the epoch lies in the past, so the submit button is disabled
        // and the expired label is shown.
        assertFalse(post.findViewById(R.id.vote_submit).isEnabled());
        assertTrue(Screens.describe(post), Screens.describe(post).contains(post.getString(R.string.activity_post_detail_vote_already_expire)));
    }
}
