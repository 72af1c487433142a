/*
 * Tests the member's reservation-order list, the order detail and the order maps. orders signs in,
 * serves a list response, opens MainActivity, clicks the fourth tab and then the "My reservations"
 * menu row, and returns the ReserveOrderActivity that this started. list and row reach the first
 * fragment's ListView and build row views through its adapter. queries reads the recorded backend
 * requests back as decoded query strings, so tests can check what each list request asked for. The
 * map tests compare a marker's icon with a red test picture written by redPicture.
 */
package com.ixdelin.mobile.reverse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.design.widget.TabLayout;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.Marker;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveOrderActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveOrderDetailActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveOrderMapActivity;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The member's reservation orders (the "Me" tab's "My reservations") and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class ReserveOrdersTest extends AppTest {

    /**
     * Order o1 for reservation 7. The %d takes the status, and finalAmount 1000 is expected to
     * show as "10.0" in the list.
     */
    static final String ORDER = "{\"id\":\"o1\",\"billNum\":\"B7\",\"reserveId\":7,\"reserveName\":\"Haircut\",\"status\":%d,"
            + "\"finalAmount\":1000,\"durationDate\":\"2030-01-02\",\"durationTime\":\"09:00-10:00\"}";

    static String order(int status) {
        return String.format(ORDER, status);
    }

    /** Signed in, the "Me" tab's menu row opens the orders; the first tab lists all of them. */
    static ReserveOrderActivity orders(int status) throws Exception {
        return orders("{\"count\":1,\"results\":[" + order(status) + "]}");
    }

    static ReserveOrderActivity orders(String list) throws Exception {
        ReserveDetailTest.signIn();
        Backend.put("GET", "reserves/order/client", list);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(500);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Screens.settle(500);
        RecyclerView menu = main.findViewById(R.id.recycler_view);
        clickRow(menu, "My reservations");
        Activity next = Screens.next(main);
        Screens.settle(300);
        return (ReserveOrderActivity) next;
    }

    /**
     * Binds each adapter position into a fresh view holder instead of reading the laid-out
     * children, so a row is found even when it is off screen. It clicks the first row whose texts
     * contain the given text and throws an AssertionError if none does. The raw Adapter type makes
     * bindViewHolder an unchecked call, which is why the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    static void clickRow(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (Screens.texts(holder.itemView).contains(text)) {
                holder.itemView.performClick();
                Screens.settle(300);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    static ListView list(Activity orders) {
        // Reads the ListView from the first fragment in the support fragment manager; the tests
        // treat that fragment as the tab that lists all orders.
        return ((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.reserve_list_view);
    }

    static View row(Activity orders, int i) {
        ListView list = list(orders);
        // Passing no recycled view builds a new row from the adapter's current data, so a row
        // fetched after a cancel shows the updated status.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Parses Backend.requests() as a JSON array of objects with "path" and "query". It keeps the
     * requests whose path is "/2.0/" plus the given path and URL-decodes each query as UTF-8, in
     * request order. optString gives an empty query when a request has none.
     */
    static List<String> queries(String path) throws Exception {
        List<String> found = new ArrayList<>();
        JSONArray all = new JSONArray(Backend.requests());
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("path").equals("/2.0/" + path)) found.add(URLDecoder.decode(r.optString("query"), "UTF-8"));
        }
        return found;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMeTabListsTheMembersReservationOrders() throws Exception {
        Activity orders = orders(4);
        // Each tab's name reads on one line on a phone.
        TabLayout tabs = orders.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView name = (TextView) Screens.find(tabs, String.valueOf(tabs.getTabAt(i).getText()));
            // Each tab's label is found by its text and must lay out on a single line at the 360dp
            // width set in @Config.
            assertEquals(String.valueOf(tabs.getTabAt(i).getText()), 1, name.getLineCount());
        }
        List<String> texts = Screens.texts(row(orders, 0));
        assertTrue(texts.toString(), texts.contains("Haircut") && texts.contains(orders.getString(R.string.activity_reserve_order_reserved)));
        assertTrue(texts.toString(), texts.toString().contains("10.0") && texts.contains("2030-01-02 09:00-10:00"));
        // The first list request's decoded query must carry memId 5, the id that signIn saved.
        assertTrue(queries("reserves/order/client").toString(), queries("reserves/order/client").get(0).contains("\"memId\":\"5\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tappingAnOrderShowsItsDetail() throws Exception {
        Activity orders = orders(2);
        Backend.put("GET", "reserves/order/client/o1", order(2).replace("\"finalAmount\"", "\"payMoney\":1000,\"finalAmount\""));
        ListView list = list(orders);
        // Clicks the first row through the ListView's item-click path, which is expected to open
        // the detail for o1 served just above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = Screens.next(orders);
        Screens.settle(300);
        String shown = Screens.texts(detail.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Haircut") && shown.contains("B7") && shown.contains("2030-01-02 09:00-10:00"));
        assertTrue(shown, shown.contains(detail.getString(R.string.activity_reserve_order_payed)));
        // The item's price reads after its label, and the order's actions can be reached on a phone.
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        // The price label must be directly followed by "¥10.00"; payMoney and finalAmount in the
        // served order are both 1000.
        assertTrue(shown, Collections.indexOfSubList(texts, Arrays.asList(detail.getString(R.string.mreserve_label_price), "¥10.00")) >= 0);
        // The re-reserve action must have a shown height above zero in the 360x640dp window.
        assertTrue(Screens.shownHeight(detail.findViewById(R.id.tv_re_reserve)) > 0);
    }

    @Test
    public void aFailedOrderLoadClosesTheDetail() {
        Backend.put("GET", "reserves/order/client/o1", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveOrderDetailActivity.class).putExtra("id", "o1");
        Activity detail = Robolectric.buildActivity(ReserveOrderDetailActivity.class, intent).setup().get();
        Screens.settle(300);
        // When the order GET answers 500, the detail is expected to finish itself.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void eachTabAsksForItsStatuses() throws Exception {
        orders(1);
        List<String> asked = queries("reserves/order/client");
        // Across the tabs' list requests, at least one query has no status filter and at least one
        // filters status with $in 1 and 17. The test does not tie either query to a particular
        // tab.
        assertTrue(asked.toString(), asked.stream().anyMatch(q -> !q.contains("status")));
        assertTrue(asked.toString(), asked.stream().anyMatch(q -> q.contains("\"status\":{\"$in\":[1,17]}")));
    }

    @Test
    public void cancellingAnUnpaidOrderMarksItCancelled() throws Exception {
        Activity orders = orders(1);
        Backend.put("PUT", "reserves/order/client/cancel/o1", "{}");
        // Cancel first opens a confirmation dialog, and the PUT is expected after its positive
        // button. The row is then rebuilt to check the cancelled label.
        row(orders, 0).findViewById(R.id.tv_action_cancel).performClick();
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
        assertNotNull(ReserveBookTest.lastBody("PUT", "reserves/order/client/cancel/o1"));
        assertTrue(Screens.texts(row(orders, 0)).contains(orders.getString(R.string.activity_reserve_order_cancel)));
    }

    @Test
    public void payingAnOrderPicksThePayTypeBySignIn() throws Exception {
        Activity orders = orders(1);
        row(orders, 0).findViewById(R.id.tv_action_pay).performClick();
        // The pay screen's payType extra is expected to be 12 for this signed-in member.
        // getIntExtra returns 0 if the extra is missing, so an absent extra fails.
        assertEquals(12, Shadows.shadowOf(orders).getNextStartedActivity().getIntExtra("payType", 0));
    }

    @Test
    public void afterADeleteTheNextPageStartsAfterTheOrdersStillListed() throws Exception {
        // The response reports count 2 but holds one order, so another page is left to load.
        Activity orders = orders("{\"count\":2,\"results\":[" + order(4) + "]}");
        Backend.put("DELETE", "reserves/order/client/o1", "{}");
        row(orders, 0).findViewById(R.id.tv_action_delete).performClick();
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
        ListView list = list(orders);
        // Firing the ListView's scroll listener with an idle state triggers the next-page load
        // without a real scroll. Once the only listed order is deleted, the next request must
        // begin at skip=0.
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.settle(300);
        List<String> asked = queries("reserves/order/client");
        assertTrue(asked.toString(), asked.get(asked.size() - 1).startsWith("skip=0&"));
    }

    @Test
    public void theOrderMapOpensBeforeAnyPositionIsKnown() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Zero coordinates with null picture and null strings: the map screen must not finish even
        // though no position is known yet.
        ReserveOrderMapActivity.start(from, 0, 0, null, 0, 0, null);
        Intent sent = Shadows.shadowOf(from).getNextStartedActivity();
        Activity map = Robolectric.buildActivity(ReserveOrderMapActivity.class, sent).setup().get();
        assertTrue(!map.isFinishing());
    }

    /** A red picture file, as a store's picture. */
    private static File redPicture() throws Exception {
        File picture = File.createTempFile("store", ".png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOrderMapShowsTheStorePictureOnItsMarker() throws Exception {
        File picture = redPicture();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ReserveOrderMapActivity.start(from, 31.2, 121.4, "file://" + picture.getAbsolutePath(), 0, 0, null);
        Activity map = Screens.next(from);
        Screens.settle(300);
        // Takes the first marker on the map and reads its private icon field by reflection. The
        // pixel at half the icon's width on both axes must be red, which shows the store picture
        // was drawn into the marker.
        Marker store = ((MapView) map.findViewById(R.id.map2d)).getMap().getMapScreenMarkers().get(0);
        Bitmap icon = ((BitmapDescriptor) ReflectionHelpers.getField(store, "icon")).getBitmap();
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getWidth() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOrderDetailMapShowsTheStorePictureOnItsMarker() throws Exception {
        File picture = redPicture();
        // reserveType 1, mallId, serverSource 1 and status 10 are spliced in before the status
        // key. The test expects such an order to make the detail fetch
        // reserveServer/o1/coordination for the store's position and picture.
        Backend.put("GET", "reserves/order/client/o1", order(10).replace("\"status\"", "\"reserveType\":1,\"mallId\":\"m1\",\"serverSource\":1,\"status\""));
        Backend.put("GET", "reserveServer/o1/coordination", "{\"latitude\":31.2,\"longitude\":121.4,\"icon\":\"file://" + picture.getAbsolutePath() + "\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveOrderDetailActivity.class).putExtra("id", "o1");
        Activity detail = Robolectric.buildActivity(ReserveOrderDetailActivity.class, intent).setup().get();
        Screens.settle(300);
        Marker store = ((MapView) detail.findViewById(R.id.mapview)).getMap().getMapScreenMarkers().get(0);
        Bitmap icon = ((BitmapDescriptor) ReflectionHelpers.getField(store, "icon")).getBitmap();
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getWidth() / 2));
    }
}
