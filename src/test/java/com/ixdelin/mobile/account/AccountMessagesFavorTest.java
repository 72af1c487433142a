/*
 * Drives the logged-in member's message center, favourites and after-sale screens under
 * Robolectric. Each test registers canned backend replies before the click or start that makes a
 * screen load them. Most tests begin at the main screen from AccountLoginTest.loggedIn and click
 * an entry. They take the started activity from Screens.next, let queued work run with
 * Screens.settle, and read the texts of the rows shown. The after-sale test reads nothing from the
 * screen and only checks that both of its requests were sent.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.account.activities.FavorActivity;
import com.ixdelin.mobile.module.account.activities.MessageCenterActivity;
import com.ixdelin.mobile.module.account.activities.MessageNoticeActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Messages, favourites and after-sale of the logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class AccountMessagesFavorTest extends AppTest {

    /**
     * One unread notice of type Order. The first test expects its content in the first row of the
     * message center and its type name in the first row of the notice list.
     */
    static final String NOTICES = "{\"count\":1,\"results\":[{\"objectId\":\"n1\",\"typeName\":\"Order\",\"content\":\"Your order has shipped\",\"createdAt\":\"2026-12-01T10:00:00.000\",\"read\":false}]}";

    @Test
    public void theMessageCenterShowsTheLatestNoticeAndOpensTheList() {
        MainActivity main = AccountLoginTest.loggedIn();
        // The reply is registered before the click, so it is already in place when the message
        // center loads.
        Backend.put("GET", "offline/message", NOTICES);
        main.findViewById(R.id.iv_msg).performClick();
        Activity center = Screens.next(main);
        assertTrue(center instanceof MessageCenterActivity);
        // Settling lets the rows built from the reply reach the RecyclerView before Member.row
        // reads them.
        Screens.settle(300);
        RecyclerView list = center.findViewById(R.id.commu_recycle);
        android.view.View first = Member.row(list, 0);
        assertTrue(Screens.texts(first).toString(), Screens.texts(first).contains("Your order has shipped"));
        // Clicking the first row is expected to open the notice list, which is checked by its
        // activity type before its rows are read.
        first.performClick();
        Activity notices = Screens.next(center);
        assertTrue(notices instanceof MessageNoticeActivity);
        Screens.settle(300);
        RecyclerView all = notices.findViewById(R.id.recycler_view_shop);
        assertTrue(Screens.texts(Member.row(all, 0)).contains("Order"));
    }

    @Test
    public void theFavouritesFromTheMeMenuListTheMembersShopProducts() {
        MainActivity main = AccountLoginTest.loggedIn();
        // Here the results are an object of lists under a string key, not a plain list. The single
        // title inside must still show as a row of the favour list.
        Backend.put("GET", "mems/m1/favor", "{\"count\":1,\"results\":{\"4\":[{\"selfId\":\"f1\",\"title\":\"Haircut\"}]}}");
        // The Me menu entry is found by its row text, so renaming that label means changing this
        // string too.
        Member.clickRow((RecyclerView) main.findViewById(R.id.recycler_view), "My favourites");
        Activity favor = Screens.next(main);
        assertTrue(favor instanceof FavorActivity);
        Screens.settle(300);
        List<String> rows = Member.rows((ListView) favor.findViewById(R.id.favor_list));
        assertTrue(rows.toString(), rows.contains("Haircut"));
    }

    @Test
    public void theFavouritesShowTheFavouriteShopsAndPostsInTheirTabs() {
        MainActivity main = AccountLoginTest.loggedIn();
        Backend.put("GET", "mems/m1/queryFavorShop", "{\"count\":1,\"results\":[{\"objectId\":\"s1\",\"name\":\"Tea House\"}]}");
        Backend.put("GET", "feed/post/favorites", "{\"count\":1,\"results\":[{\"objectId\":\"f1\",\"type\":1,\"title\":\"Sunset at the pier\",\"authorId\":\"u1\",\"authorName\":\"Ann\"}]}");
        Member.clickRow((RecyclerView) main.findViewById(R.id.recycler_view), "My favourites");
        Activity favor = Screens.next(main);
        Screens.settle(300);
        TabLayout tabs = favor.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // The titles are collected in tab order so that indexOf below can pick each page without
        // assuming the order of the tabs.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertTrue(titles.toString(), titles.contains("Shops") && titles.contains("Feed"));
        ViewPager pages = favor.findViewById(R.id.container);
        // The page is chosen by the index of its tab title. Screens.describe gives the failure
        // message, so a missing text shows what the screen held.
        pages.setCurrentItem(titles.indexOf("Shops"));
        Screens.settle(300);
        assertTrue(Screens.describe(favor), Screens.texts(pages).contains("Tea House"));
        pages.setCurrentItem(titles.indexOf("Feed"));
        Screens.settle(300);
        assertTrue(Screens.describe(favor), Screens.texts(pages).contains("Sunset at the pier"));
    }

    @Test
    public void afterSaleAsksForTheMembersOrdersAndProgress() throws Exception {
        // Here the activity is started directly with Member.start after signIn, so no main screen
        // is opened.
        Member.signIn();
        Backend.put("GET", "sale/m1/getAfterServiceOrders", "{\"count\":0,\"results\":[]}");
        Backend.put("GET", "sale/m1/saleService", "{\"count\":0,\"results\":[]}");
        Member.start(AfterSaleActivity.class);
        // lastRequest gives null for a request that was never made. These asserts only prove both
        // lists were asked for, not what the screen shows.
        assertTrue(AccountLoginTest.lastRequest("GET", "sale/m1/getAfterServiceOrders") != null);
        assertTrue(AccountLoginTest.lastRequest("GET", "sale/m1/saleService") != null);
    }
}
