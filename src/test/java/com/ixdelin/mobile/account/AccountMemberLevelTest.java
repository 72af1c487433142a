/*
 * Robolectric tests for buying a member level and for the level shown on the member card. buy
 * signs in, serves a single level from Backend, opens the purchase screen and clicks that level's
 * row, leaving the payment step open. One test carries the third-party pay screen's result back to
 * the purchase screen by hand, and one pays from the balance through the pay dialog. Another
 * checks that a price above the balance disables that way, and the last logs in with level fields
 * added to the member answer.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.account.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.account.activities.VipActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buying a member level (third-party pay and balance) and the level on the member card. */
@RunWith(RobolectricTestRunner.class)
public class AccountMemberLevelTest extends AppTest {

    /** The purchase screen (the plain Intent of AccountFragment's ll_member_level_buy) with its row i clicked. */
    static MemberLevelBuyActivity buy(String level, int i) {
        // The given JSON becomes the only entry in the levels list. The clicked row must show the
        // name Gold, which every caller's level carries.
        Member.signIn();
        Backend.put("GET", "levels", "{\"count\":1,\"results\":[" + level + "]}");
        MemberLevelBuyActivity buy = Member.start(MemberLevelBuyActivity.class);
        RecyclerView list = buy.findViewById(R.id.recycler_view);
        assertTrue(Screens.texts(Member.row(list, i)).contains("Gold"));
        // Clicking the row starts the purchase. A level without balance support asks for the pay
        // screen at once, while a balance-capable one opens the pay dialog that Screens.dialog
        // reads.
        Member.shownRow(list, i).performClick();
        Screens.settle(300);
        return buy;
    }

    @Test
    public void aLevelPaidByThePaySdkStaysUnpaidWhenItAnswersUnpaid() throws Exception {
        Backend.put("POST", "mems/purchaseLevel", "{\"id\":\"o1\",\"billNum\":\"B1\",\"payPrice\":9900}");
        Backend.put("POST", "pay/bill", "{\"code\":0,\"id\":\"ch1\",\"ali_app\":\"order=1\"}");
        MemberLevelBuyActivity buy = buy("{\"id\":3,\"name\":\"Gold\",\"amount\":9900,\"supportBalancePay\":false}", 0);
        JSONObject body = Member.body("POST", "mems/purchaseLevel");
        assertEquals(3, body.getInt("levelId"));
        // With supportBalancePay false, the whole 9900 goes to the third-party price.
        assertEquals(9900, body.getLong("thirdPartPrice"));
        Intent asked = Shadows.shadowOf(buy).getNextStartedActivityForResult().intent;
        // The pay screen is built from the intent the purchase asked for, and its result is handed
        // back through receiveResult below, since Robolectric does not deliver results between
        // activities by itself.
        PayActivity pay = Member.start(PayActivity.class, asked);
        ListView ways = pay.findViewById(R.id.pay_list_view);
        // Chooses the first payment way and confirms, after which the pay screen has not set
        // RESULT_OK.
        ways.performItemClick(null, 0, 0);
        pay.findViewById(R.id.fill_money_confirm).performClick();
        Screens.settle(0);
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());
        Shadows.shadowOf(buy).receiveResult(asked, Shadows.shadowOf(pay).getResultCode(), Shadows.shadowOf(pay).getResultIntent());
        Intent next = Shadows.shadowOf(buy).getNextStartedActivity();
        // Passes if nothing was started next, or if something other than PaySuccessActivity was
        // started.
        assertTrue(next == null || !next.getComponent().getClassName().equals(PaySuccessActivity.class.getName()));
    }

    @Test
    public void aLevelPaidFromTheBalanceShowsPaySuccessWhichClosesItself() throws Exception {
        MemberLevelBuyActivity buy = buy("{\"id\":4,\"name\":\"Gold\",\"amount\":3000,\"supportBalancePay\":true}", 0);
        Dialog pay = Screens.dialog();
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        Screens.settle(300);
        JSONObject body = Member.body("POST", "mems/purchaseLevel");
        // Paying 3000 from the balance: balanceFee carries the whole price and thirdPartPrice is
        // 0.
        assertEquals(3000, body.getLong("balanceFee"));
        assertEquals(0, body.getLong("thirdPartPrice"));
        Activity success = Screens.next(buy);
        assertTrue(success instanceof PaySuccessActivity);
        // Three seconds of main-looper time are run, so the success screen's delayed close can
        // happen.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(success.isFinishing());
    }

    @Test
    public void aBalanceBelowThePriceLeavesOnlyTheThirdPartyWay() throws Exception {
        MemberLevelBuyActivity buy = buy("{\"id\":5,\"name\":\"Gold\",\"amount\":9900,\"supportBalancePay\":true}", 0);
        Dialog pay = Screens.dialog();
        // The price is 9900 here, against 3000 in the balance test, so the member's balance lies
        // between them. The dialog shows the short-balance text, confirm is disabled, and no
        // purchase is posted.
        assertEquals(buy.getString(R.string.cashier_balance_less), ((TextView) pay.findViewById(R.id.tv_balance)).getText().toString());
        assertFalse(pay.findViewById(R.id.btn_confirm_pay).isEnabled());
        assertNull(AccountLoginTest.lastRequest("POST", "mems/purchaseLevel"));
    }

    @Test
    public void theMemberCardShowsTheMembersLevelAndItsExpiry() {
        // MEMBER has exactly one closing brace, so replace appends the level fields inside the
        // object. The start and expiry are epoch milliseconds.
        String gold = AccountLoginTest.MEMBER.replace("}", ",\"levelId\":3,\"levelName\":\"Gold\",\"levelStartAt\":1700000000000,\"levelExpireAt\":1800000000000}");
        Backend.put("POST", "mems/login", gold);
        Backend.put("GET", "mems/m1", gold);
        MainActivity main = AccountLoginTest.openMeTab();
        AccountLoginTest.logIn(main, "13800138000", "secret");
        Member.clickRow((RecyclerView) main.findViewById(R.id.recycler_view), "Member card");
        Activity card = Screens.next(main);
        assertTrue(card instanceof VipActivity);
        Screens.settle(300);
        String shown = Screens.texts(card.getWindow().getDecorView()).toString();
        // The card shows the level name followed by the expiry formatted as a date.
        assertTrue(shown, shown.contains("Gold 2027-01-1"));
    }
}
