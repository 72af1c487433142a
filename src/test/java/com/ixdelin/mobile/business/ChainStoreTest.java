/*
 * Robolectric tests for the chain-store page, which finds the nearest store from the device
 * position, shows its categories, products and reviews, and can switch to another store picked
 * from a store list. The chainStores helper grants location permission and starts the page. Tests
 * that need a position call ShopTest.locateAt first. Replies for the distance search, the
 * categories of each store and the products of each category are registered before the start
 * because the page loads them as it opens.
 */
package com.ixdelin.mobile.business;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.chainstores.ChainStoresActivity;
import com.ixdelin.mobile.module.business.activities.chainstores.StoreListActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertTrue;

/** Chain stores: the page that shows one store of a chain (products, reviews, info) and switching to another store. */
@RunWith(RobolectricTestRunner.class)
public class ChainStoreTest extends AppTest {

    static Activity chainStores() {
        // Both coarse and fine location are granted up front, so the page goes straight to
        // locating. In the first test no position is set, which leads to the locate-failed text.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Shop.start(ChainStoresActivity.class);
    }

    @Test
    public void withoutAPositionThePageSaysSoAndLoadsNoStore() {
        Activity page = chainStores();
        assertTrue(Screens.describe(page), ShopTest.shown(page).contains(page.getString(R.string.mcommon_locate_fail)));
        // Without a position the distance search must not be sent at all.
        assertTrue(Backend.requests(), !Backend.requests().contains("findForHomeByDistance"));
    }

    @Test
    public void withAPositionTheNearestStoreLoadsAndTheStoreListSwitchesToAnother() {
        ShopTest.locateAt(31.25, 121.5);
        // The two stores come back in order s1 then s2. The page loads the first, and the later
        // switch picks the second.
        Backend.put("GET", "mall/findForHomeByDistance", "{\"count\":2,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea House\",\"address\":\"1 Main St\"},"
                + "{\"objectId\":\"s2\",\"name\":\"Corner Shop\",\"address\":\"2 High St\"}]}");
        // Categories are keyed by store id, and products by category id: s1 gives category 5 and
        // the teas, s2 gives category 6 and the crisps.
        Backend.put("GET", "mallCategory/findParentAndSecondary/s1/client", "{\"count\":1,\"results\":[{\"id\":5,\"name\":\"Teas\"}]}");
        Backend.put("GET", "mallCategory/findParentAndSecondary/s2/client", "{\"count\":1,\"results\":[{\"id\":6,\"name\":\"Snacks\"}]}");
        Backend.put("GET", "mallCategory/mall/5/simpleProducts/client", ProductListTest.PRODUCTS);
        Backend.put("GET", "mallCategory/mall/6/simpleProducts/client", "{\"count\":1,\"results\":[{\"id\":\"p2\",\"title\":\"Crisps\",\"price\":300,\"stock\":5}]}");
        Activity page = chainStores();
        String shown = ShopTest.shown(page);
        assertTrue(Screens.describe(page), shown.contains("Tea House") && shown.contains("Teas") && shown.contains("Green tea"));
        // The search query carries an empty zone code and the exact coordinates given to locateAt.
        assertTrue(Backend.requests(), Backend.requests().contains("findForHomeByDistance\",\"query\":\"zoneCodeId=&latitude=31.25&longitude=121.5"));

        // Tapping the store info area opens the store list, which is read through Screens.next.
        page.findViewById(R.id.store_info_area).performClick();
        Activity stores = Screens.next(page);
        Screens.settle(500);
        assertTrue(Screens.describe(stores), stores instanceof StoreListActivity && ShopTest.shown(stores).contains("1 Main St"));
        RecyclerView list = stores.findViewById(R.id.rv);
        // Row 1 is the second store, s2. Picking it closes the list, and the page then reloads for
        // that store.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_area).performClick();
        assertTrue(stores.isFinishing());
        Screens.settle(500);
        shown = ShopTest.shown(page);
        // After the switch the page must show s2's name, its category and its product, all from
        // the replies registered above.
        assertTrue(Screens.describe(page), shown.contains("Corner Shop") && shown.contains("Snacks") && shown.contains("Crisps"));
    }

    @Test
    public void theReviewsTabListsTheStoresReviews() {
        ShopTest.locateAt(31.25, 121.5);
        Backend.put("GET", "mall/findForHomeByDistance", "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea House\",\"address\":\"1 Main St\"}]}");
        // The reply gives the review counts per type for store s1, here one under "All".
        Backend.put("GET", "mallComments/typeNum/s1/100", "{\"All\":1}");
        Backend.put("GET", "mallComments", "{\"count\":1,\"results\":[{\"userName\":\"Ann\",\"content\":\"Lovely tea\",\"score\":5}]}");
        Activity page = chainStores();
        // Reviews are requested from the first page, with skip 0 and limit 10.
        assertTrue(Backend.requests(), Backend.requests().contains("mallComments\",\"query\":\"skip=0&limit=10"));
        assertTrue(Screens.describe(page), ShopTest.shown(page).contains("Lovely tea"));
    }
}
