/*
 * Checks the shop map and the delivery map. A shop opened from its info page, or by its id through
 * the map link, is shown on MallMapActivity with one marker at the shop's coordinates.
 * BigMapActivity gets the rider's, the shop's and the receiver's positions as LatLng extras and
 * prints the rider's distance to the next stop.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.BigMapActivity;
import com.ixdelin.mobile.module.business.activities.MallMapActivity;
import com.ixdelin.mobile.module.business.activities.ShopSimpleInfoActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Maps (on the map stand-in): a shop's place from its info page, and a delivery's rider on the big map. */
@RunWith(RobolectricTestRunner.class)
public class BusinessMapTest extends AppTest {

    /**
     * Shop s1, whose 31.2 latitude the pin test expects back on the marker.
     */
    static final String SHOP = "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"address\":\"Harbour\",\"latitude\":31.2,\"longitude\":121.4}";

    @Test
    public void theShopAddressOpensTheMapWithTheShopPinned() {
        Backend.put("GET", "mall/client/s1", SHOP);
        Activity info = ShopTest.open(ShopSimpleInfoActivity.class, "intent_key_shop", "s1");
        info.findViewById(R.id.mall_addr_layout).performClick();
        Activity map = Screens.next(info);
        Screens.settle(500);
        assertTrue(Screens.describe(map), map instanceof MallMapActivity && ShopTest.shown(map).contains("Tea House") && ShopTest.shown(map).contains("Harbour"));
        // The first marker on the map2d view is the shop's pin.
        LatLng pin = ((MapView) map.findViewById(R.id.map2d)).getMap().getMapScreenMarkers().get(0).getPosition();
        // A tolerance of 1e-9 accepts only the exact 31.2 of the reply, give or take
        // floating-point rounding.
        assertEquals(31.2, pin.latitude, 1e-9);
    }

    /**
     * Reads the shop through the "id" extra, then checks that the nav button gives a toast.
     */
    @Test
    public void theMapLinkLoadsTheShopByIdAndNavigationNeedsAMapApp() {
        Backend.put("GET", "mall/client/s1", SHOP);
        // The "module.business.map" link of the manifest, with the shop's id.
        Activity map = ShopTest.open(MallMapActivity.class, "id", "s1");
        assertTrue(Screens.describe(map), ShopTest.shown(map).contains("Tea House"));
        map.findViewById(R.id.nav).performClick();
        // With no map app present, tapping nav shows the mall_map_nav_toast text.
        assertEquals(map.getString(R.string.mall_map_nav_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBigMapShowsTheRidersDistanceToTheShop() {
        // OrderDetailActivity.openBigMap: rider, shop (before status 11) and receiver positions.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigMapActivity.class)
                .putExtra("intent_key_rider_position", new LatLng(31.0, 121.0))
                .putExtra("intent_key_shop_position", new LatLng(31.0, 121.02))
                .putExtra("intent_key_receive_position", new LatLng(31.01, 121.0));
        // The rider stands 0.02 degrees of longitude west of the shop, at latitude 31.
        Activity map = Shop.start(BigMapActivity.class, intent);
        // 0.02 degrees × 111.32 km × cos 31° (about 0.857) ≈ 1.908 km, which shows as one decimal,
        // "1.9 km"; the shop comes first because it is given.
        assertEquals("To the shop: 1.9 km", ((TextView) map.findViewById(R.id.distance)).getText().toString());
        // At least one marker has to be drawn; the count is not pinned down.
        assertTrue(((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() >= 1);
    }

    /**
     * Without a shop position, the distance is measured to the receiver instead.
     */
    @Test
    public void withoutTheShopTheBigMapShowsTheDistanceToTheReceiverInMetres() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigMapActivity.class)
                .putExtra("intent_key_rider_position", new LatLng(31.0, 121.0))
                .putExtra("intent_key_receive_position", new LatLng(31.005, 121.0));
        Activity map = Shop.start(BigMapActivity.class, intent);
        // 0.005 degrees of latitude × about 111.19 km ≈ 556 m, under a kilometre, so it is printed
        // as whole metres.
        assertEquals("To you: 556 m", ((TextView) map.findViewById(R.id.distance)).getText().toString());
    }
}
