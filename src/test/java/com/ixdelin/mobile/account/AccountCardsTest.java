/*
 * Robolectric tests of prepaid and shopping cards: charging a card into the cashier, exchanging a
 * code, the charge history with its detail, and binding a shopping card. prepaid() signs in, stubs
 * the card amount and a one-card catalogue, and starts PrePayCardActivity with a title extra.
 * exchangeCode() builds on it to reach the exchange screen and submit a code. Each test stubs its
 * own POST or extra GET before calling these helpers. It then checks the request body, the next
 * started activity or the latest toast.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.MyShoppingCardActivity;
import com.ixdelin.mobile.module.account.activities.PrePayCardActivity;
import com.ixdelin.mobile.module.account.activities.PrePayCardDetailActivity;
import com.ixdelin.mobile.module.account.activities.PrePayCardExchangeActivity;
import com.ixdelin.mobile.module.account.activities.PrePayCardHistoryActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Prepaid cards (charging, codes, history) and shopping cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardsTest extends AppTest {

    /**
     * Starts the prepaid card screen the way the menu does, with the stubs it reads on opening
     * already in place.
     */
    static PrePayCardActivity prepaid() {
        Member.signIn();
        Backend.put("GET", "prepayCard/m1/amount", "{\"amount\":2000}");
        // The one card has recharge 10000 and complimentary 1000 in hundredths, which the row
        // shows as "Top up ¥100.00" and "Get ¥10.00 extra".
        Backend.put("GET", "prepayCard/client", "{\"count\":1,\"results\":[{\"objectId\":\"pc1\",\"name\":\"Gold 100\",\"recharge\":10000,\"complimentary\":1000}]}");
        // as AccountFragment's "prepaycard" menu item builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrePayCardActivity.class).putExtra("title", "Prepaid");
        return Member.start(PrePayCardActivity.class, intent);
    }

    @Test
    public void chargingAPrepaidCardOpensTheCashierForTheCharge() throws Exception {
        // The billNum R1 in this reply is what the cashier later receives.
        Backend.put("POST", "prepayCard/recharge", "{\"id\":\"t1\",\"billNum\":\"R1\",\"prepayCardName\":\"Gold 100\",\"rechargePrice\":10000,\"status\":0}");
        PrePayCardActivity cards = prepaid();
        android.view.View card = Member.shownRow((RecyclerView) cards.findViewById(R.id.recycler_view), 0);
        assertTrue(Screens.texts(card).toString(), Screens.texts(card).containsAll(java.util.Arrays.asList("Gold 100", "Top up ¥100.00", "Get ¥10.00 extra")));
        // The card row must be selected before the charge button sends anything.
        card.performClick();
        cards.findViewById(R.id.btn_charge).performClick();
        Screens.settle(300);
        JSONObject body = Member.body("POST", "prepayCard/recharge");
        // The amount sent is the card's recharge of 10000 alone, not recharge plus complimentary.
        assertEquals(10000, body.getLong("amount"));
        assertEquals("pc1", body.getString("prepayCardId"));
        // The cashier is started for a result, so it is read from the next activity started for
        // result.
        Intent pay = Shadows.shadowOf(cards).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(15, pay.getIntExtra("payType", 0));
        // The extra key is spelled bilNum, and it carries the recharge reply's billNum.
        assertEquals("R1", pay.getStringExtra("bilNum"));
    }

    /**
     * Opens the exchange screen from the prepaid list, enters the code and presses exchange. The
     * activity is returned so the caller can check whether it finished.
     */
    static Activity exchangeCode(String code) {
        PrePayCardActivity cards = prepaid();
        cards.findViewById(R.id.tv_exchange).performClick();
        Activity exchange = Screens.next(cards);
        assertTrue(exchange instanceof PrePayCardExchangeActivity);
        Member.type(exchange, R.id.et_exchange_code, code);
        exchange.findViewById(R.id.btn_exchange).performClick();
        Screens.settle(300);
        return exchange;
    }

    @Test
    public void aPrepaidCardCodeIsExchanged() throws Exception {
        // An empty object is enough of a reply for the exchange to count as done.
        Backend.put("POST", "exchange/code/exchange", "{}");
        Activity exchange = exchangeCode("ABCD1234EFGH5678");
        assertEquals("ABCD1234EFGH5678", Member.body("POST", "exchange/code/exchange").getString("code"));
        // After a successful exchange the screen finishes itself.
        assertTrue(exchange.isFinishing());
    }

    @Test
    public void aCodeThatIsNot16CharactersIsRefused() throws Exception {
        // A 15-character code is refused locally, with the error toast and no request.
        Activity exchange = exchangeCode("ABCD1234EFGH567");
        assertEquals(exchange.getString(R.string.text_pre_pay_code_error_alert), ShadowToast.getTextOfLatestToast());
        assertNull(AccountLoginTest.lastRequest("POST", "exchange/code/exchange"));
    }

    @Test
    public void theChargeHistoryListsTheRecordsAndOpensOne() throws Exception {
        // The history row and the detail show changePrice 11000 as 110.00.
        Backend.put("GET", "prepayCard/m1/findTradeByMemberId", "{\"count\":1,\"results\":[{\"id\":\"t1\",\"billNum\":\"R1\",\"prepayCardName\":\"Gold 100\","
                + "\"changePrice\":11000,\"changeReason\":\"Recharge\",\"status\":1,\"type\":0,\"payType\":2,\"createdAt\":1700000000000}]}");
        PrePayCardActivity cards = prepaid();
        cards.findViewById(R.id.right).performClick();
        Activity history = Screens.next(cards);
        assertTrue(history instanceof PrePayCardHistoryActivity);
        Screens.settle(300);
        // The history asks only for records with status 1.
        assertTrue(Member.queries("GET", "prepayCard/m1/findTradeByMemberId").get(0).contains("where={\"status\":1}"));
        android.view.View row = Member.shownRow((RecyclerView) history.findViewById(R.id.recyclerview), 0);
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("110.00"));
        row.performClick();
        Activity detail = Screens.next(history);
        assertTrue(detail instanceof PrePayCardDetailActivity);
        List<String> shown = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("R1") && shown.contains("110.00") && shown.contains("Gold 100"));
    }

    @Test
    public void theShoppingCardsAreListedAndANewOneIsBound() throws Exception {
        Member.signIn();
        // Card id 88 is shown through the shopping_card_no format string.
        Backend.put("GET", "giftCard/list/client", "{\"count\":1,\"results\":[{\"id\":88}]}");
        Backend.put("PUT", "giftCard/building/client", "{\"id\":99}");
        // the plain Intent of AccountFragment's "shoppingcard" menu item
        MyShoppingCardActivity cards = Member.start(MyShoppingCardActivity.class);
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        assertTrue(Screens.texts(Member.row(list, 0)).contains(cards.getString(R.string.mcommon_shopping_card_no, "88")));
        cards.findViewById(R.id.tv_bind_new_card).performClick();
        Dialog bind = Screens.dialog();
        ((EditText) bind.findViewById(R.id.et_new_card)).setText("abcd1234efgh5678");
        // Lowercase input is shown upper case, in groups of four joined by dashes.
        assertEquals("ABCD-1234-EFGH-5678", ((EditText) bind.findViewById(R.id.et_new_card)).getText().toString());
        bind.findViewById(R.id.tv_bind).performClick();
        Screens.settle(300);
        // The bound password is sent as 16 characters, without the dashes.
        assertEquals("ABCD1234EFGH5678", Member.body("PUT", "giftCard/building/client").getString("cardPwd"));
        assertEquals(cards.getString(R.string.text_bind_success), ShadowToast.getTextOfLatestToast());
        // The bind dialog closes once the bind succeeds, after the success toast.
        assertFalse(bind.isShowing());
    }
}
