package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.PickAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.models.Address;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's addresses, as the account's user info page opens them (no extras). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends AppTest {

    @Before
    public void signIn() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
    }

    private AddressActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class);
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        Screens.settle(0);
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    @Test
    public void theListShowsTheUsersAddresses() throws Exception {
        Backend.put("GET", "mems/u1/addresses", "{\"count\":2,\"results\":["
                + "{\"id\":\"a1\",\"name\":\"Ann\",\"tel\":\"13800000001\",\"street\":\"Main St 1\",\"building\":\"Block 5 \",\"zoneAddress\":\"Block 5\"},"
                + "{\"id\":\"a2\",\"name\":\"Bob\",\"tel\":\"13800000002\",\"street\":\"Side St 2\"}]}");
        AddressActivity list = openList();
        List<String> rows = rows((ListView) list.findViewById(R.id.address_list));
        assertTrue(rows.toString(), rows.contains("Ann") && rows.contains("13800000001") && rows.contains("Block 5 Main St 1"));
        assertTrue(rows.toString(), rows.contains("Bob"));
        assertTrue(Backend.requests().contains("/2.0/mems/u1/addresses"));
    }

    @Test
    public void aFailedListLoadIsToldAndShowsNoRows() {
        Backend.put("GET", "mems/u1/addresses", 500, "{\"errorCode\":1}");
        AddressActivity list = openList();
        assertEquals(0, ((ListView) list.findViewById(R.id.address_list)).getAdapter().getCount());
        assertEquals(list.getString(R.string.toast_address_get_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingAnAddressSendsItAndHandsTheSavedOneBack() throws Exception {
        Backend.put("GET", "mems/u1/addresses", "{\"count\":0,\"results\":[]}");
        Backend.put("POST", "mems/resolveAddress", "{\"name\":\"Cai\",\"tel\":\"13900000003\",\"building\":\"Harbour-City\",\"street\":\"Bay Rd 8\",\"zoneCode\":310101}");
        Backend.put("POST", "mems/u1/addresses", "{\"id\":\"a9\"}");
        Backend.put("GET", "mems/u1/addresses/a9", "{\"id\":\"a9\",\"name\":\"Cai\",\"tel\":\"13900000003\",\"street\":\"Bay Rd 8\"}");
        AddressActivity list = openList();
        list.findViewById(R.id.address_add_address).performClick();
        Activity form = Screens.next(list);
        assertTrue(form instanceof AddAddressActivity);
        ((EditText) form.findViewById(R.id.address_auto_analysis)).setText("Cai 13900000003 Harbour City Bay Rd 8");
        form.findViewById(R.id.address_auto_analysis_btn).performClick();
        Screens.settle(0);
        form.findViewById(R.id.add_address_confirm).performClick();
        Screens.settle(0);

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
        assertEquals("HarbourCity", sent.getString("building"));
        assertEquals(310101, sent.getInt("zoneCode"));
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
        ShadowToast.reset();
        pick.findViewById(R.id.search_content).performClick();
        Activity map = Screens.next(pick);
        assertTrue(map instanceof ChooseAddressActivity);
        Screens.settle(0);
        assertTrue(map.isFinishing());
        assertEquals(map.getString(R.string.mcommon_location_failed), ShadowToast.getTextOfLatestToast());
    }
}
