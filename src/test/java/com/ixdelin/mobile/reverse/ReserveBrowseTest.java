/*
 * Robolectric tests for browsing bookable items. The main screen's booking tab loads the
 * categories and items, and a category screen loads its children and the first child's items.
 * bookingTab and firstCategory register their backend replies before building the activity so the
 * requests made during setup are answered, then settle so the lists fill.
 */
package com.ixdelin.mobile.reverse;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveFirstCategoryActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The "Booking" tab (ReserveFragment, first tab of the main screen): categories, items, detail. */
@RunWith(RobolectricTestRunner.class)
public class ReserveBrowseTest extends AppTest {

    /**
     * Two categories, c1 Hair and c2 Spa, and one item, r1 Haircut, shared by the tab tests.
     */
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
        // The category request fails and no items are registered.
        Backend.put("GET", "reserves/category/client", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        // On failure the empty view is shown and the category bar is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rl_category_layout).getVisibility());
    }

    /** A category opened with its id: its children head the screen, the first one's items below. */
    static Activity firstCategory() {
        // c1 has children c11 Cuts and c12 Colour; the screen is expected to load c11's items
        // first.
        Backend.put("GET", "mall/platform/reserves/category/client/c1",
                "{\"id\":\"c1\",\"name\":\"Hair\",\"children\":[{\"id\":\"c11\",\"name\":\"Cuts\"},{\"id\":\"c12\",\"name\":\"Colour\"}]}");
        Backend.put("GET", "mall/platform/reserves/category/client/reserves/c11", ITEMS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveFirstCategoryActivity.class)
                .putExtra("id", "c1").putExtra("category_flag", 0);
        Activity screen = Robolectric.buildActivity(ReserveFirstCategoryActivity.class, intent).setup().get();
        Screens.settle(500);
        return screen;
    }

    @Test
    public void aCategoryScreenShowsItsFirstChildAndItsItems() {
        Activity screen = firstCategory();
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        // The header shows the category, the first child and that child's item.
        assertTrue(texts.toString(), texts.contains("Hair") && texts.contains("Cuts") && texts.contains("Haircut"));
    }

    @Test
    public void theCategoryPopupSwitchesToTheChosenCategory() throws Exception {
        Activity screen = firstCategory();
        // Colour's items are registered before it is picked.
        Backend.put("GET", "mall/platform/reserves/category/client/reserves/c12", "{\"count\":1,\"results\":[{\"id\":\"r2\",\"name\":\"Highlights\",\"type\":1}]}");
        screen.findViewById(R.id.ll_category).performClick();
        Screens.settle(300);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's list reuses the id ll_category, the same id as the button tapped to open it.
        RecyclerView list = popup.getContentView().findViewById(R.id.ll_category);
        Screens.click(list, "Colour");
        Screens.settle(500); // the label changes 400 ms after the popup closes, then the items load
        Screens.settle(300);
        List<String> texts = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Colour") && texts.contains("Highlights"));
    }
}
