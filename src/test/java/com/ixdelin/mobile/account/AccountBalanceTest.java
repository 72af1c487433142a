/*
 * Robolectric tests of the balance screen, its in and out records and the pay orders, each driving
 * real activities against canned Backend replies. A test registers its replies with Backend.put
 * before the screen starts, because the screen reads them as it opens. The balance helper signs
 * in, stubs the withdrawal permission and starts MyBalanceActivity. Screens.next follows a click
 * to the activity it launched, and the assertions then read the shown texts or the recorded
 * requests.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.BalanceInOutDetailActivity;
import com.ixdelin.mobile.module.account.activities.BalanceInOutListActivity;
import com.ixdelin.mobile.module.account.activities.MyBalanceActivity;
import com.ixdelin.mobile.module.account.activities.PayOrderDetailActivity;
import com.ixdelin.mobile.module.account.activities.PayOrderListActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The balance's records and the member's pay orders. */
@RunWith(RobolectricTestRunner.class)
public class AccountBalanceTest extends AppTest {

    /**
     * A single budget record of useType "02". Its amounts are in hundredths, so useBalance 2000
     * and surplusBalance 3000 are expected to show as -20.00 and 30.00. The detail screen is
     * expected to show the passed status and the bank payee for it.
     */
    static final String WITHDRAWAL = "{\"count\":1,\"results\":[{\"id\":\"b1\",\"accountOrderNumber\":\"W001\",\"useType\":\"02\",\"useBalance\":2000,"
            + "\"surplusBalance\":3000,\"createdAt\":1700000000000,\"amaMemberAuditCash\":[{\"applyType\":\"01\",\"type\":2,\"createdAt\":\"2026-12-01T10:00:00.000Z\"}]}]}";

    /**
     * The withdrawal stub has to be in place before the screen starts, since the barred-member
     * test checks the button right after start.
     */
    static MyBalanceActivity balance(boolean allowApply) {
        Member.signIn();
        Backend.put("GET", "mems/withdrawalBlack/client", "{\"allowApply\":" + allowApply + "}");
        return Member.start(MyBalanceActivity.class);
    }

    @Test
    public void theBalanceRecordsListAWithdrawalThatOpensItsProgress() {
        // This is put before balance(true) so the records screen finds it when it asks for
        // mems/m1/budget.
        Backend.put("GET", "mems/m1/budget", WITHDRAWAL);
        MyBalanceActivity balance = balance(true);
        // The view with id right opens the records list, which the next assertion checks.
        balance.findViewById(R.id.right).performClick();
        Activity records = Screens.next(balance);
        assertTrue(records instanceof BalanceInOutListActivity);
        Screens.settle(300);
        RecyclerView list = records.findViewById(R.id.rv_payment_list);
        View row = Member.shownRow(list, 0);
        List<String> shown = Screens.texts(row);
        // A useType 02 record of 2000 should read as -20.00 next to the balance-out label.
        assertTrue(shown.toString(), shown.contains("-20.00") && shown.contains(records.getString(R.string.activity_balance_detail_balance_out)));
        row.performClick();
        Activity detail = Screens.next(records);
        assertTrue(detail instanceof BalanceInOutDetailActivity);
        shown = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("W001") && shown.contains("30.00")
                && shown.contains(detail.getString(R.string.activity_balance_detail_balance_pass))
                && shown.contains(detail.getString(R.string.activity_my_balance_money_out_bank)));
        // each value reads after its label
        assertEquals(detail.getString(R.string.account_label_record_no), shown.get(shown.indexOf("W001") - 1));
        // indexOf finds the first matching text, so the label must come just before it in the
        // order Screens.texts returns.
        assertEquals(detail.getString(R.string.account_label_record_surplus), shown.get(shown.indexOf("30.00") - 1));
        assertEquals(detail.getString(R.string.account_label_record_payee), shown.get(shown.indexOf(detail.getString(R.string.activity_my_balance_money_out_bank)) - 1));
    }

    @Test
    public void theRecordTabsAskForAllButType06AndForWithdrawalsOnly() throws Exception {
        // No budget reply is stubbed here, because only the queries the two tabs send are checked.
        MyBalanceActivity balance = balance(true);
        balance.findViewById(R.id.right).performClick();
        Screens.next(balance);
        Screens.settle(300);
        // All recorded queries are joined into one string, so a single contains check covers
        // either tab.
        String queries = Member.queries("GET", "mems/m1/budget").toString();
        // The first query excludes useType 06 for the all-records tab. The second asks for useType
        // 02 for the withdrawals tab.
        assertTrue(queries, queries.contains("where={\"useType\":{\"$ne\":\"06\"}}"));
        assertTrue(queries, queries.contains("where={\"useType\":\"02\"}"));
    }

    @Test
    public void aMemberBarredFromWithdrawingSeesTheButtonDimmedAndTheReminder() {
        MyBalanceActivity balance = balance(false);
        View out = balance.findViewById(R.id.my_balance_out_btn);
        // A barred member still sees the button, but it is no longer clickable.
        assertFalse(out.isClickable());
        assertEquals(View.VISIBLE, balance.findViewById(R.id.tv_withdrawal_remind).getVisibility());
    }

    @Test
    public void theBalanceShowsTheAmountLargeAndItsUnitSmall() {
        MyBalanceActivity balance = balance(true);
        // the bank card count reads in the Bank cards row, which hides with it
        assertEquals(java.util.Arrays.asList(balance.getString(R.string.account_btn_cards), "0"), Screens.texts(balance.findViewById(R.id.my_balance_card_area)));
        // The balance text carries spans, so it is read as Spanned rather than as a plain String.
        Spanned shown = (Spanned) ((TextView) balance.findViewById(R.id.my_balance)).getText();
        // The first RelativeSizeSpan is taken as covering the amount. Everything after its end is
        // the unit.
        RelativeSizeSpan large = shown.getSpans(0, shown.length(), RelativeSizeSpan.class)[0];
        assertEquals("50.00", shown.subSequence(0, shown.getSpanEnd(large)).toString().trim());
        assertEquals("yuan", shown.subSequence(shown.getSpanEnd(large), shown.length()).toString().trim());
    }

    @Test
    public void aMemberStoredWithoutABankCardCountSeesTheBalance() throws Exception {
        // The stored member has its memberBankNum field removed, and the card row must still read
        // 0.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), new JSONObject(AccountLoginTest.MEMBER.replace("\"memberBankNum\":0,", "")));
        Backend.put("GET", "mems/withdrawalBlack/client", "{\"allowApply\":true}");
        MyBalanceActivity balance = Member.start(MyBalanceActivity.class);
        assertEquals(java.util.Arrays.asList(balance.getString(R.string.account_btn_cards), "0"), Screens.texts(balance.findViewById(R.id.my_balance_card_area)));
    }

    @Test
    public void thePayOrdersListThePaidOnesAndOpenTheirDetail() throws Exception {
        Member.signIn();
        // A payPrice of 1234 hundredths should show as 12.34, and payType 2 as the Alipay label.
        Backend.put("GET", "payComponent/client", "{\"count\":1,\"results\":[{\"id\":7,\"billNum\":\"P100\",\"createdAt\":1700000000000,\"mallName\":\"Shop\",\"payPrice\":1234,\"payType\":2,\"status\":2}]}");
        // as AccountFragment's "paymentOrder" menu item builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayOrderListActivity.class).putExtra("title", "Payments");
        PayOrderListActivity orders = Member.start(PayOrderListActivity.class, intent);
        // The list asks for its first page with a page size of 20.
        assertTrue(AccountLoginTest.lastRequest("GET", "payComponent/client").getString("query").contains("limit=20"));
        ListView list = orders.findViewById(R.id.balance_details_list);
        // Row 0 is built through the adapter and passed to performItemClick with position 0 and id
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity detail = Screens.next(orders);
        assertTrue(detail instanceof PayOrderDetailActivity);
        List<String> shown = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("12.34") && shown.contains("P100") && shown.contains(detail.getString(R.string.alipay_pay_type)));
    }
}
