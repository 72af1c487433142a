package com.ixdelin.mobile.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.account.activities.BusinessRangeActivity;
import com.ixdelin.mobile.module.account.activities.MerchantIncomeReportActivity;
import com.ixdelin.mobile.module.account.activities.MerchantSettledActivity;
import com.ixdelin.mobile.module.account.activities.MerchantShopCategoryActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
        return "http://127.0.0.1:" + System.getProperty("xph.server.port") + "/" + name + ".png";
    }

    static String rejected() {
        return "{\"id\":5,\"examineState\":0,\"remarks\":\"Blurry licence\",\"logo\":\"" + pic("logo") + "\",\"shopName\":\"Lin's snacks\","
                + "\"sellScope\":\"Food-Snacks\",\"shopDesc\":\"Snacks\",\"shopAddress\":\"Guangdong Shenzhen\",\"detailedAdress\":\"1 Main St\","
                + "\"operator\":\"Lin\",\"phoneNumber\":\"13800138000\",\"businessLicense\":\"" + pic("licence") + "\","
                + "\"identityCard\":[\"" + pic("id1") + "\",\"" + pic("id2") + "\"]}";
    }

    /** The settle screen from the Me menu, for a member with the given application on the server. */
    static MerchantSettledActivity settle(String application) {
        Backend.put("GET", "shop/admission/apply/queryApply/mem", application);
        Activity settle = AccountDistributionTest.fromMeMenu("Merchant settle");
        assertTrue(settle instanceof MerchantSettledActivity);
        return (MerchantSettledActivity) settle;
    }

    /** The member taps "resubmit"; the device grants the permissions and has a position fix. */
    static ViewPager resubmit(MerchantSettledActivity settle) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MerchantSettledActivity.lastLocation = new AMapLocation("gps");
        settle.findViewById(R.id.btn_resubmit).performClick();
        Screens.settle(300);
        ViewPager steps = settle.findViewById(R.id.nvp_step);
        assertEquals(View.VISIBLE, steps.getVisibility());
        return steps;
    }

    static void stepOne(ViewPager steps, String code) {
        ((EditText) steps.findViewById(R.id.et_verify_code)).setText(code);
        steps.findViewById(R.id.btn_step1_next).performClick();
        Screens.settle(300);
    }

    @After
    public void noPositionFix() {
        MerchantSettledActivity.lastLocation = null;
    }

    @Test
    public void aRejectedApplicationShowsItsStatusAndReason() {
        MerchantSettledActivity settle = settle(rejected());
        List<String> shown = texts(settle);
        assertTrue(shown.toString(), shown.contains(settle.getString(R.string.text_apply_status_fail)) && shown.contains("Blurry licence"));
        assertEquals(View.VISIBLE, settle.findViewById(R.id.btn_resubmit).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resubmittingGoesThroughTheFourStepsAndSendsTheApplication() throws Exception {
        Backend.put("POST", "sms/verifySmsCode", "{\"checkResult\":true}");
        Backend.put("POST", "shop/admission/apply/commit/v2", "{\"id\":\"5\"}");
        Backend.put("GET", "mall/areaManage/client/find", "{\"count\":2,\"results\":[{\"objectId\":\"a1\",\"name\":\"Futian district\"},"
                + "{\"objectId\":\"a2\",\"name\":\"Nanshan science park\"}]}");
        MerchantSettledActivity settle = settle(rejected());
        ViewPager steps = resubmit(settle);
        stepOne(steps, "1234");
        assertEquals(1, steps.getCurrentItem());
        for (int id : new int[]{R.id.btn_step2_next, R.id.btn_step3_next, R.id.btn_step4_next}) {
            if (id == R.id.btn_step3_next) pickSecondArea(steps);
            steps.findViewById(id).performClick();
            Screens.settle(300);
        }
        JSONObject sent = new JSONObject(body("POST", "shop/admission/apply/commit/v2"));
        assertEquals("1234", sent.getString("smsCode"));
        assertEquals("Lin's snacks", sent.getString("shopName"));
        assertEquals(pic("licence"), sent.getString("businessLicense"));
        assertEquals(2, sent.getJSONArray("identityCard").length());
        assertEquals("a2", sent.getJSONArray("sellArea").getJSONObject(0).getString("objectId"));
        assertEquals(View.VISIBLE, settle.findViewById(R.id.ll_submited).getVisibility());
    }

    /** Step 3's area sheet on the phone: each area reads whole on one line, its 48 dp check mark beside it; the second is chosen. */
    static void pickSecondArea(ViewPager steps) {
        steps.findViewById(R.id.tv_choose_merchant_area).performClick();
        Screens.settle(300);
        RecyclerView areas = Screens.dialog().findViewById(R.id.recycler_view);
        assertEquals(2, areas.getChildCount());
        assertEquals("Futian district", AccountAfterSaleTest.readsWholeWithItsMark(areas.getChildAt(0)));
        assertEquals("Nanshan science park", AccountAfterSaleTest.readsWholeWithItsMark(areas.getChildAt(1)));
        areas.getChildAt(1).performClick();
        Screens.dialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(List.of("Nanshan science park"), Screens.texts(steps.findViewById(R.id.auto_next_layout)));
    }

    @Test
    public void theBusinessRangeIsPickedFromTheServiceTypes() {
        Member.signIn();
        // as MerchantSettleFragment's range row opens it
        BusinessRangeActivity range = Member.start(BusinessRangeActivity.class);
        RecyclerView types = range.findViewById(R.id.recycler_view);
        shown(types, 1).performClick();
        Screens.settle(100);
        ViewPager pages = range.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem());
        RecyclerView subtypes = range.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_view);
        shown(subtypes, 0).performClick();
        assertTrue(range.isFinishing());
        assertEquals("Retail-Clothing", Shadows.shadowOf(range).getResultIntent().getStringExtra("business_range"));
    }

    @Test
    public void theShopCategoriesAreListedForPicking() {
        Member.signIn();
        Backend.put("GET", "malls/multi/category/findMallCategory/client", "{\"count\":2,\"results\":[{\"objectId\":\"c1\",\"name\":\"Fruit\",\"level\":1},{\"objectId\":\"c2\",\"name\":\"Tea\",\"level\":1}]}");
        // as MerchantSettleFragment's category row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantShopCategoryActivity.class).putExtra("categoryNum", 2);
        MerchantShopCategoryActivity categories = Member.start(MerchantShopCategoryActivity.class, intent);
        RecyclerView list = categories.findViewById(R.id.rv_activity_shop_category);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(shown(list, 1)).contains("Tea"));
    }

    @Test
    public void theMerchantIncomeShowsTheTotalsAndTheShopRecords() {
        Backend.put("GET", "shopRecommend/getProfitDetail/client/statistics/m1", "{\"recommendProfitToday\":100,\"recommendProfitMonth\":2000,\"recommendProfitAll\":30000}");
        Backend.put("GET", "shopRecommend/getProfitDetail/m1", "{\"count\":1,\"results\":[{\"billNum\":\"B7\",\"shopName\":\"Tea house\",\"income\":150}]}");
        Activity report = AccountDistributionTest.fromMeMenu("Merchant income");
        assertTrue(report instanceof MerchantIncomeReportActivity);
        List<String> rows = Member.rows((ListView) report.findViewById(R.id.community_list));
        assertTrue(rows.toString(), rows.contains("Tea house") && rows.contains("1.50"));
        String head = Screens.texts(report.findViewById(R.id.community_list)).toString();
        assertTrue(head, head.contains(report.getString(R.string.account_income_all_time) + ", ¥300.00"));
        assertTrue(report.findViewById(R.id.filter).getWidth() > 0);
        report.findViewById(R.id.filter).performClick();
        assertTrue(Screens.dialog().isShowing());
    }

    // Rules the merchant jobs rest on.

    @Test
    public void stepOneNeedsTheVerifyCodeBeforeAsking() throws Exception {
        ViewPager steps = resubmit(settle(rejected()));
        stepOne(steps, "");
        assertEquals(steps.getContext().getString(R.string.activity_register_verify_hint), ShadowToast.getTextOfLatestToast());
        assertNull(AccountLoginTest.lastRequest("POST", "sms/verifySmsCode"));
    }

    @Test
    public void aWrongCodeKeepsTheMemberOnStepOne() {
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
        categories.findViewById(R.id.tv_shop_category_ensure).performClick();
        assertEquals(categories.getString(R.string.maccount_choose_shop_at_least), ShadowToast.getTextOfLatestToast());
        assertTrue(!categories.isFinishing());
    }
}
