/*
 * Covers the points and balance screens opened from the Me page: signing in for daily points, the
 * points detail list and the shown balance. Each test registers the replies its screen will
 * request and opens the screen by a click or by Member.start. It then settles pending work and
 * checks either the request that was sent or the text shown.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.IntegralDetailActivity;
import com.ixdelin.mobile.module.account.activities.MyBalanceActivity;
import com.ixdelin.mobile.module.account.activities.MyPointsActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Points and balance, opened from the "Me" page of the logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class AccountPointsBalanceTest extends AppTest {

    @Test
    public void signingInForPointsFromTheMePageAddsThem() throws Exception {
        MainActivity main = AccountLoginTest.loggedIn();
        // checkSign is answered with a false result before the points screen opens. The sign reply
        // carries an integral of 130, and the current-points text must begin with that number
        // after the sign button is tapped.
        Backend.put("POST", "mems/m1/checkSign", "{\"result\":false}");
        Backend.put("POST", "mems/m1/sign", "{\"integral\":130,\"currentNum\":4,\"increasedIntegrals\":10}");
        main.findViewById(R.id.account_integral_area).performClick();
        Activity points = Screens.next(main);
        assertTrue(points instanceof MyPointsActivity);
        Screens.settle(300);
        points.findViewById(R.id.my_points_sign_btn).performClick();
        Screens.settle(300);
        // The sign request must have been sent before the shown points are compared, so a screen
        // that only updated locally would fail here.
        assertNotNull(AccountLoginTest.lastRequest("POST", "mems/m1/sign"));
        String shown = ((TextView) points.findViewById(R.id.my_points_current_points)).getText().toString();
        assertTrue(shown, shown.startsWith("130"));
    }

    @Test
    public void thePointsDetailListsTheMembersEntries() {
        Member.signIn();
        // A single entry with changeType 1 and integral 10. The detail list is expected to show
        // its reason and its amount written as +10.
        Backend.put("GET", "mems/m1/integral", "{\"count\":1,\"results\":[{\"id\":\"p1\",\"changeReason\":\"Daily sign-in\",\"changeType\":1,\"integral\":10,\"createdAt\":1700000000000}]}");
        MyPointsActivity points = Member.start(MyPointsActivity.class);
        // The detail list is reached through the points screen's details entry, not started
        // directly, so the click path is tested too.
        points.findViewById(R.id.points_details).performClick();
        Activity detail = Screens.next(points);
        assertTrue(detail instanceof IntegralDetailActivity);
        Screens.settle(300);
        java.util.List<String> rows = Member.rows((ListView) detail.findViewById(R.id.points_details_list));
        assertTrue(rows.toString(), rows.contains("Daily sign-in") && rows.contains("+10"));
    }

    @Test
    public void theBalanceFromTheMePageShowsTheMembersMoney() {
        MainActivity main = AccountLoginTest.loggedIn();
        // Only the withdrawal query gets a reply here. The balance text is checked against what
        // the logged-in member setup already provides.
        Backend.put("GET", "mems/withdrawalBlack/client", "{\"allowApply\":true}");
        main.findViewById(R.id.account_balance_area).performClick();
        Activity balance = Screens.next(main);
        assertTrue(balance instanceof MyBalanceActivity);
        Screens.settle(300);
        String shown = ((TextView) balance.findViewById(R.id.my_balance)).getText().toString();
        // contains rather than equals, so currency signs or decimals around the amount do not fail
        // the check.
        assertTrue(shown, shown.contains("50"));
    }
}
