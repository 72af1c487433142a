/*
 * Builds the shop category screens and the category tab fragment against registered backend
 * answers, then checks their texts, taps and started intents. The tab's layout style comes from a
 * settings answer that style() registers. The tab is hosted through BusinessTabsTest.host, and
 * standalone screens are opened through Shop.start or from a plain activity followed by
 * Screens.next. find, tap and emptyBoxes walk only the visible view tree, depth first, and
 * popupBelow compares on-screen positions.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.FirstCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ProductAllTypeActivity;
import com.ixdelin.mobile.module.business.activities.ProductCategoryStyle4CategoryActivity;
import com.ixdelin.mobile.module.business.activities.ProductFirstCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.SecondCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ShopTypeActivity;
import com.ixdelin.mobile.module.business.activities.SuperCategoryActivity;
import com.ixdelin.mobile.module.business.activities.TypeModuleActivity;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ph.xph.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Categories: the category tab (BusinessProductCategoryFragment) in each of its four layout
 * styles with the detail fragments it shows, and the category screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessCategoryTest extends AppTest {

    /**
     * Class name of the category tab fragment, passed to BusinessTabsTest.host.
     */
    static final String TAB = "com.ixdelin.mobile.module.business.fragments.BusinessProductCategoryFragment";
    /**
     * One top category, Drinks with id 7 and a prodCount of 1; the last test shows that a category
     * without a prodCount is left out.
     */
    static final String DRINKS = "{\"count\":1,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"secondaryCount\":1,\"prodCount\":1}]}";
    /**
     * The tree of 7: secondary Tea (71) with child Oolong (711), and Tea again under children;
     * style 1 is expected to show all three names from it.
     */
    static final String DRINKS_TREE = "{\"id\":7,\"name\":\"Drinks\",\"flag\":2,\"secondary\":[{\"id\":71,\"name\":\"Tea\",\"children\":[{\"id\":711,\"name\":\"Oolong\"}]}],"
            + "\"children\":[{\"id\":71,\"name\":\"Tea\"}]}";
    /**
     * Tea's own tree, registered by the style 2 and style 3 tests, which load the detail of the
     * first sub-category by id 71.
     */
    static final String TEA_TREE = "{\"id\":71,\"name\":\"Tea\",\"secondary\":[{\"id\":711,\"name\":\"Oolong\"}],\"children\":[{\"id\":711,\"name\":\"Oolong\"}]}";

    /** The layout styles are kept in CommonApplication's statics; a new process starts at 1 and 2. */
    @After
    public void newProcessStyles() {
        // Without this reset, a value changed during one test would carry into the next test run
        // in the same process.
        CommonApplication.SORT_ORDER_ASC = 1;
        CommonApplication.SORT_ORDER_DESC = 2;
    }

    static void style(int style) {
        // The value of the setting key is the style number, 1 to 4 in these tests.
        Backend.put("GET", "settings/module/client/bbc_product_category", "{\"bbc_category_layout_style\":" + style + "}");
    }

    static List<String> texts(Activity a) {
        // Collects the texts under the activity's decor view through Screens.texts.
        return Screens.texts(a.getWindow().getDecorView());
    }

    /** Taps the shown text as a finger would: the nearest view with a click listener takes it. */
    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // Fails with a description of the screen when no visible view shows the text.
        assertTrue(Screens.describe(a), v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // If no ancestor has a click listener, the walk ends at the root view, whose click then
        // does nothing.
        v.performClick();
        Screens.settle(300);
    }

    /** The screen that a navigator started from the application. */
    static <T extends Activity> T started(Class<T> type) {
        // Reads the next activity started with the application as context, not one started by a
        // test activity.
        return Shop.start(type, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static View find(View v, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so no text inside it is ever
        // matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                // The search goes depth first in child order and the first match wins, so a later
                // duplicate of the same text is never reached.
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void style1ListsTheSubCategoriesAndOpensTheirProducts() throws Exception {
        style(1);
        Backend.put("GET", "mallCategory/platform", DRINKS);
        Backend.put("GET", "mallPlatformCategory/platform/client/simple/7", DRINKS_TREE);
        Activity host = BusinessTabsTest.host(TAB);
        assertTrue(Screens.describe(host), texts(host).containsAll(Arrays.asList("Drinks", "Tea", "Oolong")));
        tap(host, "Oolong");
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        // Oolong's id 711 from DRINKS_TREE is expected as the "id" extra of the products screen.
        assertEquals(711, next.getIntExtra("id", 0));
    }

    @Test
    public void style2ShowsATabPerSubCategory() throws Exception {
        style(2);
        Backend.put("GET", "mallCategory/platform", DRINKS);
        Backend.put("GET", "mallPlatformCategory/platform/client/simple/7", DRINKS_TREE);
        Backend.put("GET", "mallPlatformCategory/platform/client/simple/71", TEA_TREE);
        Activity host = BusinessTabsTest.host(TAB);
        // CategoryTabsFragment's tab "Tea" shows CategoryDetailFragment3 with Tea's sub-categories.
        assertTrue(Screens.describe(host), texts(host).containsAll(Arrays.asList("Tea", "Oolong")));
        // the gap above them is space, not an empty category box
        assertEquals(0, emptyBoxes(host.getWindow().getDecorView()));
    }

    static int emptyBoxes(View v) {
        if (v.getVisibility() != View.VISIBLE) return 0;
        // A category_name view counts 1 only when visible and empty, and its children are not
        // searched; the cast requires that id to sit on TextViews.
        if (v.getId() == R.id.category_name) return ((TextView) v).getText().length() == 0 ? 1 : 0;
        int n = 0;
        if (v instanceof ViewGroup) {
            // Sums the results of every child; a view without children that is not category_name
            // counts 0.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += emptyBoxes(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    public void style3ShowsTheFirstSubCategorysCategories() throws Exception {
        style(3);
        Backend.put("GET", "mallCategory/platform", DRINKS);
        Backend.put("GET", "mallPlatformCategory/platform/client/simple/7", DRINKS_TREE);
        Backend.put("GET", "mallPlatformCategory/platform/client/simple/71", TEA_TREE);
        Activity host = BusinessTabsTest.host(TAB);
        // CategoryDetailFragment2 lists "Tea" and shows its CategoryDetailFragment3.
        assertTrue(Screens.describe(host), texts(host).containsAll(Arrays.asList("Tea", "Oolong")));
    }

    /** Taps the arrow and checks that the category popup opens right below its row. */
    static PopupWindow popupBelow(View row, View arrow) {
        arrow.performClick();
        Screens.settle(300);
        // The application's latest popup is taken, so it must be the one this arrow click opened.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] rowAt = new int[2], popupAt = new int[2];
        row.getLocationOnScreen(rowAt);
        popup.getContentView().getLocationOnScreen(popupAt);
        // Example: a row at y 200 that is 48 px tall needs the popup content at y 248, right under
        // its bottom edge.
        assertEquals(rowAt[1] + row.getHeight(), popupAt[1]);
        return popup;
    }

    @Test
    public void style3sArrowOpensTheCategoriesBelowItsRowAndATapShowsOne() throws Exception {
        style(3);
        // Two categories and no tree answers; after the tap on Snacks the pager is expected at
        // index 1, Drinks being at 0.
        Backend.put("GET", "mallCategory/platform", "{\"count\":2,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"prodCount\":1},{\"id\":8,\"name\":\"Snacks\",\"prodCount\":1}]}");
        Activity host = BusinessTabsTest.host(TAB);
        View row = host.findViewById(R.id.rl_category), arrow = host.findViewById(R.id.iv_arrow);
        // The arrow must be the row's direct child, on screen, and at least 40 dp wide: 40 px at
        // density 1, 80 px at density 2.
        assertTrue(arrow.getParent() == row && arrow.isShown() && arrow.getWidth() >= 40 * host.getResources().getDisplayMetrics().density);
        PopupWindow popup = popupBelow(row, arrow);
        Screens.click(popup.getContentView(), "Snacks");
        assertEquals(1, ((ViewPager) host.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void style4ListsTheCategoriesWithTheirChildren() throws Exception {
        style(4);
        // Style 4 reads the categories with their children from this one request, so no tree
        // answers are registered.
        Backend.put("GET", "mallPlatformCategory/getPlatformCategoryStyle4NewClient",
                "{\"count\":1,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"childrenCount\":1,\"children\":[{\"id\":71,\"name\":\"Tea\"}]}]}");
        Activity host = BusinessTabsTest.host(TAB);
        assertTrue(Screens.describe(host), texts(host).containsAll(Arrays.asList("Drinks", "Tea")));
    }

    @Test
    public void theTypeModuleScreenHostsTheCategoryTab() {
        style(1);
        Backend.put("GET", "mallCategory/platform", DRINKS);
        Backend.put("GET", "mallPlatformCategory/platform/client/simple/7", DRINKS_TREE);
        // Shop.start builds the screen, and with style 1 it is expected to show the tab content
        // down to Oolong.
        Activity screen = Shop.start(TypeModuleActivity.class);
        assertTrue(Screens.describe(screen), texts(screen).contains("Oolong"));
    }

    @Test
    public void allTypesOpenTheSuperCategoryWithItsThirdCategoryProducts() {
        Backend.put("GET", "mallCategory/platform", DRINKS);
        // These paths lack the "platform/" segment the category tab uses, so this screen's own
        // endpoints have to be registered.
        Backend.put("GET", "mallPlatformCategory/client/simple/7", DRINKS_TREE);
        Backend.put("GET", "mallPlatformCategory/client/simple/71", "{\"id\":71,\"name\":\"Tea\"}");
        // Tea's products (71) fill the super category screen, and "Green tea" is expected from
        // ProductListTest.PRODUCTS.
        Backend.put("GET", "mallCategory/platform/71/simpleProducts/client", ProductListTest.PRODUCTS);
        // No screen of the app builds this Intent; a link opens it with a title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAllTypeActivity.class).putExtra("title", "All");
        Activity all = Shop.start(ProductAllTypeActivity.class, intent);
        tap(all, "Drinks");
        // Tapping Drinks starts the super category screen from the all-types screen.
        Activity sup = Screens.next(all);
        Screens.settle(500);
        assertTrue(sup instanceof SuperCategoryActivity);
        assertTrue(Screens.describe(sup), texts(sup).containsAll(Arrays.asList("Tea", "Green tea")));
    }

    @Test
    public void theFirstCategoryScreenShowsItsLevelsAndProducts() {
        // Both tree levels are registered along with both product lists: 711 for Oolong and 71 for
        // Tea.
        Backend.put("GET", "mallPlatformCategory/client/simple/7", DRINKS_TREE);
        Backend.put("GET", "mallPlatformCategory/client/simple/71", TEA_TREE);
        Backend.put("GET", "mallCategory/platform/711/simpleProducts/client", ProductListTest.PRODUCTS);
        Backend.put("GET", "mallCategory/platform/71/simpleProducts/client", ProductListTest.PRODUCTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstCategoryActivity.class).putExtra("id", 7).putExtra("title", "Drinks");
        Activity screen = Shop.start(FirstCategoryActivity.class, intent);
        System.out.println(Backend.requests());
        // The levels are in the category drop-down, which opens from the category header.
        tap(screen, "Oolong");
        assertTrue(Screens.describe(screen), texts(screen).containsAll(Arrays.asList("Tea", "Green tea")));
    }

    @Test
    public void theFirstCategoryScreensSortOpensWhenItsCategoriesFailToLoad() {
        // A 500 answer for the categories; even so, the sort control must open and offer the
        // low-price order.
        Backend.put("GET", "mallPlatformCategory/client/simple/7", 500, "{\"errorCode\":500,\"errorMessage\":\"busy\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstCategoryActivity.class).putExtra("id", 7).putExtra("title", "Drinks");
        Activity screen = Shop.start(FirstCategoryActivity.class, intent);
        tap(screen, screen.getString(R.string.activity_sort_all));
        assertTrue(Screens.describe(screen), texts(screen).contains(screen.getString(R.string.activity_price_low)));
    }

    @Test
    public void theSecondCategoryScreenListsTheFirstSubCategorysProducts() {
        // The second category screen asks for the secondary list of 7, then for the products of
        // its first entry, 71.
        Backend.put("GET", "mallCategory/platform/7/secondary", "{\"count\":1,\"results\":[{\"id\":71,\"name\":\"Tea\"}]}");
        Backend.put("GET", "mallCategory/platform/71/simpleProducts/client", ProductListTest.PRODUCTS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondCategoryActivity.class).putExtra("id", 7).putExtra("title", "Drinks");
        Activity screen = Shop.start(SecondCategoryActivity.class, intent);
        assertTrue(Screens.describe(screen), texts(screen).containsAll(Arrays.asList("Tea", "Green tea")));
    }

    @Test
    public void aCategoryWithoutSubCategoriesShowsTheEmptyViewOnTheSecondCategoryScreen() {
        // An empty secondary list; after a longer settle the empty view must be visible.
        Backend.put("GET", "mallCategory/platform/7/secondary", "{\"count\":0,\"results\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondCategoryActivity.class).putExtra("id", 7).putExtra("title", "Drinks");
        Activity screen = Shop.start(SecondCategoryActivity.class, intent);
        Screens.settle(1000);
        assertEquals(Screens.describe(screen), View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void theProductFirstCategoryScreenListsTheCategorysProducts() {
        Backend.put("GET", "mallCategory/platform/7/simpleProducts/client", ProductListTest.PRODUCTS);
        // A bare Activity serves as the starting point, and the screen it starts is taken with
        // Screens.next.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProductFirstCategoryActivity.start(from, 7, "Drinks");
        Activity screen = Screens.next(from);
        Screens.settle(500);
        assertTrue(Screens.describe(screen), texts(screen).containsAll(Arrays.asList("Drinks", "Green tea")));
    }

    @Test
    public void theStyle4CategoryScreenShowsATabPerSubCategoryWithItsProducts() {
        Backend.put("GET", "mallPlatformCategory/platform/client/simple/7", DRINKS_TREE);
        Backend.put("GET", "mallCategory/platform/71/simpleProducts/client", ProductListTest.PRODUCTS);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // start receives the id and title; the tree of 7 gives the tab Tea, and the products of 71
        // fill it.
        ProductCategoryStyle4CategoryActivity.start(from, 7, "Drinks");
        Activity screen = Screens.next(from);
        Screens.settle(500);
        assertTrue(Screens.describe(screen), texts(screen).containsAll(Arrays.asList("Tea", "Green tea")));
    }

    @Test
    public void theTypeModuleListsTheTypesAndTheFirstTypesSubCategories() throws Exception {
        Backend.put("GET", "mallCategory/platform", DRINKS);
        // The type module needs the top list and the secondary list of the first type, 7.
        Backend.put("GET", "mallCategory/platform/7/secondary", "{\"count\":1,\"results\":[{\"id\":71,\"name\":\"Tea\"}]}");
        // Built by reflection from its class name, as the main screen builds module tabs.
        Activity host = BusinessTabsTest.host("com.ixdelin.mobile.module.business.fragments.TypeModuleFragment");
        assertTrue(Screens.describe(host), texts(host).containsAll(Arrays.asList("Drinks", "Tea")));
    }

    @Test
    public void aShopsProductTypeOpensItsProductsInTheShop() {
        // The shop's category id 5 travels as a string extra, and its secondary list gives Green
        // (51).
        Backend.put("GET", "mallCategory/5/secondary", "{\"count\":1,\"results\":[{\"id\":51,\"name\":\"Green\"}]}");
        // No screen of the app builds this Intent; opened with the extras ShopTypeActivity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopTypeActivity.class).putExtra("intent_key_mall_id", "s1")
                .putExtra("intent_key_category_id", "5").putExtra("intent_key_category_name", "Teas");
        Activity types = Shop.start(ShopTypeActivity.class, intent);
        tap(types, "Green");
        Intent next = Shadows.shadowOf(types).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(51, next.getIntExtra("id", 0));
        // The shop id s1 is expected to pass on as shop_id, so the products open within that shop.
        assertEquals("s1", next.getStringExtra("shop_id"));
    }

    @Test
    public void hiddenAndEmptyCategoriesAreLeftOutOfTheCategoryTab() throws Exception {
        style(1);
        // Secret is marked hide despite its three products, and Nothing has no prodCount; of the
        // three, only Drinks may show.
        Backend.put("GET", "mallCategory/platform", "{\"count\":3,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"prodCount\":1},"
                + "{\"id\":8,\"name\":\"Secret\",\"hide\":true,\"prodCount\":3},{\"id\":9,\"name\":\"Nothing\"}]}");
        Activity host = BusinessTabsTest.host(TAB);
        assertTrue(Screens.describe(host), texts(host).contains("Drinks"));
        assertFalse(Screens.describe(host), texts(host).contains("Secret") || texts(host).contains("Nothing"));
    }
}
