/*
 * Runs the splash screen through its agreement dialog under Robolectric and checks where it goes
 * next. Each test builds LaunchActivity, presses a button of the dialog found with Screens.dialog,
 * lets time pass with Screens.settle, then reads the started activities from the splash's shadow.
 * getNextStartedActivity takes each started intent off its queue, so asking twice tells how many
 * starts happened.
 */
package com.ixdelin.mobile.appmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.GuideActivity;
import com.ixdelin.mobile.appmaker.activities.LaunchActivity;
import com.ixdelin.mobile.appmaker.activities.LoadResActivity;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AppTest {

    @Test
    public void acceptingTheAgreementGoesOnToTheGuide() {
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screens.dialog().findViewById(R.id.btn_agree).performClick();
        // Settles for 2500 instead of the 300 used for screen changes, before the started activity
        // is read.
        Screens.settle(2500);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Agreeing must also have sent a request to apps/custom/url/xph, found in the backend's
        // request log.
        assertTrue(Backend.requests().contains("/2.0/apps/custom/url/xph"));
    }

    @Test
    public void decliningTheAgreementClosesTheSplash() {
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screens.dialog().findViewById(R.id.btn_disagree).performClick();
        Screens.settle(2500);
        assertTrue(splash.isFinishing());
        // Declining finishes the splash without starting any screen.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aResourceZipThatCannotBeUnpackedIsToldAndClosesItsScreen() {
        Backend.put("GET", "res/broken.zip", "not a zip");
        // The zip URL points at the test server's port from the xph.server.port property, so the
        // download returns the not-a-zip body set above.
        Backend.put("GET", "apps/custom/zip", "{\"status\":1,\"zipUrl\":\"http://127.0.0.1:" + System.getProperty("xph.server.port") + "/2.0/res/broken.zip\"}");
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screens.dialog().findViewById(R.id.btn_agree).performClick();
        Screens.settle(300);
        Activity load = Screens.next(splash);
        assertTrue(load instanceof LoadResActivity);
        Screens.settle(300);
        // The unpack failure shows the unzip_error toast and finishes LoadResActivity.
        assertEquals(load.getString(R.string.unzip_error), ShadowToast.getTextOfLatestToast());
        assertTrue(load.isFinishing());
    }

    @Test
    public void withoutANetworkTheNextScreenStartsOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is written and the active network removed before the splash is built, so the
        // launch reads both.
        ActivityUtil.putBoolean(app, "", "first_times_into_app", true);
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screens.settle(2500);
        // The first call takes the one started intent and the second must find none; a second
        // start would leave another intent.
        assertNotNull(Shadows.shadowOf(splash).getNextStartedActivity());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void readingAnAgreementTextKeepsTheSplashForTheAgreement() {
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Opening the privacy text leaves the splash, and the lifecycle calls below bring it back
        // as returning from that text would.
        Screens.dialog().findViewById(R.id.tv_privacy).performClick();
        Screens.settle(300);
        splash.pause().stop().restart().start().resume();
        // Coming back must not finish the splash, so the agreement can still be answered.
        assertFalse(splash.get().isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeTheZipCheckAnswersLaunchesNothing() {
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        Screens.dialog().findViewById(R.id.btn_agree).performClick();
        // The splash is paused and stopped right after agreeing, before the settle lets the zip
        // check answer; nothing may be started after that.
        splash.pause().stop();
        Screens.settle(2500);
        assertNull(Shadows.shadowOf(splash.get()).getNextStartedActivity());
    }
}
