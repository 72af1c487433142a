/*
 * Checks the deposit-return progress screen for order o1 against a canned withdraw-process
 * response. progress registers that response, opens DepositReturnProgressActivity with the orderId
 * extra, and settles the screen before any test reads its views. One test checks a refused
 * return's two steps, its amount and its reason, and checks that retry sends a PUT to the deposit
 * path. The other checks that a one-step return hides both retry and the mark area.
 */
package com.ixdelin.mobile.reverse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.reverse.activities.DepositReturnProgressActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The deposit return progress of an order, opened as the order detail opens it (extra "orderId"). */
@RunWith(RobolectricTestRunner.class)
public class ReserveDepositTest extends AppTest {

    static Activity progress(String json) {
        // The GET is registered before the activity is built. Its path embeds o1, so it must match
        // the orderId extra put on the intent.
        Backend.put("GET", "mall/reserves/order/client/o1/withdraw/process", json);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositReturnProgressActivity.class).putExtra("orderId", "o1");
        Activity screen = Robolectric.buildActivity(DepositReturnProgressActivity.class, intent).setup().get();
        Screens.settle(200);
        return screen;
    }

    @Test
    public void aRefusedReturnShowsItsStepsAndCanBeAskedAgain() {
        Activity screen = progress("{\"balanceWithdraw\":12345,\"description\":\"card expired\",\"process\":[{\"status\":2,\"createdAt\":1700000000000},{\"status\":4,\"createdAt\":1700000100000}]}");
        List<String> texts = Screens.texts(screen.findViewById(R.id.ll_content));
        assertTrue(texts.toString(), texts.contains("Waiting for approval") && texts.contains("Not approved"));
        // balanceWithdraw 12345 is expected to read as 123.45, so the amount is shown in
        // hundredths.
        assertTrue(texts.toString(), texts.toString().contains("123.45") && texts.toString().contains("card expired"));
        Backend.put("PUT", "mall/reserves/order/client/o1/withdraw/deposit", "{}");
        screen.findViewById(R.id.btn_retry).performClick();
        Screens.settle(200);
        // Recorded request paths carry a /2.0/ prefix that the paths given to Backend.put leave
        // out.
        assertTrue(Backend.requests().contains("\"PUT\",\"path\":\"/2.0/mall/reserves/order/client/o1/withdraw/deposit\""));
    }

    @Test
    public void aReturnUnderWayOffersNoRetry() {
        Activity screen = progress("{\"balanceWithdraw\":500,\"process\":[{\"status\":2,\"createdAt\":1700000000000}]}");
        assertEquals(View.GONE, screen.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_mark).getVisibility());
    }
}
