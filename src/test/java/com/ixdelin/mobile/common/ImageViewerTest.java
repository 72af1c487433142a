/*
 * Covers the two slide viewers. The first test checks that the page counter tracks the pager
 * position. The video tests open a viewer with a cover, a second picture and a clip, then press
 * play. They check that a reported 1280x720 video is fitted to the viewer's width, and that the
 * full-screen player opened by zoom-out fills the screen after the turn to landscape, with its
 * zoom-in control shown.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity2;
import com.ph.xph.R;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest extends AppTest {

    /** The pictures of a profile field, as the account's user info opens them: a page counter. */
    @Test
    public void swipingThroughPicturesCountsThePages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSlideViewerActivity.class);
        intent.putExtra("pics", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")));
        ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class, intent).setup().get();
        TextView counter = viewer.findViewById(R.id.common_number);
        // The counter is one-based over the three pictures, so page index 2 below reads 3/3.
        assertEquals("1/3", counter.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.product_detail_view_pager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }

    /** A video in the second viewer: played, the player's size report fits a wide video to the viewer's width. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aWideVideoFitsTheViewersWidth() {
        ImageSlideViewerActivity2 viewer = Robolectric.buildActivity(ImageSlideViewerActivity2.class, withVideo(ImageSlideViewerActivity2.class)).setup().get();
        viewer.findViewById(R.id.cover_play).performClick();
        Screens.settle(0);
        PLVideoTextureView video = viewer.findViewById(R.id.PLVideoTextureView);
        // The player's size callback is read from its private field and called directly with a
        // 1280x720 report.
        ReflectionHelpers.<PLOnVideoSizeChangedListener>getField(video, "videoSizeChangedListener").onVideoSizeChanged(1280, 720);
        // Layout must run again before the new size applies and can be measured.
        video.requestLayout();
        Screens.settle(0);
        assertEquals(360, video.getWidth());
        // The height keeps the aspect ratio in integer math: 360*720 = 259200, and 259200/1280
        // gives 202.
        assertEquals(360 * 720 / 1280, video.getHeight());
    }

    /** The viewer's video, zoomed out to the full-screen player, which zooms out again to fill the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFullScreenPlayerZoomsOutToFillTheScreen() {
        ImageSlideViewerActivity viewer = Robolectric.buildActivity(ImageSlideViewerActivity.class, withVideo(ImageSlideViewerActivity.class)).setup().get();
        viewer.findViewById(R.id.cover_play).performClick();
        viewer.findViewById(R.id.mlive_playback_zoomOut).performClick();
        // Zoom-out starts the full-screen player; its controller is taken so the rotation can be
        // driven on it.
        ActivityController<? extends Activity> turned = Screens.nextController(viewer);
        Activity player = turned.get();
        View controls = ((VideoView) player.findViewById(R.id.videoview)).getVideoControls();
        controls.findViewById(R.id.mlive_playback_zoomOut).performClick();
        // The zoom out asks for landscape; the phone turns and the same screen stays full.
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows that the configuration change keeps the same activity instead of
        // recreating it.
        assertSame(player, turned.configurationChange().get());
        Screens.settle(0);
        View area = player.findViewById(R.id.mlive_playback_activity);
        View screen = player.findViewById(android.R.id.content);
        assertEquals(screen.getWidth(), area.getWidth());
        assertEquals(screen.getHeight(), area.getHeight());
        // Once the player fills the screen, the zoom-in control is the one shown.
        assertTrue(controls.findViewById(R.id.mlive_playback_zoomIn).isShown());
    }

    /**
     * Both viewer classes take the same extras: two picture paths under pics, and one clip path as
     * a single string under videos.
     */
    private static Intent withVideo(Class<? extends Activity> viewer) {
        return new Intent(RuntimeEnvironment.getApplication(), viewer)
                .putExtra("pics", new ArrayList<>(Arrays.asList("cover.png", "b.png")))
                .putExtra("videos", "clip.mp4");
    }
}
