/*
 * Robolectric tests for logging in and out through the account module. openMeTab builds the main
 * screen and taps its fourth tab, logIn fills the phone and password fields and presses confirm,
 * and loggedIn chains both after registering the login and member answers. lastRequest searches
 * what Backend recorded, so tests can check what the app sent or that it sent nothing. The tests
 * cover the Me-tab login and its menu layout, the standalone login screen, logout from settings,
 * the order strip, a wrong password and a phone refused before any request.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.AccountActivity;
import com.ixdelin.mobile.module.account.activities.SettingsActivity;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log-in from the "Me" tab and from the login screen other screens open; log-out from settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AppTest {

    /**
     * Server answer used for both login and the member lookup. Its id m1 appears in other tests'
     * paths and assertions, and AccountMemberLevelTest extends it by replacing its single closing
     * brace.
     */
    static final String MEMBER = "{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"phone\":\"13800138000\",\"nickName\":\"Lin\",\"integral\":120,\"balance\":5000,\"memberBankNum\":0,\"signature\":\"hi\"}";

    /** The main screen with its "Me" tab (account module, 4th place) tapped. */
    static MainActivity openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(500);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Index 3 is the fourth tab. The login fields it shows are found through main itself,
        // which is why logIn is called with main.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        Screens.settle(500);
        return main;
    }

    /**
     * The fields are TextInputLayouts, so the text goes into each one's inner EditText. The settle
     * after the confirm click runs before the caller checks the outcome.
     */
    public static void logIn(Activity screen, String phone, String password) {
        ((TextInputLayout) screen.findViewById(R.id.login_tel)).getEditText().setText(phone);
        ((TextInputLayout) screen.findViewById(R.id.login_password)).getEditText().setText(password);
        screen.findViewById(R.id.login_confirm).performClick();
        Screens.settle(500);
    }

    /** Logs the member in through the "Me" tab; returns the main screen showing the member. */
    static MainActivity loggedIn() {
        // Both answers are registered before logIn runs, so the login and the member lookup find
        // them.
        Backend.put("POST", "mems/login", MEMBER);
        Backend.put("GET", "mems/m1", MEMBER);
        MainActivity main = openMeTab();
        logIn(main, "13800138000", "secret");
        return main;
    }

    static JSONObject lastRequest(String method, String path) throws Exception {
        JSONArray all = new JSONArray(Backend.requests());
        // Scans from newest to oldest, so the most recent matching request wins. A null result
        // means no such request was recorded.
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            // Recorded paths carry a /2.0/ prefix, which callers leave off.
            if (r.getString("method").equals(method) && r.getString("path").equals("/2.0/" + path)) return r;
        }
        return null;
    }

    /** On a common phone each name in the Me menu's grid wraps between words, never inside one. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loggingInOnTheMeTabShowsTheMember() throws Exception {
        MainActivity main = loggedIn();
        JSONObject body = new JSONObject(lastRequest("POST", "mems/login").getString("body"));
        assertEquals("13800138000", body.getString("phone"));
        // The typed password is "secret", six characters, yet the body holds 32 characters, so the
        // app sends a derived value rather than the typed text.
        assertEquals(32, body.getString("password").length());
        assertTrue(UserManager.getInstance().isLoggedIn(main));
        assertEquals("m1", UserManager.getInstance().getUserId(main));
        // rl_login is the login form, and GONE means the member view has replaced it.
        assertEquals(View.GONE, main.findViewById(R.id.rl_login).getVisibility());
        assertTrue(Screens.describe(main), Screens.texts(main.findViewById(R.id.nsv_account)).contains("Lin"));
        RecyclerView menu = main.findViewById(R.id.recycler_view);
        // More than 20 rows ensures the loop below really checks laid-out items instead of passing
        // over an empty grid.
        assertTrue(menu.getChildCount() > 20);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = menu.getChildAt(i).findViewById(R.id.tv_name);
            Layout lines = name.getLayout();
            // The last line has no break after it, so only the lines before it are checked. The
            // character just before each line end must be whitespace, which puts the break between
            // words.
            for (int l = 0; l < lines.getLineCount() - 1; l++) {
                assertTrue(name.getText() + " breaks inside a word", Character.isWhitespace(name.getText().charAt(lines.getLineEnd(l) - 1)));
            }
        }
    }

    @Test
    public void theLoginScreenOtherScreensOpenClosesAfterLogin() {
        Backend.put("POST", "mems/login", MEMBER);
        // The login intent that other screens use. The screen it opens must finish itself once the
        // login succeeds.
        Intent intent = LoginNavigator.getLoginIntent(RuntimeEnvironment.getApplication());
        Activity login = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        Screens.settle(200);
        logIn(login, "13800138000", "secret");
        assertTrue(login.isFinishing());
        assertTrue(UserManager.getInstance().isLoggedIn(login));
    }

    @Test
    public void loggingOutInSettingsBringsBackTheLoginForm() {
        MainActivity main = loggedIn();
        // A zero width would mean the settings icon is not laid out where it can be tapped.
        assertTrue(main.findViewById(R.id.iv_setting).getWidth() > 0);
        main.findViewById(R.id.iv_setting).performClick();
        Activity settings = Screens.next(main);
        assertTrue(settings instanceof SettingsActivity);
        // the app's version reads after its label
        assertEquals(settings.getString(R.string.account_label_version), Screens.texts(settings.findViewById(R.id.setting_version_area)).get(0));
        settings.findViewById(R.id.setting_logout).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn(main));
        // The account fragment's onResume is invoked by hand, as when main comes back to the
        // front, so the fragment rebuilds from the logged-out state.
        main.getSupportFragmentManager().findFragmentByTag("account").onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_login).getVisibility());
    }

    @Test
    public void toPayInTheOrderStripOpensTheOrdersAtThatTab() {
        MainActivity main = loggedIn();
        View strip = main.findViewById(R.id.ll_fast_order);
        // The entry must have width so that the click below hits a visible label.
        assertTrue(Screens.find(strip, "To pay").getWidth() > 0);
        Screens.click(strip, "To pay");
        Activity orders = Screens.next(main);
        Screens.settle(300);
        TabLayout tabs = orders.findViewById(R.id.tabs);
        // The orders screen opens with the tab named after the tapped strip entry selected.
        assertEquals("To pay", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void aWrongPasswordIsShownAndLeavesTheUserLoggedOut() {
        // Login answers 400 with error code 901, and the screen must turn this into the
        // password-mismatch message on the password field.
        Backend.put("POST", "mems/login", 400, "{\"errorCode\":901,\"errorMessage\":\"password mismatch\"}");
        MainActivity main = openMeTab();
        logIn(main, "13800138000", "wrong");
        TextInputLayout password = main.findViewById(R.id.login_password);
        // getError returns a CharSequence, so String.valueOf makes it comparable, and a missing
        // error would read as "null" and fail.
        assertEquals(main.getString(R.string.fragment_login_password_mismatch), String.valueOf(password.getError()));
        assertFalse(UserManager.getInstance().isLoggedIn(main));
        // the typed password shows as dots until the eye beside it is tapped
        assertTrue(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        main.findViewById(R.id.login_password_visible).performClick();
        assertFalse(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void anInvalidPhoneIsRefusedWithoutARequest() throws Exception {
        MainActivity main = openMeTab();
        // A two-digit phone fails the local check: the field shows an error and no login request
        // reaches Backend.
        logIn(main, "12", "secret");
        TextInputLayout tel = main.findViewById(R.id.login_tel);
        assertEquals(main.getString(R.string.fragment_login_tel_invalid_error), String.valueOf(tel.getError()));
        assertEquals(null, lastRequest("POST", "mems/login"));
    }
}
