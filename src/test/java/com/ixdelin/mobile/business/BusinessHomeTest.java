/*
 * Drives the business module's home screen under Robolectric and checks what it shows and where
 * its taps lead. Each test first gives Backend the JSON for the paths the screen asks for, then
 * builds BusinessActivity, lets Screens.settle run the pending work, and reads the views, the
 * started Intents or the logged requests. Two tests first call ShopTest.locateAt, so any request
 * the screen sends afterwards carries that position.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.BusinessActivity;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The business module's home (BusinessActivity, the module's screen in the module list). */
@RunWith(RobolectricTestRunner.class)
public class BusinessHomeTest extends AppTest {

    @Test
    public void theHomeListsTheNewestProducts() {
        // The stub must be in place before setup(), because the list is requested while the
        // activity is being created.
        Backend.put("GET", "mallProducts/client", "{\"count\":1,\"results\":[{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"stock\":5}]}");
        Activity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // Waits so the product reply can reach the list before its texts are read.
        Screens.settle(500);
        // Screens.describe(home) is the failure message, so a failing run prints what the screen
        // held.
        assertTrue(Screens.describe(home), Screens.texts(home.getWindow().getDecorView()).contains("Green tea"));
    }

    @Test
    public void theHomesBannersQuickEntriesAndCartOpenWhatTheyLinkTo() {
        // The empty bannerImg leaves only the url to be checked; the url is what the click hands
        // on.
        Backend.put("GET", "mall/banner/client", "[{\"bannerName\":\"Sale\",\"bannerImg\":\"\",\"url\":\"http://127.0.0.1/sale\"}]");
        Backend.put("GET", "mall/quick/getQuick", "[{\"name\":\"Find a shop\",\"url\":\"xph://module.business.search\"}]");
        Activity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        Screens.settle(500);
        ((ViewGroup) home.findViewById(R.id.banner_layout)).getChildAt(0).performClick();
        Intent banner = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), banner.getComponent().getClassName());
        // The banner's url reaches the web view unchanged, under the extra key "intent_key_url".
        assertEquals("http://127.0.0.1/sale", banner.getStringExtra("intent_key_url"));
        Screens.click(home.getWindow().getDecorView(), "Find a shop");
        Intent quick = Shadows.shadowOf(home).getNextStartedActivity();
        // The quick entry starts an Intent that carries its link as data rather than naming a
        // class.
        assertEquals("xph://module.business.search", quick.getDataString());
        // Resolving that data Intent through the package manager shows which activity's intent
        // filter takes the link; here it is SearchActivity.
        assertEquals(SearchActivity.class.getName(), home.getPackageManager().resolveActivity(quick, 0).activityInfo.name);
        View cart = home.findViewById(R.id.cart);
        // A zero size would mean the cart button is not laid out, and a click on it could not come
        // from a user.
        assertTrue(cart.getWidth() > 0 && cart.getHeight() > 0);
        cart.performClick();
        assertEquals(CartActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeKeepsTheFixAndItsRefreshAsksForTheProductsThere() {
        // Fixes the position at latitude 31.23, longitude 121.47 before the home is built, so the
        // home reads that fix.
        ShopTest.locateAt(31.23, 121.47);
        Activity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        Screens.settle(500);
        // The product reply is set only after the first load, so "Green tea" can appear only
        // through the refresh below.
        Backend.put("GET", "mallProducts/client", "{\"count\":1,\"results\":[{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"stock\":5}]}");
        // The user pulls the list down; the home is the refresh layout's listener.
        ((SwipeRefreshLayout.OnRefreshListener) ((AppCompatActivity) home).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("childFragment")).onRefresh();
        Screens.settle(500);
        // The refresh request carries the fix and skip=0, so it starts again from the first page
        // at the same place.
        assertTrue(Backend.requests(), Backend.requests().contains("latitude=31.23&longitude=121.47&where=&skip=0"));
        assertTrue(Screens.describe(home), Screens.texts(home.getWindow().getDecorView()).contains("Green tea"));
    }

    @Test
    public void theProductHomeAsksForItsAreasAtTheFixAndShowsTheShopsNearIt() throws Exception {
        ShopTest.locateAt(31.23, 121.47);
        // The "seq" list names "mallResults" as the section to show, and that section holds the
        // one shop "Tea House".
        Backend.put("GET", "mall/homePage/client/index", "{\"seq\":[\"mallResults\"],\"mallResults\":{\"alias\":\"Shops near you\",\"items\":[{\"objectId\":\"s1\",\"name\":\"Tea House\"}]}}");
        Backend.put("GET", "mall/homePage/client/labelsArea/product", "{\"items\":[]}");
        // The business module's tab, built by class name as the main screen builds it.
        AppCompatActivity host = ShopPagesTest.host("com.ixdelin.mobile.module.business.fragments.BusinessProductFragment");
        // The index request carries the fix along with showFixedAdv=true.
        assertTrue(Backend.requests(), Backend.requests().contains("latitude=31.23&longitude=121.47&showFixedAdv=true"));
        assertTrue(Screens.describe(host), ShopTest.shown(host).contains("Tea House"));
    }
}
