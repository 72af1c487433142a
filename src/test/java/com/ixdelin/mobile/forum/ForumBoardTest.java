/*
 * Covers forum boards and posts beyond the plain board page, each driven by canned backend replies
 * and checked through screen text, view state or the request log. forum reaches the forum through
 * MainActivity's More tab. board opens BoardActivity for b1 with an empty post list, and post
 * opens PostDetailActivity for p1 with one reply. Tests that need a member call signIn first.
 * Replies are registered before the action whose request they answer, and the tests register a
 * path again to change what later calls get.
 */
package com.ixdelin.mobile.forum;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.cms.Taps;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.activities.BoardActivity;
import com.ixdelin.mobile.module.forum.activities.BoardInfoActivity;
import com.ixdelin.mobile.module.forum.activities.MoreBoardActivity;
import com.ixdelin.mobile.module.forum.activities.NewBoardActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.activities.PostReplyActivity;
import com.ph.xph.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Boards beyond the plain board page: followers-only boards, all boards, the concise board page, following, and replying to posts. */
@RunWith(RobolectricTestRunner.class)
public class ForumBoardTest extends AppTest {

    /**
     * Board b1, flagged isNotRegisterInBoard and isNotRegisterInPost; the concise page test checks
     * its title and describe text.
     */
    static final String BOARD = "{\"objectId\":\"b1\",\"title\":\"Cooking\",\"describe\":\"Recipes and tips\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true}";
    /**
     * Post p1 in b1 by Bob, with no likes. Other tests make variants by string replacement, so the
     * exact text matters: they replace the id-and-title pair and the closing }}.
     */
    static final String POST = "{\"objectId\":\"p1\",\"title\":\"Best pasta\",\"content\":\"Boil it well\",\"createdAt\":\"2026-01-02T03:04:05.000Z\",\"zans\":[],\"boardId\":\"b1\",\"adminUser\":{\"id\":\"102\",\"nickname\":\"Bob\"}}";

    static void signIn() {
        // Saves user 101, distinct from the post author 102 and the replier 103.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"101\",\"sessionToken\":\"t1\",\"nickName\":\"Ann\"}");
    }

    /** The forum as the main screen opens it (More tab, then the forum row), with the given boards. */
    static Activity forum(String boards) {
        // Registered before MainActivity is built, so the forum screen opened later lists these
        // boards.
        Backend.put("GET", "post/boardMore", boards);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        Screens.settle(500);
        Taps.tap(main.getWindow().getDecorView(), "Forum");
        Activity forum = Screens.next(main);
        Screens.settle(1000);
        return forum;
    }

    private static Activity board(String board) {
        Backend.put("GET", "post/board/b1", board);
        // An empty post list, so the board page opens with no posts until a test registers this
        // path again.
        Backend.put("GET", "post", "{\"count\":0,\"results\":[]}");
        Activity screen = Robolectric.buildActivity(BoardActivity.class, new Intent().putExtra("intent_key_board_id", "b1")).setup().get();
        Screens.settle(1000);
        return screen;
    }

    @Test
    public void aFollowersOnlyBoardOpensItsInfoPageWhereAMemberFollowsIt() {
        signIn();
        // Board b3 adds isAttentionIn true to the flags b1 has, and tapping it must open
        // BoardInfoActivity rather than the board page.
        String board = "{\"objectId\":\"b3\",\"title\":\"Members lounge\",\"describe\":\"For regulars\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true,\"isAttentionIn\":true}";
        Backend.put("GET", "post/board/b3", board);
        // The reply says the member does not yet follow b3.
        Backend.put("GET", "post/isAttention/b3", "{\"isAttentionBoard\":false}");
        Backend.put("GET", "post/findHotReplyPost", "{\"count\":1,\"results\":[{\"objectId\":\"p3\",\"title\":\"Welcome all\",\"adminUser\":{\"id\":\"102\",\"nickname\":\"Bob\"}}]}");
        Activity forum = forum("{\"count\":1,\"results\":[" + board + "]}");
        Taps.tap(forum.getWindow().getDecorView(), "Members lounge");
        Activity info = Screens.next(forum);
        assertEquals(BoardInfoActivity.class, info.getClass());
        Screens.settle(1000);
        String shown = Screens.describe(info);
        assertTrue(shown, shown.contains("For regulars") && shown.contains("Welcome all"));

        // After the PUT, the unfollow button must become visible.
        Backend.put("PUT", "post/board/attention/b3", "{\"attention\":\"success\"}");
        info.findViewById(R.id.board_info_follow_board).performClick();
        Screens.settle(1000);
        assertTrue(Backend.requests().contains("\"method\":\"PUT\",\"path\":\"/2.0/post/board/attention/b3\""));
        assertEquals(View.VISIBLE, info.findViewById(R.id.board_info_unfollow_board).getVisibility());
    }

    @Test
    public void aGuestTappingABoardThatNeedsALoginIsSentToLogIn() {
        // This test saves no user, and the board has isNotRegisterInBoard set to false, so the tap
        // must start the login screen.
        Activity forum = forum("{\"count\":1,\"results\":[{\"objectId\":\"b4\",\"title\":\"Staff room\",\"isNotRegisterInBoard\":false}]}");
        Taps.tap(forum.getWindow().getDecorView(), "Staff room");
        // getNextStartedActivity returns the intent the tap started; only its component is
        // compared with the login intent's.
        Intent next = Shadows.shadowOf(forum).getNextStartedActivity();
        assertEquals(LoginNavigator.getLoginIntent(forum).getComponent(), next.getComponent());
    }

    @Test
    public void moreListsTheBoardsPastTheGrid() {
        StringBuilder boards = new StringBuilder("{\"count\":10,\"results\":[");
        // Builds ten boards: for i = 1 no comma is added, and from i = 2 on each entry starts with
        // one, giving {...b1...},{...b2...} and so on.
        for (int i = 1; i <= 10; i++) {
            boards.append(i > 1 ? "," : "").append("{\"objectId\":\"b").append(i).append("\",\"title\":\"Board ").append(i).append("\",\"isNotRegisterInBoard\":true}");
        }
        Activity forum = forum(boards.append("]}").toString());
        // Board 9 is checked rather than Board 1, whose text is contained in Board 10; its absence
        // shows the forum screen lists fewer than all ten boards.
        assertFalse(Screens.describe(forum), Screens.describe(forum).contains("Board 9"));
        forum.findViewById(R.id.forum_more_boards).performClick();
        Activity more = Screens.next(forum);
        assertEquals(MoreBoardActivity.class, more.getClass());
        assertTrue(Screens.describe(more), Screens.describe(more).contains("Board 9") && Screens.describe(more).contains("Board 10"));
    }

    /** BoardNavigator opens this page instead of BoardActivity when the forum is set to its concise layout. */
    @Test
    public void theConciseBoardPageShowsTheBoardAndItsPosts() {
        Backend.put("GET", "post/board/b1", BOARD);
        Backend.put("GET", "post", "{\"count\":1,\"results\":[" + POST + "]}");
        Activity board = Robolectric.buildActivity(NewBoardActivity.class, new Intent().putExtra("intent_key_board_id", "b1")).setup().get();
        Screens.settle(1000);
        String shown = Screens.describe(board);
        assertTrue(shown, shown.contains("Cooking") && shown.contains("Recipes and tips") && shown.contains("Best pasta"));
    }

    @Test
    public void aPinnedPostListedAgainOnTheNextPageShowsOnce() {
        // Turns p1 into p0, with top set to true and the title House rules, by replacing the
        // id-and-title pair; the rest of the post stays as in POST.
        String pinned = POST.replace("\"p1\",\"title\":\"Best pasta\"", "\"p0\",\"top\":true,\"title\":\"House rules\"");
        // board() registers an empty post list, so the refresh below gets the two-post reply
        // registered after it.
        Activity board = board(BOARD);
        // First page: the pinned p0, then p1.
        Backend.put("GET", "post", "{\"count\":4,\"results\":[" + pinned + "," + POST + "]}");
        SmartRefreshLayout list = board.findViewById(R.id.srl_board_new);
        list.autoRefresh();
        Screens.settle(1000);
        // Second page: the new post p2, then p0 again, so simply appending both pages would leave
        // four rows.
        Backend.put("GET", "post", "{\"count\":4,\"results\":[" + POST.replace("\"p1\",\"title\":\"Best pasta\"", "\"p2\",\"title\":\"Fresh bread\"") + "," + pinned + "]}");
        list.autoLoadmore();
        Screens.settle(1000);
        // The pinned row, then Best pasta and Fresh bread.
        assertEquals(3, ((RecyclerView) board.findViewById(R.id.rv_board)).getAdapter().getItemCount());
    }

    @Test
    public void aMemberFollowsABoard() {
        signIn();
        // The member does not follow b1 when the page loads.
        Backend.put("GET", "post/isAttention/b1", "{\"isAttentionBoard\":false}");
        Activity board = board(BOARD);
        Backend.put("PUT", "post/board/attention/b1", "{\"attention\":\"success\"}");
        TextView follow = board.findViewById(R.id.follow);
        follow.performClick();
        Screens.settle(1000);
        assertTrue(Backend.requests().contains("\"method\":\"PUT\",\"path\":\"/2.0/post/board/attention/b1\""));
        assertEquals(board.getString(R.string.activity_board_info_unfollow_board), follow.getText().toString());
    }

    @Test
    public void aFollowTheServerRefusesIsUndone() {
        signIn();
        Backend.put("GET", "post/isAttention/b1", "{\"isAttentionBoard\":false}");
        Activity board = board(BOARD);
        // The PUT fails with status 500, and afterwards the button must still read the follow
        // string.
        Backend.put("PUT", "post/board/attention/b1", 500, "{\"errorMessage\":\"down\"}");
        TextView follow = board.findViewById(R.id.follow);
        follow.performClick();
        Screens.settle(1000);
        assertEquals(board.getString(R.string.activity_board_info_follow_board), follow.getText().toString());
    }

    private static Activity post() {
        Backend.put("GET", "post/p1", POST);
        // One reply, r1, at storey 1 by Cy (103); the answering test taps its text.
        Backend.put("GET", "post/reply/p1", "{\"count\":1,\"results\":[{\"objectId\":\"r1\",\"postId\":\"p1\",\"content\":\"Add salt first\","
                + "\"createdAt\":\"2026-01-02T04:04:05.000Z\",\"storey\":1,\"user\":{\"id\":\"103\",\"nickname\":\"Cy\"}}]}");
        Activity post = Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("postId", "p1")).setup().get();
        Screens.settle(1000);
        return post;
    }

    /** A post as a board's list opens it (the "postId" extra). */
    @Test
    public void aMemberRepliesToAPost() {
        signIn();
        Activity post = post();
        Backend.put("POST", "post/reply", "{\"id\":\"r2\",\"createdAt\":\"1767000000000\",\"isAudit\":false}");
        post.findViewById(R.id.post_comment).performClick();
        ((EditText) post.findViewById(R.id.chat_input)).setText("Use a big pot");
        post.findViewById(R.id.chat_send).performClick();
        Screens.settle(1000);
        String requests = Backend.requests();
        // The pattern needs, in this order, the POST to post/reply, the post id p1 and the typed
        // text.
        assertTrue(requests, requests.matches("(?s).*\"method\":\"POST\",\"path\":\"/2.0/post/reply\".*p1.*Use a big pot.*"));
        // The new reply must also show on the post page.
        assertTrue(Screens.describe(post), Screens.describe(post).contains("Use a big pot"));
    }

    @Test
    public void aMemberAnswersAReplyOnItsOwnPage() {
        signIn();
        Activity post = post();
        Taps.tap(post.getWindow().getDecorView(), "Add salt first");
        Activity reply = Screens.next(post);
        assertEquals(PostReplyActivity.class, reply.getClass());
        Screens.settle(500);
        Backend.put("POST", "post/reply", "{\"id\":\"r3\",\"createdAt\":\"1767000000000\",\"isAudit\":false}");
        ((EditText) reply.findViewById(R.id.chat_input)).setText("Before or after boiling?");
        reply.findViewById(R.id.chat_send).performClick();
        Screens.settle(1000);
        String requests = Backend.requests();
        // The answer's request must name p1, then the text, then the answered reply r1; \\?
        // matches the literal question mark.
        assertTrue(requests, requests.matches("(?s).*\"path\":\"/2.0/post/reply\".*p1.*Before or after boiling\\?.*r1.*"));
        String shown = Screens.describe(reply);
        assertTrue(shown, shown.contains("Add salt first") && shown.contains("Before or after boiling?"));
    }

    @Test
    public void aBoardsThemesBecomeTabsOfTheirPosts() {
        // One theme, Soups, which must become the tab at index 2, after two other tabs.
        Backend.put("GET", "post/board/b1", "{\"objectId\":\"b1\",\"title\":\"Cooking\",\"isNotRegisterInBoard\":true,\"isNotRegisterInPost\":true,"
                + "\"themes\":[{\"objectId\":\"th1\",\"title\":\"Soups\"}]}");
        Backend.put("GET", "post", "{\"count\":1,\"results\":[" + POST + "]}");
        Activity board = Robolectric.buildActivity(BoardActivity.class, new Intent().putExtra("intent_key_board_id", "b1")).setup().get();
        Screens.settle(1000);
        TabLayout tabs = board.findViewById(R.id.sliding_tabs);
        assertEquals("Soups", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        Screens.settle(1000);
        // Selecting the tab must request posts whose themeIds filter includes th1.
        assertTrue(Backend.requests(), Backend.requests().contains("themeIds%22:%7B%22%24in%22:%5B%22th1%22%5D"));
    }

    /** The forum's search, its posts tab: a found post opens. */
    @Test
    public void searchFindsPostsAndOpensOne() {
        Activity forum = forum(ForumTest.BOARDS);
        forum.findViewById(R.id.forum_search).performClick();
        Activity search = Screens.next(forum);
        // The only }} in POST is at its end, so "Bob"}} becomes "Bob"},"board":{...}}, which adds
        // the board after adminUser.
        Backend.put("GET", "post/searchPost", "{\"count\":1,\"results\":[" + POST.replace("}}", "},\"board\":{\"objectId\":\"b1\",\"title\":\"Cooking\"}}") + "]}");
        EditText input = search.findViewById(R.id.search);
        input.setText("pasta");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(1000);
        ((TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Screens.settle(500);
        Taps.tap(search.getWindow().getDecorView(), "Best pasta");
        Activity post = Screens.next(search);
        assertEquals(PostDetailActivity.class, post.getClass());
        // The opened detail must receive the post id under the "postId" extra.
        assertEquals("p1", post.getIntent().getStringExtra("postId"));
    }
}
