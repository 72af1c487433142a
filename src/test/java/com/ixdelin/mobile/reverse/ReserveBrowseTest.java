package com.ixdelin.mobile.reverse;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "Booking" tab (ReserveFragment, first tab of the main screen): categories, items, detail. */
@RunWith(RobolectricTestRunner.class)
public class ReserveBrowseTest extends AppTest {

    static final String CATEGORIES = "{\"count\":2,\"results\":[{\"id\":\"c1\",\"name\":\"Hair\"},{\"id\":\"c2\",\"name\":\"Spa\"}]}";
    static final String ITEMS = "{\"count\":1,\"results\":[{\"id\":\"r1\",\"name\":\"Haircut\",\"type\":1,\"deposit\":1000}]}";

    static MainActivity bookingTab() {
        Backend.put("GET", "reserves/category/client", CATEGORIES);
        Backend.put("GET", "reserves/client", ITEMS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(500);
        return main;
    }

    @Test
    public void theBookingTabShowsTheCategoriesAndTheItems() {
        MainActivity main = bookingTab();
        List<String> texts = Screens.texts(main.findViewById(R.id.sliding_tabs));
        assertTrue(texts.toString(), texts.contains("Hair") && texts.contains("Spa"));
        assertTrue(Screens.describe(main), Screens.texts(main.findViewById(R.id.viewpager)).contains("Haircut"));
    }

    @Test
    public void choosingACategoryListsItsItems() {
        Backend.put("GET", "reserves/category/client/reserves/c2", "{\"count\":1,\"results\":[{\"id\":\"r2\",\"name\":\"Hot stone massage\",\"type\":1}]}");
        MainActivity main = bookingTab();
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        Screens.settle(500);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(Screens.describe(main), Screens.texts(pager).contains("Hot stone massage"));
    }

    @Test
    public void aFailedCategoryLoadShowsTheEmptyViewWithoutTabs() {
        Backend.put("GET", "reserves/category/client", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_category_layout).getVisibility());
    }
}
