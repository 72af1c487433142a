/*
 * Robolectric tests for the forum's public side: the board list, a board's posts, a post with its
 * replies, search and its history, and the cases where a guest or an early tap must send nothing.
 * forum() and post() are shared entry helpers. Each one stubs the server paths, opens the screens
 * the way a user reaches them and settles before returning. BOARDS also feeds other forum tests.
 * Each test stubs any later path before the tap that loads it, then checks the rendered text, the
 * next started activity or Backend's request log.
 */
package com.ixdelin.mobile.forum;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.cms.Taps;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.forum.activities.BoardActivity;
import com.ixdelin.mobile.module.forum.activities.ForumActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.activities.SearchActivity;
import com.ph.xph.R;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForumTest extends AppTest {

    /**
     * Two boards, each with both isNotRegister flags set to true. ForumMineTest hands this same
     * list to ForumBoardTest.forum.
     */
    static final String BOARDS = "{\"count\":2,\"results\":["
            + "{\"objectId\":\"b1\",\"title\":\"Cooking\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true},"
            + "{\"objectId\":\"b2\",\"title\":\"Travel\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true}]}";
    /**
     * One post with replyCount 1 and no view count; the board row is expected to show the missing
     * count as 0 views.
     */
    static final String POSTS = "{\"count\":1,\"results\":[{\"objectId\":\"p1\",\"title\":\"Best pasta\",\"content\":\"Boil it well\",\"replyCount\":1,\"adminUser\":{\"id\":\"u1\",\"nickname\":\"Ann\"}}]}";

    /** The forum as the main screen opens it: the "More" tab, then the forum row. */
    static Activity forum() {
        Backend.put("GET", "post/boardMore", BOARDS);
        // MainActivity is built in full, then its tab host is moved to the tab tagged "more",
        // where the forum row is tapped by its text.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        Screens.settle(500);
        Taps.tap(main.getWindow().getDecorView(), "Forum");
        // Screens.next returns the activity that the tap started, and the class check fails early
        // if the row led somewhere else.
        Activity forum = Screens.next(main);
        assertEquals(ForumActivity.class, forum.getClass());
        Screens.settle(1000);
        return forum;
    }

    @Test
    public void boardsShowAndABoardListsItsPosts() {
        Activity forum = forum();
        String shown = Screens.describe(forum);
        assertTrue(shown, shown.contains("Cooking") && shown.contains("Travel"));

        // These stubs are put after the forum has opened; they still count because the board loads
        // only once its row is tapped.
        Backend.put("GET", "post/board/b1", "{\"objectId\":\"b1\",\"title\":\"Cooking\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true}");
        Backend.put("GET", "post", POSTS);
        Taps.tap(forum.getWindow().getDecorView(), "Cooking");
        Activity board = Screens.next(forum);
        assertEquals(BoardActivity.class, board.getClass());
        Screens.settle(1000);
        shown = Screens.describe(board);
        assertTrue(shown, shown.contains("Best pasta") && shown.contains("Ann"));
        // A post's counts each read after their label.
        List<String> row = Screens.texts(board.getWindow().getDecorView());
        // indexOfSubList needs the four texts to be consecutive in screen order: the views label,
        // "0", the replies label, "1". This matches POSTS, which gives no views and one reply.
        assertTrue(shown, Collections.indexOfSubList(row, Arrays.asList(board.getString(R.string.mforum_label_views), "0",
                board.getString(R.string.mforum_my_replies), "1")) >= 0);
    }

    /** A post as a board's row opens it. */
    static Activity post() {
        Backend.put("GET", "post/board/b1", "{\"objectId\":\"b1\",\"title\":\"Cooking\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true}");
        Backend.put("GET", "post", POSTS);
        // The board is built directly from its intent extra rather than through forum(), so only
        // the board and post paths need stubs.
        Activity board = Robolectric.buildActivity(BoardActivity.class,
                new android.content.Intent().putExtra("intent_key_board_id", "b1")).setup().get();
        Screens.settle(1000);
        // The post and its replies are stubbed after the board has loaded but before its row is
        // tapped, which is when the detail screen asks for them.
        Backend.put("GET", "post/p1", "{\"objectId\":\"p1\",\"title\":\"Best pasta\",\"content\":\"Boil it well\",\"createdAt\":\"2026-01-02T03:04:05.000Z\",\"zans\":[],\"boardId\":\"b1\",\"adminUser\":{\"id\":\"u1\",\"nickname\":\"Ann\"}}");
        Backend.put("GET", "post/reply/p1", "{\"count\":1,\"results\":[{\"objectId\":\"r1\",\"postId\":\"p1\",\"content\":\"Add salt first\",\"createdAt\":\"2026-01-02T04:04:05.000Z\",\"storey\":1,\"user\":{\"id\":\"u2\",\"nickname\":\"Bob\"}}]}");
        Taps.tap(board.getWindow().getDecorView(), "Best pasta");
        Activity post = Screens.next(board);
        assertEquals(PostDetailActivity.class, post.getClass());
        Screens.settle(1000);
        return post;
    }

    @Test
    public void aPostShowsWithItsReplies() {
        Activity post = post();
        String shown = Screens.describe(post);
        assertTrue(shown, shown.contains("Boil it well") && shown.contains("Add salt first") && shown.contains("Bob"));
    }

    @Test
    public void aGuestsReplySendsThemToSignInAndPostsNothing() {
        Activity post = post();
        post.findViewById(R.id.post_comment).performClick();
        ((EditText) post.findViewById(R.id.chat_input)).setText("Me too");
        // There is no sign-in. The comment tap opens the chat input, and sending from it as a
        // guest is expected to start the login screen instead of posting. No POST of any kind may
        // reach the request log.
        post.findViewById(R.id.chat_send).performClick();
        Screens.settle(500);
        assertEquals(LoginNavigator.getLoginIntent(post).getComponent(), Shadows.shadowOf(post).getNextStartedActivity().getComponent());
        assertFalse(Backend.requests(), Backend.requests().contains("\"method\":\"POST\""));
    }

    @Test
    public void searchFindsBoardsByName() {
        Activity forum = forum();
        forum.findViewById(R.id.forum_search).performClick();
        Activity search = Screens.next(forum);
        assertEquals(SearchActivity.class, search.getClass());
        Backend.put("GET", "post/searchBoard", "{\"count\":1,\"results\":[{\"objectId\":\"b9\",\"title\":\"Baking club\",\"isNotRegisterInBoard\":true}]}");
        EditText input = search.findViewById(R.id.search);
        input.setText("baking");
        // The search stub was put after the search screen opened. Nothing is searched until this
        // editor action, which starts the search the same way the keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(1000);
        String shown = Screens.describe(search);
        assertTrue(shown, shown.contains("Baking club"));
        assertTrue(Backend.requests(), Backend.requests().contains("baking"));
    }

    @Test
    public void aSearchThatEndsAnEarlierOneKeepsBothInHistory() {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search);
        // The second word is the tail of the first, yet the history must still keep both, in the
        // order they were searched.
        for (String word : new String[]{"baking", "king"}) {
            input.setText(word);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        Screens.settle(500);
        // Mode 0 is MODE_PRIVATE. The stored value joins the words with ";" and ends with one, so
        // the two searches give "baking;king;".
        assertEquals("baking;king;", search.getSharedPreferences("forum_search_history", 0).getString("forum_search", ""));
    }

    @Test
    public void aLikeTappedBeforeThePostArrivesSendsNothing() {
        ForumBoardTest.signIn();
        // There is no stub for post p9, so its detail never arrives before the like button is
        // tapped. No request to the like path may go out.
        Activity post = Robolectric.buildActivity(PostDetailActivity.class, new android.content.Intent().putExtra("postId", "p9")).setup().get();
        Screens.settle(1000);
        post.findViewById(R.id.post_select).performClick();
        Screens.settle(500);
        assertFalse(Backend.requests(), Backend.requests().contains("/post/zan/"));
    }
}
