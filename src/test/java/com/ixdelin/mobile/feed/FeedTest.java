/*
 * Exercises the feed screens against canned backend replies: the feed tab inside MainActivity, the
 * module's own FeedActivity, post detail, the author's home, the topic page and search. posts and
 * feedTab register the topic and post lists before any activity is built, since the screens load
 * during setup. Later replies are registered just before the tap or click whose request they
 * answer. Assertions read either the screen text or Backend.requests(), the recorded calls with
 * their query strings.
 */
package com.ixdelin.mobile.feed;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.business.ShopTest;
import com.ixdelin.mobile.cms.Taps;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.feed.activities.DetailPicScrollActivity;
import com.ixdelin.mobile.module.feed.activities.FeedActivity;
import com.ixdelin.mobile.module.feed.activities.FeedSubjectActivity;
import com.ixdelin.mobile.module.feed.activities.SearchActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.fragments.SearchPostFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.ph.xph.R;
import java.util.Arrays;
import java.util.Collections;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {

    /**
     * Two picture posts; the first post's likeCount of 3 is the number the list test expects right
     * after the like label.
     */
    static final String POSTS = "{\"count\":2,\"results\":["
            + "{\"objectId\":\"f1\",\"type\":1,\"title\":\"Sunset at the pier\",\"authorId\":\"u1\",\"authorName\":\"Ann\",\"likeCount\":3},"
            + "{\"objectId\":\"f2\",\"type\":1,\"title\":\"New shoes\",\"authorId\":\"u2\",\"authorName\":\"Bob\",\"likeCount\":0}]}";

    /**
     * Used by feedTab and by tests that build a feed screen directly: one topic, Travel, and the
     * two POSTS.
     */
    static void posts() {
        Backend.put("GET", "feed/subject", "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Travel\"}]}");
        Backend.put("GET", "feed/post", POSTS);
    }

    static Activity feedTab() {
        posts();
        // Built after posts(), so the loads during setup get those replies; the tab is then
        // switched by its "feed" tag.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("feed");
        Screens.settle(1000);
        return main;
    }

    @Test
    public void feedTabListsPostsAndOpensOne() {
        // These coordinates must come back in the detail request at the end of the test.
        ShopTest.locateAt(31.23, 121.47);
        // The follows list has its own path, and only this reply contains Morning run, so that
        // post can come from nowhere else.
        Backend.put("GET", "feed/post/follows", "{\"count\":1,\"results\":[{\"objectId\":\"f3\",\"type\":1,\"title\":\"Morning run\",\"authorId\":\"u3\",\"authorName\":\"Cat\",\"likeCount\":7}]}");
        Activity main = feedTab();
        String shown = Screens.describe(main);
        assertTrue(shown, shown.contains("Sunset at the pier") && shown.contains("New shoes") && shown.contains("Travel"));
        // A post's likes read after their label, on the list and on the post.
        String likes = main.getString(R.string.mfeed_user_detail_like);
        // indexOfSubList looks for the three texts as consecutive entries: for ["Sunset at the
        // pier", likes, "3"] it returns the title's index. It returns -1, failing the assertion,
        // if the label does not sit directly between the title and the count.
        assertTrue(shown, Collections.indexOfSubList(Screens.texts(main.getWindow().getDecorView()), Arrays.asList("Sunset at the pier", likes, "3")) >= 0);
        assertTrue(shown, Collections.indexOfSubList(Screens.texts(main.getWindow().getDecorView()), Arrays.asList("Morning run", likes, "7")) >= 0);

        // Registered before the tap, since opening the post requests this path.
        Backend.put("GET", "feed/post/find/findRecommendPostsForClient/moreInfo", "{\"count\":1,\"results\":["
                + "{\"objectId\":\"f1\",\"type\":1,\"title\":\"Sunset at the pier\",\"content\":\"Golden hour\",\"authorId\":\"u1\",\"authorName\":\"Ann\",\"commentCount\":2}]}");
        Taps.tap(main.getWindow().getDecorView(), "Sunset at the pier");
        Activity detail = Screens.next(main);
        assertEquals(DetailPicScrollActivity.class, detail.getClass());
        Screens.settle(1000);
        shown = Screens.describe(detail);
        assertTrue(shown, shown.contains("Golden hour") && shown.contains("Ann"));
        // The detail reply has commentCount 2 but no like or favourite count, so the expected row
        // reads likes 0, comments 2, favourites 0, in that order.
        assertTrue(shown, Collections.indexOfSubList(Screens.texts(detail.getWindow().getDecorView()), Arrays.asList(likes, "0",
                detail.getString(R.string.mfeed_item_post_comment), "2", detail.getString(R.string.mfeed_label_favourites), "0")) >= 0);
        // The post comes with the position that the feed tab located.
        assertTrue(Backend.requests(), Backend.requests().contains("postId=f1&type=1&latitude=31.23&longitude=121.47"));
    }

    @Test
    public void theNearbyTabListsThePostsAroundThePositionWithTheirDistance() {
        ShopTest.locateAt(31.23, 121.47);
        // Registered before feedTab builds the screen, with feed_post_position_nearby set to true.
        Backend.put("GET", "settings/module/client/feed", "{\"feed_post_position_nearby\":true}");
        Backend.put("GET", "feed/post/nearby", "{\"count\":1,\"results\":[{\"objectId\":\"f3\",\"type\":1,\"title\":\"Corner cafe\",\"authorId\":\"u1\",\"distance\":1.2}]}");
        Activity main = feedTab();
        Screens.click(main.getWindow().getDecorView(), "Nearby");
        // The nearby request must use limit 15 and order -createdAt, and must carry the located
        // position.
        assertTrue(Backend.requests(), Backend.requests().contains("limit=15&order=-createdAt&latitude=31.23&longitude=121.47"));
        String shown = Screens.describe(main);
        // The reply's distance of 1.2 must be shown with a km unit.
        assertTrue(shown, shown.contains("Corner cafe") && shown.contains("1.2 km"));
    }

    /** As "More" opens a module past the fourth tab: its activity, with the Module UrlRouter built. */
    @Test
    public void theFeedModuleOpensOnItsOwnScreenWithItsBar() {
        posts();
        Module feed = null;
        // Keeps the last module tagged "feed"; if none is loaded, feed stays null and the next
        // line throws.
        for (Module m : UrlRouter.loadModules(RuntimeEnvironment.getApplication())) if ("feed".equals(m.getTag())) feed = m;
        // The module travels under the "module" extra, and the intent's class name comes from the
        // module's own activity class name.
        FeedActivity screen = Robolectric.buildActivity(FeedActivity.class, new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), feed.getActivityClassFullName()).putExtra("module", feed)).setup().get();
        Screens.settle(1000);
        assertTrue(screen.findViewById(R.id.toolbar).isShown() && screen.getSupportActionBar().isShowing());
        String shown = Screens.describe(screen);
        assertTrue(shown, shown.contains("Sunset at the pier") && shown.contains("Search"));
    }

    /**
     * A detail reply with Bob's comment inline in the post's comments array; the test registers no
     * separate comments reply.
     */
    static final String DETAIL = "{\"count\":1,\"results\":[{\"objectId\":\"f1\",\"type\":1,\"content\":\"Golden hour\",\"authorId\":\"u1\",\"authorName\":\"Ann\","
            + "\"commentCount\":1,\"comments\":[{\"objectId\":\"m1\",\"content\":\"Lovely light\",\"authorId\":\"u2\",\"authorName\":\"Bob\"}]}]}";

    @Test
    public void aPostsCommentsShowAndItsAuthorOpensWithTheirPosts() {
        Backend.put("GET", "feed/post/find/findRecommendPostsForClient/moreInfo", DETAIL);
        // The post is opened by its id alone, through the "intent_key_post_id" extra.
        Activity detail = Robolectric.buildActivity(DetailPicScrollActivity.class,
                new Intent().putExtra("intent_key_post_id", "f1")).setup().get();
        Screens.settle(1000);
        assertTrue(Screens.describe(detail), Screens.describe(detail).contains("Lovely light"));

        // Both author replies are registered before the click, because the UserHomeActivity it
        // opens must show the profile name and the author's posts.
        Backend.put("GET", "feed/attention/home/u1", "{\"id\":\"u1\",\"nickName\":\"Ann\",\"follows\":4,\"fans\":9}");
        Backend.put("GET", "feed/post/home/u1", "{\"count\":1,\"results\":[{\"objectId\":\"f9\",\"type\":1,\"title\":\"Harbour lights\",\"authorId\":\"u1\",\"authorName\":\"Ann\"}]}");
        detail.findViewById(R.id.detail_author).performClick();
        Activity user = Screens.next(detail);
        assertEquals(UserHomeActivity.class, user.getClass());
        Screens.settle(1000);
        String shown = Screens.describe(user);
        assertTrue(shown, shown.contains("Ann") && shown.contains("Harbour lights"));
    }

    @Test
    public void aPostThatIsGoneOpensAnEmptyScreen() {
        // An empty result for the requested id; the screen must stay open and show none of
        // DETAIL's text.
        Backend.put("GET", "feed/post/find/findRecommendPostsForClient/moreInfo", "{\"count\":0,\"results\":[]}");
        Activity detail = Robolectric.buildActivity(DetailPicScrollActivity.class,
                new Intent().putExtra("intent_key_post_id", "f1")).setup().get();
        Screens.settle(1000);
        assertTrue(Screens.describe(detail), !detail.isFinishing() && !Screens.describe(detail).contains("Golden hour"));
    }

    @Test
    public void postsPagedFromATopicOrAMembersPageKeepTheirFilter() {
        Backend.put("GET", "feed/subject", "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Travel\"}]}");
        Backend.put("GET", "feed/post", POSTS);
        // Registered so that the detail opened from either list has a reply.
        Backend.put("GET", "feed/post/find/findRecommendPostsForClient/moreInfo", DETAIL);
        Activity topic = Robolectric.buildActivity(FeedSubjectActivity.class, new Intent().putExtra("id", "s1")).setup().get();
        Screens.settle(1000);
        Taps.tap(topic.getWindow().getDecorView(), "Sunset at the pier");
        // Only the request log matters here, so the opened detail is not kept.
        Screens.next(topic);
        Screens.settle(1000);
        // The detail opened from the topic must send the topic's subjectId filter with s1.
        assertTrue(Backend.requests(), Backend.requests().contains("where=%7B%22subjectId%22%3A%22s1%22%7D"));

        Backend.put("GET", "feed/attention/home/7", "{\"id\":\"7\",\"nickName\":\"Ann\"}");
        Backend.put("GET", "feed/post/home/7", "{\"count\":1,\"results\":[{\"objectId\":\"f9\",\"type\":1,\"title\":\"Harbour lights\",\"authorId\":\"7\",\"authorName\":\"Ann\"}]}");
        // The member page is built directly, with user_id 7 and a title extra.
        Activity member = Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("user_id", "7").putExtra("title", "Ann")).setup().get();
        Screens.settle(1000);
        Taps.tap(member.getWindow().getDecorView(), "Harbour lights");
        Screens.next(member);
        Screens.settle(1000);
        // Likewise, the detail opened from the member's page must keep the authorId filter for 7.
        assertTrue(Backend.requests(), Backend.requests().contains("where=%7B%22authorId%22%3A7%7D"));
    }

    @Test
    public void searchFromTheFeedTabListsMatchingPosts() {
        Activity main = feedTab();
        main.findViewById(R.id.search).performClick();
        Activity search = Screens.next(main);
        assertEquals(SearchActivity.class, search.getClass());
        // Swapped in after SearchActivity opens and before the search runs, so the results can
        // hold only the matching post; the "New shoes" check shows the earlier two-post list is
        // gone.
        Backend.put("GET", "feed/post", "{\"count\":1,\"results\":[{\"objectId\":\"f1\",\"type\":1,\"title\":\"Sunset at the pier\",\"authorId\":\"u1\",\"authorName\":\"Ann\"}]}");
        EditText input = search.findViewById(R.id.search);
        input.setText("sunset");
        // Sends the soft keyboard's search action to the input, as pressing search on the keyboard
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(1000);
        String shown = Screens.describe(search);
        assertTrue(shown, shown.contains("Sunset at the pier") && !shown.contains("New shoes"));
        assertTrue(Backend.requests(), Backend.requests().contains("sunset"));
    }

    /** The posts tab given a search before its view is made (the pager makes it later) searches once shown. */
    @Test
    public void aSearchGivenBeforeThePostsTabIsShownLoadsWhenItIs() {
        posts();
        // The fragment is made and given its subject before it is attached to any activity, so it
        // has no view yet when setSubject runs.
        SearchPostFragment results = SearchPostFragment.newInstance(null);
        results.setSubject("sunset");
        Screens.settle(500);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view is made here, and the pending
        // search must be sent from this point.
        search.getSupportFragmentManager().beginTransaction().add(android.R.id.content, results).commitNow();
        Screens.settle(1000);
        assertTrue(Backend.requests(), Backend.requests().contains("sunset"));
    }
}
