/*
 * Robolectric tests for MyForumActivity's own-posts list: loading and opening a post, loading for
 * a guest, and a scroll coming to rest after a failed load. Each test stubs findMyPost when it
 * needs a result, builds the activity and settles, then reads the list, the request log or the
 * next activity.
 */
package com.ixdelin.mobile.forum;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.forum.activities.MyForumActivity;
import com.ixdelin.mobile.module.forum.activities.PostDetailActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyForumTest extends AppTest {

    /** The account tab's "my forum" entry starts MyForumActivity with a plain intent. */
    @Test
    public void myPostsListAndOpen() {
        // A signed-in member 101 is saved directly through UserManager.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"101\",\"sessionToken\":\"t1\",\"nickName\":\"Ann\"}");
        Backend.put("GET", "post/findMyPost", "{\"count\":1,\"results\":[{\"objectId\":\"p5\",\"title\":\"My first loaf\",\"content\":\"Rose well\",\"adminUser\":{\"id\":\"101\",\"nickname\":\"Ann\"}}]}");
        Activity mine = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        Screens.settle(1000);
        assertTrue(Screens.describe(mine), Screens.describe(mine).contains("My first loaf"));
        // The list must come from findMyPost under /2.0.
        assertTrue(Backend.requests().contains("/2.0/post/findMyPost"));

        ListView list = mine.findViewById(R.id.my_post_list);
        // Clicking row 0 is expected to open PostDetailActivity with that row's post id, p5.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity post = Screens.next(mine);
        assertEquals(PostDetailActivity.class, post.getClass());
        assertEquals("p5", post.getIntent().getStringExtra("postId"));
    }

    @Test
    public void aGuestOpensMyForum() {
        // No user is saved, yet the test still expects a request for the member's posts.
        Robolectric.buildActivity(MyForumActivity.class).setup();
        Screens.settle(1000);
        assertTrue(Backend.requests().contains("/2.0/post/findMyPost"));
    }

    @Test
    public void myPostsScrolledToRestAfterAFailedLoadStayOpen() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"101\",\"sessionToken\":\"t1\",\"nickName\":\"Ann\"}");
        // The failed load leaves the list empty before the scroll comes to rest.
        Backend.put("GET", "post/findMyPost", 500, "{\"errorMessage\":\"down\"}");
        Activity mine = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        Screens.settle(1000);
        ListView list = mine.findViewById(R.id.my_post_list);
        // The idle state is sent directly to the list's scroll listener. The test passes if
        // nothing throws and the list stays empty.
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, list.getCount());
    }
}
