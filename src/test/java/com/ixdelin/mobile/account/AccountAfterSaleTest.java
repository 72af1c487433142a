/*
 * Drives the after-sale screens under Robolectric the way a member would. Each test first queues
 * the JSON answers for the paths a screen will call with Backend.put, because the screen loads
 * during start. It then opens the screen from the intent an order screen would send, acts on its
 * views, and checks the body the app sent, the screen started next or the toast shown. ITEM and
 * PROGRESS share item 7 and order 42, so a queued progress matches the item that the apply and
 * refund screens were opened with. The helper methods are static so the tests can share them.
 */
package com.ixdelin.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleApplyDetailActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleProgressDetailActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleRefundActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleRefundProgressActivity;
import com.ixdelin.mobile.module.account.activities.AfterSaleReturnActivity;
import com.ixdelin.mobile.module.common.activities.ContainerBaseActivity;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** After-sale of a shop order: the list, applying for a return or a refund, progress, express. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccountAfterSaleTest extends AppTest {

    /**
     * A count of 2 at price 1999 matches the shop order total 3998 below, and gives the count test
     * an upper value of 2.
     */
    static final String ITEM = "{\"id\":7,\"productId\":3,\"title\":\"Kettle\",\"count\":2,\"price\":1999}";
    /**
     * itemId and orderId match ITEM and the intents, applyNumber AS9 is what the progress detail
     * is checked to show, and serviceDescribe is the text the return test expects on the progress
     * screen.
     */
    static final String PROGRESS = "{\"id\":9,\"itemId\":7,\"orderId\":42,\"billNum\":\"B100\",\"applyNumber\":\"AS9\",\"applyProgress\":1,"
            + "\"serviceType\":1,\"serviceDescribe\":\"Broken lid\",\"productInfo\":" + ITEM + "}";

    /** Row i of a list as the user sees it: the screen laid out, the row's holder attached. */
    static View shown(RecyclerView list, int i) {
        // The list is measured and laid out at 480 by 2400 px after scrolling, so that row i has
        // an attached holder. findViewHolderForAdapterPosition gives null for a row not laid out,
        // and the .itemView below would then throw.
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A member whose id is a number, as the after-sale forms send it as one. */
    static void signInNumbered() {
        try {
            // Swaps the member id "m1" in AccountLoginTest.MEMBER for "1001". Requests then go to
            // mall/sale/1001/..., the path the return test queues.
            UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), new JSONObject(AccountLoginTest.MEMBER.replace("\"m1\"", "\"1001\"")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    static RecyclerView menu(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    static String body(String method, String path) throws Exception {
        JSONObject r = AccountLoginTest.lastRequest(method, path);
        // Null when no such request was recorded, so a test's new JSONObject fails on a missing
        // post.
        return r == null ? null : r.getString("body");
    }

    /** The after-sale apply screen as OrderDetailActivity.applyAfterSale opens it. */
    static AfterSaleApplyDetailActivity applyDetail() {
        signInNumbered();
        // The item travels as an Item parsed from ITEM, which is why the screen shows the title
        // Kettle and starts from the count the count test moves.
        Intent intent = new Intent("ixdelin.action.goto", Uri.parse("xph://module.account.service.detail"))
                .putExtra("order_item", new Gson().fromJson(ITEM, Item.class)).putExtra("order_bill_num", "B100")
                .putExtra("order_id", 42).putExtra("pay_type", 1).putExtra("mall_id", "mall1")
                .putExtra("order_status", 4).putExtra("need_fresh", false);
        return Member.start(AfterSaleApplyDetailActivity.class, intent);
    }

    /** The refund screen as OrderDetailActivity.applyRefund opens it. */
    static AfterSaleRefundActivity refund() {
        signInNumbered();
        Intent intent = new Intent("ixdelin.action.goto", Uri.parse("xph://module.account.after.sale.refund"))
                .putExtra("order_id", 42).putExtra("mall_id", "mall1").putExtra("need_fresh", false);
        return Member.start(AfterSaleRefundActivity.class, intent);
    }

    /** As OrderDetailActivity.showAfterSaleProgress opens the progress of a one-item order. */
    static Intent progressIntent() {
        // order_id is the String "42" here, while the apply and refund intents carry the int 42.
        return new Intent("ixdelin.action.goto", Uri.parse("xph://module.account.progress.detail"))
                .putExtra("order_id", "42").putExtra("is_mall", true);
    }

    /** Scrolls Submit into view on the laid-out screen, as a user does, and checks a finger can hit it there. */
    static View reachSubmit(Activity apply) {
        View next = apply.findViewById(R.id.btn_next);
        int shown = Screens.shownHeight(next);
        // 48 dp in px, e.g. 96 px at density 2.0; the message reports how many px actually showed.
        assertTrue(shown + " px shown", shown >= 48 * next.getResources().getDisplayMetrics().density);
        return next;
    }

    /** Opens the reason sheet of the screen and picks the first reason. */
    static void pickFirstReason(Activity screen) {
        screen.findViewById(R.id.rl_return_reason).performClick();
        // The sheet is the latest dialog; row 0 goes through shown() so that it is laid out before
        // it is clicked.
        shown((RecyclerView) Screens.dialog().findViewById(R.id.recycler_view), 0).performClick();
    }

    /**
     * Opens the screen's reason sheet as drawn on the phone, checks that every reason reads whole
     * on one line with its 48 dp check mark on screen beside it, taps the last row where it shows
     * and checks that the reason field then holds it. Needs native graphics.
     */
    static String chooseLastReason(Activity screen, int reasons) {
        screen.findViewById(R.id.rl_return_reason).performClick();
        // Lets the dialog show and lay out its rows before they are read.
        Screens.settle(0);
        RecyclerView list = Screens.dialog().findViewById(R.id.recycler_view);
        String[] expected = screen.getResources().getStringArray(reasons);
        View row = null;
        for (int i = 0; i < expected.length; i++) {
            // Every reason's holder must be laid out at once in the sheet; a null holder would
            // throw here.
            row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i], readsWholeWithItsMark(row));
        }
        // Row holds the last reason's row after the loop, so the array needs at least one reason.
        Screens.fingerTap(row);
        String last = expected[expected.length - 1];
        assertEquals(last, ((TextView) screen.findViewById(R.id.tv_return_reason)).getText().toString());
        return last;
    }

    /**
     * A reason or area row (maccount_view_item_return_apply) as drawn: its text on one line, wide
     * enough for its words, and its 48 dp check mark whole on screen to the text's right. Returns the
     * text. Needs native graphics: only they measure text as it is drawn.
     */
    static String readsWholeWithItsMark(View row) {
        return readsWholeWithItsMark(row, R.id.tv_reason, R.id.iv);
    }

    /** The same for a row whose text and 48 dp mark (or delete icon) have the given ids. */
    static String readsWholeWithItsMark(View row, int textId, int markId) {
        TextView text = row.findViewById(textId);
        View check = row.findViewById(markId);
        String words = text.getText().toString();
        // The check mark's expected size in px, rounded, e.g. 48 dp at density 1.5 gives 72.
        int mark = Math.round(48 * row.getResources().getDisplayMetrics().density);
        Rect shown = new Rect();
        // The text fits when it takes one line, has height and its measured width is no more than
        // the view width minus left and right padding, e.g. 300 px of words in a 320 px view with
        // 8 px padding each side passes.
        assertTrue(words + " in " + text.getWidth() + " px", text.getLineCount() == 1 && text.getHeight() > 0
                && text.getPaint().measureText(words) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
        // The mark must start at or right of the text's right edge and overlap it vertically. Its
        // visible rect must be exactly mark by mark, so a clipped or off-screen mark fails.
        assertTrue(words, check.getLeft() >= text.getRight() && check.getTop() < text.getBottom()
                && check.getGlobalVisibleRect(shown) && shown.width() == mark && shown.height() == mark);
        return words;
    }

    static Activity shopAfterSale() {
        // The signed-in member is m1, which is why the paths below carry m1.
        MainActivity main = AccountLoginTest.loggedIn();
        Backend.put("GET", "mall/sale/m1/getAfterServiceOrders", "{\"count\":1,\"results\":[{\"id\":\"42\",\"orderStatus\":4,"
                + "\"mallTitle\":\"Lin's shop\",\"billNum\":\"B100\",\"mallId\":\"mall1\",\"total\":3998,\"items\":[" + ITEM + "]}]}");
        Backend.put("GET", "mall/sale/m1/saleService", "{\"count\":1,\"results\":[" + PROGRESS + "]}");
        // Opens the screen from its "Shop after-sale" row in the Me menu, then the next started
        // activity is taken as that screen.
        Member.clickRow(menu(main), "Shop after-sale");
        Activity afterSale = Screens.next(main);
        assertTrue(afterSale instanceof AfterSaleActivity);
        Screens.settle(300);
        return afterSale;
    }

    static RecyclerView page(Activity afterSale, int i) {
        // The index follows the fragment manager's order; the tests read 0 as the order list and 1
        // as the progress list.
        return ((FragmentActivity) afterSale).getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void theShopAfterSaleFromTheMeMenuListsTheMembersOrders() {
        Activity afterSale = shopAfterSale();
        List<String> row = Screens.texts(Member.row(page(afterSale, 0), 0));
        assertTrue(row.toString(), row.contains("Lin's shop") && row.contains("Kettle"));
    }

    @Test
    public void theProgressTabOpensTheServiceDetail() {
        Activity afterSale = shopAfterSale();
        // Row 0 of the progress page is the PROGRESS entry queued for saleService.
        shown(page(afterSale, 1), 0).performClick();
        Activity detail = Screens.next(afterSale);
        assertTrue(detail instanceof AfterSaleProgressDetailActivity);
        assertTrue(Screens.describe(detail), texts(detail)
                .contains(detail.getString(R.string.ac_activity_after_sale_progress_apply_num, "AS9")));
    }

    @Test
    public void applyingForAReturnPostsTheServiceAndOpensItsProgress() throws Exception {
        // The path uses 1001 because applyDetail signs in the numbered member. The answer is
        // queued before the post so the progress screen opened afterwards can load it.
        Backend.put("GET", "mall/sale/1001/saleServiceByOrderId/42", "{\"count\":1,\"results\":[" + PROGRESS + "]}");
        AfterSaleApplyDetailActivity apply = applyDetail();
        assertTrue(texts(apply).contains("Kettle"));
        // Takes the first reason of the sheet shown for the default type; its text is the
        // applyReason expected below.
        pickFirstReason(apply);
        ((EditText) apply.findViewById(R.id.edit_problem)).setText("Broken lid");
        // The apply screen only passes on to the return screen; the post happens on that screen's
        // submit.
        reachSubmit(apply).performClick();
        Activity ret = Screens.next(apply);
        assertTrue(ret instanceof AfterSaleReturnActivity);
        ret.findViewById(R.id.btn_submit).performClick();
        Screens.settle(300);
        JSONObject sent = new JSONObject(body("POST", "mall/sale/createSaleService"));
        assertEquals(42, sent.getInt("orderId"));
        assertEquals(7, sent.getInt("itemId"));
        // No type button was tapped, and the post is expected to carry serviceType 1, the same
        // type as PROGRESS.
        assertEquals(1, sent.getInt("serviceType"));
        assertEquals("Not as described", sent.getString("applyReason"));
        assertEquals("Broken lid", sent.getString("serviceDescribe"));
        Activity progress = Screens.next(ret);
        assertTrue(progress instanceof AfterSaleProgressDetailActivity);
        Screens.settle(300);
        // The progress screen shows serviceDescribe from the queued PROGRESS answer.
        assertTrue(Screens.describe(progress), texts(progress).contains("Broken lid"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReturnAndExchangeReasonSheetsReadWholeAndATapChoosesAReason() {
        AfterSaleApplyDetailActivity apply = applyDetail();
        // Each type button is tapped before its reason sheet opens: the return reasons are
        // expected after btn_back and the exchange reasons after btn_change.
        apply.findViewById(R.id.btn_back).performClick();
        chooseLastReason(apply, R.array.after_sale_return_reasons);
        apply.findViewById(R.id.btn_change).performClick();
        chooseLastReason(apply, R.array.after_sale_exchange_reasons);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRefundOfAnUnshippedOrderPostsTypeFourAndShowsItsProgress() throws Exception {
        // The queued answer's applyNumber RF10 is what the refund progress screen is checked to
        // show.
        Backend.put("POST", "mall/sale/createSaleService", "{\"id\":10,\"applyNumber\":\"RF10\",\"applyProgress\":1,\"serviceType\":4,\"orderId\":42}");
        AfterSaleRefundActivity refund = refund();
        String reason = chooseLastReason(refund, R.array.after_sale_return_reasons);
        refund.findViewById(R.id.btn_next).performClick();
        Screens.settle(300);
        JSONObject sent = new JSONObject(body("POST", "mall/sale/createSaleService"));
        assertEquals(4, sent.getInt("serviceType"));
        assertEquals(reason, sent.getString("applyReason"));
        // The mall id comes from the refund intent's mall_id extra.
        assertEquals("mall1", sent.getString("mallId"));
        Activity progress = Screens.next(refund);
        assertTrue(progress instanceof AfterSaleRefundProgressActivity);
        assertTrue(texts(progress).contains(progress.getString(R.string.ac_activity_after_sale_progress_apply_num, "RF10")));
    }

    @Test
    public void changingTheReturnExpressSavesTheCourierAndNumber() throws Exception {
        Member.signIn();
        Backend.put("GET", "mall/sale/m1/saleServiceByOrderId/42", "{\"count\":1,\"results\":[" + PROGRESS + "]}");
        AfterSaleProgressDetailActivity detail = Member.start(AfterSaleProgressDetailActivity.class, progressIntent());
        detail.findViewById(R.id.tv_change).performClick();
        // Peeking keeps the for-result intent in the queue, so Screens.next can still start it,
        // and receiveResult later needs this same intent to route the result back.
        Intent opened = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity express = Screens.next(detail);
        assertTrue(express instanceof ContainerBaseActivity);
        express.findViewById(R.id.rl_express_layout).performClick();
        AlertDialog picker = (AlertDialog) Screens.dialog();
        // Picks the first courier; the code sent is expected to equal express_company_codes[0].
        picker.getListView().performItemClick(null, 0, 0);
        ((EditText) express.findViewById(R.id.et_express_number)).setText("SF123");
        express.findViewById(R.id.btn_save).performClick();
        // Saving finishes the express screen with a result. Robolectric does not deliver it, so
        // receiveResult feeds it to the detail screen.
        assertTrue(express.isFinishing());
        Shadows.shadowOf(detail).receiveResult(opened, Activity.RESULT_OK, Shadows.shadowOf(express).getResultIntent());
        Screens.settle(300);
        // The path carries 9, the id of the PROGRESS service.
        JSONObject sent = new JSONObject(body("PUT", "mall/sale/9/updateExpress"));
        assertEquals("SF123", sent.getString("expressNum"));
        assertEquals(detail.getResources().getStringArray(R.array.express_company_codes)[0], sent.getString("expressCompanyCode"));
    }

    // Rules the after-sale jobs rest on.

    @Test
    public void aReturnExchangeOrRepairNeedsAReasonBeforeGoingOn() {
        AfterSaleApplyDetailActivity apply = applyDetail();
        for (int type : new int[] {R.id.btn_back, R.id.btn_change, R.id.btn_fix}) {
            apply.findViewById(type).performClick();
            // Cleared on each turn, so the toast read below comes from this type's submit.
            ShadowToast.reset();
            reachSubmit(apply).performClick();
            assertEquals(apply.getString(R.string.text_apply_reason_hint), ShadowToast.getTextOfLatestToast());
        }
        // None of the three types started a screen without a reason.
        assertNull(Shadows.shadowOf(apply).getNextStartedActivity());
    }

    @Test
    public void theReturnedCountStaysBetweenOneAndTheItemsBought() {
        AfterSaleApplyDetailActivity apply = applyDetail();
        View add = apply.findViewById(R.id.add_btn), minus = apply.findViewById(R.id.minus_btn);
        // From the starting count, one add gives 2, the count bought in ITEM. Two minus taps from
        // 2 end at 1, so the second tap is held at one.
        add.performClick();
        assertEquals("2", count(apply));
        minus.performClick();
        minus.performClick();
        assertEquals("1", count(apply));
    }

    static String count(Activity apply) {
        return ((android.widget.TextView) apply.findViewById(R.id.product_count)).getText().toString();
    }

    @Test
    public void aFailedRefundCanBeSentAgain() {
        // A 500 with an error body makes the refund post fail.
        Backend.put("POST", "mall/sale/createSaleService", 500, "{\"errorCode\":1,\"errorMessage\":\"down\"}");
        AfterSaleRefundActivity refund = refund();
        pickFirstReason(refund);
        refund.findViewById(R.id.btn_next).performClick();
        Screens.settle(300);
        // The button is re-enabled and the screen stays open with no next screen, so the member
        // can send again.
        assertTrue(refund.findViewById(R.id.btn_next).isEnabled());
        assertFalse(refund.isFinishing());
        assertNull(Shadows.shadowOf(refund).getNextStartedActivity());
    }

    @Test
    public void aProgressWithoutTheAppliedItemIsReportedAsAServerError() {
        Member.signIn();
        Backend.put("GET", "mall/sale/m1/saleServiceByOrderId/42", "{\"count\":1,\"results\":[" + PROGRESS + "]}");
        // item_id 8 matches no item in PROGRESS, whose itemId is 7.
        AfterSaleProgressDetailActivity detail = Member.start(AfterSaleProgressDetailActivity.class, progressIntent().putExtra("item_id", 8));
        assertEquals(detail.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProgressWithNoServiceOnTheServerIsReportedAsAServerError() {
        Member.signIn();
        // An empty results list gives the screen no service to show.
        Backend.put("GET", "mall/sale/m1/saleServiceByOrderId/42", "{\"count\":0,\"results\":[]}");
        AfterSaleProgressDetailActivity detail = Member.start(AfterSaleProgressDetailActivity.class, progressIntent());
        assertEquals(detail.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }
}
