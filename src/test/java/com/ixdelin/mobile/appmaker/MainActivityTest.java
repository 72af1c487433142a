/*
 * Robolectric tests of the main screen. One builds the screen and reads the label of every tab in
 * its tab widget. The other registers an invalid app status before the screen is built, then
 * checks that confirming the resulting dialog closes the screen.
 */
package com.ixdelin.mobile.appmaker;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void showsTheFirstFourModulesAsTabsAndTheRestUnderMore() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab view holds its label in tab_label, and the list keeps the widget's child
            // order, so the assertion checks names and positions together.
            labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_label)).getText().toString());
        }
        assertEquals(Arrays.asList("Booking", "Articles", "Feed", "Me", "More"), labels);
    }

    @Test
    public void anAppThatIsNoLongerValidIsClosed() {
        // The answer is registered before the activity is built so that it is in place when the
        // screen asks for its status during setup; both flags are false here.
        Backend.put("GET", "apps/status", "{\"isPaid\":false,\"isValid\":false}");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("This app is no longer available."));
        // Confirming the dialog's positive button is what ends the screen; isFinishing is read
        // only after another settle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(0);
        assertTrue(main.isFinishing());
    }

}
