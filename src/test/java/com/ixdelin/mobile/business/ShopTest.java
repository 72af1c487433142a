/*
 * Robolectric tests of the nearby shop list, recommended shops, shop search, a shop's info page,
 * the city chooser and the chain-store picker. Each test registers canned backend replies and
 * opens its screen with open or ShopPagesTest.shop. It then checks the texts shown, the requests
 * Backend recorded, or the intent or result the screen produced. locateAt gives the tests that
 * send or use a position both a device fix and the permission to read it, and SHOPS is the
 * one-shop list reply used across the package.
 */
package com.ixdelin.mobile.business;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.ChooseCityActivity;
import com.ixdelin.mobile.module.business.activities.RecommendShopListActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.activities.ShopListActivity;
import com.ixdelin.mobile.module.business.activities.ShopSearchActivity;
import com.ixdelin.mobile.module.business.activities.ShopSimpleInfoActivity;
import com.ixdelin.mobile.module.business.activities.chainstores.StoreListActivity;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.google.gson.Gson;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shops: the shop lists, shop search, a shop's info, the city chooser and the chain-store picker. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AppTest {

    /**
     * One shop, s1 Tea House; s1 is the id a tap on it must pass to ShopActivity.
     */
    static final String SHOPS = "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea House\",\"address\":\"1 Main St\"}]}";

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key and value pairs: open(X.class, "title", "Near you") puts title = Near
        // you, and an odd count throws ArrayIndexOutOfBoundsException at the missing value.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle(500);
        return activity;
    }

    static String shown(Activity a) {
        // Joins the texts under the window's decor view into one string, so a single contains
        // check sees everything shown.
        return Screens.texts(a.getWindow().getDecorView()).toString();
    }

    @Test
    public void theShopListShowsTheNearbyShopsAndATapOpensTheShop() {
        Backend.put("GET", "mall/findForHomeByDistance", SHOPS);
        Activity list = open(ShopListActivity.class);
        assertTrue(Screens.describe(list), shown(list).contains("Tea House"));
        Screens.click(list.getWindow().getDecorView(), "Tea House");
        Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
        // The tap must start ShopActivity with the shop's objectId as its id extra.
        assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s1", opened.getStringExtra("id"));
    }

    @Test
    public void theRecommendedShopsComeFromTheHomeMallArea() {
        Backend.put("GET", "mall/homePage/client/index/home_mall",
                "{\"malls\":[{\"objectId\":\"s1\",\"name\":\"Tea House\"}]}");
        Activity list = open(RecommendShopListActivity.class, "title", "Near you");
        assertTrue(Screens.describe(list), shown(list).contains("Near you") && shown(list).contains("Tea House"));
    }

    @Test
    public void searchingShopsSendsTheKeywordAndThePositionAndListsTheMatches() {
        // This position must come back in the search request as latitude=31.23&longitude=121.47.
        locateAt(31.23, 121.47);
        Backend.put("GET", "mall/client", SHOPS);
        ShopSearchActivity search = open(ShopSearchActivity.class);
        EditText input = search.findViewById(R.id.search);
        input.setText("Tea");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(500);
        // The keyword goes out as a regex match, .*Tea.*, in the request's URL-encoded where
        // clause.
        assertTrue(Backend.requests(), Backend.requests().contains("%22%24regex%22:%22.*Tea.*%22"));
        assertTrue(Backend.requests(), Backend.requests().contains("latitude=31.23&longitude=121.47"));
        assertTrue(Screens.describe(search), shown(search).contains("Tea House"));
    }

    /** Gives the host a position and the app leave to read it, as a device with location on does. */
    public static void locateAt(double latitude, double longitude) {
        // Both location permissions are granted, so a check for either passes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The shadow location manager reports this fix to the app as coming from the GPS provider.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void theShopInfoShowsTheShop() {
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"operatorName\":\"Tea Ltd\",\"address\":\"0_1 Harbour Rd_Bay\"}");
        Activity info = open(ShopSimpleInfoActivity.class, "intent_key_shop", "s1");
        // The address 0_1 Harbour Rd_Bay must show as 1 Harbour RdBay, without the part before the
        // first underscore and without the other underscore.
        assertTrue(Screens.describe(info), shown(info).contains("Tea House") && shown(info).contains("1 Harbour RdBay"));
    }

    @Test
    public void withThePhonesPositionTheShopInfoSaysHowFarAwayTheShopIs() {
        locateAt(31.0, 121.0);
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"latitude\":31.0,\"longitude\":121.02}");
        Activity info = open(ShopSimpleInfoActivity.class, "intent_key_shop", "s1");
        // 0.02 degrees of longitude at latitude 31 is about 111.3 km × 0.02 × cos 31° ≈ 1.91 km,
        // which must show as 1.9 km away.
        assertTrue(Screens.describe(info), shown(info).contains("1.9 km away"));
    }

    /** A link to an app screen (scheme app_id) goes out as the app's goto action, which its filter opens. */
    @Test
    public void aShopsBackgroundLinkToAnAppScreenOpensThatScreen() {
        // The link is set as backgroundRedirectUrl, and tapping business_shop_bg must send it.
        Activity shop = ShopPagesTest.shop("{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":1,\"backgroundRedirectUrl\":\"xph://module.business.cart\"}");
        shop.findViewById(R.id.business_shop_bg).performClick();
        Intent sent = Shadows.shadowOf(shop).getNextStartedActivity();
        assertEquals("ixdelin.action.goto", sent.getAction());
        assertEquals("xph://module.business.cart", sent.getDataString());
        // Resolving the sent intent through the package manager checks that the manifest's filter
        // routes it to CartActivity.
        assertEquals(CartActivity.class.getName(), shop.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
    }

    @Test
    public void choosingACityReturnsIt() {
        GeoArea here = new Gson().fromJson("{\"name\":\"Here\",\"firstLetter\":\"H\"}", GeoArea.class);
        GeoArea other = new Gson().fromJson("{\"name\":\"Beijing\",\"firstLetter\":\"B\"}", GeoArea.class);
        // The chooser's cities are set statically before the screen is built.
        ChooseCityActivity.setCities(Arrays.asList(here, other));
        ChooseCityActivity choose = open(ChooseCityActivity.class);
        android.widget.ListView cities = choose.findViewById(R.id.district_list_view);
        assertTrue(Screens.describe(choose), shown(choose).contains("Here"));
        // Clicking row 0 must finish the chooser with Here as the area extra of its result.
        cities.performItemClick(null, 0, 0);
        assertTrue(choose.isFinishing());
        assertEquals("Here", ((GeoArea) Shadows.shadowOf(choose).getResultIntent().getSerializableExtra("area")).getName());
    }

    @Test
    public void turningTheCityChooserKeepsTheCitiesAndTheCurrentOne() {
        ChooseCityActivity.setCities(Arrays.asList(new Gson().fromJson("{\"name\":\"Here\",\"firstLetter\":\"H\"}", GeoArea.class),
                new Gson().fromJson("{\"name\":\"Beijing\",\"firstLetter\":\"B\"}", GeoArea.class)));
        // recreate puts the chooser through a configuration change; the current city and the list,
        // which shows three rows for the two cities, must survive it.
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().recreate().get();
        assertEquals("Here", ((android.widget.TextView) choose.findViewById(R.id.locate_address)).getText().toString());
        assertEquals(3, ((android.widget.ListView) choose.findViewById(R.id.district_list_view)).getCount());
    }

    @Test
    public void leavingTheShopInfoBeforeTheShopArrivesIsNoCrash() {
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\"}");
        // the shop's answer comes back only once the screen is gone
        Robolectric.buildActivity(ShopSimpleInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopSimpleInfoActivity.class)
                .putExtra("intent_key_shop", "s1")).create().start().resume().pause().stop().destroy();
        Screens.settle(500);
        // Passing means destroying the page before the reply raised nothing and the request was
        // still sent.
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/mall/client/s1"));
    }

    @Test
    public void theStorePickerSearchesStoresByName() {
        Backend.put("GET", "mall/findForHomeByDistance", SHOPS);
        StoreListActivity stores = open(StoreListActivity.class);
        // the bar holds the search field alone, without the app's name
        assertTrue(Screens.describe(stores), !shown(stores).contains(stores.getString(R.string.app_name)));
        EditText input = stores.findViewById(R.id.etv_chain_store_search);
        input.setText("Tea");
        Screens.settle(0);
        android.widget.ImageView clear = stores.findViewById(R.id.iv_search_clear);
        // The clear button must be at least 48 dp tall and show the mcommon_ic_close icon.
        assertTrue(clear.getHeight() >= 48 * stores.getResources().getDisplayMetrics().density);
        assertEquals(R.drawable.mcommon_ic_close, Shadows.shadowOf(clear.getDrawable()).getCreatedFromResId());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(500);
        // The store search sends its keyword as the same regex filter the shop search uses.
        assertTrue(Backend.requests(), Backend.requests().contains("%22%24regex%22:%22.*Tea.*%22"));
        RecyclerView list = stores.findViewById(R.id.rv);
        assertTrue(Screens.describe(stores), Screens.texts(list).contains("Tea House"));
    }

    @Test
    public void loadingMoreAfterASearchAsksForMoreOfTheSearch() {
        // A count of 2 with one result leaves one shop unloaded, so a second page is due.
        Backend.put("GET", "mall/findForHomeByDistance", "{\"count\":2,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea House\",\"address\":\"1 Main St\"}]}");
        StoreListActivity stores = open(StoreListActivity.class);
        EditText input = stores.findViewById(R.id.etv_chain_store_search);
        input.setText("Tea");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(500);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) stores.findViewById(R.id.srl)).autoLoadmore();
        Screens.settle(500);
        String requests = Backend.requests();
        // the second page is the search's own, after the one shop shown
        assertTrue(requests, requests.contains("skip=1&limit=15&where=%7B%22name%22:%7B%22%24regex%22:%22.*Tea.*%22"));
    }
}
