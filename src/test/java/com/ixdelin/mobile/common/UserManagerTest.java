/*
 * Covers the user store's login rules. A user counts as signed in only while the saved JSON holds
 * a sessionToken, and type 4 marks the skip-login user. Logout drops the user and the default
 * address, and blocks later field saves. The last test shows that a 401 from the server carrying
 * an expired-session error signs the user out in the request handling, since its callbacks do
 * nothing.
 */
package com.ixdelin.mobile.common;

import android.content.Context;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login state: a user is signed in while the stored user holds a session token. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shared instance is used, so what is set here is the same state the screens would read.
     */
    private final UserManager users = UserManager.getInstance();

    @Test
    public void nobodyIsSignedInUntilAUserWithATokenIsStored() {
        assertFalse(users.isLoggedIn(context));
        // With no user stored, the token reads as an empty string, not null.
        assertEquals("", users.getSessionToken(context));
        users.saveUser(context, "{\"id\":\"u1\",\"nickName\":\"Ann\"}");
        // An id and a name alone do not count as signed in without a token.
        assertFalse(users.isLoggedIn(context));
        users.saveUser(context, "{\"id\":\"u1\",\"nickName\":\"Ann\",\"sessionToken\":\"t1\",\"level\":{\"id\":3}}");
        assertTrue(users.isLoggedIn(context));
        assertEquals("t1", users.getSessionToken(context));
        // Nested fields are read by path: level, then id, gives 3.
        assertEquals(3, users.getUserInfo(context, "level", "id"));
    }

    @Test
    public void theSkipLoginUserIsTypeFourAndSignedIn() {
        users.saveUser(context, "{\"id\":\"g1\",\"type\":4,\"sessionToken\":\"t\"}");
        assertTrue(users.isLoggedIn(context));
        assertTrue(users.isSkipLogin(context));
        users.saveUser(context, "{\"id\":\"u1\",\"type\":1,\"sessionToken\":\"t\"}");
        assertFalse(users.isSkipLogin(context));
    }

    @Test
    public void loggingOutDropsTheUserAndTheDefaultAddress() {
        users.saveUser(context, "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
        users.setDefaultAddressId(context, "a1");
        users.logout(context);
        assertFalse(users.isLoggedIn(context));
        assertNull(users.getUserId(context));
        assertEquals("", users.getDefaultAddressId(context));
        // Saving a single field fails once no user is stored.
        assertFalse(users.saveUserInfo(context, "nickName", "Bob"));
    }

    @Test
    public void anExpiredSessionAnsweredByTheServerSignsTheUserOut() {
        users.saveUser(context, "{\"id\":\"u1\",\"sessionToken\":\"old\"}");
        Backend.put("GET", "mems/u1", 401, "{\"errorCode\":90100,\"errorMessage\":\"session expired\"}");
        // Both callbacks are empty, so any sign-out seen afterwards comes from the request
        // handling itself.
        CommonRequests.getInstance().getUser("u1", new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        Screens.settle(0);
        assertFalse(users.isLoggedIn(context));
    }
}
