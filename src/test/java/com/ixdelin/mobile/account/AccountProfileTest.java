/*
 * Tests the member's profile page, the password change and reset screens, and the about page
 * reached from settings. Each test signs in or opens the logged-in main screen, registers replies
 * and drives the screens by clicks. Where one screen starts another for a result, the test starts
 * the second by hand and feeds its result back with receiveResult. Request bodies are read with
 * lastRequest and parsed as JSON. changePwdByOldPassword reaches the change-password form, and
 * type fills a TextInputLayout's field while marking it as focused.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.AboutActivity;
import com.ixdelin.mobile.module.account.activities.AccountSecureActivity;
import com.ixdelin.mobile.module.account.activities.ChangePwdActivity;
import com.ixdelin.mobile.module.account.activities.ForgetPasswordActivity;
import com.ixdelin.mobile.module.account.activities.ResetPasswordActivity;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.SettingsActivity;
import com.ixdelin.mobile.module.account.activities.SignatureActivity;
import com.ixdelin.mobile.module.account.activities.UserInfoActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Profile, passwords and settings of the member. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest extends AppTest {

    @Test
    public void aNewSignatureIsSavedToTheMember() throws Exception {
        Member.signIn();
        // The new signature is saved with a PUT to the member, and the body checked below must
        // carry the new text.
        Backend.put("PUT", "mems/m1", "{}");
        UserInfoActivity info = Member.start(UserInfoActivity.class);
        info.findViewById(R.id.account_signature).performClick();
        // The profile page starts the signature screen for a result. The test starts that screen
        // from the same intent so the result can be handed back.
        Intent asked = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        SignatureActivity sign = Member.start(SignatureActivity.class, asked);
        // The field must open holding the member's current signature, hi.
        assertEquals("hi", ((android.widget.EditText) sign.findViewById(R.id.signature)).getText().toString());
        ((android.widget.EditText) sign.findViewById(R.id.signature)).setText("Out fishing");
        sign.findViewById(R.id.send).performClick();
        // receiveResult hands the signature screen's result intent to the profile page, as the
        // framework would when it finishes. The PUT is checked only after this.
        Shadows.shadowOf(info).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(sign).getResultIntent());
        Screens.settle(300);
        // The recorded body is a JSON string, so it is parsed again before its fields are read.
        JSONObject body = new JSONObject(AccountLoginTest.lastRequest("PUT", "mems/m1").getString("body"));
        assertEquals("Out fishing", body.getString("signature"));
        assertTrue(Screens.texts(info.getWindow().getDecorView()).contains("Out fishing"));
    }

    @Test
    public void theMembersCustomFieldsAreListed() {
        Member.signIn();
        // The config reply is a bare array. The name of its first field must head the first row of
        // the required-info area.
        Backend.put("GET", "settings/mems/config", "[{\"id\":\"c2\",\"name\":\"Size\",\"type\":1,\"options\":[\"S\",\"M\"]}]");
        UserInfoActivity info = Member.start(UserInfoActivity.class);
        Screens.settle(300);
        ViewGroup rows = info.findViewById(R.id.require_info_area);
        assertEquals("Size", Screens.texts(rows.getChildAt(0)).get(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneAddressesAndReferrerScrollIntoViewAndOpen() {
        Backend.put("GET", "mems/m1/addresses", "{\"count\":1,\"results\":[{\"id\":\"a1\",\"name\":\"Ann\",\"tel\":\"13800000001\",\"street\":\"Main St 1\"}]}");
        MainActivity main = AccountLoginTest.loggedIn();
        main.findViewById(R.id.account_user_info).performClick();
        UserInfoActivity info = (UserInfoActivity) Screens.next(main);
        Screens.settle(300);
        for (int id : new int[]{R.id.account_address_area, R.id.account_recommend}) {
            View row = info.findViewById(id);
            // Heights are compared in pixels, so the 48 dp minimum is multiplied by the display
            // density.
            assertTrue(row.getHeight() >= 48 * info.getResources().getDisplayMetrics().density);
            // A positive shown height means the row is at least partly visible on the 360 by 640
            // dp screen.
            assertTrue(Screens.shownHeight(row) > 0);
        }
        info.findViewById(R.id.account_address_area).performClick();
        Activity addresses = Screens.next(info);
        assertTrue(addresses instanceof AddressActivity);
        Screens.settle(300);
        assertTrue(Member.rows((android.widget.ListView) addresses.findViewById(R.id.address_list)).contains("Ann"));
        info.findViewById(R.id.account_recommend).performClick();
        // The referrer row opens an input dialog, not a new screen, so the check is on the dialog
        // and its name field.
        assertTrue(Screens.dialog().isShowing() && Screens.dialog().findViewById(R.id.dialog_input_name) != null);
    }

    /**
     * Goes from settings to account security and opens change password. It picks the by-password
     * choice in the dialog, then returns the change form after a short settle.
     */
    static ChangePwdActivity changePwdByOldPassword() {
        Member.signIn();
        SettingsActivity settings = Member.start(SettingsActivity.class);
        settings.findViewById(R.id.setting_secure).performClick();
        Activity secure = Screens.next(settings);
        assertTrue(secure instanceof AccountSecureActivity);
        secure.findViewById(R.id.change_pwd).performClick();
        Screens.dialog().findViewById(R.id.by_pwd).performClick();
        ChangePwdActivity change = (ChangePwdActivity) Screens.next(secure);
        Screens.settle(100);
        return change;
    }

    /**
     * Sets the text of the EditText inside the given TextInputLayout and records that EditText as
     * the activity's current focus.
     */
    static void type(Activity a, int id, String text) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(text);
        Shadows.shadowOf(a).setCurrentFocus(((TextInputLayout) a.findViewById(id)).getEditText());
    }

    @Test
    public void changingThePasswordSendsOldAndNewHashed() throws Exception {
        Backend.put("POST", "mems/resetPassword", "{}");
        ChangePwdActivity change = changePwdByOldPassword();
        type(change, R.id.pwd_curr, "old-pass1");
        type(change, R.id.pwd_new, "newPass42");
        type(change, R.id.pwd_new_repeat, "newPass42");
        change.findViewById(R.id.submit).performClick();
        Screens.settle(300);
        JSONObject body = new JSONObject(AccountLoginTest.lastRequest("POST", "mems/resetPassword").getString("body"));
        // The phone is the signed-in member's number, not something typed on this form.
        assertEquals("13800138000", body.getString("phone"));
        // 32 characters, while the typed old password has 9. This is how the test sees that the
        // password is sent hashed and not as typed.
        assertEquals(32, body.getString("originalPassword").length());
        assertTrue(change.isFinishing());
    }

    @Test
    public void aMistypedRepeatIsRefusedWithoutARequest() throws Exception {
        ChangePwdActivity change = changePwdByOldPassword();
        type(change, R.id.pwd_curr, "old-pass1");
        type(change, R.id.pwd_new, "newPass42");
        type(change, R.id.pwd_new_repeat, "newPass43");
        change.findViewById(R.id.submit).performClick();
        // The mismatch shows as the error of the repeat field, and no reset request is sent.
        assertEquals(change.getString(R.string.fragment_login_password_reset_error),
                String.valueOf(((TextInputLayout) change.findViewById(R.id.pwd_new_repeat)).getError()));
        assertNull(AccountLoginTest.lastRequest("POST", "mems/resetPassword"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Backend.put("POST", "mems/validateAndSend", "{}");
        Backend.put("POST", "mems/resetPassword", "{}");
        // Starts from the Me tab while logged out, where the forget-password link is shown.
        MainActivity main = AccountLoginTest.openMeTab();
        main.findViewById(R.id.login_forget_password).performClick();
        Activity forget = Screens.next(main);
        assertTrue(forget instanceof ForgetPasswordActivity);
        Screens.settle(100);
        type(forget, R.id.forget_password_tel, "13800138000");
        forget.findViewById(R.id.forget_password_confirm).performClick();
        Screens.settle(300);
        // The confirm tap is expected to start the reset screen for a result. That intent is
        // started here by hand.
        Intent asked = Shadows.shadowOf(forget).getNextStartedActivityForResult().intent;
        ResetPasswordActivity reset = Member.start(ResetPasswordActivity.class, asked);
        type(reset, R.id.reset_password_code, "4321");
        type(reset, R.id.reset_password_pwd, "newPass42");
        type(reset, R.id.reset_password_repeat_pwd, "newPass42");
        reset.findViewById(R.id.reset_password_confirm).performClick();
        Screens.settle(300);
        JSONObject body = new JSONObject(AccountLoginTest.lastRequest("POST", "mems/resetPassword").getString("body"));
        assertEquals("13800138000", body.getString("phone"));
        // The reset body must carry the phone passed on through the intent and the typed SMS code.
        assertEquals("4321", body.getString("code"));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void aboutFromSettingsShowsTheShopsStatement() {
        Member.signIn();
        Backend.put("GET", "apps/custom/law/xph", "{\"service\":\"http://127.0.0.1/s\",\"law\":\"http://127.0.0.1/l\",\"slogan\":\"Look good\",\"copyright\":\"(c) 2026 Shop\",\"privacy\":\"http://127.0.0.1/p\"}");
        SettingsActivity settings = Member.start(SettingsActivity.class);
        settings.findViewById(R.id.setting_about).performClick();
        Activity about = Screens.next(settings);
        assertTrue(about instanceof AboutActivity);
        Screens.settle(300);
        // Texts are collected from the whole window, so the check does not depend on which views
        // hold them.
        java.util.List<String> shown = Screens.texts(about.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Look good") && shown.contains("(c) 2026 Shop"));
    }
}
