package com.ixdelin.mobile.feed;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.feed.activities.DetailVideoScrollActivity;
import com.ph.xph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A video post as a video row opens it, and following its author from there. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoTest extends AppTest {

    private Activity video;

    @Before
    public void openVideo() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u9\",\"sessionToken\":\"t9\",\"nickName\":\"Eve\"}");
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
        Backend.put("PUT", "feed/attention/follow/u1", "{}");
        TextView follow = video.findViewById(R.id.mfeed_video_detail_attention);
        follow.performClick();
        Screens.settle(500);
        assertTrue(Backend.requests(), Backend.requests().contains("\"method\":\"PUT\",\"path\":\"/2.0/feed/attention/follow/u1\""));
        assertEquals("Following", follow.getText().toString());
    }

    @Test
    public void aFailedFollowPutsTheButtonBack() {
        Backend.put("PUT", "feed/attention/follow/u1", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        TextView follow = video.findViewById(R.id.mfeed_video_detail_attention);
        follow.performClick();
        Screens.settle(500);
        assertEquals("Follow", follow.getText().toString());
    }
}
