/*
 * Checks the member's order list under Robolectric, with the backend answering from canned JSON.
 * One test lists a signed-in member's order and reads its status, pay button and total. Another
 * starts signed out, signs in from the list's prompt and expects the orders once the list comes
 * back to the front. The last two cover a failing reply, and loading a further page after
 * scrolling to the end.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.account.AccountLoginTest;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The member's orders (OrderActivity with OrderFragment's status tabs). */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends AppTest {

    /**
     * One waiting-for-payment order with status 1, whose total of 2400 hundredths shows as 24.00.
     */
    static final String ORDERS = "{\"count\":1,\"results\":[{\"id\":\"o1\",\"orderStatus\":1,\"mallTitle\":\"Tea shop\",\"total\":2400,\"items\":[{\"title\":\"Green tea\",\"count\":2,\"price\":1200}]}]}";

    @Test
    public void theOrdersOfTheMemberAreListed() {
        Shop.signIn();
        Backend.put("GET", "mems/m1/mallOrders", ORDERS);
        Activity orders = Shop.start(OrderActivity.class);
        List<String> texts = Screens.texts(orders.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Tea shop") && texts.contains("Green tea"));
        // The list names a status as the order detail does: 1 is waiting for payment.
        assertEquals("To pay", ((TextView) orders.findViewById(R.id.order_status)).getText().toString());
        // A status 1 order offers its pay button.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.order_pay).getVisibility());
        // the total reads with its label
        assertTrue(texts.toString(), texts.indexOf("Total") == texts.indexOf("24.00") - 1);
    }

    @Test
    public void signingInFromTheOrdersListsThemOnReturn() {
        // There is no signIn here. The member is signed in only through the login screen, whose
        // POST replies with Shop.MEMBER.
        Backend.put("POST", "mems/login", Shop.MEMBER);
        Backend.put("GET", "mems/m1/mallOrders", ORDERS);
        // The controller is kept so that the screen's lifecycle can be driven by hand later in the
        // test.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        Screens.settle(500);
        // Signed out, each tab shows the sign-in prompt alone.
        assertFalse(Screens.texts(screen.get().getWindow().getDecorView()).contains("No orders yet"));
        screen.get().findViewById(R.id.do_sign_in).performClick();
        // Pausing and stopping the list mimics it going behind the login screen, so the restart
        // and resume below replay its return.
        screen.pause().stop();
        Activity login = Screens.next(screen.get());
        AccountLoginTest.logIn(login, "13800138000", "secret");
        // A finishing login screen shows that the sign-in went through.
        assertTrue(login.isFinishing());
        screen.restart().resume();
        Screens.settle(500);
        List<String> texts = Screens.texts(screen.get().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Tea shop") && texts.contains("Green tea"));
    }

    @Test
    public void aServerErrorTellsTheSignedInMemberAndListsNothing() {
        Shop.signIn();
        // The member is signed in, but the orders reply is a 500 with an error body.
        Backend.put("GET", "mems/m1/mallOrders", 500, "{\"code\":1,\"errorMessage\":\"down\"}");
        Activity orders = Shop.start(OrderActivity.class);
        assertEquals("Could not load orders", ShadowToast.getTextOfLatestToast());
        // No row was bound, so the window holds no status view and shows the empty text instead.
        assertNull(orders.findViewById(R.id.order_status));
        assertTrue(Screens.texts(orders.getWindow().getDecorView()).contains("No orders yet"));
    }

    @Test
    public void scrollingToTheEndOfTheOrdersLetsTheNextPageLoad() {
        Shop.signIn();
        // A count of 30 with only 15 results makes this first page half of the total, so more
        // remain to load.
        StringBuilder page = new StringBuilder("{\"count\":30,\"results\":[");
        // Ids run from o0 to o14, and the first entry skips the leading comma so that the array
        // stays valid JSON.
        for (int i = 0; i < 15; i++) page.append(i == 0 ? "" : ",").append("{\"id\":\"o").append(i).append("\",\"orderStatus\":1,\"items\":[{\"title\":\"Green tea\"}]}");
        Backend.put("GET", "mems/m1/mallOrders", page.append("]}").toString());
        Activity orders = Shop.start(OrderActivity.class);
        ((android.support.v7.widget.RecyclerView) orders.findViewById(R.id.my_order_list)).smoothScrollBy(0, 100000);
        Screens.settle(5000);
        // After the scroll and the settle, the refresh layout must take up a further load.
        assertTrue(((com.scwang.smartrefresh.layout.SmartRefreshLayout) orders.findViewById(R.id.refresh_layout)).autoLoadmore());
    }
}
