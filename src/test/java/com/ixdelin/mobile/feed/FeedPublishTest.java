/*
 * Drives SendFeedActivity, the post composer, with a saved user and one real picture file passed
 * in its launch intent, then fills in the post and sends it against the stubbed backend. The setup
 * builds a fresh composer for each test. send registers the upload and post replies before
 * clicking. Each case then checks the recorded requests and whether the composer finished.
 */
package com.ixdelin.mobile.feed;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.feed.activities.SendFeedActivity;
import com.ph.xph.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Publishing a picture post, as the feed tab's "choose pictures" hands the picked files over. */
@RunWith(RobolectricTestRunner.class)
public class FeedPublishTest extends AppTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so picture files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity composer;

    @Before
    public void pickAPicture() throws Exception {
        // Saved before the composer is built, so it starts with a signed-in user carrying a
        // session token.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\",\"nickName\":\"Ann\"}");
        File pic = folder.newFile("beach.png");
        // Writes a real 40 by 30 RGB PNG, so the file decodes as an image rather than being empty.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
        ArrayList<String> pics = new ArrayList<>();
        pics.add(pic.getPath());
        // ArrayList is Serializable, so this resolves to the Serializable putExtra overload;
        // setup() takes the activity through create, start and resume.
        composer = Robolectric.buildActivity(SendFeedActivity.class, new Intent().putExtra("pics", pics)).setup().get();
        Screens.settle(500);
    }

    /** Fills in the post and sends it, with the picture upload and the post answered. */
    private static void send(Activity screen, String title, String content) {
        // Both replies are registered before the click, because the click is what sends the
        // requests.
        Backend.put("PUT", "qiniu/files/icon.png", "{\"url\":\"cdn.example/beach.png\"}");
        Backend.put("POST", "feed/post", "{\"objectId\":\"f7\",\"auditStatus\":0}");
        ((EditText) screen.findViewById(R.id.et_title)).setText(title);
        ((EditText) screen.findViewById(R.id.et_content)).setText(content);
        screen.findViewById(R.id.send).performClick();
        Screens.settle(1500);
    }

    @Test
    public void aPicturePostIsUploadedThenPublished() {
        send(composer, "Beach day", "Warm sand");
        String requests = Backend.requests();
        // (?s) lets .* cross line breaks; the pattern needs the PUT upload before the POST, and
        // the POST body must carry the content and then the uploaded URL.
        assertTrue(requests, requests.matches("(?s).*\"method\":\"PUT\",\"path\":\"/2.0/qiniu/files/icon.png\".*"
                + "\"method\":\"POST\",\"path\":\"/2.0/feed/post\".*Warm sand.*cdn.example/beach.png.*"));
        assertTrue(composer.isFinishing());
    }

    @Test
    public void aPostWithoutTextIsNotPublished() {
        ((EditText) composer.findViewById(R.id.et_title)).setText("Beach day");
        // Only the title is set, so the content stays empty; no replies are registered, and the
        // post must neither be requested nor close the composer.
        composer.findViewById(R.id.send).performClick();
        Screens.settle(500);
        assertFalse(Backend.requests(), Backend.requests().contains("feed/post"));
        assertFalse(composer.isFinishing());
    }

    @Test
    public void aPictureWithAnUpperCaseExtensionIsPublished() throws Exception {
        File pic = folder.newFile("PIER.PNG");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", pic);
        // Passes the single path under the "pic" extra instead of the "pics" list that the setup
        // uses.
        Activity camera = Robolectric.buildActivity(SendFeedActivity.class, new Intent().putExtra("pic", pic.getPath())).setup().get();
        send(camera, "Pier", "Calm water");
        assertTrue(Backend.requests(), Backend.requests().contains("Calm water"));
    }
}
