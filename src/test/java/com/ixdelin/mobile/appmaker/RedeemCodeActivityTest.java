/*
 * Signs a user in, opens the redeem screen with the intent IntentUtils builds for a scanned
 * voucher code, checks its toolbar title and presses its action button. The two tests differ only
 * in the answer registered for the exchange request.
 */
package com.ixdelin.mobile.appmaker;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.RedeemCodeActivity;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A scanned "voucher=" code (the shop module on: the mall's exchange), opened with the intent the scanner builds, redeemed by its button. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeActivityTest extends AppTest {

    @Before
    public void signIn() {
        // A user with a session token is saved before each test, so the exchange runs signed in.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
    }

    private RedeemCodeActivity open() {
        // The code after "voucher=" is ABCD1234, which is the last segment of the exchange path
        // each test registers.
        Intent intent = IntentUtils.getVoucherIntent(RuntimeEnvironment.getApplication(), "voucher=ABCD1234");
        RedeemCodeActivity redeem = Robolectric.buildActivity(RedeemCodeActivity.class, intent).setup().get();
        assertEquals(redeem.getString(R.string.activity_redeem_voucher_title),
                ((Toolbar) redeem.findViewById(R.id.toolbar)).getTitle().toString());
        // The button sends the exchange; its answer is handled only after the settle, before the
        // tests read toasts and started screens.
        redeem.findViewById(R.id.action).performClick();
        Screens.settle(0);
        return redeem;
    }

    @Test
    public void redeemingSendsTheCodeAndOpensTheVouchers() {
        Backend.put("PUT", "mall/exchange/code/exchange/ABCD1234", "{\"id\":\"v1\"}");
        RedeemCodeActivity redeem = open();
        // The request log is matched on its JSON "path" field, which carries the /2.0/ prefix
        // ahead of the registered path.
        assertTrue(Backend.requests().contains("\"path\":\"/2.0/mall/exchange/code/exchange/ABCD1234\""));
        assertEquals(redeem.getString(R.string.acc_activity_voucher_exchange_success), ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(redeem).getNextStartedActivity();
        assertEquals("com.ixdelin.mobile.module.account.activities.MyVoucherActivity", next.getComponent().getClassName());
        assertTrue(redeem.isFinishing());
    }

    @Test
    public void aRefusedCodeShowsTheServersMessageAndStays() {
        // A 400 answer with an error body: the toast is expected to show errorMessage exactly as
        // sent.
        Backend.put("PUT", "mall/exchange/code/exchange/ABCD1234", 400, "{\"errorCode\":601,\"errorMessage\":\"This code was used\"}");
        RedeemCodeActivity redeem = open();
        assertEquals("This code was used", ShadowToast.getTextOfLatestToast());
        assertFalse(redeem.isFinishing());
    }
}
