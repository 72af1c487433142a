/*
 * Robolectric tests for paying an amount to a shop through its cashier screen, listing a member's
 * cashier orders, and buying a member level. The cashier helper signs in and starts the input
 * screen with the shop's extras. The pay helper registers the server's reply for the cashier post,
 * taps Pay and reads back the body the app posted. Each test then checks that body, the toast, or
 * the intent started for the pay screen. Server replies are registered through Backend.put before
 * the tap or start that sends the request, so the reply is ready when the screen asks.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.CashierInputActivity;
import com.ixdelin.mobile.module.business.activities.CashierOrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.MemberLevelBuyActivity;
import com.ixdelin.mobile.module.business.activities.MyCashierOrderActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shop cashier (pay an amount to a shop), the member's cashier orders, buying a member level. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest extends AppTest {

    /** As ShopActivity opens the cashier of a shop. */
    static CashierInputActivity cashier(String discountRatio) {
        // Signing in comes before the start so the screen opens with a member session. The order
        // list test below shows this session yields member id m1.
        Shop.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierInputActivity.class);
        intent.putExtra("cashierName", "Tea House");
        intent.putExtra("mallId", "s1");
        // The ratio travels as a string percent. With "10", an entry of 20 becomes totalPrice 2000
        // and payPrice 1800 in the first test. With "15", 9.99 shows as pay 8.49 in the rounding
        // test.
        intent.putExtra("discountRatio", discountRatio);
        // Both lists are real ArrayLists: one channel type "3" and an empty, non-null list of pay
        // types.
        intent.putStringArrayListExtra("channelTypes", new ArrayList<>(Arrays.asList("3")));
        intent.putStringArrayListExtra("payTypes", new ArrayList<String>());
        return Shop.start(CashierInputActivity.class, intent);
    }

    /** Taps Pay with the server taking the order, and gives the order the app posted. */
    private static JSONObject pay(CashierInputActivity cashier) throws Exception {
        // The reply's payPrice 1800 matches the 20-at-10%-off case, and every test that uses this
        // helper expects that figure. It is registered before the click because the click sends
        // the post.
        Backend.put("POST", "cashier", "{\"id\":9,\"billNum\":\"C9\",\"mallId\":\"s1\",\"mallName\":\"Tea House\",\"payPrice\":1800,\"status\":1}");
        cashier.findViewById(R.id.btn_pay).performClick();
        // This lets the request finish and the pay screen's intent be recorded before the body and
        // intent are read.
        Screens.settle(300);
        // The result is the last body posted to /2.0/cashier, or null if Pay sent nothing.
        JSONObject body = OrderConfirmTest.body("cashier");
        return body;
    }

    @Test
    public void payingAShopPostsTheDiscountedAmountAndOpensThePayScreen() throws Exception {
        CashierInputActivity cashier = cashier("10");
        ((EditText) cashier.findViewById(R.id.et_money)).setText("20");
        JSONObject body = pay(cashier);
        // Amounts are in cents. An entry of 20 gives 2000 total and 20 × 0.90 gives 1800 to pay.
        assertEquals(2000, body.getLong("totalPrice"));
        assertEquals(1800, body.getLong("payPrice"));
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent pay = Shadows.shadowOf(cashier).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1800L, pay.getLongExtra("order_price", 0));
        // The cashier order reaches the pay screen with payType 8; the member-level purchase below
        // uses 18.
        assertEquals(8, pay.getIntExtra("payType", 0));
    }

    @Test
    public void aClearedNoDiscountAmountIsNotSentWithTheOrder() throws Exception {
        CashierInputActivity cashier = cashier("10");
        ((EditText) cashier.findViewById(R.id.et_money)).setText("20");
        // The icon reveals the no-discount amount field, which has to be shown before text is
        // typed into it.
        cashier.findViewById(R.id.iv_show_no_preferential).performClick();
        ((EditText) cashier.findViewById(R.id.etv_money_no_preferential)).setText("5");
        ((EditText) cashier.findViewById(R.id.etv_money_no_preferential)).setText("");
        // Typing 5 and then clearing it checks that an emptied field counts as no amount. The
        // whole 20 stays discounted, so payPrice is still 1800.
        JSONObject body = pay(cashier);
        assertEquals(1800, body.getLong("payPrice"));
        // optLong with default 0 accepts both a missing key and an explicit 0.
        assertEquals(0, body.optLong("noDiscountAmount", 0));
    }

    @Test
    public void theDiscountRoundsDownToAWholeCentAndAnEmptyAmountIsRefused() {
        CashierInputActivity cashier = cashier("15");
        ((EditText) cashier.findViewById(R.id.et_money)).setText("9.99");
        // 9.99 × 0.85 = 8.4915, which is cut down to whole cents as 8.49 rather than rounded.
        assertEquals("Discount 15%, Pay 8.49.", ((TextView) cashier.findViewById(R.id.tv_sale_info)).getText().toString());
        ((EditText) cashier.findViewById(R.id.et_money)).setText("");
        // With the amount field empty, Pay must refuse with a toast before any request goes out.
        cashier.findViewById(R.id.btn_pay).performClick();
        assertEquals(cashier.getString(R.string.mcashier_order_pay_input_pay_money), ShadowToast.getTextOfLatestToast());
        // The request log is searched as text for the quoted cashier path, so a post to it would
        // appear there.
        assertTrue(!Backend.requests().contains("\"/2.0/cashier\""));
    }

    @Test
    public void myCashierOrdersAreListedAndOneOpensItsDetail() {
        Shop.signIn();
        // The list reply holds one order, C9, and the detail reply for id 9 has status 2, which
        // the detail check relies on.
        Backend.put("GET", "mall/cashier/findByMemId", "{\"count\":1,\"results\":[{\"id\":9,\"billNum\":\"C9\",\"mallName\":\"Tea House\",\"payPrice\":1800,\"status\":1}]}");
        Backend.put("GET", "mall/cashier/9", "{\"id\":9,\"billNum\":\"C9\",\"mallName\":\"Tea House\",\"payPrice\":1800,\"status\":2}");
        // As the Me tab's "mcashier/order" entry opens it (AccountFragment).
        Activity mine = Shop.start(MyCashierOrderActivity.class);
        // The list request must carry the signed-in member's id in its query.
        assertTrue(Backend.requests(), Backend.requests().contains("memId=m1"));
        ListView list = mine.findViewById(R.id.my_order_list);
        // Calling getView for position 0 builds the first row directly, so its text can be read
        // without laying out the list.
        assertTrue(Screens.describe(mine), Screens.texts(list.getAdapter().getView(0, null, list)).contains("C9"));
        // Clicking position 0 with a null view and id 0 is enough to trigger the list's item
        // listener.
        list.performItemClick(null, 0, 0);
        Activity detail = Screens.next(mine);
        Screens.settle(300);
        assertTrue(detail instanceof CashierOrderDetailActivity);
        // Status 2 in the detail reply is the case that shows the order-ok string.
        assertTrue(Screens.describe(detail), ShopTest.shown(detail).contains(detail.getString(R.string.mcashier_order_ok)));
    }

    @Test
    public void buyingAMemberLevelOpensThePayScreenForTheLevel() throws Exception {
        Shop.signIn();
        // Product 101 has one level: id 2, "Gold", amount 9900, ratio 90.
        Backend.put("GET", "mallProducts/findMemberPriceListByProductId/101",
                "{\"count\":1,\"results\":[{\"id\":2,\"name\":\"Gold\",\"amount\":9900,\"memberPriceRatio\":90}]}");
        Backend.put("POST", "mems/purchaseLevel", "{\"id\":\"lb1\",\"billNum\":\"L1\",\"payPrice\":9900}");
        // As the product detail's member-level row opens it (ProductDetailFragment).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberLevelBuyActivity.class)
                .putExtra("product_price", 1200L).putExtra("product_id", "101");
        Activity buy = Shop.start(MemberLevelBuyActivity.class, intent);
        assertTrue(Screens.describe(buy), ShopTest.shown(buy).contains("Gold"));
        buy.findViewById(R.id.btn_item_member_level_buy).performClick();
        Screens.settle(300);
        // The purchase post names the level by the id 2 from the price list row, not by its name.
        assertEquals(2, OrderConfirmTest.body("mems/purchaseLevel").getInt("levelId"));
        Intent pay = Shadows.shadowOf(buy).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Level purchases open the pay screen with payType 18 and the level's amount 9900 as the
        // price.
        assertEquals(18, pay.getIntExtra("payType", 0));
        assertEquals(9900L, pay.getLongExtra("order_price", 0));
    }
}
