package com.ixdelin.mobile.business;

import android.app.Activity;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.BusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The business module's home (BusinessActivity, the module's screen in the module list). */
@RunWith(RobolectricTestRunner.class)
public class BusinessHomeTest extends AppTest {

    @Test
    public void theHomeListsTheNewestProducts() {
        Backend.put("GET", "mallProducts/client", "{\"count\":1,\"results\":[{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"stock\":5}]}");
        Activity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        Screens.settle(500);
        System.out.println(Screens.describe(home));
        System.out.println(Backend.requests());
        assertTrue(Screens.describe(home), Screens.texts(home.getWindow().getDecorView()).contains("Green tea"));
    }
}
