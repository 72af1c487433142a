/*
 * Opens the reservation screens reachable from the shop part under Robolectric against canned
 * replies: an area page, the reserve home fragment, the reserve search, an order's bookings with
 * cancelling, and the screen shown after a booking is bound to an order. Each test registers
 * replies first, opens the screen through the ShopTest, ShopPagesTest or Shop helpers, then checks
 * shown texts, the request log or the next started Intent. MEMBER and ORDERS are shared replies.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.BindingReserveRecordListActivity;
import com.ixdelin.mobile.module.business.activities.BindingReserveSuccessActivity;
import com.ixdelin.mobile.module.business.activities.ReserveAreaContentActivity;
import com.ixdelin.mobile.module.business.activities.ReserveSearchActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reservations reached from the shop part: a home area's items and the bookings bound to an order. */
@RunWith(RobolectricTestRunner.class)
public class ReserveEntryTest extends AppTest {

    /**
     * A signed-in member record; UserManager stores it before the bookings list opens.
     */
    static final String MEMBER = "{\"id\":\"m1\",\"sessionToken\":\"tok1\",\"type\":1,\"phone\":\"13800138000\",\"nickName\":\"Lin\"}";
    /**
     * One reservation order, ro1 with bill B100, which the list shows and the cancel request
     * names.
     */
    static final String ORDERS = "{\"count\":1,\"results\":[{\"id\":\"ro1\",\"billNum\":\"B100\",\"status\":1,\"createdAt\":0,\"expireDate\":0}]}";

    @Test
    public void anAreaPageShowsTheAreaItems() {
        // The area page asks for area 8's items, and the shown alias and item name come from this
        // reply.
        Backend.put("GET", "mall/reserves/homePage/client/index/8",
                "{\"name\":\"newArea\",\"alias\":\"New in\",\"result\":{\"count\":1,\"newAreaResults\":[{\"id\":\"r1\",\"name\":\"Massage\"}]}}");
        Activity area = ShopTest.open(ReserveAreaContentActivity.class);
        assertTrue(Screens.describe(area), ShopTest.shown(area).contains("New in") && ShopTest.shown(area).contains("Massage"));
    }

    @Test
    public void theBookingsOfAnOrderAreListedAndOneCanBeCancelled() throws Exception {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), new JSONObject(MEMBER));
        // The same reply is registered for both booking paths.
        Backend.put("GET", "reserves/order/client", ORDERS);
        Backend.put("GET", "mall/reserves/order/client", ORDERS);
        Activity list = ShopTest.open(BindingReserveRecordListActivity.class, "order_id", "o1");
        // The list query carries the filter {"orderId":"o1"} URL-encoded, so only this order's
        // bookings are asked for.
        assertTrue(Backend.requests(), Backend.requests().contains("%7B%22orderId%22:%22o1%22%7D"));
        assertTrue(Screens.describe(list), ShopTest.shown(list).contains("B100"));
        RecyclerView rows = list.findViewById(R.id.bind_reserve_record_list_rv);
        // Cancel on the first row asks for confirmation in a dialog first, whose positive button
        // is pressed next.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_cancel).performClick();
        ((android.support.v7.app.AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(500);
        // Confirming sends the cancel request for booking ro1.
        assertTrue(Backend.requests(), Backend.requests().contains("order/client/cancel/ro1"));
    }

    @Test
    public void theReserveHomeListsItsAreasAndItsSearchOpensTheReserveSearch() throws Exception {
        // Home index 0 answers with an array holding one area.
        Backend.put("GET", "mall/reserves/homePage/client/index/0",
                "[{\"name\":\"newArea\",\"alias\":\"New in\",\"result\":{\"count\":1,\"newAreaResults\":[{\"id\":\"r1\",\"name\":\"Massage\"}]}}]");
        // BusinessFragment shows this fragment for business_homepage_type 2.
        android.support.v7.app.AppCompatActivity host = ShopPagesTest.host("com.ixdelin.mobile.module.business.fragments.ReserveChildFragment");
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/mall/reserves/homePage/client/index/0"));
        RecyclerView areas = host.findViewById(R.id.recycler_view);
        // One area in the reply gives one row in the list.
        assertEquals(Backend.requests(), 1, areas.getAdapter().getItemCount());
        // Uses whichever of the two search views is shown in this layout.
        android.view.View search = host.findViewById(R.id.search_edit).isShown() ? host.findViewById(R.id.search_edit) : host.findViewById(R.id.search);
        search.performClick();
        // Tapping search starts ReserveSearchActivity instead of searching in place.
        assertEquals(ReserveSearchActivity.class.getName(), org.robolectric.Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchingReservationsSendsTheNameAndListsTheMatches() {
        Backend.put("GET", "mall/reserves/client", "{\"count\":1,\"results\":[{\"id\":\"r1\",\"name\":\"Massage\"}]}");
        ReserveSearchActivity search = ShopTest.open(ReserveSearchActivity.class);
        android.widget.EditText input = search.findViewById(R.id.search);
        input.setText("Mass");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(500);
        // "%25Mass%25" is the typed name wrapped in percent signs, URL-encoded, so the query
        // matches names that contain it.
        assertTrue(Backend.requests(), Backend.requests().contains("%25Mass%25"));
        // The result rows are laid out before their texts are read.
        ShopPagesTest.layOut(search);
        assertTrue(Screens.describe(search) + Backend.requests(), ShopTest.shown(search).contains("Massage"));
    }

    @Test
    public void aBookingMadeFromAnOrderShowsItsBillAndLeadsToTheOrdersBookings() throws Exception {
        // OrderDetailActivity, after a booking bound to the order: the order's id and the booking.
        com.ixdelin.mobile.module.reverse.model.ReserveOrder booking = new com.google.gson.Gson().fromJson(
                "{\"id\":\"ro1\",\"billNum\":\"B100\",\"status\":4,\"createdAt\":0,\"expireDate\":0}", com.ixdelin.mobile.module.reverse.model.ReserveOrder.class);
        Activity done = Shop.start(BindingReserveSuccessActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), BindingReserveSuccessActivity.class)
                .putExtra("order_id", "o1").putExtra("reserve_order", booking));
        // The bill number comes from the reserve_order extra, since this test registers no reply.
        assertTrue(Screens.describe(done), ShopTest.shown(done).contains("B100"));
        // The record button opens the order's bookings with the same order id and closes this
        // screen.
        done.findViewById(R.id.goto_binding_record).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(done).getNextStartedActivity();
        assertEquals("o1", next.getStringExtra("order_id"));
        assertTrue(done.isFinishing());
    }
}
