/*
 * Drives the product page and its linked screens under Robolectric: the product list row, sold
 * count, closed shop, load failure, favourites, service terms and voucher sheets, the cart badge,
 * spec and count dialogs, the video player, the group-buy rule page, the web detail and the order
 * QR code. Most tests register a reply for "mallProducts/client/p1", usually TEA with one field
 * spliced in by String.replace, then open the page through ProductNavigator and assert on views,
 * dialogs, started Intents or the Backend request log. Dialog tests read the sheet from
 * Screens.dialog(). Player tests fake the player's callbacks through reported, and find and
 * assertLastLineShows are view helpers used here.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.DetailWebviewActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.QrCodeActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.common.utils.ProductNavigator;
import com.ph.xph.R;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The product page (ProductDetailActivity with ProductDetailFragment), its web detail and QR code. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest extends AppTest {

    /**
     * The base product; prices are in hundredths, as 1500 shows as "15.00" later. Tests splice
     * extra fields in by replacing the exact substrings "\"stock\":5,", "\"icons\":[]", the shop
     * title or the id, so those must stay as written.
     */
    static final String TEA = "{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"stock\":5,\"description\":\"Spring leaves\",\"icons\":[],\"mall\":{\"title\":\"Tea shop\"}}";

    @Test
    public void aProductRowOpensTheProductPage() {
        // The list needs category 7's products and the detail of p1, the id of the first row in
        // ProductListTest.PRODUCTS.
        Backend.put("GET", "mallCategory/platform/7/simpleProducts/client", ProductListTest.PRODUCTS);
        Backend.put("GET", "mallProducts/client/p1", TEA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class);
        intent.putExtra("id", 7);
        intent.putExtra("title", "Drinks");
        Activity list = Shop.start(ProductsActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail screen is the activity the list started from the row tap.
        Activity detail = Screens.next(list);
        Screens.settle(500);
        System.out.println(Screens.describe(detail));
        System.out.println(Backend.requests());
        assertTrue(Screens.describe(detail), Screens.texts(detail.getWindow().getDecorView()).contains("Green tea"));
        // A plain product shows no countdown; its shop area shows Enter shop.
        assertFalse(detail.findViewById(R.id.panic_countdown).isShown() || detail.findViewById(R.id.pre_sell_countdown).isShown());
        View enter = detail.findViewById(R.id.business_shop_enter);
        assertTrue(enter.isShown() && Screens.texts(enter).contains(detail.getString(R.string.product_info_shop_entry)));
    }

    @Test
    public void theSoldCountIsAWholeNumber() {
        // baseSaleCount 1 plus saleCount 2 gives the shown "3 sold", with no decimal part.
        Backend.put("GET", "mallProducts/client/p1", TEA.replace("\"stock\":5,", "\"stock\":5,\"baseSaleCount\":1,\"saleCount\":2,"));
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        assertEquals("3 sold", ((TextView) page.findViewById(R.id.sell_count)).getText().toString());
    }

    @Test
    public void aClosedShopsProductCannotBeBought() {
        // The openUp flag on the shop hides the bottom buy bar and shows the shop-closed notice
        // instead.
        Backend.put("GET", "mallProducts/client/p1", TEA.replace("\"title\":\"Tea shop\"", "\"title\":\"Tea shop\",\"openUp\":1"));
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.bottom).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.merchant_rest).getVisibility());
    }

    @Test
    public void aProductThatFailsToLoadClosesThePage() {
        // A 404 reply for the product makes the page finish.
        Backend.put("GET", "mallProducts/client/p1", 404, "{\"errorCode\":404,\"errorMessage\":\"gone\"}");
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aGuestIsAskedToSignInBeforeKeepingAFavourite() {
        // With nobody signed in, the favourite button only shows the sign-in prompt and sends no
        // POST.
        Backend.put("GET", "mallProducts/client/p1", TEA);
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        page.findViewById(R.id.add_favor).performClick();
        assertTrue(Screens.describe(page), Screens.describe(page).contains(page.getString(R.string.activity_product_detail_need_sign_in)));
        assertFalse(Backend.requests(), Backend.requests().contains("\"method\":\"POST\""));
    }

    @Test
    public void aMembersProductThatIsNotKeptIsAddedToTheFavourites() {
        // Member m1 is signed in, and the favourites reply holds an empty list under key "4", so
        // the product counts as not yet kept.
        Shop.signIn();
        Backend.put("GET", "mallProducts/client/11", TEA.replace("\"id\":\"p1\"", "\"id\":\"11\""));
        Backend.put("GET", "mems/m1/favor", "{\"count\":0,\"results\":{\"4\":[]}}");
        Backend.put("POST", "mems/m1/favor", "{\"id\":5}");
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "11");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        // Tapping favourite must add with a POST and must not delete.
        page.findViewById(R.id.add_favor).performClick();
        Screens.settle(500);
        String requests = Backend.requests();
        assertTrue(requests, requests.contains("\"method\":\"POST\",\"path\":\"/2.0/mems/m1/favor\""));
        assertFalse(requests, requests.contains("\"method\":\"DELETE\""));
    }

    @Test
    public void theServiceTermsRowOpensASheetWithEachTermsTitleAndText() {
        // customService is a JSON array stored as a string inside the product JSON, hence the
        // doubled escaping; it holds two terms with a title and text each.
        Backend.put("GET", "mallProducts/client/p1", TEA.replace("\"stock\":5,", "\"stock\":5,\"customService\":\"[{\\\"title\\\":\\\"7-day returns\\\",\\\"text\\\":\\\"Return unused items within 7 days\\\"},"
                + "{\\\"title\\\":\\\"Genuine goods\\\",\\\"text\\\":\\\"Every item is checked before it ships\\\"}]\","));
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        // Tapping the first term's title on the page opens the sheet listing every term.
        Screens.click(page.getWindow().getDecorView(), "7-day returns");
        View sheet = Screens.dialog().getWindow().getDecorView();
        Screens.settle(300);
        assertTrue(Screens.texts(sheet).toString(), Screens.texts(sheet).containsAll(java.util.Arrays.asList(
                "7-day returns", "Return unused items within 7 days", "Genuine goods", "Every item is checked before it ships")));
        ImageView icon = sheet.findViewById(R.id.service_icon);
        // The term icon must both have a drawable and be laid out with a non-zero size.
        assertTrue(icon.getDrawable() != null && icon.getWidth() > 0 && icon.getHeight() > 0);
    }

    @Test
    public void theVouchersRowOpensASheetListingTheProductsVouchers() {
        Backend.put("GET", "mallProducts/client/p1", TEA);
        // One voucher with a face value of 500, which the sheet shows as ¥5.00.
        Backend.put("GET", "mallVoucher/findVoucherOfProductAndMemberId", "{\"count\":1,\"results\":[{\"id\":\"v1\",\"faceValue\":500,\"manJian\":true,\"manJianMoney\":2000}]}");
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        View vouchers = page.findViewById(R.id.product_voucher_layout);
        assertTrue(vouchers.isShown());
        vouchers.performClick();
        View sheet = Screens.dialog().getWindow().getDecorView();
        Screens.settle(300);
        assertTrue(Screens.texts(sheet).toString(), Screens.texts(sheet).contains("¥5.00"));
        View take = sheet.findViewById(R.id.voucher_take);
        // The take button must be laid out with a real size, not merely be present.
        assertTrue(take.getWidth() > 0 && take.getHeight() > 0);
    }

    @Test
    public void theWebDetailShowsTheProductsDescription() {
        // No screen of the app builds this Intent; it carries the product's detail as the page does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailWebviewActivity.class)
                .putExtra("content", "<p>Full detail</p>").putExtra("simple_detail", "[{\"type\":2,\"content\":\"Hand picked leaves\"}]");
        Activity web = Shop.start(DetailWebviewActivity.class, intent);
        // The WebView is found by walking the decor view, since the test looks it up by class
        // rather than by id.
        WebView view = find(web.getWindow().getDecorView(), WebView.class);
        // The HTML passed to loadDataWithBaseURL must include the text from the simple_detail
        // entry.
        assertTrue(Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Hand picked leaves"));
    }

    @Test
    public void theOrderQrCodeShowsTheBillNumberAndItsCodes() {
        // As OrderDetailActivity's QR code row opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class).putExtra("order_id", "o1").putExtra("bill_num", "B100");
        Activity qr = Shop.start(QrCodeActivity.class, intent);
        Screens.settle(500);
        // The bill number is shown right after the order id label, with nothing between them.
        assertTrue(Screens.describe(qr), BusinessCategoryTest.texts(qr).contains(qr.getString(R.string.bbc_qrcode_order_id) + "B100"));
        // The QR code image must have been drawn into the view.
        assertNotNull(((ImageView) qr.findViewById(R.id.vip_qr_code_view)).getDrawable());
    }

    @Test
    public void theCartBadgeCountsQuantitiesUpTo99() {
        Backend.put("GET", "mallProducts/client/p1", TEA);
        // 120 of another product go into the cart before the page opens, so the badge reads them
        // as the page starts.
        ProductData data = new com.google.gson.Gson().fromJson("{\"id\":\"p2\",\"title\":\"Black tea\",\"price\":100,\"count\":120,\"mallId\":\"s1\",\"valid\":true,\"stock\":500}", ProductData.class);
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(data);
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        // Counts above 99 are shown as "99+".
        assertEquals("99+", ((TextView) page.findViewById(R.id.cart_num)).getText().toString());
    }

    @Test
    public void aChosenSpecShowsItsPriceAndStockAndGoesIntoTheCart() {
        Activity page = openSpecDialog();
        View spec = Screens.dialog().getWindow().getDecorView();
        // Picking Large selects the spec with stock 2 and price 1500, shown as "15.00".
        Screens.click(spec, "Large");
        TextView stock = spec.findViewById(R.id.dialog_stock_control);
        assertTrue(stock.getText().toString(), stock.getText().toString().startsWith(page.getString(R.string.activity_product_detail_stock, 2)));
        assertTrue(Screens.texts(spec).toString(), Screens.texts(spec).contains(page.getString(R.string.activity_product_detail_price, "15.00")));
        // The buy button in the spec dialog adds the product to the cart with the chosen spec's
        // price and its id "1" as the attribute key.
        spec.findViewById(R.id.dialog_buy_btn).performClick();
        ProductData added = CartManager2.getInstance(RuntimeEnvironment.getApplication()).getProducts().get(0);
        assertEquals("1", added.getCustomAttrKey());
        assertEquals(1500, added.getPrice());
    }

    @Test
    public void aSpecValueTappedInTheSpecDialogLooksChosen() {
        openSpecDialog();
        View spec = Screens.dialog().getWindow().getDecorView();
        // The Large value is read before and after the tap, to show that its look changes.
        TextView large = (TextView) Screens.find(spec, "Large");
        Drawable before = large.getBackground().getCurrent();
        int textBefore = large.getCurrentTextColor();
        Screens.click(spec, "Large");
        assertTrue(large.isSelected());
        // The background's current state drawable and the text colour must both change once the
        // value is selected.
        assertNotSame(before, large.getBackground().getCurrent());
        assertNotEquals(textBefore, large.getCurrentTextColor());
    }

    /**
     * Adds one attribute, Size, with the values Small and Large, and one spec per value with its
     * own ids, price, stock and image. Tapping add to cart opens the spec dialog, which callers
     * take from Screens.dialog().
     */
    private static Activity openSpecDialog() {
        Backend.put("GET", "mallProducts/client/p1", TEA.replace("\"stock\":5,", "\"stock\":5,\"customAttr\":[{\"text\":\"Size\",\"val\":[{\"val\":\"Small\"},{\"val\":\"Large\"}]}],"
                + "\"customAttrs\":[{\"attrs\":[\"Small\"],\"ids\":[\"0\"],\"price\":900,\"stock\":3,\"image\":\"small.png\"},{\"attrs\":[\"Large\"],\"ids\":[\"1\"],\"price\":1500,\"stock\":2,\"image\":\"large.png\"}],"));
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        page.findViewById(R.id.ll_add_to_cart).performClick();
        return page;
    }

    @Test
    public void buyNowTakesTheCountChosenInTheCountDialogToTheOrder() {
        Shop.signIn();
        // A member is signed in and the product gets one icon before the page opens.
        Backend.put("GET", "mallProducts/client/p1", TEA.replace("\"icons\":[]", "\"icons\":[\"tea.png\"]"));
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        page.findViewById(R.id.ll_buy_now).performClick();
        View count = Screens.dialog().getWindow().getDecorView();
        // One tap on add raises the count from 1 to 2.
        count.findViewById(R.id.add_btn).performClick();
        assertEquals("2", ((TextView) count.findViewById(R.id.product_count)).getText().toString());
        count.findViewById(R.id.dialog_buy_btn).performClick();
        // Buying goes straight to OrderConfirmActivity, with the product and the chosen count in
        // the intent_key_product_data extra.
        Intent order = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, ((ProductData) order.getSerializableExtra("intent_key_product_data")).getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theProductsVideoPageOpensAPlayerThatFitsTheVideoToTheScreen() {
        Backend.put("GET", "mallProducts/client/p1", TEA.replace("\"icons\":[]", "\"icons\":[],\"videos\":[\"tea.mp4\"]"));
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        // With a video in the product, the pager's first page is the video page.
        View videoPage = ((ViewPager) page.findViewById(R.id.view_pager)).getChildAt(0);
        videoPage.performClick();
        // A 720x1280 portrait video has the screen's 9:16 shape, so it fills 360 by 640 exactly.
        PLVideoTextureView tall = reported(Screens.next(page), 720, 1280);
        assertEquals(360, tall.getWidth());
        assertEquals(640, tall.getHeight());
        // A wide video: its first report asks for landscape; the phone turns, the same screen stays and the next report fits it.
        videoPage.performClick();
        // The controller is kept so the orientation change can be applied to this very activity.
        ActivityController<? extends Activity> turned = Screens.nextController(page);
        Activity player = turned.get();
        reported(player, 1280, 720);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange gives back the same instance, so the player must take the change
        // without being recreated.
        assertSame(player, turned.configurationChange().get());
        // After the turn the screen is 640 by 360, and a 1280x720 video fits it at 640 by 360.
        PLVideoTextureView wide = reported(player, 1280, 720);
        assertEquals(640, wide.getWidth());
        assertEquals(360, wide.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGroupBuysLongRulePageScrollsToItsLastLine() {
        // Builds 100 group rules: rule i covers 2i to 2i+1 people at 2000 - i, so the first is 2
        // to 3 at 1999 and the last is 200 to 201 at 1900.
        StringBuilder rules = new StringBuilder();
        for (int i = 1; i <= 100; i++) rules.append(i == 1 ? "" : ",").append("{\"floor\":").append(i * 2).append(",\"ceil\":").append(i * 2 + 1).append(",\"price\":").append(2000 - i).append("}");
        // groupBegin 0 and groupEnd one day from now place the group buy in its running period.
        Backend.put("GET", "mallProducts/client/p1", TEA.replace("\"stock\":5,", "\"stock\":5,\"panicSwitch\":true,\"promotionType\":1,\"groupBegin\":0,\"groupEnd\":"
                + (System.currentTimeMillis() + 86400000L) + ",\"groupRules\":{\"priceRules\":[" + rules + "]},"));
        ProductNavigator.openMallProduct(RuntimeEnvironment.getApplication(), "p1");
        Activity page = BusinessCategoryTest.started(ProductDetailActivity.class);
        TextView list = page.findViewById(R.id.product_group_rule_content);
        // The page's summary lists the first rule as "2 to 3 people: " with a bullet.
        assertTrue(list.isShown() && list.getText().toString().startsWith("• 2 to 3 people: "));
        View action = page.findViewById(R.id.product_group_rule_action);
        assertTrue(Screens.shownHeight(action) > 0);
        Screens.fingerTap(action);
        Activity rule = Screens.next(page);
        TextView content = rule.findViewById(R.id.group_rule_content);
        // The rule page lists all rules, ending with i = 99 at 19.01 and i = 100, shown as "200
        // people: 19.00" with only its lower bound.
        assertTrue(content.getText().toString(), content.getText().toString().endsWith("198 to 199 people: 19.01; 200 people: 19.00;"));
        // The rule text must be taller than the window, so reaching the last line needs a scroll.
        assertTrue("the rule is shorter than the phone", content.getLayout().getHeight() > rule.getWindow().getDecorView().getHeight());
        assertLastLineShows(content);
    }

    /** The text is not cut at the view's end, and its last line can be brought into the window, as a user scrolls. */
    private static void assertLastLineShows(TextView content) {
        // The view's height must hold the full text layout, or the last lines are cut off.
        assertTrue("the text is cut at the view's end", content.getHeight() >= content.getLayout().getHeight());
        // Asks the parents to scroll the view's bottom one-pixel row into view at once, as a user
        // scrolling to the end would.
        content.requestRectangleOnScreen(new Rect(0, content.getHeight() - 1, content.getWidth(), content.getHeight()), true);
        // Runs the scroll work posted on the main looper before positions are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        content.getLocationInWindow(at);
        Rect shown = new Rect();
        content.getGlobalVisibleRect(shown);
        // The visible part must reach the view's bottom edge in window coordinates, so no parent
        // clips the last line.
        assertEquals(at[1] + content.getHeight(), shown.bottom);
    }

    /** Reports rotation 0 and the size to the screen's player, as the real player does, and lays the player out anew. */
    private static PLVideoTextureView reported(Activity screen, int width, int height) {
        // Lets the screen start and open the player before its listeners are read.
        Screens.settle(0);
        PLVideoTextureView video = screen.findViewById(R.id.PLVideoTextureView);
        // The info and size listeners are private fields of the player view, read by reflection
        // and called as the native player would call them.
        ReflectionHelpers.<PLOnInfoListener>getField(video, "infoListener").onInfo(10001, 0);
        ReflectionHelpers.<PLOnVideoSizeChangedListener>getField(video, "videoSizeChangedListener").onVideoSizeChanged(width, height);
        // A new layout pass applies the reported size before the caller reads width and height.
        video.requestLayout();
        Screens.settle(0);
        return video;
    }

    /**
     * Depth-first search from v itself through its children in order; it returns the first view of
     * the type found, or null when there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
