/*
 * Robolectric tests for the merchant-settle flow and the merchant income report. settle serves an
 * application from Backend and opens the settle screen from the Me menu. resubmit grants the
 * permissions, sets the static last position and taps resubmit to reveal the four-step pager, and
 * stepOne enters the verify code and presses next. The full-flow test picks categories through the
 * category screen's result and areas through a dialog, deleting the first of each, then checks
 * that the committed body holds the saved application plus the items left. The other tests cover
 * the range and category pickers, the income report and the rules that hold a step back.
 */
package com.ixdelin.mobile.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.BusinessRangeActivity;
import com.ixdelin.mobile.module.account.activities.MerchantIncomeReportActivity;
import com.ixdelin.mobile.module.account.activities.MerchantSettledActivity;
import com.ixdelin.mobile.module.account.activities.MerchantShopCategoryActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixdelin.mobile.account.AccountAfterSaleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A member applying to settle as a merchant, picking the shop's range and categories, and the merchant income. */
@RunWith(RobolectricTestRunner.class)
public class AccountMerchantTest extends AppTest {

    static String pic(String name) {
        // Images come from the local test server, whose port is read from the xph.server.port
        // system property, so the saved pictures can load.
        return "http://127.0.0.1:" + System.getProperty("xph.server.port") + "/" + name + ".png";
    }

    static String rejected() {
        // examineState 0 with remarks is the rejected case. Its pictures point at the test server,
        // and its fields reappear in the committed body after a resubmit.
        return "{\"id\":5,\"examineState\":0,\"remarks\":\"Blurry licence\",\"logo\":\"" + pic("logo") + "\",\"shopName\":\"Lin's snacks\","
                + "\"sellScope\":\"Food-Snacks\",\"shopDesc\":\"Snacks\",\"shopAddress\":\"Guangdong Shenzhen\",\"detailedAdress\":\"1 Main St\","
                + "\"operator\":\"Lin\",\"phoneNumber\":\"13800138000\",\"businessLicense\":\"" + pic("licence") + "\","
                + "\"identityCard\":[\"" + pic("id1") + "\",\"" + pic("id2") + "\"]}";
    }

    /** The settle screen from the Me menu, for a member with the given application on the server. */
    static MerchantSettledActivity settle(String application) {
        // Registered before the menu tap because the screen asks for the member's application as
        // it opens.
        Backend.put("GET", "shop/admission/apply/queryApply/mem", application);
        Activity settle = AccountDistributionTest.fromMeMenu("Merchant settle");
        assertTrue(settle instanceof MerchantSettledActivity);
        return (MerchantSettledActivity) settle;
    }

    /** The member taps "resubmit"; the device grants the permissions and has a position fix. */
    static ViewPager resubmit(MerchantSettledActivity settle) {
        // The six permissions are granted up front. Without them the screen opens the app's
        // settings page instead, as the new-applicant test shows.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // lastLocation is static, so it outlives the test; noPositionFix resets it after each
        // test.
        MerchantSettledActivity.lastLocation = new AMapLocation("gps");
        settle.findViewById(R.id.btn_resubmit).performClick();
        Screens.settle(300);
        ViewPager steps = settle.findViewById(R.id.nvp_step);
        assertEquals(View.VISIBLE, steps.getVisibility());
        return steps;
    }

    /**
     * An empty code is refused with a toast and no request, a code the server rejects keeps the
     * pager on item 0, and an accepted code moves it to item 1.
     */
    static void stepOne(ViewPager steps, String code) {
        ((EditText) steps.findViewById(R.id.et_verify_code)).setText(code);
        steps.findViewById(R.id.btn_step1_next).performClick();
        Screens.settle(300);
    }

    @After
    public void noPositionFix() {
        // Clears the static position, so a later test starts without a fix unless it sets one.
        MerchantSettledActivity.lastLocation = null;
    }

    @Test
    public void aRejectedApplicationShowsItsStatusAndReason() {
        MerchantSettledActivity settle = settle(rejected());
        List<String> shown = texts(settle);
        // The fail status text and the server's remarks both appear, and the resubmit button is
        // offered.
        assertTrue(shown.toString(), shown.contains(settle.getString(R.string.text_apply_status_fail)) && shown.contains("Blurry licence"));
        assertEquals(View.VISIBLE, settle.findViewById(R.id.btn_resubmit).getVisibility());
    }

    @Test
    public void aNewApplicantWhoGrantsThePermissionsInSettingsGetsTheForm() {
        // An empty object is a member with no application yet.
        Backend.put("GET", "shop/admission/apply/queryApply/mem", "{}");
        MainActivity main = AccountLoginTest.loggedIn();
        Member.clickRow((RecyclerView) main.findViewById(R.id.recycler_view), "Merchant settle");
        // The controller is kept so the screen's lifecycle can be driven after the permissions are
        // granted.
        ActivityController<? extends Activity> controller = Screens.nextController(main);
        Screens.settle(300);
        Activity settle = controller.get();
        // the permissions are not granted yet: the app's settings page opens
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(settle).getNextStartedActivity().getAction());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MerchantSettledActivity.lastLocation = new AMapLocation("gps");
        // Pausing through to resuming is what returning from the settings page does. With the
        // permissions and a position now in place, the step pager shows.
        controller.pause().stop().restart().start().resume();
        Screens.settle(300);
        assertEquals(View.VISIBLE, settle.findViewById(R.id.nvp_step).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resubmittingGoesThroughTheFourStepsAndSendsTheApplication() throws Exception {
        // Every answer the four steps need is registered up front: the code check, the commit, the
        // areas, the category rules and the categories.
        Backend.put("POST", "sms/verifySmsCode", "{\"checkResult\":true}");
        Backend.put("POST", "shop/admission/apply/commit/v2", "{\"id\":\"5\"}");
        Backend.put("GET", "mall/areaManage/client/find", "{\"count\":2,\"results\":[{\"objectId\":\"a1\",\"name\":\"Futian district\"},"
                + "{\"objectId\":\"a2\",\"name\":\"Nanshan science park\"}]}");
        Backend.put("GET", "shop/admission/apply/getLaw", "{\"selectCategory\":true,\"categoryNum\":2}");
        Backend.put("GET", "malls/multi/category/findMallCategory/client", "{\"count\":2,\"results\":[{\"objectId\":\"c1\",\"name\":\"Fresh fruit\",\"level\":1},"
                + "{\"objectId\":\"c2\",\"name\":\"Tea and coffee\",\"level\":1}]}");
        MerchantSettledActivity settle = settle(rejected());
        ViewPager steps = resubmit(settle);
        stepOne(steps, "1234");
        // Item 1 is the second step, reached after the code check answered true.
        assertEquals(1, steps.getCurrentItem());
        // The saved logo's tile keeps its picture's room above its Delete, loaded or not.
        View logo = ((ViewGroup) steps.findViewById(R.id.prv_logo)).getChildAt(0);
        assertTrue(logo.findViewById(R.id.iv).getHeight() > 0);
        pickTwoCategoriesAndDropOne(settle, steps);
        // Step 2's categories were picked just above. Step 3's areas are picked right before its
        // next button, and step 4's next sends the commit.
        for (int id : new int[]{R.id.btn_step2_next, R.id.btn_step3_next, R.id.btn_step4_next}) {
            if (id == R.id.btn_step3_next) pickTwoAreasAndDropOne(steps);
            steps.findViewById(id).performClick();
            Screens.settle(300);
        }
        JSONObject sent = new JSONObject(body("POST", "shop/admission/apply/commit/v2"));
        // The code typed in step one travels into the commit body.
        assertEquals("1234", sent.getString("smsCode"));
        assertEquals("Lin's snacks", sent.getString("shopName"));
        // The licence and both identity pictures come unchanged from the rejected application.
        assertEquals(pic("licence"), sent.getString("businessLicense"));
        assertEquals(2, sent.getJSONArray("identityCard").length());
        // Two areas and two categories were chosen and the first of each deleted, so one of each
        // remains: a2 and c2.
        assertEquals(1, sent.getJSONArray("sellArea").length());
        assertEquals("a2", sent.getJSONArray("sellArea").getJSONObject(0).getString("objectId"));
        assertEquals(1, sent.getJSONArray("mallCategories").length());
        assertEquals("c2", sent.getJSONArray("mallCategories").getJSONObject(0).getString("objectId"));
        // ll_submited showing marks the application as sent.
        assertEquals(View.VISIBLE, settle.findViewById(R.id.ll_submited).getVisibility());
    }

    /** Step 2's category picker: both categories are chosen; on the form each reads whole; the first is deleted by its icon. */
    static void pickTwoCategoriesAndDropOne(MerchantSettledActivity settle, ViewPager steps) {
        steps.findViewById(R.id.ll_business_category).performClick();
        // The category screen is started for a result. It is built from that intent, and its
        // result is handed back by receiveResult.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(settle).getNextStartedActivityForResult();
        MerchantShopCategoryActivity picker = Robolectric.buildActivity(MerchantShopCategoryActivity.class, request.intent).setup().get();
        Screens.settle(300);
        RecyclerView list = picker.findViewById(R.id.rv_activity_shop_category);
        // Both served categories are tapped before confirming.
        shown(list, 0).performClick();
        shown(list, 1).performClick();
        picker.findViewById(R.id.tv_shop_category_ensure).performClick();
        Shadows.shadowOf(settle).receiveResult(request.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        Screens.settle(300);
        chipsReadWholeThenDropTheFirst(steps.findViewById(R.id.anl_category), "Fresh fruit", "Tea and coffee");
    }

    /** Step 3's area sheet on the phone: each area reads whole on one line, its 48 dp check mark beside it; both are chosen, the first deleted on the form. */
    static void pickTwoAreasAndDropOne(ViewPager steps) {
        steps.findViewById(R.id.tv_choose_merchant_area).performClick();
        Screens.settle(300);
        // The area sheet is a dialog listing the two areas served for mall/areaManage/client/find.
        RecyclerView areas = Screens.dialog().findViewById(R.id.recycler_view);
        assertEquals(2, areas.getChildCount());
        // The helper's return is compared with the area name, so each row must show exactly that
        // name.
        assertEquals("Futian district", AccountAfterSaleTest.readsWholeWithItsMark(areas.getChildAt(0)));
        assertEquals("Nanshan science park", AccountAfterSaleTest.readsWholeWithItsMark(areas.getChildAt(1)));
        areas.getChildAt(0).performClick();
        areas.getChildAt(1).performClick();
        Screens.dialog().findViewById(R.id.tv_ok).performClick();
        Screens.settle(0);
        chipsReadWholeThenDropTheFirst(steps.findViewById(R.id.auto_next_layout), "Futian district", "Nanshan science park");
    }

    /** Each chosen chip on the form reads whole on one line with its delete icon showing beside it; a finger's tap on the first's icon removes it. */
    static void chipsReadWholeThenDropTheFirst(ViewGroup chips, String first, String second) {
        // Exactly two chips, one for each chosen item, before any deletion.
        assertEquals(2, chips.getChildCount());
        // The window drawn as the display draws it, which ends the pager's scroll to the step.
        View root = chips.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Called for its effect on the chips' place in the window; the height it returns is not
        // needed here.
        Screens.shownHeight(chips);
        for (int i = 0; i < 2; i++) {
            View chip = chips.getChildAt(i);
            // The chip's text view and its delete icon are the pair checked side by side.
            assertEquals(i == 0 ? first : second, AccountAfterSaleTest.readsWholeWithItsMark(chip, R.id.tv, R.id.iv_delete));
            // A null drawable would leave the icon empty, with nothing visible to tap.
            assertTrue(((ImageView) chip.findViewById(R.id.iv_delete)).getDrawable() != null);
        }
        Screens.fingerTap(chips.getChildAt(0).findViewById(R.id.iv_delete));
        // Removing the first chip leaves only the second one's text, and that item is the one
        // later sent.
        assertEquals(List.of(second), Screens.texts(chips));
    }

    @Test
    public void theBusinessRangeIsPickedFromTheServiceTypes() {
        Member.signIn();
        // as MerchantSettleFragment's range row opens it
        BusinessRangeActivity range = Member.start(BusinessRangeActivity.class);
        RecyclerView types = range.findViewById(R.id.recycler_view);
        // Tapping type 1 turns the pager to page 1.
        shown(types, 1).performClick();
        Screens.settle(100);
        ViewPager pages = range.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem());
        // Fragment index 1 in the manager is the fragment for page 1.
        RecyclerView subtypes = range.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_view);
        shown(subtypes, 0).performClick();
        assertTrue(range.isFinishing());
        // Picking a subtype closes the screen and returns the range as one string extra, with the
        // type and subtype joined by a hyphen.
        assertEquals("Retail-Clothing", Shadows.shadowOf(range).getResultIntent().getStringExtra("business_range"));
    }

    @Test
    public void theShopCategoriesAreListedForPicking() {
        Member.signIn();
        Backend.put("GET", "malls/multi/category/findMallCategory/client", "{\"count\":2,\"results\":[{\"objectId\":\"c1\",\"name\":\"Fruit\",\"level\":1},{\"objectId\":\"c2\",\"name\":\"Tea\",\"level\":1}]}");
        // as MerchantSettleFragment's category row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantShopCategoryActivity.class).putExtra("categoryNum", 2);
        // categoryNum 2 is the same value that getLaw's answer carries in the four-step test.
        MerchantShopCategoryActivity categories = Member.start(MerchantShopCategoryActivity.class, intent);
        RecyclerView list = categories.findViewById(R.id.rv_activity_shop_category);
        // Both served categories become items in the list.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(shown(list, 1)).contains("Tea"));
    }

    @Test
    public void theMerchantIncomeShowsTheTotalsAndTheShopRecords() {
        // recommendProfitAll 30000 shows as ¥300.00 after the all-time label, and the record's
        // income 150 shows as 1.50.
        Backend.put("GET", "shopRecommend/getProfitDetail/client/statistics/m1", "{\"recommendProfitToday\":100,\"recommendProfitMonth\":2000,\"recommendProfitAll\":30000}");
        Backend.put("GET", "shopRecommend/getProfitDetail/m1", "{\"count\":1,\"results\":[{\"billNum\":\"B7\",\"shopName\":\"Tea house\",\"income\":150}]}");
        Activity report = AccountDistributionTest.fromMeMenu("Merchant income");
        assertTrue(report instanceof MerchantIncomeReportActivity);
        List<String> rows = Member.rows((ListView) report.findViewById(R.id.community_list));
        assertTrue(rows.toString(), rows.contains("Tea house") && rows.contains("1.50"));
        // The whole list's texts, header included, are searched for the total.
        String head = Screens.texts(report.findViewById(R.id.community_list)).toString();
        assertTrue(head, head.contains(report.getString(R.string.account_income_all_time) + ", ¥300.00"));
        // The filter must have width to be tappable, and tapping it shows a dialog.
        assertTrue(report.findViewById(R.id.filter).getWidth() > 0);
        report.findViewById(R.id.filter).performClick();
        assertTrue(Screens.dialog().isShowing());
    }

    // Rules the merchant jobs rest on.

    @Test
    public void stepOneNeedsTheVerifyCodeBeforeAsking() throws Exception {
        ViewPager steps = resubmit(settle(rejected()));
        // An empty code is refused before any request: a toast asks for the code and nothing is
        // posted.
        stepOne(steps, "");
        assertEquals(steps.getContext().getString(R.string.activity_register_verify_hint), ShadowToast.getTextOfLatestToast());
        assertNull(AccountLoginTest.lastRequest("POST", "sms/verifySmsCode"));
    }

    @Test
    public void aWrongCodeKeepsTheMemberOnStepOne() {
        // The server rejects the code, so the pager stays on item 0 and an error toast shows.
        Backend.put("POST", "sms/verifySmsCode", "{\"checkResult\":false}");
        ViewPager steps = resubmit(settle(rejected()));
        stepOne(steps, "9999");
        assertEquals(0, steps.getCurrentItem());
        assertEquals(steps.getContext().getString(R.string.text_phone_or_code_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmingNoCategoryIsRefused() {
        Member.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantShopCategoryActivity.class).putExtra("categoryNum", 2);
        MerchantShopCategoryActivity categories = Member.start(MerchantShopCategoryActivity.class, intent);
        // Confirming with nothing picked shows a toast, and the picker stays open.
        categories.findViewById(R.id.tv_shop_category_ensure).performClick();
        assertEquals(categories.getString(R.string.maccount_choose_shop_at_least), ShadowToast.getTextOfLatestToast());
        assertTrue(!categories.isFinishing());
    }
}
