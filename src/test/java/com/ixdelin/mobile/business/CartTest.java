/*
 * Checks the cart screen, CartActivity with its paged CartFragment. Lines go into the CartManager2
 * instance before CartActivity starts, so the screen reads the lines already in it. Shop.signIn()
 * comes first, because the last test shows that a guest is sent to AccountActivity and the cart
 * closes. The line helper builds checked, valid lines with a chosen postType and shop, which
 * decide the page and the delivery-scope request.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The cart (CartActivity with CartFragment and its two pages). */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTest {

    @Test
    public void theCartShowsTheProductsPutInIt() {
        Shop.signIn();
        ProductData tea = new Gson().fromJson("{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1200,\"count\":2,\"mallId\":\"s1\",\"mallTitle\":\"Tea shop\",\"postType\":1,\"valid\":true,\"stock\":10}", ProductData.class);
        // The line is added to the manager before the activity starts, so the cart lists it on its
        // first load.
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(tea);
        Activity cart = Shop.start(CartActivity.class);
        assertTrue(Screens.texts(cart.getWindow().getDecorView()).contains("Green tea"));
    }

    /**
     * Builds a checked, valid line at price 1200, count 2 and stock 10; postType chooses the cart
     * page, and mallId the shop whose scope is fetched.
     */
    static ProductData line(String id, String title, int postType, String mallId) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"price\":1200,\"count\":2,\"mallId\":\"" + mallId
                + "\",\"postType\":" + postType + ",\"valid\":true,\"checked\":true,\"stock\":10}", ProductData.class);
    }

    @Test
    public void theCartOpensWithItsTotalAndTheDeliveredLinesOnTheirPage() {
        Shop.signIn();
        // Only the scope of shop s2 is stubbed, because only the cake's line (postType 2) belongs
        // to s2.
        Backend.put("GET", "mall/scope/s2", "{\"objectId\":\"s2\",\"name\":\"Bakery\",\"enableDist\":true}");
        CartManager2 lines = CartManager2.getInstance(RuntimeEnvironment.getApplication());
        lines.add(line("101", "Green tea", 1, "s1"));
        lines.add(line("102", "Cake", 2, "s2"));
        Activity cart = Shop.start(CartActivity.class);
        // ¥24.00 is 1200 × 2 = 2400 read as hundredths, which is one line's worth, not both
        // lines'.
        assertEquals("¥24.00", ((TextView) cart.findViewById(R.id.total_pay)).getText().toString());
        // The checkout label puts its count in brackets.
        assertEquals("Check out (2)", ((TextView) cart.findViewById(R.id.pay_button)).getText().toString());
        // the delivered page lists the cake and gets its shop's delivery scope
        assertTrue(Screens.texts(cart.findViewById(R.id.view_pager)).contains("Cake"));
        // The second line, the cake, has received its shop's delivery scope from the reply.
        assertNotNull(lines.getProducts().get(1).getMallScope());
    }

    @Test
    public void theBarShowsTheEditOfTheShownPageAlone() {
        Shop.signIn();
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(line("101", "Green tea", 1, "s1"));
        Activity cart = Shop.start(CartActivity.class);
        // Tapping cart_check changes the bar; the edit checks below read it after that.
        cart.findViewById(R.id.cart_check).performClick();
        Screens.settle(300);
        // Exactly one "Edit" in the toolbar, so the hidden page's edit does not show as well.
        assertEquals(1, Collections.frequency(Screens.texts(cart.findViewById(R.id.toolbar)), "Edit"));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.edit_express).getVisibility());
        // a finger can hit it
        assertTrue(cart.findViewById(R.id.edit_express).getHeight() >= 48 * cart.getResources().getDisplayMetrics().density);
    }

    @Test
    public void aGuestIsSentToSignIn() {
        Activity cart = Shop.start(CartActivity.class);
        // Without signIn the cart closes at once, and the next activity started is the account
        // screen.
        assertTrue(cart.isFinishing());
        assertEquals("com.ixdelin.mobile.module.account.activities.AccountActivity",
                Shadows.shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
