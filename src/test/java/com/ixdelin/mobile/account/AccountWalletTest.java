/*
 * Checks the wallet screens of a signed-in member: the bank card list reached from the balance
 * screen, the voucher list, the member card from the Me menu and the prepaid card amount. Each
 * test sets its replies with Backend.put, then starts the screen either through Member.start or by
 * clicking on another screen and taking the next activity with Screens.next. Texts are read back
 * through Member.rows, Member.row and Screens.texts and compared with strings from the app's
 * resources.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.MyBalanceActivity;
import com.ixdelin.mobile.module.account.activities.MyCardActivity;
import com.ixdelin.mobile.module.account.activities.MyVoucherActivity;
import com.ixdelin.mobile.module.account.activities.PrePayCardActivity;
import com.ixdelin.mobile.module.account.activities.VipActivity;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bank cards, vouchers, prepaid and member cards of the logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class AccountWalletTest extends AppTest {

    /**
     * Signs in, allows withdrawal through the withdrawalBlack reply, opens the balance and clicks
     * its card area; the card list loads during the settle at the end, so callers set the
     * findMemberBank reply before calling.
     */
    static Activity bankCardsFromBalance() {
        Member.signIn();
        Backend.put("GET", "mems/withdrawalBlack/client", "{\"allowApply\":true}");
        MyBalanceActivity balance = Member.start(MyBalanceActivity.class);
        balance.findViewById(R.id.my_balance_card_area).performClick();
        Activity cards = Screens.next(balance);
        // Screens.next gives the activity the balance started; anything other than MyCardActivity
        // fails here.
        assertTrue(cards instanceof MyCardActivity);
        Screens.settle(300);
        return cards;
    }

    @Test
    public void theBankCardsOfTheMemberAreListedMasked() {
        Backend.put("GET", "mems/m1/findMemberBank", "{\"count\":1,\"results\":[{\"objectId\":\"c1\",\"name\":\"Lin\",\"bankcard\":\"6222020200001234\",\"bankName\":\"ICBC\",\"bankBranch\":\"Main St\"}]}");
        Activity cards = bankCardsFromBalance();
        List<String> rows = Member.rows((ListView) cards.findViewById(R.id.my_card_list));
        // The stored number 6222020200001234 shows as four stars and its last four digits, 1234;
        // the bank name and the masked number are separate texts.
        assertTrue(rows.toString(), rows.contains("ICBC") && rows.contains("**** 1234"));
        // the bar's own title view reads at the toolbar title's size, as on the other screens
        android.widget.TextView titleStyle = new android.widget.TextView(cards);
        titleStyle.setTextAppearance(R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        // Text sizes are floats, so they are compared within 0.01.
        assertEquals(titleStyle.getTextSize(), ((android.widget.TextView) cards.findViewById(R.id.title)).getTextSize(), 0.01f);
    }

    @Test
    public void aMemberWithNoBankCardIsToldSo() {
        Backend.put("GET", "mems/m1/findMemberBank", "{\"count\":0,\"results\":[]}");
        Activity cards = bankCardsFromBalance();
        assertTrue(Screens.texts(cards.findViewById(R.id.my_card_empty_area)).contains(cards.getString(R.string.acc_my_card_empty)));
    }

    @Test
    public void aFailedBankCardLoadIsToldToTheUser() {
        // A 500 reply with an error body; the screen must answer with its own load-error toast
        // rather than the server's message.
        Backend.put("GET", "mems/m1/findMemberBank", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        Activity cards = bankCardsFromBalance();
        assertEquals(cards.getString(R.string.activity_my_card_get_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUsableVouchersAreListed() {
        Member.signIn();
        Backend.put("GET", "voucher/findMemberVoucherOfUsable", "{\"count\":1,\"results\":[{\"id\":1,\"voucherId\":\"v1\",\"voucherName\":\"Spring ten\",\"voucherType\":0,\"voucherFaceValue\":1000,\"status\":1}]}");
        // The voucher screen is started with a type extra of 1, and the only reply set is for the
        // usable-vouchers path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVoucherActivity.class).putExtra("type", 1);
        MyVoucherActivity vouchers = Member.start(MyVoucherActivity.class, intent);
        RecyclerView list = vouchers.findViewById(R.id.recycler_view);
        // One result in the reply gives exactly one adapter item.
        assertEquals(1, list.getAdapter().getItemCount());
        // Member.row builds and binds row 0 off-screen; its texts must include 10 for a face value
        // of 1000.
        assertTrue(Screens.texts(Member.row(list, 0)).toString(), Screens.texts(Member.row(list, 0)).toString().contains("10"));
    }

    @Test
    public void theMemberCardFromTheMeMenuShowsTheMember() {
        MainActivity main = AccountLoginTest.loggedIn();
        Member.clickRow((RecyclerView) main.findViewById(R.id.recycler_view), "Member card");
        Activity card = Screens.next(main);
        assertTrue(card instanceof VipActivity);
        Screens.settle(300);
        List<String> shown = Screens.texts(card.getWindow().getDecorView());
        // The name must match a whole text, while the phone only needs to appear somewhere in the
        // joined texts.
        assertTrue(shown.toString(), shown.contains("Lin") && shown.toString().contains("13800138000"));
    }

    @Test
    public void thePrepaidCardsShowTheMembersAmount() {
        Member.signIn();
        Backend.put("GET", "prepayCard/m1/amount", "{\"amount\":12345}");
        Backend.put("GET", "prepayCard/client", "{\"count\":0,\"results\":[]}");
        PrePayCardActivity cards = Member.start(PrePayCardActivity.class);
        // An amount of 12345 reads as 123.45, with two decimal places.
        assertEquals("123.45", ((android.widget.TextView) cards.findViewById(R.id.tv_balance)).getText().toString());
        // the amount reads after its label; the Top up button comes last, below the cards
        List<String> shown = Screens.texts(cards.getWindow().getDecorView());
        // indexOf finds where the amount sits; the text just before it must be the label.
        assertEquals(cards.getString(R.string.account_label_prepaid_amount), shown.get(shown.indexOf("123.45") - 1));
        assertEquals(cards.getString(R.string.account_btn_recharge), shown.get(shown.size() - 1));
    }
}
