/*
 * Drives a reservation's detail screen along the path the app takes to reach it. MainActivity
 * loads the category and reservation lists, a click on the "Haircut" row opens
 * ReserveDetailActivity, and the detail then loads reservation 7. open registers all three
 * responses before MainActivity is built, and its status argument lets a test serve a failed
 * detail load. signIn saves a member through UserManager so that later screens see a signed-in
 * user.
 */
package com.ixdelin.mobile.reverse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A reservation's detail, opened from a row of the "Booking" tab's list as ReserveAdapter opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReserveDetailTest extends AppTest {

    /**
     * Canned detail for reservation 7. Tests splice extra fields in by replacing the "notice" key,
     * so that key must stay in the string.
     */
    static final String DETAIL = "{\"id\":\"7\",\"name\":\"Haircut\",\"subTitle\":\"Wash and cut\",\"type\":0,\"deposit\":1000,\"notice\":\"Come on time\"}";

    static void signIn() throws Exception {
        // Saves user 5 with a session token. ReserveOrdersTest reuses this, and its query check
        // expects memId 5.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"id\":\"5\",\"sessionToken\":\"tok5\",\"type\":1,\"phone\":\"13800138000\",\"nickName\":\"Lin\"}"));
    }

    static void click(View root, String text) {
        Screens.click(root, text);
    }

    /** The booking tab lists the item; a click on its row opens the detail. */
    static ReserveDetailActivity open(String detail) {
        return open(200, detail);
    }

    static ReserveDetailActivity open(int status, String detail) {
        Backend.put("GET", "reserves/category/client", ReserveBrowseTest.CATEGORIES);
        Backend.put("GET", "reserves/client", "{\"count\":1,\"results\":[{\"id\":\"7\",\"name\":\"Haircut\",\"type\":0,\"deposit\":1000}]}");
        Backend.put("GET", "reserves/client/7", status, detail);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(500);
        click(main.findViewById(R.id.viewpager), "Haircut");
        // Screens.next gives the activity that the row click started; the cast fails if the click
        // opened anything else.
        Activity next = Screens.next(main);
        Screens.settle(300);
        return (ReserveDetailActivity) next;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aListRowOpensTheDetailWithItsReviewsAndVouchers() {
        Backend.put("GET", "reserves/comment/client/7/listType/100", "{\"count\":1,\"results\":[{\"userName\":\"Ann\",\"content\":\"Lovely staff\",\"score\":5}]}");
        Backend.put("GET", "voucher/findVoucherOfReserveAndMemberId", "{\"count\":2,\"results\":[{\"id\":\"v1\",\"voucherType\":0,\"manJian\":true,\"manJianMoney\":5000,\"faceValue\":500},"
                + "{\"id\":\"v2\",\"voucherType\":1,\"manJian\":true,\"manJianMoney\":3000,\"discountStr\":\"8\"}]}");
        ReserveDetailActivity detail = open(DETAIL.replace("\"notice\"", "\"existsUsableVoucher\":true,\"notice\""));
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Haircut") && texts.contains("Wash and cut") && texts.contains("Come on time"));
        // The test expects deposit 1000 to show as text containing "10.0".
        assertTrue(texts.toString(), texts.toString().contains("10.0"));
        assertTrue(texts.toString(), texts.contains("Lovely staff"));
        // The vouchers row opens a sheet that lists each voucher's value (a discount voucher's discount) and the spend it needs, each after its label.
        click(detail.getWindow().getDecorView(), detail.getString(R.string.mreserve_vouchers));
        List<String> sheet = Screens.texts(Screens.dialog().getWindow().getDecorView());
        // indexOfSubList requires the voucher's texts to appear one after another in this order,
        // so extra text between them, or a value before its label, fails. The first voucher's
        // faceValue 500 and manJianMoney 5000 become its "Save" and "Spend" amounts.
        assertTrue(sheet.toString(), Collections.indexOfSubList(sheet, voucherRow(detail, 500, 5000)) >= 0);
        assertTrue(sheet.toString(), Collections.indexOfSubList(sheet, voucherRow(detail, detail.getString(R.string.text_voucher_discount, "8"), 3000)) >= 0);
    }

    /** A voucher row's texts as they read: "Save ¥5.00", then "Spend ¥50.00". */
    public static List<String> voucherRow(Activity a, long faceValue, long spend) {
        // The expected texts are built with the app's own PriceFormatter and string resources. The
        // currency unit and the formatted face value are joined into a single text here.
        return voucherRow(a, a.getString(R.string.money_unit) + PriceFormatter.formatPrice(faceValue), spend);
    }

    /** A voucher row that reads the given value: "Save 8 off", then "Spend ¥30.00". */
    static List<String> voucherRow(Activity a, String value, long spend) {
        // The spend is expected as two separate texts, the unit and then the number, unlike the
        // value, which is one text.
        return Arrays.asList(a.getString(R.string.active_item_label_full_reduction), value,
                a.getString(R.string.voucher_spend_label), a.getString(R.string.money_unit), PriceFormatter.formatPrice(spend));
    }

    @Test
    public void theBarIsDrawnOverThePictureWithItsTabsBesideItsButtons() {
        ReserveDetailActivity detail = open(DETAIL);
        View bar = detail.findViewById(R.id.toolbar);
        ViewGroup root = (ViewGroup) bar.getParent();
        // The parent's last child is taken as the content. The test passes if the content starts
        // below the bar, or if the bar has a higher Z than the content.
        View content = root.getChildAt(root.getChildCount() - 1);
        assertTrue(content.getTop() >= bar.getBottom() || bar.getZ() > content.getZ());
        // The tab strip must end at or left of the share button's left edge, so the two never
        // overlap.
        assertTrue(detail.findViewById(R.id.tab_layout).getRight() <= detail.findViewById(R.id.reserve_share).getLeft());
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewWithoutActions() {
        ReserveDetailActivity detail = open(500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void reservingSignedOutAsksToSignInFirst() {
        ReserveDetailActivity detail = open(DETAIL);
        detail.findViewById(R.id.reserve_now).performClick();
        // With no user saved, the reserve button is expected to show a dialog carrying the sign-in
        // message.
        assertTrue(Screens.describe(detail), Screens.texts(Screens.dialog().getWindow().getDecorView())
                .contains(detail.getString(R.string.activity_reserve_detail_need_sign_in)));
    }

    @Test
    public void reservingWithoutATimeIsRefused() throws Exception {
        signIn();
        ReserveDetailActivity detail = open(DETAIL);
        detail.findViewById(R.id.reserve_now).performClick();
        // Signed in but with no time chosen, the button is expected to toast the choose-date
        // message and to start no activity.
        assertEquals(detail.getString(R.string.activity_reserve_detail_chose_date_please), ShadowToast.getTextOfLatestToast());
        assertEquals(null, org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity());
    }
}
