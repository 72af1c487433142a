/*
 * Robolectric tests for writing a post on a board. Before each test, a member u1 is saved and
 * board b1 is stubbed with no posts. boardWithWriteTapped then stubs that member's posting level,
 * opens the board, taps write and settles, which leaves either the post-type dialog or a level
 * notice showing. The tests then check that dialog, or follow the theme-post entry into
 * SendPostActivity and read the request log.
 */
package com.ixdelin.mobile.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.activities.BoardActivity;
import com.ixdelin.mobile.module.forum.activities.SendPostActivity;
import com.ph.xph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Writing a post on a board: who may, and what is sent. */
@RunWith(RobolectricTestRunner.class)
public class ForumWriteTest extends AppTest {

    @Before
    public void signIn() {
        // The user is saved directly through UserManager, so its id u1 is the one that the
        // member-level path below is stubbed for.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\",\"nickName\":\"Ann\"}");
        Backend.put("GET", "post/board/b1", "{\"objectId\":\"b1\",\"title\":\"Cooking\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true}");
        Backend.put("GET", "post", "{\"count\":0,\"results\":[]}");
    }

    private Activity boardWithWriteTapped(boolean canPost) {
        // canPost is written straight into the JSON as true or false.
        Backend.put("GET", "post/BBSSetting/memberlevel/u1", "{\"canPost\":" + canPost + "}");
        Activity board = Robolectric.buildActivity(BoardActivity.class, new Intent().putExtra("intent_key_board_id", "b1")).setup().get();
        Screens.settle(1000);
        board.findViewById(R.id.write_post).performClick();
        Screens.settle(500);
        return board;
    }

    @Test
    public void aMemberWritesAPostOnABoard() {
        Activity board = boardWithWriteTapped(true);
        Screens.dialog().findViewById(R.id.send_theme_post).performClick();
        Activity send = Screens.next(board);
        assertEquals(SendPostActivity.class, send.getClass());
        ((EditText) send.findViewById(R.id.send_title)).setText("Soup tips");
        ((EditText) send.findViewById(R.id.send_content)).setText("Salt late");
        send.findViewById(R.id.send).performClick();
        Screens.settle(1000);
        String requests = Backend.requests();
        // (?s) lets . cross line breaks in the log. The POST to /2.0/post must hold the title and
        // then the content.
        assertTrue(requests, requests.matches("(?s).*\"method\":\"POST\",\"path\":\"/2.0/post\".*Soup tips.*Salt late.*"));
    }

    @Test
    public void aMemberBelowThePostingLevelIsToldSoAndCannotWrite() {
        Activity board = boardWithWriteTapped(false);
        // Screens.dialog returns the dialog shown after tapping write; here it must carry the
        // higher-level notice.
        Dialog dialog = Screens.dialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains(board.getString(R.string.forum_post_need_higher_level)));
        // Null means no screen was started from the board, so the writer never opened.
        assertNull(Shadows.shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void aPostWithoutTextOrPicturesIsNotSent() {
        Activity board = boardWithWriteTapped(true);
        Screens.dialog().findViewById(R.id.send_theme_post).performClick();
        Activity send = Screens.next(board);
        ((EditText) send.findViewById(R.id.send_title)).setText("Only a title");
        // A title alone, with no content or pictures, must not produce a POST.
        send.findViewById(R.id.send).performClick();
        Screens.settle(500);
        assertFalse(Backend.requests(), Backend.requests().contains("\"method\":\"POST\""));
    }
}
