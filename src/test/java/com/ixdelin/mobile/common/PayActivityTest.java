/*
 * Exercises the cashier's Alipay path for a member level purchase. Each test opens it with a bill
 * number, a 9900-cent price and a subject, checks that Alipay is the first choice, picks it and
 * confirms. The bill request's answer is registered before each test. The outcome depends on what
 * the pay task answers. With no answer the order stays unpaid and the cashier closes with a
 * failure toast, and with 9000 it closes with RESULT_OK. A signed-out user gets a sign-in toast,
 * and no bill request is sent.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The cashier, opened with the extras the member level purchase gives it; Alipay chosen. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends AppTest {

    @Before
    public void signIn() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
        Backend.put("POST", "pay/bill", "{\"code\":0,\"id\":\"ch1\",\"ali_app\":\"order=1\"}");
    }

    /**
     * Resets the pay task's answer after each test, so a paid answer set in one test never carries
     * into another.
     */
    @After
    public void unpaidAgain() {
        PayTask.answerWith(null);
    }

    private PayActivity payWithAlipay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("orderId", "o1").putExtra("objectId", "o1").putExtra("bilNum", "B1")
                .putExtra("order_price", 9900L).putExtra("payType", 18).putExtra("order_subject", "Gold");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        ListView list = pay.findViewById(R.id.pay_list_view);
        assertEquals(pay.getString(R.string.mcommon_pay_type_alipay), Screens.texts(list.getAdapter().getView(0, null, list)).get(0));
        // Row 0 is Alipay, as the check above shows, and a null view is enough to pick it.
        list.performItemClick(null, 0, 0);
        pay.findViewById(R.id.fill_money_confirm).performClick();
        Screens.settle(0);
        return pay;
    }

    @Test
    public void thePaySdkAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        PayActivity pay = payWithAlipay();
        assertTrue(pay.isFinishing());
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());
        assertEquals(pay.getString(R.string.activity_pay_fail), ShadowToast.getTextOfLatestToast());
        // Recorded requests are scanned for the bill call, whose registered path pay/bill is
        // recorded with a /2.0/ prefix. If none matches, bill stays null and the lines below fail.
        JSONArray requests = new JSONArray(Backend.requests());
        JSONObject bill = null;
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("path").equals("/2.0/pay/bill")) bill = new JSONObject(requests.getJSONObject(i).getString("body"));
        }
        assertEquals("B1", bill.getString("billNum"));
        assertEquals(9900, bill.getInt("totalFee"));
        // The body carries the bilNum extra as billNum, the order_price 9900 as totalFee, and the
        // signed-in id u1 inside extras.
        assertEquals("u1", bill.getJSONObject("extras").getString("userId"));
    }

    @Test
    public void aPaidAnswerClosesTheCashierWithSuccess() {
        PayTask.answerWith("9000");
        PayActivity pay = payWithAlipay();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());
        assertEquals(pay.getString(R.string.activity_pay_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestIsAskedToSignInFirst() {
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        PayActivity pay = payWithAlipay();
        // Without a user the cashier stays open, and the bill request is never sent.
        assertTrue(!pay.isFinishing());
        assertEquals(pay.getString(R.string.toast_please_login_first), ShadowToast.getTextOfLatestToast());
        assertTrue(!Backend.requests().contains("pay/bill"));
    }
}
