/*
 * Exercises the points exchange form, buying point packages through the cashier, the points
 * ranking and the member's vouchers. Static helpers build each starting state. exchangeScreen
 * opens the exchange form with its focus recorded, and exchangeFor types an amount and submits it.
 * ranking and exchangeCode start their screens from intents built by hand. The tests then check
 * the requests seen by Backend, the latest toast, activity results and view visibility. The
 * exchange tests pin a phone-sized screen so that the shown-height checks have a fixed layout.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.BuyPointsActivity;
import com.ixdelin.mobile.module.account.activities.ExchangePointsActivity;
import com.ixdelin.mobile.module.account.activities.IntegralDetailActivity;
import com.ixdelin.mobile.module.account.activities.IntegralRankingActivity;
import com.ixdelin.mobile.module.account.activities.MyPointsActivity;
import com.ixdelin.mobile.module.account.activities.MyVoucherActivity;
import com.ixdelin.mobile.module.account.activities.VoucherExchangeActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Exchanging, buying and ranking points; the member's vouchers. */
@RunWith(RobolectricTestRunner.class)
public class AccountPointsTest extends AppTest {

    /**
     * Signs in and serves 500 points with proportion 0.5 and a limit of three exchanges a day. It
     * then opens the exchange form from MyPointsActivity and records the window's focused view as
     * the activity's current focus. Tests that need an exchange reply must register it before or
     * after calling this, but before exchangeFor.
     */
    static ExchangePointsActivity exchangeScreen() {
        // a touch screen: no view takes the focus by itself
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Member.signIn();
        // Together with the settings reply below, these values decide which amounts the form
        // accepts. The refusal test expects multiples of 50, so 150 passes and 120 does not.
        Backend.put("GET", "mems/m1/integralAndProportion", "{\"integral\":500,\"proportion\":0.5}");
        Backend.put("GET", "settings/integral/timesAndAmounts", "{\"maxExAmountsPerDay\":\"0\",\"maxExTimesPerDay\":\"3\"}");
        MyPointsActivity points = Member.start(MyPointsActivity.class);
        points.findViewById(R.id.my_points_exchange).performClick();
        Activity exchange = Screens.next(points);
        assertTrue(exchange instanceof ExchangePointsActivity);
        Screens.settle(300);
        // Robolectric's getCurrentFocus() gives what a test sets: the window's own focused view
        View focused = exchange.getWindow().getDecorView().findFocus();
        // Fails early with a clear message if the form opens with no focused view, instead of
        // failing later while typing.
        assertNotNull("nothing has the focus when the exchange screen opens", focused);
        Shadows.shadowOf(exchange).setCurrentFocus(focused);
        return (ExchangePointsActivity) exchange;
    }

    /**
     * Types the amount into the exchange field, taps the exchange button and settles. It returns
     * the same activity, so one form can be submitted several times in a row.
     */
    static ExchangePointsActivity exchangeFor(ExchangePointsActivity exchange, String amount) {
        Member.keys(exchange, R.id.exchange_amount_et, amount);
        exchange.findViewById(R.id.exchange_btn).performClick();
        Screens.settle(300);
        return exchange;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pointsAreExchangedForBalance() throws Exception {
        // The reply leaves 350 points and a balance of 5300. 500 points less the 150 sent below
        // gives those 350.
        Backend.put("POST", "mems/m1/exchangeBalance", "{\"integral\":350,\"balance\":5300}");
        ExchangePointsActivity exchange = exchangeScreen();
        View toolbar = exchange.findViewById(R.id.toolbar);
        // Tapping the toolbar's detail label must start IntegralDetailActivity. Only the started
        // intent is checked, so the exchange screen stays in front for the rest of the test.
        Screens.click(toolbar, exchange.getString(R.string.activity_my_points_detail));
        assertEquals(IntegralDetailActivity.class.getName(), Shadows.shadowOf(exchange).getNextStartedActivity().getComponent().getClassName());
        exchangeFor(exchange, "150");
        // Member.body reads the last exchange request's JSON body. Its integral must be exactly
        // the typed amount.
        assertEquals(150, Member.body("POST", "mems/m1/exchangeBalance").getLong("integral"));
        assertTrue(Screens.shownHeight(exchange.findViewById(R.id.exchange_success_area)) > 0); // the success mark shows
        // The balance from the reply, 5300, must be stored in UserManager under the key balance.
        assertEquals(5300L, ((Number) UserManager.getInstance().getValue(exchange, "balance")).longValue());
        // the label that reads Done after an exchange returns to the form
        Screens.click(toolbar, exchange.getString(R.string.activity_exchange_point_done));
        // After Done, the success area is hidden and the toolbar shows the exchange title again,
        // so the form can be used once more.
        assertEquals(View.GONE, exchange.findViewById(R.id.exchange_success_area).getVisibility());
        assertTrue(Screens.texts(toolbar).contains(exchange.getString(R.string.activity_exchange_points_title)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anEmptyAmountOrPointsNotAMultipleOfTheRateAreRefused() throws Exception {
        // The amount arrives empty, so the empty-amount toast is expected.
        ExchangePointsActivity exchange = exchangeFor(exchangeScreen(), "abc"); // the field takes no letters
        assertEquals(exchange.getString(R.string.activity_exchange_points_toast), ShadowToast.getTextOfLatestToast());
        exchangeFor(exchange, "120");
        // 120 is not a multiple of 50, so the toast is the number message formatted with 50.0.
        assertEquals(String.format(exchange.getString(R.string.activity_exchange_points_toast_number), 50.0), ShadowToast.getTextOfLatestToast());
        // Neither refused amount may reach the backend.
        assertNull(AccountLoginTest.lastRequest("POST", "mems/m1/exchangeBalance"));
    }

    @Test
    public void theOfferedPointPackagesOpenTheCashier() throws Exception {
        Member.signIn();
        // Two packages are served. The one with switchs 0 must not be listed. The other shows its
        // title, its points and its price, where 990 reads as ¥9.90.
        Backend.put("GET", "integralProduct", "{\"count\":2,\"results\":[{\"objectId\":\"bp1\",\"title\":\"Starter pack\",\"integral\":100,\"price\":990,\"switchs\":1},"
                + "{\"objectId\":\"bp2\",\"title\":\"Retired\",\"integral\":50,\"price\":500,\"switchs\":0}]}");
        MyPointsActivity points = Member.start(MyPointsActivity.class);
        points.findViewById(R.id.my_points_buy).performClick();
        Activity buy = Screens.next(points);
        assertTrue(buy instanceof BuyPointsActivity);
        Screens.settle(300);
        ListView list = buy.findViewById(R.id.points_details_list);
        List<String> rows = Member.rows(list);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Starter pack", "100 points", "¥9.90")) && !rows.contains("Retired"));
        // getView builds the first row afresh and clicks it. That click must start PayActivity for
        // a result, carrying the package's objectId and its price of 990.
        list.getAdapter().getView(0, null, list).performClick();
        Intent pay = Shadows.shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("bp1", pay.getStringExtra("objectId"));
        assertEquals(990L, pay.getLongExtra("order_price", 0));
        // the cashier opens with the package's bill; the pay stand-in answers unpaid
        Backend.put("POST", "pay/bill", "{\"code\":0,\"id\":\"ch1\",\"ali_app\":\"order=1\"}");
        // The cashier is started from the very intent the buy screen sent, so the bill it posts
        // can be checked against that intent's extras.
        PayActivity cashier = Member.start(PayActivity.class, pay);
        ((ListView) cashier.findViewById(R.id.pay_list_view)).performItemClick(null, 0, 0);
        cashier.findViewById(R.id.fill_money_confirm).performClick();
        Screens.settle(0);
        JSONObject bill = Member.body("POST", "pay/bill");
        // The posted billNum must equal the intent's bilNum extra. The package id must travel as
        // extras.purchaseId.
        assertEquals(pay.getStringExtra("bilNum"), bill.getString("billNum"));
        assertEquals("bp1", bill.getJSONObject("extras").getString("purchaseId"));
        // With no payment completed, the cashier shows its fail text, and the buy screen must not
        // be finishing.
        assertEquals(cashier.getString(R.string.activity_pay_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isFinishing());
    }

    /**
     * Signs in and starts the ranking screen with a title extra. Each test registers its ranking
     * reply before calling this, because the screen requests the ranking when it starts.
     */
    static IntegralRankingActivity ranking() {
        Member.signIn();
        // as AccountFragment's "integralRanking" menu item builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralRankingActivity.class).putExtra("title", "Top members");
        return Member.start(IntegralRankingActivity.class, intent);
    }

    @Test
    public void theRankingListsMembersByPoints() {
        // Two members with 900 and 120 points. The second row must read No. 2 with the second
        // nickname and 120 points.
        Backend.put("GET", "member/rank/integral", "{\"count\":2,\"results\":[{\"nickName\":\"Ann\",\"integral\":900},{\"nickName\":\"Lin\",\"integral\":120}]}");
        IntegralRankingActivity ranking = ranking();
        // The toolbar title must be the title extra passed in the intent.
        assertEquals("Top members", String.valueOf(((Toolbar) ranking.findViewById(R.id.toolbar)).getTitle()));
        List<String> second = Screens.texts(Member.row((RecyclerView) ranking.findViewById(R.id.recycler_view), 1));
        assertTrue(second.toString(), second.containsAll(java.util.Arrays.asList("No. 2", "Lin", "120 points")));
    }

    @Test
    public void aFailedRankingShowsTheEmptyView() {
        // This overload of put also takes an HTTP status. A 500 reply must hide the list and show
        // the empty view.
        Backend.put("GET", "member/rank/integral", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        IntegralRankingActivity ranking = ranking();
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, ranking.findViewById(R.id.recycler_view).getVisibility());
    }

    /**
     * One usable voucher with face value 1000. The list check below only needs 10 somewhere in the
     * row's text.
     */
    static final String VOUCHERS = "{\"count\":1,\"results\":[{\"id\":1,\"voucherId\":\"v1\",\"voucherName\":\"Shop ten\",\"voucherType\":0,\"voucherFaceValue\":1000,\"status\":1}]}";

    @Test
    public void theVouchersFromTheMePageListTheShopsVouchers() throws Exception {
        MainActivity main = AccountLoginTest.loggedIn();
        Backend.put("GET", "mallVoucher/findMemberVoucherOfUsable", VOUCHERS);
        main.findViewById(R.id.account_voucher_area).performClick();
        Activity vouchers = Screens.next(main);
        assertTrue(vouchers instanceof MyVoucherActivity);
        Screens.settle(300);
        TabLayout tabs = vouchers.findViewById(R.id.tab_layout);
        // The first tab's title is the usable-tab format filled with the count 1 from the reply.
        assertEquals(String.format(vouchers.getString(R.string.acc_fragment_my_voucher_tab_title_usable), 1), String.valueOf(tabs.getTabAt(0).getText()));
        RecyclerView list = vouchers.findViewById(R.id.recycler_view);
        assertTrue(Screens.texts(Member.row(list, 0)).toString().contains("10"));
    }

    /**
     * Opens the voucher list with type 2 and taps exchange, then starts VoucherExchangeActivity
     * from the intent sent for a result. It types the code and submits it. The code becomes the
     * last path segment of the PUT request.
     */
    static VoucherExchangeActivity exchangeCode(String code) {
        Member.signIn();
        Backend.put("GET", "mallVoucher/findMemberVoucherOfUsable", VOUCHERS);
        // as AccountFragment's "mvoucher" menu item builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVoucherActivity.class).putExtra("type", 2);
        MyVoucherActivity vouchers = Member.start(MyVoucherActivity.class, intent);
        vouchers.findViewById(R.id.exchange).performClick();
        Intent asked = Shadows.shadowOf(vouchers).getNextStartedActivityForResult().intent;
        VoucherExchangeActivity exchange = Member.start(VoucherExchangeActivity.class, asked);
        Member.type(exchange, R.id.voucher_code, code);
        exchange.findViewById(R.id.exchange_btn).performClick();
        Screens.settle(300);
        return exchange;
    }

    @Test
    public void aShopVoucherCodeIsRedeemed() throws Exception {
        // An empty JSON object is enough for success: the screen must finish with RESULT_OK.
        Backend.put("PUT", "mall/exchange/code/exchange/CODE1", "{}");
        VoucherExchangeActivity exchange = exchangeCode("CODE1");
        assertTrue(AccountLoginTest.lastRequest("PUT", "mall/exchange/code/exchange/CODE1") != null);
        assertTrue(exchange.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(exchange).getResultCode());
    }

    @Test
    public void aRefusedVoucherCodeShowsTheServersMessage() {
        // A 400 reply carrying an errorMessage. The screen must toast that message as it stands
        // and stay open.
        Backend.put("PUT", "mall/exchange/code/exchange/USED1", 400, "{\"errorCode\":7,\"errorMessage\":\"Code already used\"}");
        VoucherExchangeActivity exchange = exchangeCode("USED1");
        assertEquals("Code already used", ShadowToast.getTextOfLatestToast());
        assertFalse(exchange.isFinishing());
    }
}
