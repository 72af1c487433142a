/*
 * Checks that a failed update download is told to the user. The version check answers 9.9 with an
 * apk url on the local test server, whose port comes from the xph.server.port property. No answer
 * is registered for files/new.apk, so the download fails. Binding AppUpdateServices is routed to a
 * built service's binder, so the settings screen reaches a working update service.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.SettingsActivity;
import com.ixdelin.mobile.module.common.update.AppUpdateServices;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** The app update that the settings' version row checks for and downloads. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends AppTest {

    @Test
    public void anUpdateFileTheServerDoesNotHaveIsToldAsAFailedDownload() {
        Backend.put("GET", "apps/1/getLastVersion", "{\"version\":\"9.9\",\"versionCode\":\"999\",\"downloads\":{\"apk_url\":\"http://127.0.0.1:"
                + System.getProperty("xph.server.port") + "/2.0/files/new.apk\"}}");
        // Without this routing, bindService from the settings screen would have no binder to
        // connect to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AppUpdateServices.class),
                Robolectric.buildService(AppUpdateServices.class).create().get().onBind(null));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_version_area).performClick();
        Screens.settle(300);
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(1000);
        assertEquals(settings.getString(R.string.app_update_message_download_error),
                ((TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString());
    }
}
