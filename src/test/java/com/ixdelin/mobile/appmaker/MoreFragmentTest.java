/*
 * Tests of the main screen's fifth tab, which lists the modules that don't fit among the first
 * four tabs. The first test reads the first text of each list row, taps row 0, and checks that the
 * started intent carries the module. The second opens rows 4 and 5 through Screens.openFromMore
 * and checks what those screens show.
 */
package com.ixdelin.mobile.appmaker;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.business.activities.CommunityOrderActivity;
import com.ixdelin.mobile.module.business.activities.TypeModuleActivity;
import com.ixdelin.mobile.module.common.models.Module;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's fifth tab lists the modules past the fourth, and opens each one's screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest extends AppTest {

    @Test
    public void theMoreTabListsTheRemainingModulesAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(0);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab index 4 is "More"; its fragment is looked up by the tag "more" right after.
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        Screens.settle(0);
        ListView list = main.getSupportFragmentManager().findFragmentByTag("more").getView().findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter builds each row fresh, with no recycled view, and the row's first text
            // is taken as the module title.
            titles.add(Screens.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        assertEquals(Arrays.asList(main.getString(R.string.activity_main_tab_forum),
                main.getString(R.string.activity_main_tab_im), main.getString(R.string.activity_main_tab_support),
                main.getString(R.string.activity_main_tab_business), main.getString(R.string.activity_main_tab_bcategory),
                main.getString(R.string.activity_main_tab_cashier)), titles);

        // Row 0 is the forum module; the click passes a null view and id 0 to the list's item
        // click handling.
        list.performItemClick(null, 0, 0);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixdelin.mobile.module.forum.activities.ForumActivity", opened.getComponent().getClassName());
        // The started intent carries the whole Module as a serializable extra under "module".
        assertEquals("forum", ((Module) opened.getSerializableExtra("module")).getTag());
    }

    @Test
    public void theShopCategoriesAndTheCashierOpenFromMore() {
        // Registered before opening, for the shop categories screen at row 4, which is expected to
        // show "Drinks" from this answer.
        Backend.put("GET", "mallCategory/platform", "{\"count\":1,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"prodCount\":3}]}");
        // Indexes 4 and 5 are the shop category and cashier rows, in the order asserted by the
        // first test.
        Activity categories = Screens.openFromMore(4);
        assertEquals(TypeModuleActivity.class, categories.getClass());
        assertTrue(Screens.describe(categories), Screens.texts(categories.getWindow().getDecorView()).contains("Drinks"));
        Activity cashier = Screens.openFromMore(5);
        assertEquals(CommunityOrderActivity.class, cashier.getClass());
        List<String> shown = Screens.texts(cashier.getWindow().getDecorView());
        assertTrue(Screens.describe(cashier), shown.contains("To pay"));
        // Signed out, the orders ask for a sign-in and don't also say there are none.
        assertTrue(shown.toString(), shown.contains(cashier.getString(R.string.toast_please_login_first)));
        assertFalse(shown.toString(), shown.contains(cashier.getString(R.string.community_no_orders)));
    }
}
