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

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertTrue;

/** Chain stores: the page that shows one store of a chain (products, reviews, info) and switching to another store. */
@RunWith(RobolectricTestRunner.class)
public class ChainStoreTest extends AppTest {

    @After
    public void forgetThePickedStore() {
        // EventBus is process-wide; a store picked in one test must not reach the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    static Activity chainStores() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Shop.start(ChainStoresActivity.class);
    }

    @Test
    public void withoutAPositionThePageSaysSoAndLoadsNoStore() {
        Activity page = chainStores();
        assertTrue(Screens.describe(page), ShopTest.shown(page).contains(page.getString(R.string.mcommon_locate_fail)));
        assertTrue(Backend.requests(), !Backend.requests().contains("findForHomeByDistance"));
    }

    @Test
    public void aStorePickedInTheStoreListIsShownWithItsTabs() {
        Backend.put("GET", "mall/findForHomeByDistance", ShopTest.SHOPS);
        Backend.put("GET", "mallCategory/findParentAndSecondary/s1/client", "{\"count\":1,\"results\":[{\"id\":5,\"name\":\"Teas\"}]}");
        Activity page = chainStores();
        // ChainStoresFragment's store area opens the store list once the page has a position.
        StoreListActivity stores = Shop.start(StoreListActivity.class);
        RecyclerView list = stores.findViewById(R.id.rv);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_area).performClick();
        assertTrue(stores.isFinishing());
        Screens.settle(500);
        String shown = ShopTest.shown(page);
        assertTrue(Screens.describe(page), shown.contains("Tea House") && shown.contains("Teas"));
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/mallComments/typeNum/s1/100"));
    }
}
