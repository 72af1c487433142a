/*
 * Builds the business module's tab fragments inside a bare AppCompatActivity and checks which
 * endpoint each one asks for first. host is also used by other tests to put a fragment on screen,
 * given only its class name.
 */
package com.ixdelin.mobile.business;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The business part's main-screen tabs ("business" and "bcategory" of the module list): each
 * fragment is built by reflection from its class name, as the main screen builds module tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTabsTest extends AppTest {

    /**
     * The fragment class must have a public no-argument constructor, or newInstance throws and the
     * test fails.
     */
    static AppCompatActivity host(String fragmentClass) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The container needs an id, since the fragment transaction attaches the fragment by
        // container id.
        container.setId(0x7f0fff01);
        host.setContentView(container);
        Fragment fragment = (Fragment) Class.forName(fragmentClass).getConstructor().newInstance();
        // commitNow runs the transaction straight away, so the fragment has its view before the
        // settle and the check below.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        Screens.settle(500);
        // A null view means the fragment never built its layout.
        assertNotNull(fragment.getView());
        return host;
    }

    @Test
    public void theProductTabAsksForTheHomeAreas() throws Exception {
        AppCompatActivity host = host("com.ixdelin.mobile.module.business.fragments.BusinessProductFragment");
        System.out.println(Screens.describe(host));
        System.out.println(Backend.requests());
        // Checks the logged requests for the JSON "path" field with the "/2.0/" prefix.
        assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("\"path\":\"/2.0/mall/homePage/client/index\""));
    }

    @Test
    public void theCategoryTabAsksForThePlatformCategories() throws Exception {
        // A single category with no secondary entries is enough for the tab to build.
        Backend.put("GET", "mallCategory/platform", "{\"count\":1,\"results\":[{\"id\":7,\"name\":\"Drinks\",\"secondary\":[]}]}");
        AppCompatActivity host = host("com.ixdelin.mobile.module.business.fragments.BusinessProductCategoryFragment");
        System.out.println(Screens.describe(host));
        System.out.println(Backend.requests());
        assertTrue(Backend.requests().toString(), Backend.requests().toString().contains("\"path\":\"/2.0/mallCategory/platform\""));
    }
}
