/*
 * Starts the WeChat entry activity with the extras the WeChat SDK puts on its auth response. On
 * success the test checks that the code reaches the shared SocialLoginApi and the screen finishes;
 * on cancel, that the screen finishes. A third test checks that the manifest resolves the name
 * WeChat starts to the entry screen.
 */
package com.ixdelin.mobile.appmaker;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.appmaker.wxapi.WXEntryActivity;
import com.ixdelin.mobile.module.account.api.SocialLoginApi;
import com.tencent.mm.opensdk.modelbase.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat answers a sign-in request by starting the entry screen with its auth response. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTest {

    @Test
    public void anAcceptedSignInHandsItsCodeToTheLoginAndCloses() {
        // SocialLoginApi is a shared instance, so the code is cleared first; otherwise a code left
        // by an earlier test could pass the check.
        SocialLoginApi.getInstance().setAuthCode(null);
        // Error code 0 marks success, and the token extra is the auth code expected in
        // SocialLoginApi afterwards.
        Intent response = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "code123");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, response).setup().get();
        assertEquals("code123", SocialLoginApi.getInstance().getAuthCode());
        assertTrue(SocialLoginApi.getInstance().isAuthCodeValid());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCancelledSignInCloses() {
        // A non-zero error code and no token; the screen must still finish.
        Intent response = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_wxapi_baseresp_errcode", -2);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, response).setup().get();
        assertTrue(entry.isFinishing());
    }

    /** WeChat starts <application package>.wxapi.WXEntryActivity, which must reach the entry screen. */
    @Test
    public void weChatsNameForTheEntryOpensIt() {
        String name = RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity";
        Intent call = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // resolveActivity goes through the manifest; targetActivity is set only when the name is
        // an activity-alias, and exported lets another app start it.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(call, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), info.targetActivity);
        assertTrue(info.exported);
    }
}
