/*
 * Checks what follows when the user leaves the third-party pay page with back: a pay status screen
 * opens. Confirming success there returns RESULT_OK. Once that result is handed back, the pay page
 * finishes with RESULT_OK and a thridPay flag. Reporting a problem instead opens the support
 * screen named by a string resource.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.activities.PayStatusActivity;
import com.ixdelin.mobile.module.common.activities.ThridPayWebViewActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving a third-party pay page asks how the payment went (opened as the cashier opens it). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPayStatusTest extends AppTest {

    /**
     * Kept in a field so a test can hand the status screen's result back to the same pay page.
     */
    private ThridPayWebViewActivity page;

    private Activity leavePayPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThridPayWebViewActivity.class)
                .putExtra("intent_key_url", "http://127.0.0.1:1/pay?billNum=B1").putExtra("intent_key_title", "Go pay");
        page = Robolectric.buildActivity(ThridPayWebViewActivity.class, intent).setup().get();
        // Pressing back is the trigger for the status screen.
        page.onBackPressed();
        Activity status = Screens.next(page);
        assertTrue(status instanceof PayStatusActivity);
        return status;
    }

    @Test
    public void confirmingThePaymentHandsAThirdPartyResultBack() {
        Activity status = leavePayPage();
        status.findViewById(R.id.tv_pay_success).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(status).getResultCode());
        // Robolectric delivers no results by itself, so the status result is handed to the page by
        // hand, matched through the status screen's own intent.
        Shadows.shadowOf(page).receiveResult(status.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(status).getResultIntent());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(page).getResultCode());
        assertTrue(Shadows.shadowOf(page).getResultIntent().getBooleanExtra("thridPay", false));
    }

    @Test
    public void aPaymentProblemOpensCustomerService() {
        Activity status = leavePayPage();
        status.findViewById(R.id.tv_pay_error).performClick();
        // The support screen's class comes from a string resource and is compared by name.
        assertEquals(status.getString(R.string.module_support_full_activity_class_name),
                Shadows.shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }
}
