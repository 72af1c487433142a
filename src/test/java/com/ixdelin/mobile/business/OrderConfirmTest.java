/*
 * Robolectric tests for the order confirm screen and the screens around it: the cart, pickup
 * points, vouchers, gift cards, the pay screen and pay success. settleTheCart and checkOut sign
 * in, set default address 7, register the address and fee replies, add lines to the shared cart,
 * tap the cart's pay button and return the confirm screen. Child screens are started from the
 * intents the confirm screen records, and their results are handed back with receiveResult. body
 * and lastBody scan the Backend request log (a JSON array of path/body entries) for what the app
 * posted. findEdit locates the remark dialog's input.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.DeliveryPointActivity;
import com.ixdelin.mobile.module.business.activities.GroupPurchaseDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderVoucherListActivity;
import com.ixdelin.mobile.module.business.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.business.models.ShopGetTime;
import com.ixdelin.mobile.module.business.models.ShopGetTimeBase;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Order confirm: opened from the cart's settle button, with the member's address and the priced fee. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest extends AppTest {

    /**
     * Green tea at 1200 cents × 2 = 2400, matching every total in FEE. It is valid, checked and in
     * stock, so the cart settles it. Its shop id is s1.
     */
    static final String TEA = "{\"id\":\"101\",\"title\":\"Green tea\",\"price\":1200,\"count\":2,\"mallId\":\"s1\",\"mallTitle\":\"Tea shop\",\"postType\":1,\"valid\":true,\"checked\":true,\"stock\":10,\"isNeedPost\":true}";
    /**
     * Totals are in cents: 2400 shows as 24.00.
     */
    static final String FEE = "{\"totalPrice\":2400,\"totalRealPrice\":2400,\"itemsResult\":[{\"realPrice\":2400}]}";

    /** Puts the tea in the cart and presses the cart's settle button (CartExpressFragment). */
    static OrderConfirmActivity settleTheCart() {
        return settleTheCart(FEE);
    }

    static OrderConfirmActivity settleTheCart(String fee) {
        // community purchase mode: orders are picked up at the point saved for this address and shop
        com.ixdelin.mobile.module.common.utils.AddressPrefUtil.saveDeliveryPointId(RuntimeEnvironment.getApplication(), "7", "s1", "p1");
        Backend.put("GET", "mallDeliveryPoint/client/p1", "{\"objectId\":\"p1\",\"name\":\"Garden Court\"}");
        return checkOut(fee, TEA);
    }

    /** Puts the lines in the cart and presses the cart's settle button, with no pickup point saved. */
    static OrderConfirmActivity checkOut(String fee, String... lines) {
        Shop.signIn();
        // Address 7 becomes the default, and its reply below supplies the text the first test
        // looks for.
        UserManager.getInstance().setDefaultAddressId(RuntimeEnvironment.getApplication(), "7");
        Backend.put("GET", "mems/m1/addresses/7", "{\"id\":\"7\",\"name\":\"Lin\",\"tel\":\"13800138000\",\"street\":\"1 Main St\"}");
        Backend.put("POST", "mall/orders/calc_fee/m1", fee);
        // Each line is parsed into a ProductData and added to the one shared cart, so all lines
        // appear on the cart screen.
        for (String line : lines) CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(new Gson().fromJson(line, ProductData.class));
        Activity cart = Shop.start(CartActivity.class);
        cart.findViewById(R.id.pay_button).performClick();
        // The cast holds because the pay button's next activity is the confirm screen.
        OrderConfirmActivity confirm = (OrderConfirmActivity) Screens.next(cart);
        Screens.settle(500);
        return confirm;
    }

    static JSONObject body(String path) throws Exception {
        // Matches compare the full path with the /2.0/ prefix. A later match overwrites an earlier
        // one, so the last post wins, and no match returns null. The body must be a JSON object;
        // lastBody serves array bodies.
        JSONArray requests = new JSONArray(Backend.requests());
        JSONObject found = null;
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("path").equals("/2.0/" + path)) found = new JSONObject(requests.getJSONObject(i).getString("body"));
        }
        return found;
    }

    @Test
    public void theConfirmScreenShowsTheAddressAndThePricedTotal() throws Exception {
        OrderConfirmActivity confirm = settleTheCart();
        String shown = ShopTest.shown(confirm);
        // The line format is title, count and unit price: "Green tea x2  12.00", with two spaces.
        assertTrue(Screens.describe(confirm), shown.contains("Lin") && shown.contains("1 Main St") && shown.contains("Green tea x2  12.00"));
        assertTrue(shown, shown.contains("Subtotal: 24.00"));
        // The fee is priced for the shown address.
        assertTrue(Backend.requests(), Backend.requests().contains("calc_fee/m1") && Backend.requests().contains("addressId"));
    }

    @Test
    public void submittingPostsTheOrderWithTheRemarkAndPayingStaysUnpaid() throws Exception {
        OrderConfirmActivity confirm = settleTheCart();
        // The remark row opens an AlertDialog whose input findEdit locates.
        confirm.findViewById(R.id.order_confirm_remarks_rl).performClick();
        AlertDialog remark = (AlertDialog) Screens.dialog();
        findEdit(remark).setText("No sugar");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after OK lets the remark reach the screen before submit reads it.
        Screens.settle(0);
        Backend.put("POST", "mems/m1/mallOrders", "{\"id\":\"o1\",\"billNum\":\"B1\",\"payMethod\":4,\"payPrice\":2400,\"orderStatus\":1,\"items\":[{\"title\":\"Green tea\",\"count\":2,\"price\":1200}]}");
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        Screens.settle(500);
        JSONObject order = body("mems/m1/mallOrders");
        assertEquals("No sugar", order.getString("remarks"));
        // The TEA id is the string "101", yet the order item carries it as the number 101.
        assertEquals(101, order.getJSONArray("items").getJSONObject(0).getInt("productId"));
        assertEquals(4, order.getInt("payMethod"));
        // The order goes to the cashier for result 40; its pay stand-in answers unpaid.
        Intent toPay = Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(2400L, toPay.getLongExtra("order_price", 0));
        // The recorded intent only names the pay screen, so the test builds that screen itself
        // from the same intent.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        ListView list = pay.findViewById(R.id.pay_list_view);
        // The first pay method is picked before confirming.
        list.performItemClick(null, 0, 0);
        pay.findViewById(R.id.fill_money_confirm).performClick();
        Screens.settle(0);
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());
        // The pay screen's code and intent are handed back, and the unpaid result must close the
        // confirm screen without showing pay success.
        Shadows.shadowOf(confirm).receiveResult(toPay, Shadows.shadowOf(pay).getResultCode(), Shadows.shadowOf(pay).getResultIntent());
        assertTrue(confirm.isFinishing());
        // Every intent still recorded is drained, so no started screen may be pay success.
        for (Intent next; (next = Shadows.shadowOf(confirm).getNextStartedActivity()) != null; ) {
            assertNotEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aPickupPointChosenForTheShopGoesWithTheOrder() throws Exception {
        // The cup line has no saved pickup point, so the first submit is refused with the
        // self-fetch toast and sends no order.
        OrderConfirmActivity confirm = checkOut(FEE, TEA, "{\"id\":\"102\",\"title\":\"Cup\",\"price\":500,\"count\":1,\"mallId\":\"s1\",\"mallTitle\":\"Tea shop\",\"postType\":1,\"valid\":true,\"checked\":true,\"stock\":10}");
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        assertEquals(confirm.getString(R.string.activity_order_confirm_toast_self_fetch), ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.group_delivery_point).performClick();
        // The point picker is opened for a result and told the shop id s1.
        Intent toPoints = Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals("s1", toPoints.getStringExtra("mall_id"));
        Backend.put("GET", "mallDeliveryPoint/client", "{\"count\":1,\"results\":[{\"objectId\":\"p2\",\"name\":\"Oak Lane\"}]}");
        Activity points = Shop.start(DeliveryPointActivity.class, toPoints);
        Screens.settle(300);
        RecyclerView list = points.findViewById(R.id.recycler_view);
        // Tapping the first row picks p2, which sets the picker's result, then passed back to the
        // confirm screen.
        list.getChildAt(0).performClick();
        Shadows.shadowOf(confirm).receiveResult(toPoints, Shadows.shadowOf(points).getResultCode(), Shadows.shadowOf(points).getResultIntent());
        Screens.settle(300);
        assertTrue(ShopTest.shown(confirm), ShopTest.shown(confirm).contains("Oak Lane"));
        Backend.put("POST", "mems/m1/mallOrders", "{\"id\":\"o1\",\"billNum\":\"B1\",\"payMethod\":4,\"payPrice\":2900,\"orderStatus\":1,\"items\":[{\"title\":\"Green tea\",\"count\":2,\"price\":1200}]}");
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        Screens.settle(500);
        // The posted order carries the chosen point p2 instead of the saved p1.
        assertEquals("p2", body("mems/m1/mallOrders").getString("deliveryPointId"));
        assertEquals(PayActivity.class.getName(), Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void shopPickupHidesTheDeliveryRowsAndDeliveryShowsThemAgain() {
        // This build is in community purchase mode, which takes one shop pickup (4) out of the
        // shop's shipping types; a second one keeps the delivery and pickup tabs.
        Backend.put("GET", "mall/scope/s1", "{\"shippingType\":[1,4,4]}");
        Shop.signIn();
        UserManager.getInstance().setDefaultAddressId(RuntimeEnvironment.getApplication(), "7");
        Backend.put("GET", "mems/m1/addresses/7", "{\"id\":\"7\",\"name\":\"Lin\",\"street\":\"1 Main St\"}");
        Backend.put("POST", "mall/orders/calc_fee/m1", FEE);
        // postType 2 replaces 1, so this line belongs to the shop-screen order flow.
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(new Gson().fromJson(TEA.replace("\"postType\":1", "\"postType\":2"), ProductData.class));
        // The extra JSON fragment gives the take-out shop an address.
        Activity shop = WaimaiTest.takeOut(",\"address\":\"2 Shop St\"");
        shop.findViewById(R.id.waimai_goto_buy).performClick();
        // The confirm screen is started from the intent the shop screen recorded for its buy
        // button.
        Activity confirm = Shop.start(OrderConfirmActivity.class, Shadows.shadowOf(shop).getNextStartedActivity());
        // These three rows (address, deliver time, freight) belong to delivery and must hide on
        // pickup.
        int[] deliveryRows = {R.id.address_layout, R.id.order_confirm_deliver_time_layout, R.id.freight_layout};
        confirm.findViewById(R.id.shop_get_select_layout).performClick();
        for (int row : deliveryRows) assertFalse(confirm.getResources().getResourceEntryName(row), confirm.findViewById(row).isShown());
        confirm.findViewById(R.id.shop_deliver_select_layout).performClick();
        for (int row : deliveryRows) assertTrue(confirm.getResources().getResourceEntryName(row), confirm.findViewById(row).isShown());
    }

    @Test
    public void aTimePointShopsFirstPickupSlotSetsThePickupTime() {
        // timeType 1 is the time-point kind of shop whose first slot this test checks.
        ShopGetTime times = new ShopGetTime(new Gson().fromJson("{\"timeType\":1}", ShopGetTimeBase.class));
        times.initTime(RuntimeEnvironment.getApplication());
        ReqOrderFee fee = new ReqOrderFee();
        times.setTime(fee);
        // slots start at the next five minutes, today or just past midnight
        assertTrue(String.valueOf(fee.getPickupStartTime()), Math.abs(fee.getPickupStartTime() - System.currentTimeMillis()) <= 6 * 60 * 1000);
        // A time point is a single moment, so the start and end are the same.
        assertEquals(fee.getPickupStartTime(), fee.getPickupEndTime());
    }

    @Test
    public void aVoucherChosenForTheShopRepricesTheOrder() throws Exception {
        // availableVoucherCount 1 is what lets the voucher row open the list.
        OrderConfirmActivity confirm = settleTheCart("{\"totalPrice\":2400,\"totalRealPrice\":2400,\"itemsResult\":[{\"realPrice\":2400,\"availableVoucherCount\":1}]}");
        confirm.findViewById(R.id.group_voucher).performClick();
        Intent toVouchers = Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals("s1", toVouchers.getStringExtra("mall_id"));
        Backend.put("POST", "mallVoucher/findMemberVoucherForPay", "{\"count\":1,\"results\":[{\"voucherId\":\"v9\",\"voucherType\":1,\"discountStr\":\"5\",\"manJianMoney\":2000}]}");
        OrderVoucherListActivity vouchers = Shop.start(OrderVoucherListActivity.class, toVouchers);
        // The voucher search posts the order's products, and the first must be product 101.
        assertTrue(Backend.requests(), body("mallVoucher/findMemberVoucherForPay").getJSONArray("products").getJSONObject(0).getInt("productId") == 101);
        RecyclerView list = vouchers.findViewById(R.id.recycler_view);
        // The row is created and bound by hand, so it exists without laying out the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // A discount voucher (type 1) reads its discount, not a price.
        assertTrue(Screens.texts(row.itemView).toString(), Screens.texts(row.itemView).contains("5 off"));
        // Checking the voucher and confirming sets the list's result, which is handed to the
        // confirm screen.
        row.itemView.findViewById(R.id.voucher_check).performClick();
        vouchers.findViewById(R.id.confirm_btn).performClick();
        Shadows.shadowOf(confirm).receiveResult(toVouchers, Shadows.shadowOf(vouchers).getResultCode(), Shadows.shadowOf(vouchers).getResultIntent());
        Screens.settle(300);
        // The fee request body is a JSON array with one entry per shop, and the first entry must
        // carry v9.
        assertEquals("v9", new JSONArray(lastBody("mall/orders/calc_fee/m1")).getJSONObject(0).getString("voucherId"));
    }

    @Test
    public void theVoucherListReopensWithTheChosenVoucherOnly() throws Exception {
        OrderConfirmActivity confirm = settleTheCart("{\"totalPrice\":2400,\"totalRealPrice\":2400,\"itemsResult\":[{\"realPrice\":2400,\"availableVoucherCount\":2}]}");
        Backend.put("POST", "mallVoucher/findMemberVoucherForPay", "{\"count\":2,\"results\":[{\"voucherId\":\"v1\",\"voucherType\":1,\"discountStr\":\"5\"},{\"voucherId\":\"v10\",\"voucherType\":1,\"discountStr\":\"8\"}]}");
        // Round 0 picks the second voucher, v10. Round 1 reopens the list and confirms without
        // touching it. Both rounds must price with v10.
        for (int round = 0; round < 2; round++) {
            confirm.findViewById(R.id.group_voucher).performClick();
            Intent toVouchers = Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent;
            OrderVoucherListActivity vouchers = Shop.start(OrderVoucherListActivity.class, toVouchers);
            if (round == 0) {
                RecyclerView list = vouchers.findViewById(R.id.recycler_view);
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                // Binding position 1 into the created row puts v10, not v1, behind its check box.
                list.getAdapter().bindViewHolder(row, 1);
                row.itemView.findViewById(R.id.voucher_check).performClick();
            }
            // Reopened, the list shows the voucher chosen before and confirms it unchanged.
            vouchers.findViewById(R.id.confirm_btn).performClick();
            Shadows.shadowOf(confirm).receiveResult(toVouchers, Shadows.shadowOf(vouchers).getResultCode(), Shadows.shadowOf(vouchers).getResultIntent());
            Screens.settle(300);
            assertEquals("v10", new JSONArray(lastBody("mall/orders/calc_fee/m1")).getJSONObject(0).getString("voucherId"));
        }
    }

    @Test
    public void giftCardsChosenForTheShopRepriceTheOrder() throws Exception {
        Backend.put("GET", "giftCard/client", "{\"count\":1,\"results\":[{\"id\":5,\"title\":\"Tea card\",\"amount\":1000}]}");
        // Card 5 is available for this shop and can pay at most 1000.
        OrderConfirmActivity confirm = settleTheCart("{\"totalPrice\":2400,\"totalRealPrice\":2400,\"itemsResult\":[{\"realPrice\":2400,\"availableGiftCardCount\":1,\"availableGiftCardIds\":[5],\"notAvailableGiftCardIds\":[],\"maxGiftCardFee\":1000}]}");
        confirm.findViewById(R.id.group_gift_card).performClick();
        Screens.settle(300);
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/giftCard/client"));
        // The card picker is a fragment under the tag "gift_card", not a separate screen.
        android.support.v4.app.Fragment cards = confirm.getSupportFragmentManager().findFragmentByTag("gift_card");
        RecyclerView list = cards.getView().findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        cards.getView().findViewById(R.id.tv_ok).performClick();
        Screens.settle(300);
        // The fee is priced again with the chosen card, whose id 5 sits in the first entry's
        // giftCardIds.
        assertEquals(5, new JSONArray(lastBody("mall/orders/calc_fee/m1")).getJSONObject(0).getJSONArray("giftCardIds").getInt(0));
    }

    @Test
    public void aRefusedOrderShowsTheServersMessageAndCanBeSubmittedAgain() {
        OrderConfirmActivity confirm = settleTheCart();
        // Status 400 carries the server's errorMessage, which the screen must show as a toast.
        Backend.put("POST", "mems/m1/mallOrders", 400, "{\"errorCode\":\"1\",\"errorMessage\":\"Out of stock\"}");
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        Screens.settle(300);
        assertEquals("Out of stock", ShadowToast.getTextOfLatestToast());
        // After the refusal the button is enabled again, so the order can be resubmitted.
        assertTrue(confirm.findViewById(R.id.order_confirm_btn).isEnabled());
        assertTrue(!confirm.isFinishing());
    }

    @Test
    public void anOrderWithNothingToPayGoesStraightToPaySuccess() {
        OrderConfirmActivity confirm = settleTheCart();
        // payPrice 0 with orderStatus 2 lets the screen skip the pay screen.
        Backend.put("POST", "mems/m1/mallOrders", "{\"id\":\"o1\",\"billNum\":\"B1\",\"payMethod\":4,\"payPrice\":0,\"orderStatus\":2,\"items\":[{\"title\":\"Green tea\",\"count\":2}]}");
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        Screens.settle(300);
        assertEquals(PaySuccessActivity.class.getName(), Shadows.shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(confirm.isFinishing());
        // The ordered lines leave the cart.
        assertTrue(CartManager2.getInstance(RuntimeEnvironment.getApplication()).getProducts().isEmpty());
    }

    @Test
    public void aPaidOrderShowsItsAmountOnPaySuccessWhoseButtonsOpenTheOrderAndTheMainScreen() {
        OrderConfirmActivity confirm = settleTheCart();
        Backend.put("POST", "mems/m1/mallOrders", "{\"id\":\"o1\",\"billNum\":\"B1\",\"payMethod\":4,\"payPrice\":2400,\"orderStatus\":1,\"name\":\"Lin\",\"street\":\"1 Main St\",\"items\":[{\"title\":\"Green tea\",\"count\":2,\"price\":1200}]}");
        // The pay/bill reply lets the pay screen start a payment.
        Backend.put("POST", "pay/bill", "{\"code\":0,\"id\":\"ch1\",\"ali_app\":\"order=1\"}");
        confirm.findViewById(R.id.order_confirm_btn).performClick();
        Screens.settle(500);
        Intent toPay = Shadows.shadowOf(confirm).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        ((ListView) pay.findViewById(R.id.pay_list_view)).performItemClick(null, 0, 0);
        // The answer set for the payment is cleared in finally, so it cannot carry over to other
        // tests even if the click throws.
        PayTask.answerWith("9000");
        try {
            pay.findViewById(R.id.fill_money_confirm).performClick();
            Screens.settle(0);
        } finally {
            PayTask.answerWith(null);
        }
        Shadows.shadowOf(confirm).receiveResult(toPay, Shadows.shadowOf(pay).getResultCode(), Shadows.shadowOf(pay).getResultIntent());
        Activity success = Screens.next(confirm);
        Screens.settle(300);
        String shown = ShopTest.shown(success);
        // The amount shows through the product_price string with 24.00 (2400 cents), next to the
        // order's street.
        assertTrue(shown, success instanceof PaySuccessActivity && shown.contains(success.getString(R.string.product_price, "24.00")) && shown.contains("1 Main St"));
        Screens.click(success.getWindow().getDecorView(), success.getString(R.string.pay_success_goto_main));
        Intent main = Shadows.shadowOf(success).getNextStartedActivity();
        assertEquals("ixdelin.action.goto", main.getAction());
        // The main-screen intent uses the app's own scheme from app_id.
        assertEquals(success.getString(R.string.app_id) + "://com.ixdelin.main", main.getDataString());
        Screens.click(success.getWindow().getDecorView(), success.getString(R.string.order_submitted_orders));
        Intent order = Shadows.shadowOf(success).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order button opens the detail screen for order o1.
        assertEquals("o1", order.getStringExtra("id"));
    }

    @Test
    public void pointProductsAndTheRestAreSettledSeparately() {
        // The cart has four lines: tea and cup checked, the pot unchecked, and a checked points
        // mug flagged as an integral-shop item.
        Shop.signIn();
        CartManager2 cart = CartManager2.getInstance(RuntimeEnvironment.getApplication());
        cart.add(new Gson().fromJson(TEA, ProductData.class));
        cart.add(new Gson().fromJson("{\"id\":\"102\",\"title\":\"Cup\",\"price\":500,\"count\":1,\"mallId\":\"s1\",\"postType\":1,\"valid\":true,\"checked\":true,\"stock\":10}", ProductData.class));
        cart.add(new Gson().fromJson("{\"id\":\"103\",\"title\":\"Pot\",\"price\":9900,\"count\":1,\"mallId\":\"s1\",\"postType\":1,\"valid\":true,\"checked\":false,\"stock\":10}", ProductData.class));
        cart.add(new Gson().fromJson("{\"id\":\"104\",\"title\":\"Points mug\",\"price\":800,\"count\":1,\"mallId\":\"s1\",\"postType\":1,\"valid\":true,\"checked\":true,\"stock\":10,\"integralShopFlag\":true,\"integralShopPrice\":300,\"integralShopAmount\":50}", ProductData.class));
        Activity screen = Shop.start(CartActivity.class);
        screen.findViewById(R.id.pay_button).performClick();
        // A mixed cart opens no screen at once. It shows a sheet asking which part to settle.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        android.app.Dialog sheet = Screens.dialog();
        sheet.findViewById(R.id.normal_item).findViewById(R.id.btn).performClick();
        Intent normal = Shadows.shadowOf(screen).getNextStartedActivity();
        java.util.ArrayList<?> lines = (java.util.ArrayList<?>) normal.getSerializableExtra("intent_key_product_data_list");
        // The normal part holds two lines, tea and cup. The unchecked pot and the points mug stay
        // out.
        assertEquals(2, lines.size());
    }

    @Test
    public void aLineOverItsBuyingLimitIsNotSettled() {
        Shop.signIn();
        // The limit is 1 while TEA's count is 2, so settling is refused.
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(new Gson().fromJson(
                TEA.replace("\"stock\":10", "\"stock\":10,\"isLimitBuy\":true,\"limitBuyNumber\":1"), ProductData.class));
        Activity screen = Shop.start(CartActivity.class);
        screen.findViewById(R.id.pay_button).performClick();
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        // The toast must name the line that broke its limit.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("Green tea"));
    }

    @Test
    public void aGroupBuyPageOffersToJoinTheGroupAtItsPrice() throws Exception {
        // Group buys compare numeric member ids.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), new JSONObject(Shop.MEMBER.replace("\"m1\"", "\"8\"")));
        // Created now with a 60 interval, the group is still open: three needed, one joined, by a
        // member other than 8.
        Backend.put("GET", "mallOrderGroups/101/5", "{\"id\":5,\"productId\":101,\"productTitle\":\"Green tea\",\"groupPrice\":900,\"groupPerson\":3,\"currentPerson\":1,\"status\":1,\"createdAt\":" + System.currentTimeMillis() + ",\"groupTimeInterval\":60,\"partakers\":[{\"memberId\":7,\"memberNick\":\"Ann\"}]}");
        // As the product page's group-buy row opens it (ProductDetailFragment).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPurchaseDetailActivity.class).putExtra("product_id", 101).putExtra("group_id", 5);
        Activity group = Shop.start(GroupPurchaseDetailActivity.class, intent);
        Screens.settle(300);
        TextView join = group.findViewById(R.id.bottom_btn);
        assertEquals(group.getString(R.string.bbc_group_purchase_detail_attend), join.getText().toString());
        join.performClick();
        Intent buy = Shadows.shadowOf(group).getNextStartedActivity();
        assertEquals(5, buy.getIntExtra("intent_key_group_id", 0));
        // Joining passes group 5 and its 900 group price to the buy screen.
        assertEquals(900, buy.getIntExtra("intent_key_group_price", 0));
    }

    /**
     * Like body, this keeps the last post to the path or returns null, but it returns the raw
     * string, so array bodies such as calc_fee can be parsed.
     */
    static String lastBody(String path) throws Exception {
        JSONArray requests = new JSONArray(Backend.requests());
        String found = null;
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("path").equals("/2.0/" + path)) found = requests.getJSONObject(i).getString("body");
        }
        return found;
    }

    /**
     * The search is breadth-first from the dialog's decor view. It returns the first EditText at
     * the shallowest depth, or null if the dialog has none.
     */
    static EditText findEdit(AlertDialog dialog) {
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(dialog.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return null;
    }
}
