/*
 * Robolectric tests for the account module's distribution screens, each opened from the logged-in
 * Me menu: the income screen with its tabs and records, the member list, the invite-code screen
 * with its shops paging and copying, and app sharing. Each test registers canned answers with
 * Backend before it opens a screen, because the screen asks for them as it starts. fromMeMenu
 * chains the login and the menu tap, and income adds the three income answers on top. Amounts in
 * the answers are in hundredths and are checked as ¥ values with two decimals. The last group pins
 * the branches for a non-distributor, the Team tab, copying and a missing code.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.DistributionActivity;
import com.ixdelin.mobile.module.account.activities.DistributionMemberActivity;
import com.ixdelin.mobile.module.account.activities.RecommendCodeActivity;
import com.ixdelin.mobile.module.account.activities.ShareActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixdelin.mobile.account.AccountAfterSaleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The member's distribution income, their distribution members, recommend code and sharing. */
@RunWith(RobolectricTestRunner.class)
public class AccountDistributionTest extends AppTest {

    /**
     * Answer for the invite-code screen: the member's own code plus one recommended member. The
     * path carries m1 because that is the id in AccountLoginTest.MEMBER, which fromMeMenu logs in
     * with.
     */
    static final String SUBMEMBERS = "{\"selfRecommendCode\":\"LIN88\",\"subMembers\":{\"count\":1,\"results\":[{\"nickName\":\"Zhao\",\"phone\":\"13900139000\"}]}}";

    /** Logs in on the Me tab and opens the menu entry with the given name. */
    static Activity fromMeMenu(String entry) {
        // Every call logs in afresh, so any Backend answers the target screen needs must be
        // registered before calling this, as income and the tests do.
        MainActivity main = AccountLoginTest.loggedIn();
        Member.clickRow((RecyclerView) main.findViewById(R.id.recycler_view), entry);
        // Screens.next takes the activity that the menu tap started, and the settle that follows
        // runs before the caller reads that screen.
        Activity screen = Screens.next(main);
        Screens.settle(300);
        return screen;
    }

    static Activity income(boolean group) {
        // The boolean is spliced into the JSON as true or false and decides whether the income
        // screen offers the Team tab, as the non-distributor and group-tab tests below check.
        Backend.put("GET", "groupDistribution/isDistribution/client", "{\"isGroupDistribution\":" + group + "}");
        // Amounts are in hundredths: totalBalanceIncome 12345 is asserted below as 123.45.
        Backend.put("GET", "distributors/queryIncome/client", "{\"totalBalanceIncome\":12345,\"thisMonthBalanceIncome\":500,\"totalDistributorCount\":3,\"todaySale\":700}");
        Backend.put("GET", "distributors/queryIncomeRecord/new/client", "{\"count\":2,\"results\":[{\"distributorName\":\"Wu\",\"income\":250,\"billMoney\":5000},{\"distributorName\":\"Zheng\",\"income\":120,\"billMoney\":3000}]}");
        // The three answers above are already in place when the screen opens and requests them.
        Activity income = fromMeMenu("My income");
        assertTrue(income instanceof DistributionActivity);
        return income;
    }

    /** On a common phone the Team tab and both records can be reached and read. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theIncomeFromTheMeMenuShowsTheTotalsAndTheRecords() {
        Activity income = income(true);
        List<String> shown = texts(income);
        // 12345 hundredths are rendered as 123.45.
        assertTrue(shown.toString(), shown.toString().contains("123.45"));
        // each sales figure reads after its label, and the chosen tab is underlined
        for (int label : new int[]{R.string.account_sales_all_time, R.string.account_sales_month, R.string.account_income_day_sold}) {
            // The texts come in screen order, so the entry after a label is the figure that label
            // heads, and that figure must start with ¥.
            int at = shown.indexOf(income.getString(label));
            assertTrue(shown.toString(), at >= 0 && shown.get(at + 1).startsWith("¥"));
        }
        assertTrue(income.findViewById(R.id.single_select_line).getHeight() > 0);
        ListView list = income.findViewById(R.id.distribution_list);
        List<String> rows = Member.rows(list);
        // billMoney 5000 reads as "Order amount ¥50.00", income 250 as "Income ¥2.50" and income
        // 120 as "Income ¥1.20".
        assertTrue(rows.toString(), rows.contains("Wu") && rows.contains("Order amount ¥50.00") && rows.contains("Income ¥2.50") && rows.contains("Income ¥1.20"));
        // The Team tab exists only because income(true) answered isGroupDistribution true. It must
        // fit whole on the 360 by 640 dp screen that @Config sets.
        assertTrue(readable(income.findViewById(R.id.group_area)));
        assertTrue(readable(Screens.find(list, "Wu")));
        assertTrue(readable(Screens.find(list, "Zheng")));
    }

    /** Scrolls the laid-out view into the window, as a user would, and says whether it then shows whole. */
    static boolean readable(View v) {
        // A null view or a zero height fails first. Otherwise the height shown inside the window
        // must equal the full height, so a view cut off at the edge counts as unreadable.
        return v != null && v.getHeight() > 0 && Screens.shownHeight(v) == v.getHeight();
    }

    @Test
    public void theMembersAreaListsTheDistributionMembers() {
        // Registered before income(false) because the member screen asks for this path when it
        // opens from the member area.
        Backend.put("GET", "distributors/queryDistributorIncome/false/client", "{\"count\":1,\"results\":[{\"nickName\":\"Qian\",\"level\":\"Gold\",\"thisMonthSale\":1200}]}");
        Activity income = income(false);
        income.findViewById(R.id.member_layout).performClick();
        Activity members = Screens.next(income);
        assertTrue(members instanceof DistributionMemberActivity);
        Screens.settle(300);
        List<String> rows = Member.rows((ListView) members.findViewById(R.id.distribution_member_list));
        // thisMonthSale 1200 reads as ¥12.00. The answer has no income field, and the row shows
        // ¥0.00.
        assertTrue(rows.toString(), rows.contains("Qian") && rows.contains("Sales this month ¥12.00") && rows.contains("Income this month ¥0.00"));
    }

    @Test
    public void theRecommendCodeShowsTheCodeAndTheRecommendedMembers() {
        Backend.put("GET", "mems/query/client/m1/subMembers", SUBMEMBERS);
        Activity code = fromMeMenu("Invite code");
        assertTrue(code instanceof RecommendCodeActivity);
        List<String> shown = texts(code);
        assertTrue(shown.toString(), shown.contains("LIN88"));
        RecyclerView list = code.findViewById(R.id.recycler_view);
        // Row 0 of the recycler holds the single recommended member from SUBMEMBERS.
        assertTrue(Screens.texts(Member.row(list, 0)).contains("Zhao"));
    }

    @Test
    public void theShopsTabLoadsItsNextPageAtTheEndOfTheList() throws Exception {
        Backend.put("GET", "mems/query/client/m1/subMembers", SUBMEMBERS);
        // count 25 with 20 empty results means the first page is not the last. Scrolling to
        // position 19, the 20th row, must therefore ask for a second page.
        Backend.put("GET", "shopRecommend/getRecommendShops", "{\"count\":25,\"results\":[" + String.join(",", java.util.Collections.nCopies(20, "{}")) + "]}");
        Activity code = fromMeMenu("Invite code");
        // rl_recommend switches the screen to its shops tab, which makes the first shops request.
        code.findViewById(R.id.rl_recommend).performClick();
        Screens.settle(300);
        ((RecyclerView) code.findViewById(R.id.recycler_view)).smoothScrollToPosition(19);
        Screens.settle(1000);
        // One request for the first page plus one for the next. A third request would also fail
        // this check.
        assertEquals(2, Member.queries("GET", "shopRecommend/getRecommendShops").size());
    }

    @Test
    public void sharingTheAppSendsTheMembersCouponLink() {
        Activity share = fromMeMenu("Share the app");
        assertTrue(share instanceof ShareActivity);
        share.findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser, and the actual send intent rides inside it as
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The coupon link carries userId m1, the logged-in member's id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("/member/memberShare/getCoupon?userId=m1"));
    }

    // Rules and branches the distribution jobs rest on.

    @Test
    public void aMemberWhoIsNoDistributorSeesTheOverviewOnly() {
        // The income-records path answers with HTTP 400 and an error body, and the other two
        // answers are registered as usual.
        Backend.put("GET", "distributors/queryIncomeRecord/new/client", 400, "{\"errorCode\":245,\"errorMessage\":\"not a distributor\"}");
        Backend.put("GET", "groupDistribution/isDistribution/client", "{\"isGroupDistribution\":false}");
        Backend.put("GET", "distributors/queryIncome/client", "{\"totalBalanceIncome\":0}");
        Activity income = fromMeMenu("My income");
        // The overall area stays while its detail part is hidden. Of the labels checked, only the
        // balance sum remains; the all-time income and the members entry are absent.
        assertEquals(View.VISIBLE, income.findViewById(R.id.distribution_all_area).getVisibility());
        assertEquals(View.GONE, income.findViewById(R.id.distribution_all_area_detail).getVisibility());
        List<String> shown = texts(income);
        assertTrue(shown.toString(), shown.contains(income.getString(R.string.account_income_balance_sum)));
        assertFalse(shown.toString(), shown.contains(income.getString(R.string.account_income_all_time)) || shown.contains(income.getString(R.string.account_btn_members)));
        // with no team distribution there is no Team tab
        assertFalse(shown.toString(), shown.contains(income.getString(R.string.account_tab_team)));
    }

    @Test
    public void theGroupTabAsksForTheGroupIncomeAndRecords() throws Exception {
        // Both group paths are registered before the screen opens. The group income request is
        // checked only after the Team tab has been tapped.
        Backend.put("GET", "distributors/queryGroupIncome/client", "{\"groupMemberCount\":4}");
        Backend.put("GET", "distributors/queryGroupDistribution/client", "{\"count\":1,\"results\":[{\"nickName\":\"Sun\",\"distributionMoney\":300}]}");
        Activity income = income(true);
        // title_layout is visible because income(true) answered isGroupDistribution true.
        assertEquals(View.VISIBLE, income.findViewById(R.id.title_layout).getVisibility());
        income.findViewById(R.id.group_area).performClick();
        Screens.settle(300);
        assertNotNull(AccountLoginTest.lastRequest("GET", "distributors/queryGroupIncome/client"));
        assertTrue(income.findViewById(R.id.group_select_line).getHeight() > 0);
        // The selection moves: the group underline gets a height and the single-tab underline
        // becomes GONE.
        assertEquals(View.GONE, income.findViewById(R.id.single_select_line).getVisibility());
        List<String> rows = Member.rows((ListView) income.findViewById(R.id.distribution_list));
        // distributionMoney 300 reads as "Income ¥3.00".
        assertTrue(rows.toString(), rows.contains("Sun") && rows.contains("Income ¥3.00"));
    }

    @Test
    public void tappingTheCodeCopiesIt() {
        Backend.put("GET", "mems/query/client/m1/subMembers", SUBMEMBERS);
        Activity code = fromMeMenu("Invite code");
        code.findViewById(R.id.tv_my_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item holds exactly the code from SUBMEMBERS, and the copy is confirmed
        // with the copy_success toast.
        assertEquals("LIN88", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(code.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberWithoutACodeIsToldSo() {
        // An empty selfRecommendCode with no sub-members is the member without a code.
        Backend.put("GET", "mems/query/client/m1/subMembers", "{\"selfRecommendCode\":\"\",\"subMembers\":{\"count\":0,\"results\":[]}}");
        Activity code = fromMeMenu("Invite code");
        assertTrue(texts(code).contains(code.getString(R.string.activity_recommend_code_null)));
    }
}
