/*
 * Drives the voucher centre and the voucher-code redeem screen under Robolectric against canned
 * backend answers. It then checks the requests sent, the rows bound, the toasts shown and the
 * activity result. Each test registers its answers with Backend.put before the activity starts,
 * because the screens fetch as they open. Screens.settle then lets queued work finish before
 * anything is read. The redeem helper is shared by the two redemption tests, which differ only in
 * the answer given to the exchange call.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.VoucherCenterActivity;
import com.ixdelin.mobile.module.business.activities.VoucherExchangeActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The voucher centre (category tabs of shop vouchers, taking one) and redeeming a voucher code. */
@RunWith(RobolectricTestRunner.class)
public class VoucherCenterTest extends AppTest {

    @Test
    public void theCentreListsVouchersAndAVoucherCanBeTaken() {
        // The session is set before the centre starts, since the take request later goes out as a
        // member's.
        Shop.signIn();
        Backend.put("GET", "mallCategory/platform", "{\"count\":1,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"mallVoucherCount\":1}]}");
        // The single voucher has a faceValue of 500, which the row must show as ¥5.00, that is the
        // value divided by 100 with two decimals.
        Backend.put("GET", "mallVoucher/findVoucherOfPlatformCategoryAndMemberId",
                "{\"count\":1,\"results\":[{\"id\":\"v1\",\"faceValue\":500,\"manJian\":true,\"manJianMoney\":2000}]}");
        Backend.put("POST", "mallVoucher/getVoucher", "{}");
        Activity centre = Shop.start(VoucherCenterActivity.class);
        Screens.settle(500);
        // The category request must ask for voucher counts with countVoucher=true; the failure
        // message prints the whole request log.
        assertTrue(Backend.requests(), Backend.requests().contains("countVoucher=true"));
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        // The row is created and bound by hand at position 0 with view type 0, so its text can be
        // read and its button clicked without waiting for the list to lay out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(Screens.describe(centre), Screens.texts(row.itemView).contains("¥5.00"));
        row.itemView.findViewById(R.id.voucher_take).performClick();
        Screens.settle(300);
        // The expected body carries backslash-escaped quotes because it is matched as it sits
        // quoted inside the request log.
        assertTrue(Backend.requests(), Backend.requests().contains("{\\\"voucherId\\\":\\\"v1\\\"}"));
        assertEquals(centre.getString(R.string.acc_activity_voucher_exchange_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCategoryVouchersTheCentreShowsItsEmptyView() {
        Shop.signIn();
        // With mallVoucherCount at 0 the one category has nothing to list, and no voucher list
        // answer is registered at all, yet the empty view must show.
        Backend.put("GET", "mallCategory/platform", "{\"count\":1,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"mallVoucherCount\":0}]}");
        Activity centre = Shop.start(VoucherCenterActivity.class);
        assertEquals(android.view.View.VISIBLE, centre.findViewById(R.id.empty).getVisibility());
    }

    /** As MyVoucherActivity opens the redeem screen. */
    static VoucherExchangeActivity redeem(String code) {
        // Signs in, opens the redeem screen with type 1, types the code and taps exchange, then
        // settles so the exchange answer has been handled when the caller inspects the screen.
        Shop.signIn();
        VoucherExchangeActivity redeem = Shop.start(VoucherExchangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoucherExchangeActivity.class).putExtra("type", 1));
        ((EditText) redeem.findViewById(R.id.voucher_code)).setText(code);
        redeem.findViewById(R.id.exchange_btn).performClick();
        Screens.settle(300);
        return redeem;
    }

    @Test
    public void aRedeemedCodeClosesTheScreenWithSuccess() {
        Backend.put("POST", "exchangeCode/exchange", "{}");
        VoucherExchangeActivity redeem = redeem("ABC123");
        assertTrue(Backend.requests(), Backend.requests().contains("{\\\"code\\\":\\\"ABC123\\\"}"));
        // Both must hold on success: the screen is finishing and its result is RESULT_OK.
        assertTrue(redeem.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(redeem).getResultCode());
    }

    @Test
    public void aRefusedCodeShowsTheServersMessageAndStays() {
        // A 400 answer whose errorMessage must reach the toast word for word, while the screen
        // stays open without an OK result.
        Backend.put("POST", "exchangeCode/exchange", 400, "{\"code\":400,\"errorMessage\":\"Code already used\"}");
        VoucherExchangeActivity redeem = redeem("ABC123");
        assertTrue(!redeem.isFinishing());
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(redeem).getResultCode());
        assertEquals("Code already used", ShadowToast.getTextOfLatestToast());
    }
}
