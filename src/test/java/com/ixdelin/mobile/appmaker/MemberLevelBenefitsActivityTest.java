/*
 * Signs a user in at level 2 and registers three member levels. It then walks from the main
 * screen's fourth tab, through the level banner, to the benefits screen that every test reads
 * through the screen field. The levels arrive out of order. The expected pager order comes from
 * following each level's beforeMemberLevel link.
 */
package com.ixdelin.mobile.appmaker;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The member level benefits, opened by the level banner of the main screen's "Me" tab. */
@RunWith(RobolectricTestRunner.class)
public class MemberLevelBenefitsActivityTest extends AppTest {

    /**
     * The benefits activity reached from the banner, set by open before each test.
     */
    private Activity screen;

    @Before
    public void open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Level id 2 is Silver, so the pager is expected to start on Silver.
        UserManager.getInstance().saveUser(context, "{\"id\":\"u1\",\"sessionToken\":\"t1\",\"level\":{\"id\":2}}");
        // Following beforeMemberLevel from 0 gives Basic (id 1), then Silver (before 1), then Gold
        // (before 2), which puts Silver at index 1.
        Backend.put("GET", "levels", "{\"count\":3,\"results\":["
                + "{\"id\":3,\"name\":\"Gold\",\"amount\":29900,\"beforeMemberLevel\":2,\"expireTime\":-1},"
                + "{\"id\":1,\"name\":\"Basic\",\"amount\":0,\"beforeMemberLevel\":0,\"expireTime\":-1},"
                + "{\"id\":2,\"name\":\"Silver\",\"amount\":9900,\"beforeMemberLevel\":1,\"expireTime\":2592000000}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(500);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Index 3 is the "Me" tab, the fourth label in the order MainActivityTest expects.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        Screens.settle(500);
        main.findViewById(R.id.layout_level_upgrade_remind).performClick();
        screen = Screens.next(main);
        Screens.settle(0);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void levelsFollowTheirChainFromTheUsersOwnLevel() {
        ViewPager levels = screen.findViewById(R.id.head_view_pager);
        assertEquals(3, levels.getAdapter().getCount());
        assertEquals(1, levels.getCurrentItem());
        assertEquals("Silver", text(R.id.tv_level_benefit_level_name));
        assertEquals("¥99.0", text(R.id.tv_level_benefit_level_fee));
        // Amount 9900 is expected as ¥99.0, and expireTime 2592000000 ms as 30 days, since
        // 2592000000 / 86400000 = 30.
        assertEquals("30 days / ", text(R.id.tv_level_benefit_level_duration_time));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_level_benefit_level_buy_small).getVisibility());

        levels.setCurrentItem(2);
        assertEquals("Gold", text(R.id.tv_level_benefit_level_name));
        // An expireTime of -1 is expected to read as valid for ever. The small buy button, hidden
        // on the user's own level, shows on Gold.
        assertEquals("Valid for ever / ", text(R.id.tv_level_benefit_level_duration_time));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_level_benefit_level_buy_small).getVisibility());
        Screens.settle(0);
        // Paging to Gold also requests Gold's exclusive vouchers by its id 3, and the request
        // shows up in the log after a settle.
        assertTrue(Backend.requests().contains("/2.0/levels/getExclusiveVoucherByLevelId/3"));
    }
}
