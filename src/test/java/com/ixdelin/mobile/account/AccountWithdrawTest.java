/*
 * Walks the withdrawal path from the balance screen: the form opened with card-only output, the
 * confirm screen with its SMS code, the card picker and the add-card screen. form sets the config,
 * drawing-limit and branch replies, opens the balance and returns the activity its withdraw button
 * starts. submit fills the form and returns the intent for the confirm screen, or null if none was
 * asked for, and confirmWithCode starts that screen from the intent and sends the code.
 * Robolectric does not pass results between activities by itself, so the tests start each
 * asked-for activity from the captured intent and hand its result back with receiveResult.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.AddCardActivity;
import com.ixdelin.mobile.module.account.activities.FetchMoneyAboutActivity;
import com.ixdelin.mobile.module.account.activities.FetchMoneyActivity;
import com.ixdelin.mobile.module.account.activities.FetchMoneyConfirmActivity;
import com.ixdelin.mobile.module.account.activities.MyBalanceActivity;
import com.ixdelin.mobile.module.account.activities.MyCardActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Withdrawing the balance to a bank card, and the member's bank cards. */
@RunWith(RobolectricTestRunner.class)
public class AccountWithdrawTest extends AppTest {

    /** The withdrawal form, opened from the balance's withdraw button with only cards allowed. */
    static FetchMoneyActivity form(long highMoney) {
        // Only the card way is on in the output config, so the form opens for a bank card.
        Backend.put("GET", "apps/config", "{\"outputWay\":{\"card\":true}}");
        // highMoney is the one per-withdrawal limit the tests vary: with 100000 an amount of 20
        // (2000) passes, with 1000 it is refused; lowMoney stays 100 and canDrawMoney 5000.
        Backend.put("GET", "mems/m1/getDrawingInfo", "{\"quota\":{\"lowMoney\":100,\"highMoney\":" + highMoney
                + ",\"dayHighMoney\":200000,\"poundageType\":0,\"poundageAmount\":0},\"money\":0,\"canDrawMoney\":5000}");
        Backend.put("GET", "settings/branch", "{\"isvalid\":false}");
        MyBalanceActivity balance = AccountBalanceTest.balance(true);
        balance.findViewById(R.id.my_balance_out_btn).performClick();
        Screens.settle(300);
        Activity form = Screens.next(balance);
        // The failure message shows what was started, or null.
        assertTrue(String.valueOf(form), form instanceof FetchMoneyActivity);
        Screens.settle(300);
        return (FetchMoneyActivity) form;
    }

    static Intent submit(FetchMoneyActivity form, String amount) {
        // Name, card and bank are set directly; the amount goes through keys so the field's input
        // type filters it as a keyboard would.
        Member.type(form, R.id.fetch_money_name_edit, "Lin");
        Member.type(form, R.id.fetch_money_card_edit, "6222020200001234");
        Member.type(form, R.id.fetch_money_card_bank, "ICBC");
        Member.keys(form, R.id.fetch_money_edit, amount);
        form.findViewById(R.id.fetch_money_confirm).performClick();
        // The confirm screen is started for a result; the method returns null when nothing was
        // started or when another activity was, so a refused form gives null.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = Shadows.shadowOf(form).getNextStartedActivityForResult();
        return asked == null || !asked.intent.getComponent().getClassName().equals(FetchMoneyConfirmActivity.class.getName()) ? null : asked.intent;
    }

    static FetchMoneyConfirmActivity confirmWithCode(Intent asked, String code) {
        // The confirm screen is started from the form's own intent, so it gets the amount and body
        // the form packed into it.
        FetchMoneyConfirmActivity confirm = Member.start(FetchMoneyConfirmActivity.class, asked);
        Member.type(confirm, R.id.et_code, code);
        confirm.findViewById(R.id.btn_fetch_money).performClick();
        Screens.settle(300);
        return confirm;
    }

    @Test
    public void aWithdrawalToABankCardIsPostedWithTheSmsCode() throws Exception {
        FetchMoneyActivity form = form(100000);
        // the bank picker says what it is for before a bank is chosen
        assertEquals(form.getString(R.string.account_hint_choose_bank), String.valueOf(((android.widget.TextView) form.findViewById(R.id.fetch_money_card_bank)).getHint()));
        Intent asked = submit(form, "20");
        // The amount typed as 20 is passed in hundredths: 20 × 100 = 2000.
        assertEquals(2000, asked.getLongExtra("fetchMoney", 0));
        FetchMoneyConfirmActivity confirm = confirmWithCode(asked, "123456");
        JSONObject body = Member.body("POST", "mems/m1/apply");
        assertEquals(2000, body.getLong("applyBalance"));
        assertEquals("01", body.getString("applyType"));
        assertEquals("6222020200001234", body.getString("applyCardNum"));
        assertEquals("123456", body.getString("smsCode"));
        // No phone is typed anywhere in this flow, yet smsPhone must carry 13800138000.
        assertEquals("13800138000", body.getString("smsPhone"));
        assertTrue(confirm.isFinishing());
        // Success closes the confirm screen with RESULT_OK for the form that asked for it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirm).getResultCode());
    }

    /** The withdrawal form after the member's one saved card was picked from the card list. */
    private static FetchMoneyActivity formWithTheSavedCardChosen() {
        // One saved card, c1, becomes the only row of the picker.
        Backend.put("GET", "mems/m1/findMemberBank", "{\"count\":1,\"results\":[{\"objectId\":\"c1\",\"name\":\"Lin\",\"bankcard\":\"6222020200001234\",\"bankName\":\"ICBC\"}]}");
        FetchMoneyActivity form = form(100000);
        form.findViewById(R.id.fetch_money_select_card).performClick();
        // The picker's intent is caught and used to start MyCardActivity here, since no real
        // activity stack runs it.
        Intent asked = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        MyCardActivity cards = Member.start(MyCardActivity.class, asked);
        ListView list = cards.findViewById(R.id.my_card_list);
        // Clicking row 0 sets the picker's result intent, which is then delivered to the form by
        // hand.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Shadows.shadowOf(form).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(cards).getResultIntent());
        return form;
    }

    @Test
    public void aChosenBankCardIsShownMaskedButSentInFull() throws Exception {
        FetchMoneyActivity form = formWithTheSavedCardChosen();
        // The 16-digit number shows as 12 stars and its last four digits, unlike the list's ****
        // 1234.
        assertEquals("************1234", ((android.widget.TextView) form.findViewById(R.id.fetch_money_card_edit)).getText().toString());
        Member.type(form, R.id.fetch_money_edit, "20");
        form.findViewById(R.id.fetch_money_confirm).performClick();
        // The confirm intent carries the request body as a JSON string under jsonBody; it must
        // hold the full card number and the bank name.
        JSONObject body = new JSONObject(Shadows.shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("jsonBody"));
        assertEquals("6222020200001234", body.getString("applyCardNum"));
        assertEquals("ICBC", body.getString("bankName"));
    }

    @Test
    public void aCardNumberTypedOverAChosenCardIsTheOneSent() throws Exception {
        FetchMoneyActivity form = formWithTheSavedCardChosen();
        // keys empties the field first, so the masked text is replaced and the typed number wins
        // over the chosen card.
        Member.keys(form, R.id.fetch_money_card_edit, "6222020200009999");
        Member.type(form, R.id.fetch_money_edit, "20");
        form.findViewById(R.id.fetch_money_confirm).performClick();
        JSONObject body = new JSONObject(Shadows.shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("jsonBody"));
        assertEquals("6222020200009999", body.getString("applyCardNum"));
    }

    @Test
    public void anAmountOverTheSingleLimitIsRefused() {
        FetchMoneyActivity form = form(1000);
        // With highMoney at 1000, the filtered amount 20 becomes 2000, which is over the limit, so
        // no confirm screen is asked for.
        assertNull(submit(form, "2x0")); // the amount field takes no letters: 20
        assertEquals(form.getString(R.string.maccount_fetch_money_more_than_once), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortSmsCodeIsRefusedWithoutARequest() throws Exception {
        // 1234 has four digits, where the accepted code 123456 has six.
        FetchMoneyConfirmActivity confirm = confirmWithCode(submit(form(100000), "20"), "1234");
        assertEquals(confirm.getString(R.string.fragment_login_verify_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(AccountLoginTest.lastRequest("POST", "mems/m1/apply"));
    }

    @Test
    public void aRefusedWithdrawalKeepsTheConfirmScreenOpenToRetry() {
        // The apply call gets a 400 reply with error 501.
        Backend.put("POST", "mems/m1/apply", 400, "{\"errorCode\":501,\"errorMessage\":\"limit reached\"}");
        FetchMoneyConfirmActivity confirm = confirmWithCode(submit(form(100000), "20"), "123456");
        // After the refusal the screen stays open and the send button is enabled again for another
        // try.
        assertFalse(confirm.isFinishing());
        assertTrue(confirm.findViewById(R.id.btn_fetch_money).isEnabled());
    }

    @Test
    public void theWithdrawalRulesShowTheShopsCaption() {
        // The caption is HTML; the rules screen loads it into its web view as data.
        Backend.put("GET", "apply/caption", "{\"caption\":\"<p>Paid within 3 days</p>\"}");
        FetchMoneyActivity form = form(100000);
        // The bar's right button opens the rules screen, checked just below.
        form.findViewById(R.id.right).performClick();
        Activity about = Screens.next(form);
        assertTrue(about instanceof FetchMoneyAboutActivity);
        Screens.settle(300);
        // Reads the data passed in the web view's last loadDataWithBaseURL call.
        String html = Shadows.shadowOf((android.webkit.WebView) about.findViewById(R.id.common_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Paid within 3 days"));
    }

    @Test
    public void aNewBankCardIsPostedAndListed() throws Exception {
        // The list starts with no saved cards, and the create call answers with id c9.
        Backend.put("GET", "mems/m1/findMemberBank", "{\"count\":0,\"results\":[]}");
        Backend.put("POST", "mems/m1/createMemberBank", "{\"id\":\"c9\"}");
        Activity cards = AccountWalletTest.bankCardsFromBalance();
        cards.findViewById(R.id.add).performClick();
        // Add is started for a result; its intent is caught and used to start AddCardActivity.
        Intent asked = Shadows.shadowOf(cards).getNextStartedActivityForResult().intent;
        AddCardActivity add = Member.start(AddCardActivity.class, asked);
        Member.type(add, R.id.add_card_name, "Lin");
        Member.type(add, R.id.add_card_no, "6222020200005678");
        Member.type(add, R.id.add_card_bank, "ICBC");
        add.findViewById(R.id.add_card_confirm).performClick();
        Screens.settle(300);
        JSONObject body = Member.body("POST", "mems/m1/createMemberBank");
        assertEquals("6222020200005678", body.getString("bankcard"));
        assertEquals("Lin", body.getString("memberName"));
        assertTrue(add.isFinishing());
        // The add screen's result is handed back to the card list, which must then show the new
        // card as ICBC and **** 5678.
        Shadows.shadowOf(cards).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        java.util.List<String> rows = Member.rows((ListView) cards.findViewById(R.id.my_card_list));
        assertTrue(rows.toString(), rows.contains("ICBC") && rows.contains("**** 5678"));
    }

    @Test
    public void aCardNumberShorterThan15DigitsIsRefused() {
        Member.signIn();
        // the plain Intent MyCardActivity's add button builds
        AddCardActivity add = Member.start(AddCardActivity.class);
        Member.type(add, R.id.add_card_name, "Lin");
        // 62220202 has 8 digits, under the 15 the test name sets, so a toast refuses it and the
        // screen stays open.
        Member.type(add, R.id.add_card_no, "62220202");
        Member.type(add, R.id.add_card_bank, "ICBC");
        add.findViewById(R.id.add_card_confirm).performClick();
        assertEquals(add.getString(R.string.activity_add_card_no_error), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
