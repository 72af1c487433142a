/*
 * Drives the register form of the Me tab under Robolectric and checks both the request it sends
 * and the login state it leaves. Three static helpers chain together: openRegister switches the Me
 * tab to the register layout, submit fills phone, password and code, ticks the agreement and
 * presses confirm, and registerForm runs both. The tests set their replies with Backend.put before
 * the form is opened or sent, then read the app's last POST to mems back as JSON.
 */
package com.ixdelin.mobile.account;

import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-up from the "Me" tab's register form. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest extends AppTest {

    /**
     * Other tests can use this as a one-call sign-up; the activity it returns is the same
     * MainActivity that openRegister built.
     */
    static MainActivity registerForm(String phone, String password, String code) {
        return submit(openRegister(), phone, password, code);
    }

    static MainActivity openRegister() {
        MainActivity main = AccountLoginTest.openMeTab();
        main.findViewById(R.id.switch_layout).performClick();
        // Waits out the layout switch so the register fields exist before submit looks them up by
        // id.
        Screens.settle(300);
        return main;
    }

    static MainActivity submit(MainActivity main, String phone, String password, String code) {
        ((TextInputLayout) main.findViewById(R.id.register_tel)).getEditText().setText(phone);
        ((TextInputLayout) main.findViewById(R.id.register_password)).getEditText().setText(password);
        ((TextInputLayout) main.findViewById(R.id.register_verify_code)).getEditText().setText(code);
        ((CheckBox) main.findViewById(R.id.register_agreement_check)).setChecked(true);
        // The agreement box is ticked before confirm, so a refusal in these tests comes from the
        // phone, password or code rules and not from the agreement.
        main.findViewById(R.id.register_confirm).performClick();
        Screens.settle(300);
        return main;
    }

    @Test
    public void signingUpWithPhoneCodeAndPasswordLogsTheMemberIn() throws Exception {
        // Both the create reply and the reply for member m1 are set so the sign-up can run through
        // to the logged-in state checked at the end.
        Backend.put("POST", "mems", AccountLoginTest.MEMBER);
        Backend.put("GET", "mems/m1", AccountLoginTest.MEMBER);
        MainActivity main = registerForm("13800138000", "abc12345", "6789");
        JSONObject body = new JSONObject(AccountLoginTest.lastRequest("POST", "mems").getString("body"));
        assertEquals("13800138000", body.getString("phone"));
        assertEquals("6789", body.getString("code"));
        // The password is not sent as typed: abc12345 has 8 characters, but the body's password
        // has 32.
        assertEquals(32, body.getString("password").length());
        assertEquals(0, body.getInt("type"));
        assertTrue(UserManager.getInstance().isLoggedIn(main));
    }

    @Test
    public void anAllDigitPasswordIsRefusedWithoutARequest() throws Exception {
        // 12345678 is made only of digits, so the form rejects it on the password field, while
        // abc12345 in the first test passes.
        MainActivity main = registerForm("13800138000", "12345678", "6789");
        assertEquals(main.getString(R.string.fragment_login_password_safe_error),
                String.valueOf(((TextInputLayout) main.findViewById(R.id.register_password)).getError()));
        // lastRequest gives null when no POST to mems was made, so the refusal happens before any
        // request goes out.
        assertNull(AccountLoginTest.lastRequest("POST", "mems"));
        assertFalse(UserManager.getInstance().isLoggedIn(main));
    }

    @Test
    public void theCustomFieldsAreShownAndTheirValuesSent() throws Exception {
        // The config lists c1, a required field of type 3, before c2, a field of type 1 with
        // options S and M; both have registerShow set.
        Backend.put("GET", "settings/mems/config", "[{\"id\":\"c1\",\"name\":\"Company\",\"type\":3,\"required\":true,\"registerShow\":true},"
                + "{\"id\":\"c2\",\"name\":\"Size\",\"type\":1,\"options\":[\"S\",\"M\"],\"registerShow\":true}]");
        Backend.put("POST", "mems", AccountLoginTest.MEMBER);
        Backend.put("GET", "mems/m1", AccountLoginTest.MEMBER);
        // Only openRegister is called here, not registerForm, so the custom field can be filled
        // between opening the form and sending it.
        MainActivity main = openRegister();
        ViewGroup fields = main.findViewById(R.id.require_info_area);
        // The area's children follow the config order: child 1 holds c2, whose texts must include
        // Size.
        assertTrue(Screens.texts(fields.getChildAt(1)).toString(), Screens.texts(fields.getChildAt(1)).toString().contains("Size"));
        ((EditText) fields.getChildAt(0).findViewById(R.id.item_custom_attr_value_edt)).setText("Tea Co");
        submit(main, "13800138000", "abc12345", "6789");
        JSONObject body = new JSONObject(AccountLoginTest.lastRequest("POST", "mems").getString("body"));
        // A custom value is sent under its field id as an array, so the text typed for c1 is
        // element 0 of customAttr.c1.
        assertEquals("Tea Co", body.getJSONObject("customAttr").getJSONArray("c1").getString(0));
    }
}
