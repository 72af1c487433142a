/*
 * Robolectric tests of the community leader application, the community income report and its
 * per-order breakdown, the region agent's orders, income and zone filter, and the shopping guide's
 * income. These reach each screen the way a member does. menu() patches the member JSON with extra
 * flags, stubs login and profile with it, logs in on the Me tab and clicks the named menu row.
 * apply() and report() stub the first requests of their screens before calling menu(), and
 * fillApply() fills and submits the whole form. texts, body, shown and ITEM come statically from
 * AccountAfterSaleTest.
 */
package com.ixdelin.mobile.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.CommunityAdminApplyActivity;
import com.ixdelin.mobile.module.account.activities.CommunityReportActivity;
import com.ixdelin.mobile.module.account.activities.CommunityReportDetailActivity;
import com.ixdelin.mobile.module.account.activities.CommunityRevenueBreakdownActivity;
import com.ixdelin.mobile.module.account.activities.RegionAddressFilterActivity;
import com.ixdelin.mobile.module.account.activities.RegionOrderListActivity;
import com.ixdelin.mobile.module.account.activities.RegionOrderReportActivity;
import com.ixdelin.mobile.module.account.activities.ShoppingGuideReportActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixdelin.mobile.account.AccountAfterSaleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Community leaders (apply, income report and its records) and region agents (orders, income), shopping guides. */
@RunWith(RobolectricTestRunner.class)
public class AccountCommunityTest extends AppTest {

    /** A member with the given flags logged in on the Me tab, who opens the menu entry with the given name. */
    static Activity menu(String flags, String entry) {
        // The flags are inserted right after "type":1, so they must start with a comma. An empty
        // string leaves the member unchanged.
        String member = AccountLoginTest.MEMBER.replace("\"type\":1", "\"type\":1" + flags);
        // Both the login reply and the profile reply carry the patched member, so the flags hold
        // whichever one the app reads.
        Backend.put("POST", "mems/login", member);
        Backend.put("GET", "mems/m1", member);
        MainActivity main = AccountLoginTest.openMeTab();
        AccountLoginTest.logIn(main, "13800138000", "secret");
        // The menu row is chosen by its shown text, so entry must match the label exactly.
        Member.clickRow((RecyclerView) main.findViewById(R.id.recycler_view), entry);
        Activity screen = Screens.next(main);
        Screens.settle(300);
        return screen;
    }

    /** A region agent and community leader logged in on the Me tab, who opens the menu entry with the given name. */
    static Activity agentMenu(String entry) {
        // Sets both flags so that the agent and leader menu entries are reached through one
        // member.
        return menu(",\"regionAgentFlag\":true,\"communityLeaderFlag\":true", entry);
    }

    /** The leader application as the Me tab's community row opens it, for a member with the given flags. */
    static CommunityAdminApplyActivity apply(String application, String flags) {
        // Storage and camera are granted before the screen starts, so any permission check it
        // makes passes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Backend.put("GET", "communityPurchase/member/apply/client", application);
        Backend.put("GET", "communityPurchase/getLaw", "{\"lawAlias\":\"Leader rules\",\"content\":\"Be fair\"}");
        // The cast only holds if the "Community leader apply" row opens that activity.
        return (CommunityAdminApplyActivity) menu(flags, "Community leader apply");
    }

    /**
     * An applicant with no extra flags.
     */
    static CommunityAdminApplyActivity apply(String application) {
        return apply(application, "");
    }

    static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Fills every field and presses confirm, so one call covers a whole submission.
     */
    static void fillApply(Activity a, String age, String area) {
        fill(a, R.id.apply_name, "Lin");
        // The age is typed through key events, so the field's own limits apply: at most 3 digits
        // and no letters. The other fields are set directly.
        Member.keys(a, R.id.apply_age, age);
        fill(a, R.id.apply_community_name, "Garden Court");
        fill(a, R.id.apply_community_area, area); // what the area picker writes
        fill(a, R.id.apply_community_address, "1 Main St");
        a.findViewById(R.id.apply_confirm).performClick();
        Screens.settle(300);
    }

    static CommunityReportActivity report() {
        // Incomes are in hundredths, so 1200 and 800 are expected to show as 12.00 and 8.00.
        Backend.put("GET", "communityPurchase/queryIncome/client", "{\"todayIncome\":1200,\"yesterdayIncome\":800,\"thisMonthIncome\":5000,\"todayOrderCount\":3}");
        return (CommunityReportActivity) agentMenu("Community report");
    }

    @Test
    public void applyingToLeadACommunitySendsTheFormAndShowsItsStatus() throws Exception {
        // An empty application reply means nothing has been applied for yet, so the form is open.
        CommunityAdminApplyActivity apply = apply("{}");
        assertEquals(View.VISIBLE, apply.findViewById(R.id.apply_area).getVisibility());
        assertTrue(Screens.describe(apply), texts(apply).toString().contains("Leader rules"));
        fillApply(apply, "35", "Nanshan");
        // This body helper returns a string, which is parsed here.
        JSONObject sent = new JSONObject(body("POST", "communityPurchase/member/apply"));
        assertEquals("Lin", sent.getString("memberName"));
        assertEquals("Garden Court", sent.getString("communityName"));
        // After submitting, both the status text and the status view are shown.
        assertTrue(Screens.describe(apply), apply.findViewById(R.id.apply_state_info).isShown() && apply.findViewById(R.id.apply_state).isShown());
    }

    @Test
    public void aLeaderIsToldThereIsNoNeedToApply() {
        // The leader flag alone makes the screen say no application is needed.
        CommunityAdminApplyActivity apply = apply("{}", ",\"communityLeaderFlag\":true");
        TextView state = apply.findViewById(R.id.apply_state_info);
        assertTrue(Screens.describe(apply), state.isShown());
        assertEquals(apply.getString(R.string.maccount_community_admin_apply_apply_not_need), state.getText().toString());
    }

    @Test
    public void theCommunityReportShowsTodayAndYesterday() {
        CommunityReportActivity report = report();
        TextView fee = report.findViewById(R.id.tv_community_day_fee);
        assertTrue(fee.getText().toString(), fee.getText().toString().contains("12.00"));
        // Switching to the previous day should change the same fee view to 8.00.
        report.findViewById(R.id.tv_pre_day_benefit).performClick();
        assertTrue(fee.getText().toString(), fee.getText().toString().contains("8.00"));
    }

    @Test
    public void theReportRecordsOpenTheRevenueOfAnOrder() throws Exception {
        // The list reply gives order o5, and the second stub answers the breakdown request made
        // under that order id.
        Backend.put("GET", "communityPurchase/queryIncomeRecord/client", "{\"count\":1,\"results\":[{\"orderId\":\"o5\",\"nickName\":\"Zhou\",\"income\":300,\"billMoney\":6000,\"createdAt\":1000}]}");
        Backend.put("GET", "communityPurchase/queryIncomeRecord/o5/client", "{\"count\":1,\"results\":[{\"title\":\"Green tea\",\"count\":2,\"price\":3000,\"communityIncome\":300}]}");
        CommunityReportActivity report = report();
        Screens.click(report.getWindow().getDecorView(), report.getString(R.string.community_report_records));
        Activity records = Screens.next(report);
        assertTrue(records instanceof CommunityReportDetailActivity);
        Screens.settle(300);
        View row = shown((RecyclerView) records.findViewById(R.id.rv_report_detail), 0);
        assertTrue(Screens.texts(row).contains("Zhou"));
        row.performClick();
        Activity revenue = Screens.next(records);
        assertTrue(revenue instanceof CommunityRevenueBreakdownActivity);
        Screens.settle(300);
        RecyclerView items = revenue.findViewById(R.id.rv_report_breakdown);
        // An item count of 2 is shown as "x2".
        assertTrue(Screens.texts(shown(items, 0)).containsAll(java.util.Arrays.asList("Green tea", "x2")));
        // The first breakdown page is requested with skip=0 and a page size of 15.
        assertTrue(Member.queries("GET", "communityPurchase/queryIncomeRecord/o5/client").get(0).contains("skip=0&limit=15"));
    }

    @Test
    public void theRegionOrdersOfTheAgentAreListed() {
        // Each region order comes wrapped in an "order" field.
        Backend.put("GET", "region/agent/mall/order/client", "{\"count\":1,\"results\":[{\"order\":{\"id\":\"42\",\"orderStatus\":4,\"mallTitle\":\"Tea house\",\"items\":[" + ITEM + "]}}]}");
        Activity orders = agentMenu("Region orders");
        assertTrue(orders instanceof RegionOrderListActivity);
        Screens.settle(300);
        RecyclerView list = orders.findViewById(R.id.my_order_list);
        assertTrue(Screens.texts(Member.row(list, 0)).contains("Tea house"));
    }

    @Test
    public void theRegionIncomeShowsTheTotalsAndTheMembersRecords() {
        // totalIncome 45600 should read ¥456.00 and totalOrderCount 9 should read "9 orders".
        Backend.put("GET", "region/agent/statistics/homePage/client", "{\"todayIncome\":100,\"monthIncome\":2000,\"totalIncome\":45600,\"totalOrderCount\":9}");
        // realPrice 9900 and income 99 should read "Order amount ¥99.00" and "Income ¥0.99".
        Backend.put("GET", "region/agent/income/client", "{\"count\":1,\"results\":[{\"nickName\":\"Feng\",\"orderCount\":2,\"realPrice\":9900,\"income\":99}]}");
        Activity income = agentMenu("Region income");
        assertTrue(income instanceof RegionOrderReportActivity);
        ListView list = income.findViewById(R.id.community_list);
        assertTrue(Screens.texts(list).toString().contains("456.00"));
        // each total reads after what it is
        List<String> texts = Screens.texts(list);
        // Each value must sit right after its label in the list's texts.
        assertEquals(texts.toString(), texts.indexOf("Total income") + 1, texts.indexOf("¥456.00"));
        assertEquals(texts.toString(), texts.indexOf("Completed in all") + 1, texts.indexOf("9 orders"));
        assertTrue(Member.rows(list).toString(), Member.rows(list).containsAll(java.util.Arrays.asList("Feng", "Order amount ¥99.00", "Income ¥0.99", "2 orders")));
    }

    @Test
    public void theRegionFilterNarrowsTheIncomeToAZone() throws Exception {
        // One zone is stubbed, yet the filter is expected to list two rows, and row 1 is the one
        // clicked.
        Backend.put("GET", "region/agent/zoneCode/client", "{\"count\":1,\"results\":[{\"zoneCode\":440300}]}");
        Activity income = agentMenu("Region income");
        income.findViewById(R.id.filter).performClick();
        Activity filter = Screens.next(income);
        assertTrue(filter instanceof RegionAddressFilterActivity);
        Screens.settle(300);
        RecyclerView zones = filter.findViewById(R.id.recycler_view);
        assertEquals(2, zones.getAdapter().getItemCount());
        shown(zones, 1).performClick();
        // Robolectric does not route the result back on its own. It is delivered to the income
        // screen by hand, with the filter's intent and its result intent.
        Shadows.shadowOf(income).receiveResult(filter.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(filter).getResultIntent());
        Screens.settle(300);
        // The chosen zone becomes the whole query of the next statistics request.
        assertEquals("zoneCode=440300", AccountLoginTest.lastRequest("GET", "region/agent/statistics/homePage/client").getString("query"));
    }

    @Test
    public void theShoppingGuideSeesTheIncomeAndTheShoppers() {
        // totalIncome 7700 should show as 77.00.
        Backend.put("GET", "salesman/incomeReport/client", "{\"todayIncome\":100,\"thisMonthIncome\":700,\"totalIncome\":7700,\"totalOrderCount\":4}");
        // realPrice 5000 and balanceIncome 250 should read ¥50.00 and ¥2.50.
        Backend.put("GET", "salesman/incomeItem/client", "{\"count\":1,\"results\":[{\"shopperNickname\":\"Han\",\"realPrice\":5000,\"balanceIncome\":250}]}");
        Activity guide = agentMenu("Shopping guide income");
        assertTrue(guide instanceof ShoppingGuideReportActivity);
        ListView list = guide.findViewById(R.id.community_list);
        assertTrue(Screens.texts(list).toString().contains("77.00"));
        assertTrue(Member.rows(list).toString(), Member.rows(list).containsAll(java.util.Arrays.asList("Han", "Order amount ¥50.00", "Income ¥2.50")));
    }

    // Rules the community jobs rest on.

    @Test
    public void anImpossibleAgeOrNoAreaIsRefusedWithoutARequest() throws Exception {
        // Three refused submissions run on one screen, and each is checked through the latest
        // toast.
        CommunityAdminApplyActivity apply = apply("{}");
        fillApply(apply, "25000000000", "Nanshan"); // the field keeps 3 digits: 250
        assertEquals(apply.getString(R.string.text_age_not_allow), ShadowToast.getTextOfLatestToast());
        fillApply(apply, "abc", "Nanshan"); // the age field takes no letters
        assertEquals(apply.getString(R.string.account_hint_applicant_age), ShadowToast.getTextOfLatestToast());
        // An empty area is refused even when the age is valid.
        fillApply(apply, "35", "");
        assertEquals(apply.getString(R.string.account_hint_apply_community_area), ShadowToast.getTextOfLatestToast());
        // None of the three attempts may have sent the application.
        assertNull(AccountLoginTest.lastRequest("POST", "communityPurchase/member/apply"));
    }

    @Test
    public void aPendingApplicationIsShownReadOnly() {
        // applyStatus 0 marks a pending application. The screen shows the wait view, hides
        // confirm, disables the fields and fills them from the reply.
        CommunityAdminApplyActivity apply = apply("{\"id\":\"a1\",\"applyStatus\":0,\"memberName\":\"Lin\",\"communityName\":\"Garden Court\"}");
        assertEquals(View.VISIBLE, apply.findViewById(R.id.apply_wait).getVisibility());
        assertEquals(View.GONE, apply.findViewById(R.id.apply_confirm).getVisibility());
        assertTrue(!apply.findViewById(R.id.apply_name).isEnabled());
        assertEquals("Garden Court", ((EditText) apply.findViewById(R.id.apply_community_name)).getText().toString());
    }
}
