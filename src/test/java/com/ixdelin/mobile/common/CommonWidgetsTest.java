/*
 * Each test builds a real activity, drives one common widget the way its screen uses it, and
 * checks one outcome: a progress dialog closing, a player control shown, or a nested scroll
 * starting.
 */
package com.ixdelin.mobile.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.CommunityAdminApplyActivity;
import com.ixdelin.mobile.module.common.activities.VideoPlayFullScreenActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.PicRecyclerView;
import com.ixdelin.mobile.module.common.widget.behavior.MainHeaderBehavior;
import com.ixdelin.mobile.module.common.widget.behavior.NestedScrollLayout;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The common widgets as the screens that hold them use them. */
@RunWith(RobolectricTestRunner.class)
public class CommonWidgetsTest extends AppTest {

    /** A leader application with a file attached, whose upload is answered without a url. */
    @Test
    public void anUploadAnsweredWithoutAUrlClosesItsProgressDialog() throws Exception {
        // A signed-in user and granted storage and camera permissions let the apply screen reach
        // its upload.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The apply status answers {}, and the upload PUT also answers {} with no url, which is
        // the case under test.
        Backend.put("GET", "communityPurchase/member/apply/client", "{}");
        Backend.put("PUT", "qiniu/files/licence.pdf", "{}");
        Activity apply = Robolectric.buildActivity(CommunityAdminApplyActivity.class).setup().get();
        Screens.settle(300);
        // Fields and values pair up by index. All five are filled so that submitting goes on to
        // the upload.
        int[] fields = {R.id.apply_name, R.id.apply_age, R.id.apply_community_name, R.id.apply_community_area, R.id.apply_community_address};
        String[] values = {"Lin", "35", "Garden Court", "Nanshan", "1 Main St"};
        for (int i = 0; i < fields.length; i++) ((TextView) apply.findViewById(fields[i])).setText(values[i]);
        // A real file in the cache dir, whose name licence.pdf becomes the last part of the upload
        // path.
        File licence = new File(apply.getCacheDir(), "licence.pdf");
        Files.write(licence.toPath(), "pdf".getBytes());
        ((PicRecyclerView) apply.findViewById(R.id.apply_recycler_view)).getList().add(licence.getPath());
        apply.findViewById(R.id.apply_confirm).performClick();
        Screens.settle(300);
        assertTrue(Backend.requests().contains("/2.0/qiniu/files/licence.pdf"));
        // The upload's progress dialog must be closed even though no url came back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The full-screen player, opened for a video: its play and replay controls sit over the video. */
    @Test
    public void theFullScreenPlayerShowsItsControlsOverTheVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayFullScreenActivity.class).putExtra("intent_key_video_path", "http://127.0.0.1/v.mp4");
        Activity player = Robolectric.buildActivity(VideoPlayFullScreenActivity.class, intent).setup().get();
        // Checked right after setup with no settle, so the controls must be shown from the start.
        View playPause = player.findViewById(R.id.exomedia_controls_play_pause_btn);
        assertTrue(playPause != null && playPause.isShown());
    }

    /** A scroll layout inflated under a header with the main header behavior: a finger down starts a nested scroll with it. */
    @Test
    public void anInflatedScrollLayoutHandsItsDragToTheHeader() throws Exception {
        // A bare Activity hosts a hand-built CoordinatorLayout: a 200 px tall header with
        // MainHeaderBehavior, then the scroll layout filling the parent.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(screen);
        CoordinatorLayout.LayoutParams header = new CoordinatorLayout.LayoutParams(-1, 200);
        header.setBehavior(new MainHeaderBehavior());
        parent.addView(new View(screen), header);
        // Inflating by class name with an attribute set goes through the constructor that XML
        // inflation uses.
        View content = LayoutInflater.from(screen).createView(screen, NestedScrollLayout.class.getName(), null, Robolectric.buildAttributeSet().build());
        parent.addView(content, new CoordinatorLayout.LayoutParams(-1, -1));
        screen.setContentView(parent);
        // A down event at x 10, y 500, below the 200 px header. After it, the layout must be in a
        // nested scroll with a parent.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        assertTrue(content.hasNestedScrollingParent());
    }
}
