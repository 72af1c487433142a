/*
 * Exercises the take-out shop layout: its menu by category, the cart bar and cart sheet, the
 * minimum-order check at checkout, the closed state and the review tab. takeOut stubs the menu for
 * shop s1 and opens the shop through ShopPagesTest.shop, with extra JSON fields appended to the
 * shop object, so each test picks its case by those fields. inCart puts Green tea into the
 * CartManager2 singleton before the shop opens, so the shop finds it as its cart on start. Prices
 * are in hundredths: the menu's 1250 shows as 12.5.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Take-out shops (ShopActivity's take-out layout): the menu by category, the shop's cart bar and sheet, checkout rules, reviews. */
@RunWith(RobolectricTestRunner.class)
public class WaimaiTest extends AppTest {

    /**
     * One category, Teas, with one product p1 priced 1250; inCart builds a cart line with the same
     * id and price.
     */
    static final String MENU = "{\"count\":1,\"results\":[{\"id\":\"c1\",\"name\":\"Teas\",\"products\":[{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250}]}]}";

    static Activity takeOut(String extra) {
        Backend.put("GET", "mallCategory/products/client/s1", MENU);
        // extra is pasted straight after showUiType inside the object, so it must be empty or
        // begin with a comma, e.g. ",\"beginMoney\":2000".
        return ShopPagesTest.shop("{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":3" + extra + "}");
    }

    static void inCart(int count) {
        // The line's mallId is s1, matching the shop takeOut opens, and checked is true; count is
        // the quantity, so inCart(2) holds 2 × 1250 = 2500.
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(new Gson().fromJson(
                "{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"count\":" + count + ",\"postType\":2,\"mallId\":\"s1\",\"checked\":true}", ProductData.class));
    }

    static String text(Activity a, int id) {
        // Reads a TextView's current text by id; callers use it both in assertions and as failure
        // messages.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aTakeOutShopListsItsMenuByCategoryAndATapOpensTheProduct() {
        Activity shop = takeOut("");
        RecyclerView menu = shop.findViewById(R.id.waimai_product_recycler);
        assertTrue(Screens.describe(shop), Screens.texts(menu).contains("Green tea") && ShopTest.shown(shop).contains("Teas"));
        // The first menu row is the product, so its click must start an activity whose class name
        // contains ProductDetail; the message shows what was started.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(String.valueOf(Shadows.shadowOf(shop).peekNextStartedActivity()),
                Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName().contains("ProductDetail"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeadersRatingAndMonthlySalesStandApartAndHideUnderTheScrolledUpBar() {
        Activity shop = takeOut(",\"score\":4.5");
        android.view.View score = shop.findViewById(R.id.maimai_shop_score), sell = shop.findViewById(R.id.maimai_shop_sell);
        // The score must have a real width and the monthly sales must start right of it, so the
        // two never overlap.
        assertTrue(text(shop, R.id.maimai_shop_score) + "|" + text(shop, R.id.maimai_shop_sell), score.getWidth() > 0 && sell.getLeft() > score.getRight());
        // Native graphics mode is on so the scrolled-up bar can be drawn and its pixels counted;
        // none may stray.
        assertEquals(0, ShopPagesTest.strayPixelsInTheScrolledUpBar(shop, R.id.waimai_appbar_layout, R.id.waimai_toolbar));
    }

    @Test
    public void addingInTheTakeOutCartRaisesTheShopsTotal() {
        inCart(1);
        Activity shop = takeOut("");
        // One Green tea at 1250 gives a total shown as 12.5.
        assertTrue(text(shop, R.id.waimai_total_fee), text(shop, R.id.waimai_total_fee).contains("12.5"));
        shop.findViewById(R.id.waimai_cart).performClick();
        Screens.settle(500);
        RecyclerView sheet = shop.findViewById(R.id.bottom_sheet).findViewById(R.id.recycler_view);
        // The sheet's first line is created with its own view type and bound by hand, so its plus
        // button can be clicked without a layout pass.
        RecyclerView.ViewHolder line = sheet.getAdapter().createViewHolder(sheet, sheet.getAdapter().getItemViewType(0));
        sheet.getAdapter().bindViewHolder(line, 0);
        line.itemView.findViewById(R.id.cart_plus).performClick();
        Screens.settle(100);
        // One plus press takes the count from 1 to 2, so the total becomes 2 × 1250 = 2500, shown
        // as 25, and the cart badge reads 2.
        assertEquals(2, CartManager2.getInstance(shop).getProducts().get(0).getCount());
        assertTrue(text(shop, R.id.waimai_total_fee), text(shop, R.id.waimai_total_fee).contains("25"));
        assertEquals("2", text(shop, R.id.waimai_cart_num));
    }

    @Test
    public void checkingOutBelowTheMinimumOrderSaysWhatIsMissing() {
        Shop.signIn();
        inCart(1);
        // Minimum order 2000 against a cart of 1250: the toast must name the 750 still missing,
        // shown as 7.5, and no screen may start.
        Activity shop = takeOut(",\"beginMoney\":2000");
        shop.findViewById(R.id.waimai_goto_buy).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("7.5"));
        org.junit.Assert.assertNull(Shadows.shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void checkingOutAtTheMinimumOpensTheOrderConfirmation() {
        Shop.signIn();
        inCart(2);
        // Two teas make 2500, at or above the 2000 minimum, so checkout goes on to
        // OrderConfirmActivity with the shop id s1 as mall_id.
        Activity shop = takeOut(",\"beginMoney\":2000");
        shop.findViewById(R.id.waimai_goto_buy).performClick();
        android.content.Intent next = Shadows.shadowOf(shop).getNextStartedActivity();
        assertTrue(String.valueOf(next), next.getComponent().getClassName().endsWith("OrderConfirmActivity") && "s1".equals(next.getStringExtra("mall_id")));
    }

    @Test
    public void aClosedTakeOutShopShowsItIsClosedInsteadOfTheCartBar() {
        // With openUp set to 1 the shop must show waimai_shop_close and hide the whole bottom cart
        // layout.
        Activity shop = takeOut(",\"openUp\":1");
        assertTrue(Screens.describe(shop), shop.findViewById(R.id.waimai_shop_close).isShown() && !shop.findViewById(R.id.waimai_bottom_layout).isShown());
    }

    @Test
    public void theReviewTabListsTheShopsReviews() {
        Backend.put("GET", "mallComments/typeNum/s1/100", "{\"All\":1}");
        Backend.put("GET", "mallComments", "{\"count\":1,\"results\":[{\"userName\":\"Ann\",\"content\":\"Lovely tea\",\"score\":5}]}");
        Activity shop = takeOut("");
        // The reviews query must carry the shop id, which appears in the log percent-encoded as
        // "mallObjectId":"s1".
        assertTrue(Backend.requests(), Backend.requests().contains("%22mallObjectId%22:%22s1%22"));
        assertTrue(Screens.describe(shop), ShopTest.shown(shop).contains("Lovely tea"));
    }
}
