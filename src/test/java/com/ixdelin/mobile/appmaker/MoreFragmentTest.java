package com.ixdelin.mobile.appmaker;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.models.Module;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The main screen's fifth tab lists the modules past the fourth, and opens each one's screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest extends AppTest {

    @Test
    public void theMoreTabListsTheRemainingModulesAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(0);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        Screens.settle(0);
        ListView list = main.getSupportFragmentManager().findFragmentByTag("more").getView().findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(Screens.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        assertEquals(Arrays.asList(main.getString(R.string.activity_main_tab_forum),
                main.getString(R.string.activity_main_tab_im), main.getString(R.string.activity_main_tab_support),
                main.getString(R.string.activity_main_tab_business)), titles);

        list.performItemClick(null, 0, 0);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.ixdelin.mobile.module.forum.activities.ForumActivity", opened.getComponent().getClassName());
        assertEquals("forum", ((Module) opened.getSerializableExtra("module")).getTag());
    }
}
