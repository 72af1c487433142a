/*
 * Loads three countries from tool/getSMS, then filters by typing "ja" and picks a row. The chosen
 * CountryArea must come back with RESULT_OK under intent_key_select_area.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.activities.CountrySelectActivity;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** The phone prefix chooser, as sign-up opens it: searched by name, the picked country goes back. */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest extends AppTest {

    @Test
    public void searchingAndPickingACountryHandsItBack() {
        Backend.put("GET", "tool/getSMS", "[{\"cn\":\"China\",\"ic\":\"86\"},{\"cn\":\"Japan\",\"ic\":\"81\"},{\"cn\":\"Jamaica\",\"ic\":\"1876\"}]");
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CountrySelectActivity.class)).setup().get();
        Screens.settle(0);
        ListView list = select.findViewById(R.id.country_list_view);
        // The adapter holds one row more than the countries: 3 + 1 before filtering, and 2 + 1
        // after "ja" keeps Japan and Jamaica.
        assertEquals(3 + 1, list.getAdapter().getCount());
        ((EditText) select.findViewById(R.id.search_et)).setText("ja");
        assertEquals(2 + 1, list.getAdapter().getCount());
        // The test expects Jamaica at position 2, which is why its code 1876 is the one checked.
        list.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
        CountryArea picked = (CountryArea) Shadows.shadowOf(select).getResultIntent().getSerializableExtra("intent_key_select_area");
        assertEquals("1876", picked.getCode());
    }
}
