/*
 * Drives the order detail screen and its neighbours under Robolectric, with the backend answering
 * from canned JSON. Most tests build one order from the ORDER template, whose three slots set the
 * status, the delivery kind and the split type. They reach the detail the way a member does: sign
 * in, open the orders list and click the order's row. Each then clicks through to a trace, a
 * parcel list or parcel tracking, and checks what that screen shows or the intent it starts. The
 * last tests start the presell and community lists directly and check the request they send.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.CheckDeliverActivity;
import com.ixdelin.mobile.module.business.activities.CommunityOrderActivity;
import com.ixdelin.mobile.module.business.activities.ExpressActivity;
import com.ixdelin.mobile.module.business.activities.OrderActivity;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderTraceActivity;
import com.ixdelin.mobile.module.business.activities.PreSellOrderListActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An order's detail (opened from its row in the orders), its trace, its parcels; presell and community orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends AppTest {

    /**
     * Amounts are in hundredths, so total and payPrice 2400 read as ¥24.00, and the item's price
     * 1200 times count 2 adds up to that total. The three %d slots take orderStatus, express and
     * orderSplitType in that order. The parcel list repeats the order's own SF1 and sf pair.
     */
    static final String ORDER = "{\"id\":\"o1\",\"billNum\":\"B100\",\"orderStatus\":%d,\"mallTitle\":\"Tea shop\",\"total\":2400,\"payPrice\":2400,\"payMethod\":4,"
            + "\"distInfo\":{},\"express\":%d,\"orderSplitType\":%d,\"expressNum\":\"SF1\",\"expressCompanyCode\":\"sf\","
            + "\"memberOrderSplitLogisticsList\":[{\"expressNum\":\"SF1\",\"expressCompanyCode\":\"sf\"}],"
            + "\"items\":[{\"title\":\"Green tea\",\"count\":2,\"price\":1200,\"productId\":101}]}";

    /**
     * For example order(2, 3, 0) gives a to-ship order with express 3, which the trace test uses
     * as local delivery, while order(2, 1, 1) gives a split order.
     */
    static String order(int status, int express, int splitType) {
        return String.format(ORDER, status, express, splitType);
    }

    /** The detail as the orders list opens it: a click on the order's row. */
    static OrderDetailActivity openFromTheList(String detail) {
        Shop.signIn();
        // The list reply wraps the same detail JSON so that the row and the detail agree. Both
        // replies are registered before the orders screen starts, so they are in place when it
        // asks for them.
        Backend.put("GET", "mems/m1/mallOrders", "{\"count\":1,\"results\":[" + detail + "]}");
        Backend.put("GET", "mems/m1/mallOrders/o1", detail);
        Activity orders = Shop.start(OrderActivity.class);
        // The shop title is only a text inside the row. Climbing through its parents to the first
        // view with a click listener reaches the clickable row that opens the detail.
        View row = find(orders.getWindow().getDecorView(), "Tea shop");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // The detail is taken as the next screen the list started. Settling lets its own detail
        // request finish before the caller reads it.
        OrderDetailActivity detailScreen = (OrderDetailActivity) Screens.next(orders);
        Screens.settle(500);
        return detailScreen;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly.
     * Children are tried in order, and null comes back when nothing matches, for instance when the
     * text appears only inside a longer label.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Collects the texts of every adapter item, each built afresh by getView with no recycled
     * view, so items out of sight are included too.
     */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        return texts;
    }

    @Test
    public void anOrderRowOpensTheOrderDetail() {
        OrderDetailActivity detail = openFromTheList(order(2, 1, 0));
        // Checks that the detail asked the backend for order o1 itself, on the versioned path.
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/mems/m1/mallOrders/o1"));
        String shown = ShopTest.shown(detail);
        assertTrue(Screens.describe(detail), shown.contains("Green tea") && shown.contains("Tea shop")
                && shown.contains("To ship"));
        // The footer holds the order number and total; a countdown stays inside its hidden area.
        assertTrue(Screens.describe(detail), shown.contains("Order number: B100") && shown.contains("¥24.00"));
        assertFalse(detail.findViewById(R.id.timer_countdown).isShown() || detail.findViewById(R.id.rest_timer_countdown).isShown());
    }

    @Test
    public void aLocalDeliveryOrderOpensItsTrace() {
        OrderDetailActivity detail = openFromTheList(order(2, 3, 0));
        // The trace reply is registered before the click that requests it. Its two entries are
        // 600000 ms apart and should become two list rows.
        Backend.put("GET", "mems/m1/mallOrders/trace/o1", "{\"orderId\":1,\"traces\":[{\"status\":1,\"time\":1700000000000},{\"status\":2,\"time\":1700000600000}]}");
        detail.findViewById(R.id.order_express_detail_layout).performClick();
        OrderTraceActivity trace = (OrderTraceActivity) Screens.next(detail);
        Screens.settle(500);
        ListView list = trace.findViewById(R.id.order_trace_state_list);
        assertEquals(Screens.describe(trace), 2, list.getAdapter().getCount());
    }

    @Test
    public void aSplitOrderListsItsParcelsAndOpensTheParcelTracking() {
        OrderDetailActivity detail = openFromTheList(order(2, 1, 1));
        // With orderSplitType 1, the same express area opens the parcel list instead of a trace.
        detail.findViewById(R.id.order_express_detail_layout).performClick();
        CheckDeliverActivity parcels = (CheckDeliverActivity) Screens.next(detail);
        Screens.settle(500);
        RecyclerView list = parcels.findViewById(R.id.recycler_view);
        assertTrue(Screens.describe(parcels), Screens.texts(list).toString().contains("SF1"));
        // Clicking the first parcel must start tracking with that parcel's number and company
        // code, passed as the id and type extras.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent is read back, so the tracking screen itself never runs.
        Intent express = Shadows.shadowOf(parcels).getNextStartedActivity();
        // ExpressActivity asks the outside parcel service; only the parcel it is opened with is checked.
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals("SF1", express.getStringExtra("id"));
        assertEquals("sf", express.getStringExtra("type"));
    }

    @Test
    public void anOrderThatCannotBeLoadedClosesTheDetail() {
        Shop.signIn();
        // Only the detail reply is set, as a 404 error, so the detail has no order to show.
        Backend.put("GET", "mems/m1/mallOrders/o1", 404, "{\"code\":404,\"errorMessage\":\"no such order\"}");
        // As OrderConfirmActivity opens the detail of an order paid on delivery.
        Activity detail = Shop.start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", "o1").putExtra("check_prize", true));
        // The screen finishes itself and tells the member with a toast. If the check fails, the
        // toast's text becomes the failure message.
        assertTrue(detail.isFinishing());
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void thePresellListAsksForUnpaidPresellOrders() {
        Shop.signIn();
        // The reply sits on the same path as the plain order list; only the query tells the two
        // apart.
        Backend.put("GET", "mems/m1/mallOrders", "{\"count\":1,\"results\":[" + order(18, 1, 0) + "]}");
        Activity presell = Shop.start(PreSellOrderListActivity.class);
        // The URL-encoded query must carry a presellType filter of not equal to 0.
        assertTrue(Backend.requests(), Backend.requests().contains("%22presellType%22:%7B%22%24ne%22:0%7D"));
        assertTrue(Screens.describe(presell), ShopTest.shown(presell).contains("Tea shop"));
    }

    @Test
    public void communityOrdersAreListed() {
        Shop.signIn();
        // Community orders come from their own path under new/mall rather than under mems.
        Backend.put("GET", "new/mall/orders/m1/community/mallOrders", "{\"count\":1,\"results\":[" + order(11, 5, 0) + "]}");
        // As the Me tab's "communityOrder" entry opens it (AccountFragment).
        Activity community = Shop.start(CommunityOrderActivity.class);
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/new/mall/orders/m1/community/mallOrders"));
        // Either the bill number or the item title satisfies the check, whichever of the two the
        // community row shows.
        assertTrue(Screens.describe(community), ShopTest.shown(community).contains("B100") || ShopTest.shown(community).contains("Green tea"));
    }
}
