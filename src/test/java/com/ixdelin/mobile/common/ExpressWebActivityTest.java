/*
 * Drives the delivery screen for a mall order from the server's trace list to what the user sees.
 * Each test signs in a user, registers a logistics answer, then opens the screen through open()
 * and reads its views. One case checks that each trace becomes one row holding its station and
 * time, and that the id extra SF100 is on screen. The other checks that an empty trace array swaps
 * the list for the empty view.
 */
package com.ixdelin.mobile.common;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.common.activities.ExpressWebActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A mall order's delivery, opened with the extras the order detail gives it. */
@RunWith(RobolectricTestRunner.class)
public class ExpressWebActivityTest extends AppTest {

    /**
     * Runs before every test, so the screen has a signed-in user whose id u1 is part of the
     * logistics path the tests register.
     */
    @Before
    public void signIn() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
    }

    /**
     * Opens the screen with the id, carrier, order id and mall flag, and lets pending work settle
     * before the caller reads any view.
     */
    private ExpressWebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressWebActivity.class)
                .putExtra("id", "SF100").putExtra("type", "shunfeng").putExtra("order_id", "o1").putExtra("is_mall", true);
        ExpressWebActivity express = Robolectric.buildActivity(ExpressWebActivity.class, intent).setup().get();
        Screens.settle(0);
        return express;
    }

    @Test
    public void theDeliveryStepsOfTheOrderAreListed() {
        // The path pairs the signed-in id u1 with order o1 from the order_id extra, so the
        // registered answer matches what this screen asks for.
        Backend.put("GET", "logistics/u1/mall/o1", "{\"traces\":[{\"acceptStation\":\"Left the depot\",\"acceptTime\":\"2024-05-01 08:00\"},"
                + "{\"acceptStation\":\"Delivered\",\"acceptTime\":\"2024-05-02 10:00\"}]}");
        ExpressWebActivity express = open();
        ListView steps = express.findViewById(R.id.express_list);
        // Two traces give two rows, and the first row's texts must hold both its station and its
        // time.
        assertEquals(2, steps.getAdapter().getCount());
        List<String> first = Screens.texts(steps.getAdapter().getView(0, null, steps));
        assertTrue(first.toString(), first.contains("Left the depot") && first.contains("2024-05-01 08:00"));
        assertTrue(Screens.texts(express.getWindow().getDecorView()).contains("SF100"));
        // With traces present, the empty message must not appear anywhere on screen.
        assertFalse(Screens.texts(express.getWindow().getDecorView()).contains(express.getString(R.string.common_express_empty)));
    }

    @Test
    public void noStepsYetShowsTheEmptyView() {
        Backend.put("GET", "logistics/u1/mall/o1", "{\"traces\":[]}");
        ExpressWebActivity express = open();
        // An empty traces array shows the empty view and hides the list entirely: it is GONE, not
        // merely INVISIBLE.
        assertEquals(View.VISIBLE, express.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, express.findViewById(R.id.express_list).getVisibility());
        assertTrue(Screens.texts(express.getWindow().getDecorView()).contains(express.getString(R.string.common_express_empty)));
    }
}
