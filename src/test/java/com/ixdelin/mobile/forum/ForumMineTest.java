/*
 * Robolectric tests for a signed-in member's own forum screens: the MyForumActivity tabs that list
 * their replies, their votes, reply notices and likes, and MyFollowActivity's board lists. Each
 * test first stubs the server paths it needs with Backend.put and only then builds the screen, so
 * the stubs are in place when the screen loads. Results are checked in three ways: by reading the
 * rendered text through Screens, by tapping and reading the next started intent from the
 * activity's shadow, or by matching the request log that Backend.requests returns. ON_PASTA is the
 * shared post-and-board fragment that each list entry or notice points at.
 */
package com.ixdelin.mobile.forum;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.cms.Taps;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.forum.activities.MyFollowActivity;
import com.ixdelin.mobile.module.forum.activities.MyForumActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ixdelin.mobile.module.forum.activities.PostReplyActivity;
import com.ixdelin.mobile.module.forum.fragments.MyMessageFragment;
import com.ixdelin.mobile.module.forum.fragments.MyMessageFragment2;
import com.ixdelin.mobile.module.forum.fragments.MyVoteFragment;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A member's own forum: the tabs of MyForumActivity past their posts, and the boards they follow. */
@RunWith(RobolectricTestRunner.class)
public class ForumMineTest extends AppTest {

    /**
     * A JSON fragment without outer braces, spliced into a result object so that each entry names
     * post p1 on board b1. The screens are expected to show it as "[Cooking] Best pasta", with the
     * board title in brackets before the post title.
     */
    static final String ON_PASTA = "\"post\":{\"objectId\":\"p1\",\"title\":\"Best pasta\"},\"board\":{\"objectId\":\"b1\",\"title\":\"Cooking\"}";

    /** The account tab's "my forum" entry starts MyForumActivity with a plain intent. */
    private static Activity mine() {
        ForumBoardTest.signIn();
        // setup() takes the activity through create, start and resume, and the settle that follows
        // lets the stubbed responses arrive before callers read the screen.
        Activity mine = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        Screens.settle(1000);
        return mine;
    }

    private static View pageOf(Activity mine, Class<?> type) {
        // Scans every fragment attached to the support fragment manager and matches the class
        // exactly, so a subclass of the requested type is not taken. The page's view is returned
        // as it is, and a missing page fails the test with the class's simple name.
        for (Fragment f : ((FragmentActivity) mine).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void myRepliesListWithTheirPosts() {
        // The replies sit under "replys", next to the post and the board. No user is in this stub,
        // so the name the test looks for has to come from the signed-in account.
        Backend.put("GET", "post/findMyReplyPost", "{\"count\":1,\"results\":[{" + ON_PASTA
                + ",\"replys\":[{\"objectId\":\"r1\",\"content\":\"Add salt first\",\"createdAt\":1767000000000}]}]}");
        Activity mine = mine();
        String shown = Screens.describe(mine);
        assertTrue(shown, shown.contains("Add salt first") && shown.contains("[Cooking] Best pasta") && shown.contains("Ann"));
        // Tapping the reply opens its post: the extra checked is the post id p1 from ON_PASTA, not
        // the reply id r1.
        Taps.tap(mine.getWindow().getDecorView(), "Add salt first");
        assertEquals("p1", Shadows.shadowOf(mine).getNextStartedActivity().getStringExtra("postId"));
    }

    @Test
    public void myVotesListWithTheirPosts() {
        Backend.put("GET", "post/findMyVote", "{\"count\":1,\"results\":[{" + ON_PASTA
                + ",\"time\":1767000000000,\"optionCount\":3,\"voteCount\":1,\"user\":{\"id\":\"101\",\"nickname\":\"Ann\"}}]}");
        Activity mine = mine();
        // The expected text is the resource formatted with optionCount 3 and then voteCount 1, as
        // in the stub, so a format that swapped the two would fail here.
        String counts = mine.getString(R.string.mforum_my_vote_counts, 3, 1);
        String shown = Screens.describe(mine);
        assertTrue(shown, shown.contains(counts) && shown.contains("[Cooking] Best pasta"));
    }

    @Test
    public void myVotesScrolledToRestAfterAFailedLoadStayOpen() {
        Backend.put("GET", "post/findMyVote", 500, "{\"errorMessage\":\"down\"}");
        Activity mine = mine();
        ListView list = pageOf(mine, MyVoteFragment.class).findViewById(R.id.my_post_list);
        // Calls the list's scroll listener directly through its shadow with the idle state, as
        // when a fling comes to rest. The test passes if this does not throw and the list is still
        // empty.
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, list.getCount());
    }

    @Test
    public void aReplyToMeOpensItsThreadAndIsAnsweredFromTheList() {
        // A notice of type 2. obj holds the new reply and its author, replyReply is the reply it
        // answers, and n1 is the notice's own id.
        Backend.put("GET", "post/findNotice", "{\"count\":1,\"results\":[{\"objectId\":\"n1\",\"type\":2,\"createdAt\":\"2026-01-02T03:04:05.000Z\"," + ON_PASTA
                + ",\"obj\":{\"user\":{\"id\":\"102\",\"nickname\":\"Bob\"},\"content\":\"Thanks!\",\"replyReply\":{\"objectId\":\"r1\",\"content\":\"Add salt first\"}}}]}");
        Activity mine = mine();
        View page = pageOf(mine, MyMessageFragment.class);
        ListView list = page.findViewById(R.id.my_message_list);
        String shown = Screens.texts(list).toString();
        assertTrue(shown, shown.contains("Bob") && shown.contains("Thanks!") && shown.contains("Add salt first"));

        // Clicking the row opens PostReplyActivity for the answered reply, so replyid is r1 from
        // replyReply, not the notice id n1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent thread = Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals(PostReplyActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("r1", thread.getStringExtra("replyid"));

        // The row's reply button opens the page's comment box. The text is typed there and
        // submitted, and the settle lets the POST go out.
        list.getChildAt(0).findViewById(R.id.my_item_reply).performClick();
        ((EditText) page.findViewById(R.id.post_comment)).setText("Glad it helped");
        page.findViewById(R.id.post_submit).performClick();
        Screens.settle(1000);
        String requests = Backend.requests();
        // (?s) lets . span the line breaks in the request log. The pattern needs a POST to
        // /2.0/post/reply whose logged body holds, in this order, the post id p1, the typed text
        // and the answered reply r1.
        assertTrue(requests, requests.matches("(?s).*\"method\":\"POST\",\"path\":\"/2.0/post/reply\".*p1.*Glad it helped.*r1.*"));
    }

    @Test
    public void aLikeOfMyPostListsWhoLikedItAndOpensThePost() {
        // A like notice has no type, and its obj is the liking user itself rather than a reply.
        Backend.put("GET", "post/findNotice", "{\"count\":1,\"results\":[{\"createdAt\":\"2026-01-02T03:04:05.000Z\"," + ON_PASTA
                + ",\"obj\":{\"id\":\"102\",\"nickname\":\"Bob\"}}]}");
        Activity mine = mine();
        ((TabLayout) mine.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // Tab 4 is expected to hold MyMessageFragment2. Settling after the selection lets that
        // page load, and pageOf fails the test if the page is not there.
        Screens.settle(1000);
        ListView list = pageOf(mine, MyMessageFragment2.class).findViewById(R.id.my_message_list);
        String shown = Screens.texts(list).toString();
        assertTrue(shown, shown.contains("Bob") && shown.contains(mine.getString(R.string.mforum_zan_your_post)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent post = Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("p1", post.getStringExtra("postId"));
    }

    @Test
    public void myBoardsOpenFromTheForumAndListFollowedThenOtherBoards() {
        ForumBoardTest.signIn();
        Backend.put("GET", "post/findMyAttentionBoard", "{\"count\":1,\"results\":[{\"objectId\":\"b1\",\"title\":\"Cooking\"}]}");
        Backend.put("GET", "post/findHotBoard", "{\"count\":1,\"results\":[{\"objectId\":\"b2\",\"title\":\"Gardening\"}]}");
        Activity forum = ForumBoardTest.forum(ForumTest.BOARDS);
        forum.findViewById(R.id.forum_my_follow).performClick();
        Activity follow = Screens.next(forum);
        assertEquals(MyFollowActivity.class, follow.getClass());
        Screens.settle(1000);
        String shown = Screens.describe(follow);
        assertTrue(shown, shown.contains("Cooking") && shown.contains("Gardening"));
        // Comparing the first occurrences in the screen description checks the order: the followed
        // board b1 must read before the hot board b2.
        assertTrue(shown, shown.indexOf("Cooking") < shown.indexOf("Gardening"));
    }

    @Test
    public void aFailedLoadOfMyFollowedBoardsIsShown() {
        ForumBoardTest.signIn();
        // Only the followed-boards load fails while the hot boards still answer, so the toast can
        // only come from the failed path. The toast carries the server's errorMessage word for
        // word.
        Backend.put("GET", "post/findMyAttentionBoard", 500, "{\"errorMessage\":\"Boards are down\"}");
        Backend.put("GET", "post/findHotBoard", "{\"count\":1,\"results\":[{\"objectId\":\"b2\",\"title\":\"Gardening\"}]}");
        Robolectric.buildActivity(MyFollowActivity.class).setup();
        Screens.settle(1000);
        assertEquals("Boards are down", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestAskingForTheirBoardsIsSentToLogIn() {
        Activity forum = ForumBoardTest.forum(ForumTest.BOARDS);
        forum.findViewById(R.id.forum_my_follow).performClick();
        Intent next = Shadows.shadowOf(forum).getNextStartedActivity();
        // The test never signs in, so the tap is made as a guest. Only the component is compared,
        // so any extras on the login intent do not matter.
        assertEquals(LoginNavigator.getLoginIntent(forum).getComponent(), next.getComponent());
    }
}
