/*
 * Opens DetailVideoScrollActivity on a video post with a signed-in user, and checks following the
 * author and commenting; it also covers the comment tab of DetailVideoCommentActivity. The setup
 * registers the post detail reply before building the screen. Each test then registers the follow
 * or comment replies before clicking, and checks the request log and the text on screen.
 */
package com.ixdelin.mobile.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.feed.activities.DetailVideoCommentActivity;
import com.ixdelin.mobile.module.feed.activities.DetailVideoScrollActivity;
import com.ph.xph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A video post as a video row opens it, and following its author from there. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoTest extends AppTest {

    private Activity video;

    @Before
    public void openVideo() {
        // Saved before the screen is built, so following and commenting run as this user, whose id
        // and name the comment replies echo back.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u9\",\"sessionToken\":\"t9\",\"nickName\":\"Eve\"}");
        // The post is type 2 with follow set to false, and its one video has both a URL and a
        // cover.
        Backend.put("GET", "feed/post/find/findRecommendPostsForClient/moreInfo", "{\"count\":1,\"results\":[{\"objectId\":\"v1\",\"type\":2,"
                + "\"title\":\"Kite surfing\",\"content\":\"Windy morning\",\"authorId\":\"u1\",\"authorName\":\"Ann\",\"follow\":false,"
                + "\"videos\":[{\"url\":\"http://127.0.0.1/v1.mp4\",\"cover\":\"http://127.0.0.1/v1.png\"}]}]}");
        video = Robolectric.buildActivity(DetailVideoScrollActivity.class, new Intent().putExtra("intent_key_post_id", "v1")).setup().get();
        Screens.settle(1000);
    }

    @Test
    public void aVideoPostShowsAndItsAuthorCanBeFollowed() {
        String shown = Screens.describe(video);
        assertTrue(shown, shown.contains("Windy morning") && shown.contains("Ann"));
        // Registered after the screen is up but before the click that sends the follow.
        Backend.put("PUT", "feed/attention/follow/u1", "{}");
        TextView follow = video.findViewById(R.id.mfeed_video_detail_attention);
        follow.performClick();
        Screens.settle(500);
        assertTrue(Backend.requests(), Backend.requests().contains("\"method\":\"PUT\",\"path\":\"/2.0/feed/attention/follow/u1\""));
        assertEquals("Following", follow.getText().toString());
    }

    @Test
    public void aPostByAFollowedAuthorShowsFollowing() {
        // Replaces the setup's detail reply, so this second screen, for v2, opens with follow set
        // to true.
        Backend.put("GET", "feed/post/find/findRecommendPostsForClient/moreInfo", "{\"count\":1,\"results\":[{\"objectId\":\"v2\",\"type\":2,"
                + "\"authorId\":\"u1\",\"authorName\":\"Ann\",\"follow\":true,\"videos\":[{\"url\":\"http://127.0.0.1/v2.mp4\"}]}]}");
        Activity followed = Robolectric.buildActivity(DetailVideoScrollActivity.class, new Intent().putExtra("intent_key_post_id", "v2")).setup().get();
        Screens.settle(1000);
        // The label here comes only from the reply's follow flag, since nothing is clicked.
        assertEquals("Following", ((TextView) followed.findViewById(R.id.mfeed_video_detail_attention)).getText().toString());
    }

    @Test
    public void aFailedFollowPutsTheButtonBack() {
        // Status 500 with an error body; after the click the label must read Follow again, as it
        // did before.
        Backend.put("PUT", "feed/attention/follow/u1", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        TextView follow = video.findViewById(R.id.mfeed_video_detail_attention);
        follow.performClick();
        Screens.settle(500);
        assertEquals("Follow", follow.getText().toString());
    }

    @Test
    public void aCommentOnAVideoPostIsSentAndShown() {
        // The comment list starts empty, so the count of 1 checked below can only come from the
        // sent comment.
        Backend.put("GET", "feed/post/v1/comments", "{\"count\":0,\"results\":[]}");
        Backend.put("POST", "feed/comment", "{\"objectId\":\"c1\",\"postId\":\"v1\",\"content\":\"Great wave\",\"authorId\":\"u9\",\"authorName\":\"Eve\"}");
        video.findViewById(R.id.mfeed_comment).performClick();
        Screens.settle(500);
        // The comment input is in a dialog, so its views are looked up from the dialog's window
        // and not from the activity.
        View panel = Screens.dialog().getWindow().getDecorView();
        ((EditText) panel.findViewById(R.id.chat_input)).setText("Great wave");
        panel.findViewById(R.id.chat_send).performClick();
        Screens.settle(500);
        assertTrue(Backend.requests(), Backend.requests().matches("(?s).*\"POST\",\"path\":\"/2.0/feed/comment\".*Great wave.*"));
        // The dialog closes and the post's comment count takes the new comment.
        assertFalse(panel.isAttachedToWindow());
        assertEquals("1", ((TextView) video.findViewById(R.id.mfeed_comment)).getText().toString());
    }

    /**
     * Robolectric runs this test with the h640dp resource qualifier, which gives a screen height
     * of 640dp.
     */
    @Test
    @Config(qualifiers = "h640dp")
    public void theVideosCommentTabSendsAComment() {
        // As DetailVideoActivity's comment button opens it.
        Backend.put("GET", "feed/post/v1", "{\"objectId\":\"v1\",\"type\":2,\"content\":\"Windy morning\",\"authorId\":\"u1\",\"authorName\":\"Ann\",\"comments\":[],"
                + "\"videos\":[{\"url\":\"http://127.0.0.1/v1.mp4\",\"cover\":\"http://127.0.0.1/v1.png\"}]}");
        Backend.put("POST", "feed/comment", "{\"objectId\":\"c2\",\"postId\":\"v1\",\"content\":\"Nice spot\",\"authorId\":\"u9\",\"authorName\":\"Eve\"}");
        // Built with intent_key_show_comment set to true; this screen loads the post from
        // feed/post/v1, not from the moreInfo path that the scroll screen uses.
        Activity comments = Robolectric.buildActivity(DetailVideoCommentActivity.class, new Intent()
                .putExtra("intent_key_post_id", "v1").putExtra("intent_key_show_comment", true)).setup().get();
        Screens.settle(1000);
        ((EditText) comments.findViewById(R.id.chat_input)).setText("Nice spot");
        comments.findViewById(R.id.chat_send).performClick();
        Screens.settle(500);
        assertTrue(Backend.requests(), Backend.requests().matches("(?s).*\"POST\",\"path\":\"/2.0/feed/comment\".*Nice spot.*"));
        // The sent comment must also appear in the feed_pics_recyclerView list, not only in the
        // request.
        assertTrue(Screens.describe(comments), Screens.texts(comments.findViewById(R.id.feed_pics_recyclerView)).contains("Nice spot"));
    }
}
