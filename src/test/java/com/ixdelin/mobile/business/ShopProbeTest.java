package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopProbeTest extends AppTest {

    void probe(String cls, String... extras) {
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.ixdelin.mobile.module.business.activities." + cls));
            for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
            Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName("com.ixdelin.mobile.module.business.activities." + cls), i).setup().get();
            Screens.settle(500);
            System.out.println("PROBE " + cls + " " + Screens.describe(a));
        } catch (Throwable t) {
            System.out.println("PROBE " + cls + " CRASH");
            t.printStackTrace(System.out);
        }
        System.out.println("PROBE " + cls + " REQ " + Backend.requests());
        Backend.reset();
    }

    @Test public void shopNormal() {
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":1}");
        probe("ShopActivity", "id", "s1");
    }
    @Test public void shopWaimai() {
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":3}");
        probe("ShopActivity", "id", "s1");
    }
    @Test public void shopGate() {
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":1,\"memberLevelIds\":[2]}");
        probe("ShopActivity", "id", "s1");
    }
    @Test public void chain() {
        Backend.put("GET", "mall/findForHomeByDistance", "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea House\"}]}");
        probe("chainstores.ChainStoresActivity");
    }
    @Test public void bigMap() {
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), com.ixdelin.mobile.module.business.activities.BigMapActivity.class);
            i.putExtra("intent_key_rider_position", new com.amap.api.maps2d.model.LatLng(30, 120));
            i.putExtra("intent_key_shop_position", new com.amap.api.maps2d.model.LatLng(30.01, 120.01));
            i.putExtra("intent_key_receive_position", new com.amap.api.maps2d.model.LatLng(30.02, 120.02));
            Activity a = Robolectric.buildActivity(com.ixdelin.mobile.module.business.activities.BigMapActivity.class, i).setup().get();
            Screens.settle(500);
            System.out.println("PROBE bigmap " + Screens.describe(a));
        } catch (Throwable t) {
            System.out.println("PROBE bigmap CRASH");
            t.printStackTrace(System.out);
        }
    }
}
