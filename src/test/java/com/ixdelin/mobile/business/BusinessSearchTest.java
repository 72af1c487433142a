/*
 * Checks the product search as it is reached from the category tab, from the scanner and from the
 * feed editor's pickers, and also the brand and flash-sale lists. openSearch builds the category
 * tab, taps its search button and returns the SearchActivity that opens; search types a keyword
 * and sends it with the keyboard's search action. The tests then read the list texts through
 * BusinessCategoryTest, and Backend.requests() shows the query that was sent.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.BrandProductListActivity;
import com.ixdelin.mobile.module.business.activities.FeedRelateShopActivity;
import com.ixdelin.mobile.module.business.activities.PanicListActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The product search (SearchActivity) as the category tab's search button opens it. */
@RunWith(RobolectricTestRunner.class)
public class BusinessSearchTest extends AppTest {

    /**
     * The product search path; the shop search is the same path with "/mall" added.
     */
    static final String SEARCH = "mallProducts/client/get/tag/multi";

    /**
     * Needs the categories reply first, since the tab is built from it; the test fails straight
     * away if the tapped button does not start a SearchActivity.
     */
    static Activity openSearch() throws Exception {
        Backend.put("GET", "mallCategory/platform", BusinessCategoryTest.DRINKS);
        Activity tab = BusinessTabsTest.host(BusinessCategoryTest.TAB);
        tab.findViewById(R.id.search).performClick();
        Activity search = Screens.next(tab);
        Screens.settle(200);
        assertTrue(search instanceof SearchActivity);
        return search;
    }

    static void search(Activity search, String keyword) {
        EditText input = search.findViewById(R.id.search);
        input.setText(keyword);
        // Sending IME_ACTION_SEARCH stands for pressing the keyboard's search key, which is what
        // starts the query; setting the text alone does not.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(500);
    }

    @Test
    public void theFoundProductsAreShown() throws Exception {
        Backend.put("GET", SEARCH, ProductListTest.PRODUCTS);
        Activity search = openSearch();
        search(search, "tea");
        assertTrue(Screens.describe(search), BusinessCategoryTest.texts(search).contains("Green tea"));
        // Besides the results, the sort and filter bar has to show all five of its labels.
        assertTrue(Screens.describe(search), BusinessCategoryTest.texts(search).containsAll(java.util.Arrays.asList("Default", "Price", "Sales", "Shops", "Filter")));
    }

    @Test
    public void nothingFoundShowsTheEmptyRowAndTheRecommendedProducts() throws Exception {
        Backend.put("GET", SEARCH, "{\"count\":0,\"results\":[]}");
        // The recommendations come from a separate home-area path, so an empty search still has
        // products to show below the empty row.
        Backend.put("GET", "mall/homePage/client/findHomeAreaAndProductByHomeArea/search_result",
                "{\"productCount\":1,\"items\":[{\"id\":\"p9\",\"title\":\"Black tea\",\"price\":900}]}");
        Activity search = openSearch();
        search(search, "zzz");
        assertTrue(Screens.describe(search), BusinessCategoryTest.texts(search).containsAll(java.util.Arrays.asList("Nothing found", "Black tea")));
    }

    /**
     * "Organic" is on both products and "Strong" only on the second, so the filter has to merge
     * the tags without repeating any.
     */
    @Test
    public void theFilterOffersTheFoundProductsTagsAndSearchesWithTheChosenOne() throws Exception {
        Backend.put("GET", SEARCH, "{\"count\":2,\"results\":[{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"tag\":[\"Organic\"]},"
                + "{\"id\":\"p2\",\"title\":\"Black tea\",\"price\":900,\"tag\":[\"Strong\",\"Organic\"]}]}");
        Activity search = openSearch();
        search(search, "tea");
        BusinessCategoryTest.tap(search, "Filter");
        AlertDialog filter = (AlertDialog) Screens.dialog();
        java.util.List<String> texts = Screens.texts(filter.getWindow().getDecorView());
        // Each tag appears exactly once, which proves the duplicate "Organic" was merged.
        assertTrue(Screens.describe(search), java.util.Collections.frequency(texts, "Organic") == 1 && java.util.Collections.frequency(texts, "Strong") == 1);
        // Given first-seen order, the list is Organic, Strong, so position 1 picks "Strong".
        filter.getListView().performItemClick(null, 1, 1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(500);
        String requests = Backend.requests();
        // Only the text from the last search request on is checked, so earlier requests cannot
        // make the check pass.
        assertTrue(requests, requests.substring(requests.lastIndexOf(SEARCH)).contains("tagIds=Strong"));
        assertTrue(Screens.describe(search), BusinessCategoryTest.texts(search).contains("Black tea"));
        BusinessCategoryTest.tap(search, "Filter");
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button clears the choice and searches again.
        Screens.settle(500);
        requests = Backend.requests();
        // The newest search after the clear carries no tagIds at all.
        assertFalse(requests, requests.substring(requests.lastIndexOf(SEARCH)).contains("tagIds"));
    }

    @Test
    public void theShopTabSearchesTheShops() throws Exception {
        Backend.put("GET", SEARCH, ProductListTest.PRODUCTS);
        Backend.put("GET", SEARCH + "/mall", "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea house\"}]}");
        Activity search = openSearch();
        search(search, "tea");
        search.findViewById(R.id.ll_search_order_store).performClick();
        Screens.settle(500);
        // The shop search goes to the "/2.0/" versioned path with "/mall" on the end.
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/" + SEARCH + "/mall"));
        assertTrue(Screens.describe(search), BusinessCategoryTest.texts(search).contains("Tea house"));
        // Switching to the shop tab replaces the product rows rather than adding to them.
        assertFalse(Screens.describe(search), BusinessCategoryTest.texts(search).contains("Green tea"));
    }

    @Test
    public void aScannedCodeIsSearchedAtOnce() {
        Backend.put("GET", SEARCH, ProductListTest.PRODUCTS);
        // As the scanner hands a scanned product code to the search.
        Activity search = Shop.start(SearchActivity.class, IntentUtils.getScanIntent(RuntimeEnvironment.getApplication(), "6901234"));
        // The scanned code is sent in the query wrapped in ".*" on both sides, with no typing
        // needed.
        assertTrue(Backend.requests(), Backend.requests().contains(".*6901234.*"));
        assertTrue(Screens.describe(search), BusinessCategoryTest.texts(search).contains("Green tea"));
    }

    @Test
    public void aFailedSearchShowsTheEmptyRow() throws Exception {
        // An HTTP 500 with an error body has to end in the same empty row as a search that finds
        // nothing.
        Backend.put("GET", SEARCH, 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        Activity search = openSearch();
        search(search, "tea");
        assertTrue(Screens.describe(search), BusinessCategoryTest.texts(search).contains("Nothing found"));
    }

    @Test
    public void aProductPickedForAFeedPostGoesBackToTheEditor() {
        Backend.put("GET", SEARCH, ProductListTest.PRODUCTS);
        // As SendFeedActivity asks for a product ("module.business.search", choose_product).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("choose_product", true);
        Activity search = Shop.start(SearchActivity.class, intent);
        search(search, "tea");
        BusinessCategoryTest.tap(search, "Green tea");
        // With choose_product set, tapping a product returns it as the result and closes the
        // search instead of opening the product.
        assertTrue(search.isFinishing());
        Intent picked = Shadows.shadowOf(search).getResultIntent();
        assertEquals("p1", picked.getStringExtra("id"));
        assertEquals("Green tea", picked.getStringExtra("title"));
    }

    /**
     * The shop picker answers with the keys "mallId" and "title", while the product picker uses
     * "id" and "title".
     */
    @Test
    public void aShopPickedForAFeedPostGoesBackToTheEditor() {
        Backend.put("GET", "mall/client", "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea house\"}]}");
        // As SendFeedActivity asks for a shop ("module.bbc.feed.relate.shop", choose_product).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedRelateShopActivity.class).putExtra("choose_product", true);
        Activity shops = Shop.start(FeedRelateShopActivity.class, intent);
        search(shops, "tea");
        BusinessCategoryTest.tap(shops, "Tea house");
        assertTrue(shops.isFinishing());
        Intent picked = Shadows.shadowOf(shops).getResultIntent();
        assertEquals("s1", picked.getStringExtra("mallId"));
        assertEquals("Tea house", picked.getStringExtra("title"));
    }

    @Test
    public void theShopPickerListsTheShopsNearThePositionFromTheFirst() {
        ShopTest.locateAt(31.23, 121.47);
        Backend.put("GET", "mall/nearby", ShopTest.SHOPS);
        Activity shops = Shop.start(FeedRelateShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedRelateShopActivity.class).putExtra("choose_product", true));
        // The first request from the picker carries the fix and asks for the first 10 shops
        // (skip=0, limit=10).
        assertTrue(Backend.requests(), Backend.requests().contains("latitude=31.23&longitude=121.47&skip=0&limit=10"));
        assertTrue(Screens.describe(shops), ShopTest.shown(shops).contains("Tea House"));
    }

    @Test
    public void aBrandListsItsProducts() {
        // The brand's "id" extra, b1, becomes the last path segment of the request.
        Backend.put("GET", "mall/homePage/client/labelsArea/product/b1", ProductListTest.PRODUCTS);
        // No screen of the app builds this Intent; a home link opens it with the extras it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandProductListActivity.class).putExtra("id", "b1").putExtra("title", "Tea brand");
        Activity brand = Shop.start(BrandProductListActivity.class, intent);
        assertTrue(Screens.describe(brand), BusinessCategoryTest.texts(brand).containsAll(java.util.Arrays.asList("Tea brand", "Green tea")));
    }

    /**
     * The period's id 3 and its start value from the first reply make up the path of the product
     * request.
     */
    @Test
    public void thePanicListShowsThePeriodsProducts() {
        Backend.put("GET", "mallProduct/panicPeriod/findForClient", "{\"count\":1,\"results\":[{\"id\":3,\"start\":1700000000000}]}");
        Backend.put("GET", "mallProduct/platformPanicPeriod/findProductMore/3/1700000000000", ProductListTest.PRODUCTS);
        // No screen of the app builds this Intent; a home link opens it with the extras it reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanicListActivity.class).putExtra("start_time", 1700000000000L).putExtra("title", "Flash sale");
        Activity panic = Shop.start(PanicListActivity.class, intent);
        assertTrue(Screens.describe(panic), BusinessCategoryTest.texts(panic).contains("Green tea"));
    }
}
