/*
 * Tests the address screens through real Robolectric activities. Each test registers answers with
 * Backend.put, opens a screen with the extras its caller would send, acts on its views, and then
 * checks both what is shown and what Backend.requests recorded. signIn runs before every test, so
 * every address path here goes through mems/u1. Screens.settle follows most steps that start a
 * request or a screen, before anything is read.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.PickAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.MapNaviActivity;
import com.ixdelin.mobile.module.common.activities.SelectAddressActivity;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's addresses, as the account's user info page opens them (no extras). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends AppTest {

    @Before
    public void signIn() {
        // Saving user u1 with a session token before each test is what makes the screens request
        // mems/u1/... paths.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
    }

    /**
     * No extras means the plain list mode. Settling lets the first list load finish before rows
     * are read.
     */
    private AddressActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class);
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        Screens.settle(0);
        return list;
    }

    /**
     * Asks the adapter for a fresh view of each position instead of reading the ListView's
     * children, so rows outside the laid-out area count too. Texts from all rows land in one flat
     * list, so a check cannot tell which row a text came from.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    @Test
    public void theListShowsTheUsersAddresses() throws Exception {
        // Worked example: Ann's shown address is building "Block 5 " followed by street "Main St
        // 1", giving "Block 5 Main St 1". Bob has only a street.
        Backend.put("GET", "mems/u1/addresses", "{\"count\":2,\"results\":["
                + "{\"id\":\"a1\",\"name\":\"Ann\",\"tel\":\"13800000001\",\"street\":\"Main St 1\",\"building\":\"Block 5 \",\"zoneAddress\":\"Block 5\"},"
                + "{\"id\":\"a2\",\"name\":\"Bob\",\"tel\":\"13800000002\",\"street\":\"Side St 2\"}]}");
        AddressActivity list = openList();
        List<String> rows = rows((ListView) list.findViewById(R.id.address_list));
        assertTrue(rows.toString(), rows.contains("Ann") && rows.contains("13800000001") && rows.contains("Block 5 Main St 1"));
        assertTrue(rows.toString(), rows.contains("Bob"));
        // With rows present, the no-address hint must appear nowhere in the window.
        assertFalse(Screens.texts(list.getWindow().getDecorView()).contains(list.getString(R.string.common_hint_no_address)));
        // The recorded path carries a /2.0/ prefix ahead of the path given to Backend.put.
        assertTrue(Backend.requests().contains("/2.0/mems/u1/addresses"));
    }

    @Test
    public void aFailedListLoadIsToldAndShowsNoRows() {
        // A 500 answer must leave the list empty and make the load-failure text the latest toast.
        Backend.put("GET", "mems/u1/addresses", 500, "{\"errorCode\":1}");
        AddressActivity list = openList();
        assertEquals(0, ((ListView) list.findViewById(R.id.address_list)).getAdapter().getCount());
        assertEquals(list.getString(R.string.toast_address_get_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAnAddressSendsItAndHandsTheSavedOneBack() throws Exception {
        // The flow is: the empty list shows the hint, then the form's pasted text is resolved,
        // confirm POSTs the address, and the new id a9 is read back with a GET.
        Backend.put("GET", "mems/u1/addresses", "{\"count\":0,\"results\":[]}");
        Backend.put("POST", "mems/resolveAddress", "{\"name\":\"Cai\",\"tel\":\"13900000003\",\"building\":\"Harbour-City\",\"street\":\"Bay Rd 8\",\"zoneCode\":310101}");
        Backend.put("POST", "mems/u1/addresses", "{\"id\":\"a9\"}");
        Backend.put("GET", "mems/u1/addresses/a9", "{\"id\":\"a9\",\"name\":\"Cai\",\"tel\":\"13900000003\",\"street\":\"Bay Rd 8\"}");
        AddressActivity list = openList();
        assertTrue(Screens.texts(list.getWindow().getDecorView()).contains(list.getString(R.string.common_hint_no_address)));
        list.findViewById(R.id.address_add_address).performClick();
        Activity form = Screens.next(list);
        assertTrue(form instanceof AddAddressActivity);
        ((EditText) form.findViewById(R.id.address_auto_analysis)).setText("Cai 13900000003 Harbour City Bay Rd 8");
        form.findViewById(R.id.address_auto_analysis_btn).performClick();
        Screens.settle(0);
        form.findViewById(R.id.add_address_confirm).performClick();
        Screens.settle(0);

        // Backend.requests is a JSON array of records with method, path and body. The last POST to
        // the user's address path is kept, and its body is parsed.
        JSONObject sent = null;
        JSONArray requests = new JSONArray(Backend.requests());
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            if ("POST".equals(r.getString("method")) && r.getString("path").equals("/2.0/mems/u1/addresses")) {
                sent = new JSONObject(r.getString("body"));
            }
        }
        assertEquals("Cai", sent.getString("name"));
        assertEquals("13900000003", sent.getString("tel"));
        assertEquals("Bay Rd 8", sent.getString("street"));
        // The resolved building "Harbour-City" is expected to be sent as "HarbourCity", with the
        // hyphen dropped.
        assertEquals("HarbourCity", sent.getString("building"));
        assertEquals(310101, sent.getInt("zoneCode"));
        // The form must finish with RESULT_OK and hand back the address read by GET a9 under
        // intent_address_key.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
        Address saved = (Address) Shadows.shadowOf(form).getResultIntent().getSerializableExtra("intent_address_key");
        assertEquals("a9", saved.getId());
    }

    @Test
    public void refusingLocationClosesTheMapPickerWithoutACrash() {
        Backend.put("GET", "mems/u1/addresses", "{\"count\":0,\"results\":[]}");
        // as the shop home's address bar opens it; location is not granted
        Activity pick = Robolectric.buildActivity(PickAddressActivity.class).setup().get();
        Screens.settle(0);
        // Toasts from opening the picker are cleared, so the latest toast can only come from the
        // map screen.
        ShadowToast.reset();
        pick.findViewById(R.id.search_content).performClick();
        Activity map = Screens.next(pick);
        assertTrue(map instanceof ChooseAddressActivity);
        Screens.settle(0);
        // Without location, the map screen is expected to finish itself and toast the location
        // failure.
        assertTrue(map.isFinishing());
        assertEquals(map.getString(R.string.mcommon_location_failed), ShadowToast.getTextOfLatestToast());
    }

    /** As the order confirmation opens it for a shop that delivers within 5 km of itself. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void choosingForAShopMarksTheChosenAddressAndListsEachOneOutOfRangeBelow() {
        // Worked example: the shop sits at 31.2,121.5 with a 5000 m radius. Ann at the same point
        // is 0 m away and in range. Bob and Cai are far beyond 5 km, so both are out of range.
        Backend.put("GET", "mems/u1/addresses", "{\"count\":3,\"results\":["
                + "{\"id\":\"a1\",\"name\":\"Ann\",\"tel\":\"13800000001\",\"street\":\"Main St 1\",\"latitude\":31.2,\"longitude\":121.5},"
                + "{\"id\":\"a2\",\"name\":\"Bob\",\"tel\":\"13800000002\",\"street\":\"Far Rd 2\",\"latitude\":39.9,\"longitude\":116.4},"
                + "{\"id\":\"a3\",\"name\":\"Cai\",\"tel\":\"13800000003\",\"street\":\"Far Rd 3\",\"latitude\":23.1,\"longitude\":113.3}]}");
        MallScope shop = new Gson().fromJson("{\"latitude\":31.2,\"longitude\":121.5,\"distScopeType\":1,\"distScope\":[{\"r\":5000}]}", MallScope.class);
        // Extras: choose mode, the shop's scope, show the selected mark, and a1 as the selected
        // id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("intent_choose_key", true)
                .putExtra("intent_scope", shop).putExtra("intent_show_selected", true).putExtra("intent_selected_address_id", "a1");
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        Screens.settle(0);
        ListView rows = list.findViewById(R.id.address_list);
        // Pixel sizes are compared against dp through the display density. The @Config screen of
        // 360 by 640 dp makes the width checks meaningful.
        float dp = list.getResources().getDisplayMetrics().density;
        // Row 0 is Ann, the chosen in-range address. Her check mark must be drawn, and the edit
        // icon must be at least 48 dp in each direction.
        View ann = rows.getChildAt(0);
        ImageView chosen = ann.findViewById(R.id.iv_selected);
        assertTrue(chosen.getDrawable() != null && chosen.getWidth() > 0);
        ImageView edit = ann.findViewById(R.id.address_edit);
        assertTrue(edit.getDrawable() != null && edit.getWidth() >= 48 * dp && edit.getHeight() >= 48 * dp);
        // Row 1 holds a container with the two out-of-range addresses, each wider than 300 dp and
        // shown taller than 48 dp.
        ViewGroup outOfRange = rows.getChildAt(1).findViewById(R.id.container);
        assertEquals(2, outOfRange.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue("row " + i, outOfRange.getChildAt(i).getWidth() > 300 * dp && Screens.shownHeight(outOfRange.getChildAt(i)) > 48 * dp);
        }
    }

    /** Choosing for a shop, a long press on an in-range row deletes that address, not one out of range. */
    @Test
    public void deletingWhileChoosingForAShopDeletesThePressedAddress() {
        // Bob comes first in the server's results but is out of range, while in-range Ann is
        // listed first. Position 0 must therefore delete a1, and an index into the raw results
        // would hit a2.
        Backend.put("GET", "mems/u1/addresses", "{\"count\":2,\"results\":["
                + "{\"id\":\"a2\",\"name\":\"Bob\",\"tel\":\"13800000002\",\"street\":\"Far Rd 2\",\"latitude\":39.9,\"longitude\":116.4},"
                + "{\"id\":\"a1\",\"name\":\"Ann\",\"tel\":\"13800000001\",\"street\":\"Main St 1\",\"latitude\":31.2,\"longitude\":121.5}]}");
        MallScope shop = new Gson().fromJson("{\"latitude\":31.2,\"longitude\":121.5,\"distScopeType\":1,\"distScope\":[{\"r\":5000}]}", MallScope.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("intent_choose_key", true).putExtra("intent_scope", shop);
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        Screens.settle(0);
        ListView rows = list.findViewById(R.id.address_list);
        // The long-press listener is called directly with position 0 and id 0. The dialog's
        // positive button then confirms the delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ((android.support.v7.app.AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(0);
        assertTrue(Backend.requests().contains("/2.0/mems/u1/addresses/a1"));
        assertFalse(Backend.requests().contains("/2.0/mems/u1/addresses/a2"));
    }

    /** Editing an address in a county, the user moves it to a city that has no counties. */
    @Test
    public void aCityWithoutCountiesCanBePickedWhenEditingAnAddress() {
        // Region table: province 31, city 3101 with one county 310101, and city 3102 with no
        // counties. The address starts in county 310101.
        AddressDbHelper.getInstance(RuntimeEnvironment.getApplication()).replaceAll(Arrays.asList(
                AddressDbHelper.region("31", "Shanghai", "0", AddressDbHelper.LEVEL_PROVINCE),
                AddressDbHelper.region("3101", "Downtown", "31", AddressDbHelper.LEVEL_CITY),
                AddressDbHelper.region("310101", "Huangpu", "3101", AddressDbHelper.LEVEL_AREA),
                AddressDbHelper.region("3102", "Chongming", "31", AddressDbHelper.LEVEL_CITY)));
        Backend.put("GET", "mems/u1/addresses", "{\"count\":1,\"results\":[{\"id\":\"a1\",\"name\":\"Ann\",\"tel\":\"13800000001\",\"street\":\"Main St 1\",\"zoneCode\":310101}]}");
        AddressActivity list = openList();
        ((ListView) list.findViewById(R.id.address_list)).getChildAt(0).findViewById(R.id.address_edit).performClick();
        Activity form = Screens.next(list);
        // Opens the region picker. The city tab lists 3101 and 3102, so item 1 is Chongming, the
        // city with no counties.
        form.findViewById(R.id.address_chose).performClick();
        Screens.settle(0);
        Dialog picker = Screens.dialog();
        picker.findViewById(R.id.textViewCity).performClick();
        ((ListView) picker.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        Screens.settle(0);
        // Province and city names are expected joined with no separator, and with no county after
        // them.
        assertEquals("ShanghaiChongming", ((TextView) form.findViewById(R.id.tv_address_area)).getText().toString());
    }

    /** The map picker for a given address, turned: the old screen's index label leaves the window. */
    @Test
    public void theMapPickerTurnedTakesItsIndexLabelOffTheWindow() {
        Address home = new Gson().fromJson("{\"street\":\"Main St 1\",\"latitude\":31.2,\"longitude\":121.5}", Address.class);
        org.robolectric.android.controller.ActivityController<ChooseAddressActivity> map =
                Robolectric.buildActivity(ChooseAddressActivity.class, new Intent().putExtra("address", home)).setup();
        Screens.settle(0);
        // floatingLabel is a private field read by reflection, so renaming it breaks this test.
        View label = org.robolectric.util.ReflectionHelpers.getField(map.get(), "floatingLabel");
        assertTrue(label.isAttachedToWindow());
        // recreate builds a new activity. The old screen's label must come off the window rather
        // than stay attached.
        map.recreate();
        Screens.settle(0);
        assertFalse(label.isAttachedToWindow());
    }

    /** The feed's place picker: its clear button shows only once there is a search to clear. */
    @Test
    public void thePlaceSearchOffersToClearOnlyTypedText() {
        Activity places = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        Screens.settle(0);
        View clear = places.findViewById(R.id.iv_search_clear);
        // The clear button must be gone while the field is empty, shown once text is typed, and
        // clicking it must empty the field.
        assertEquals(View.GONE, clear.getVisibility());
        ((EditText) places.findViewById(R.id.search)).setText("Harbour");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", ((EditText) places.findViewById(R.id.search)).getText().toString());
    }

    /** A place's map from a video, navigated at once: with no location fix yet, no 0,0 origin goes to the map app. */
    @Test
    public void navigatingBeforeALocationFixSendsNoZeroOrigin() {
        // Installs a package under the map app's name, so the navigation button has an app to
        // start with the route.
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        Intent intent = new Intent().putExtra("title", "Cafe").putExtra("name", "Cafe").putExtra("address_detail", "Bay Rd 8")
                .putExtra("show_address", true).putExtra("latitude", 31.2).putExtra("longitude", 121.5);
        Activity map = Robolectric.buildActivity(MapNaviActivity.class, intent).setup().get();
        Screens.settle(0);
        map.findViewById(R.id.nav).performClick();
        // The started route's data string must carry the destination as dlat. With no location fix
        // yet, there must be no slat origin at all.
        String route = Shadows.shadowOf(map).getNextStartedActivity().getDataString();
        assertTrue(route, route.contains("dlat=31.2") && !route.contains("slat="));
    }
}
