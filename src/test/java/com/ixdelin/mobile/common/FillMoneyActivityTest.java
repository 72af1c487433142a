/*
 * Checks the top-up screen. The amount field caps input at two decimals, and confirm converts the
 * yuan amount to cents and starts the cashier with a fixed subject. A zero amount is refused with
 * a toast, and nothing is started.
 */
package com.ixdelin.mobile.common;

import android.content.Intent;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.module.common.activities.FillMoneyActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Topping up the balance, as the balance page opens it: the typed amount goes to the cashier in cents. */
@RunWith(RobolectricTestRunner.class)
public class FillMoneyActivityTest extends AppTest {

    private FillMoneyActivity open() {
        return Robolectric.buildActivity(FillMoneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FillMoneyActivity.class)).setup().get();
    }

    @Test
    public void theAmountKeepsTwoDecimalsAndGoesToTheCashierInCents() {
        FillMoneyActivity fill = open();
        EditText amount = fill.findViewById(R.id.fill_money_edit);
        // Typing 0.295 leaves 0.29: the third decimal is dropped, not rounded up to 0.30.
        amount.setText("0.295");
        assertEquals("0.29", amount.getText().toString());
        fill.findViewById(R.id.fill_money_confirm).performClick();
        // Robolectric launches nothing, so the cashier's intent is read from what the screen tried
        // to start.
        Intent pay = Shadows.shadowOf(fill).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // 0.29 yuan becomes 29 cents; the -1 default makes a missing extra fail instead of reading
        // as zero.
        assertEquals(29L, pay.getLongExtra("order_price", -1));
        assertEquals(fill.getString(R.string.activity_fill_money_order_subject), pay.getStringExtra("order_subject"));
    }

    @Test
    public void aZeroAmountIsRefused() {
        FillMoneyActivity fill = open();
        ((EditText) fill.findViewById(R.id.fill_money_edit)).setText("0.00");
        fill.findViewById(R.id.fill_money_confirm).performClick();
        // For 0.00 no activity is started, and the refusal shows only as the error toast.
        assertNull(Shadows.shadowOf(fill).getNextStartedActivity());
        assertEquals(fill.getString(R.string.activity_fill_money_confirm_error), ShadowToast.getTextOfLatestToast());
    }
}
