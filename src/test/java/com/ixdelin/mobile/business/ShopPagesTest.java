/*
 * Robolectric tests of a shop's own page and of the shop category and self-run shop lists, driven
 * by canned replies that Backend.put registers by method and path before each screen is built.
 * Each test starts its screen through shop, Shop.start or Robolectric directly. It then checks
 * what the screen shows (ShopTest.shown, row, Screens.texts), what it asked the backend
 * (Backend.requests), what it started or what it drew. The helpers shop and layOut are also called
 * from the other test classes in this package.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.reverse.ReserveDetailTest;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.activities.ShopSelfCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ShopSelfFirstActivity;
import com.ixdelin.mobile.module.business.activities.ShopSelfSecondActivity;
import com.ixdelin.mobile.module.business.activities.ShopTypeActivity;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.google.gson.Gson;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A shop's own page (products, the shop's header, favoring), its category pages and the self-run shop lists. */
@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest extends AppTest {

    /**
     * A shop whose page uses the normal layout (showUiType 1, the one with normal_appbar_layout)
     * with products shown; its objectId s1 matches the mall/client/s1 path that shop registers it
     * under.
     */
    static final String SHOP = "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":1,\"showProduct\":true,\"score\":4.5}";
    /**
     * A one-product page reply, reused for the shop's product list and for its categories' product
     * lists.
     */
    static final String PRODUCTS = "{\"count\":1,\"results\":[{\"id\":\"p1\",\"title\":\"Green tea\",\"price\":1250,\"stock\":5}]}";

    /**
     * Answers the shop's detail request with json and opens the page for shop s1; any other
     * replies the page needs must already be registered before this is called.
     */
    static Activity shop(String json) {
        Backend.put("GET", "mall/client/s1", json);
        // ProductDetailActivity's shop area: the shop's page with the shop's id.
        return Shop.start(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s1"));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position the list has not laid out, so
     * this works only for rows already on screen.
     */
    static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShopsPageShowsItsProductsAndVouchers() {
        Backend.put("GET", "mallProducts/s1/client", PRODUCTS);
        // Voucher v1 carries faceValue 500 and manJianMoney 2000; voucherRow below is given them
        // in that order, 500 then 2000.
        Backend.put("GET", "mall/marketing/client/s1", "{\"findMsg\":{\"count\":1,\"results\":[{\"id\":\"v1\",\"manJian\":true,\"manJianMoney\":2000,\"faceValue\":500}]}}");
        Activity shop = shop(SHOP);
        Screens.settle(500);
        String shown = ShopTest.shown(shop);
        // describe is the failure message; the page must be a ShopActivity showing both the shop's
        // name and its product.
        assertTrue(Screens.describe(shop), shop instanceof ShopActivity && shown.contains("Tea House") && shown.contains("Green tea"));
        List<String> vouchers = Screens.texts(shop.findViewById(R.id.recycler_view_voucher));
        assertEquals(ReserveDetailTest.voucherRow(shop, 500, 2000), vouchers);
        // The collapsed normal bar must draw nothing but the primary color between its back arrow
        // and the search field.
        assertEquals(0, strayPixelsInTheScrolledUpBar(shop, R.id.normal_appbar_layout, R.id.normal_toolbar));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void scrollingAShopsProductsToTheBottomLoadsTheNextPage() {
        // Fifteen rows out of a total count of 30 leave a second page, so the load-more request
        // must skip the 15 already shown.
        String rows = "";
        for (int i = 0; i < 15; i++) rows += (i == 0 ? "" : ",") + "{\"id\":\"p" + i + "\",\"title\":\"Tea " + i + "\"}";
        Backend.put("GET", "mallProducts/s1/client", "{\"count\":30,\"results\":[" + rows + "]}");
        Activity shop = shop(SHOP);
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        // Scrolling to the last row, index 14, brings the end of the list into view before
        // load-more is triggered.
        list.smoothScrollToPosition(14);
        Screens.settle(1000);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) shop.findViewById(R.id.refresh_layout)).autoLoadmore();
        Screens.settle(500);
        // The recorded requests go into the failure message so a missing skip=15 shows what was
        // asked instead.
        assertTrue(Backend.requests(), Backend.requests().contains("skip=15"));
    }

    /** Scrolls the shop's header up and counts what shows through its bar between the back arrow and the search: a plain bar has none. */
    static int strayPixelsInTheScrolledUpBar(Activity shop, int appBar, int toolbar) {
        ((AppBarLayout) shop.findViewById(appBar)).setExpanded(false, false);
        // The collapse is requested without animation; settling lets the layout run before the
        // window is drawn.
        Screens.settle(500);
        View bar = shop.findViewById(toolbar), root = shop.getWindow().getDecorView();
        // The whole decor view is rendered into an ARGB bitmap of the window's size, so getPixel
        // takes window coordinates, the same ones getLocationInWindow gives.
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int[] at = new int[2], searchAt = new int[2];
        bar.getLocationInWindow(at);
        shop.findViewById(R.id.search_edit).getLocationInWindow(searchAt);
        int red = shop.getResources().getColor(R.color.color_primary), stray = 0;
        // The scan starts 56 dp right of the bar's left edge, past the back arrow, and stops at
        // the search field's left edge; at density 2 it starts 112 px in. Every pixel over the
        // bar's full height that differs from color_primary, alpha included, counts as stray.
        for (int x = at[0] + (int) (56 * shop.getResources().getDisplayMetrics().density); x < searchAt[0]; x++) {
            for (int y = at[1]; y < at[1] + bar.getHeight(); y++) {
                if (drawn.getPixel(x, y) != red) stray++;
            }
        }
        // Zero means the scanned strip is plain color_primary.
        return stray;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShopWithTheSimpleLayoutListsTheProductsOfItsCategories() {
        // Both the mall and the platform category product paths answer PRODUCTS, so the list fills
        // whichever one the page requests.
        Backend.put("GET", "mallCategory/findParentAndSecondary/s1/client", "{\"count\":1,\"results\":[{\"id\":5,\"name\":\"Teas\"}]}");
        Backend.put("GET", "mallCategory/mall/5/simpleProducts/client", PRODUCTS);
        Backend.put("GET", "mallCategory/platform/5/simpleProducts/client", PRODUCTS);
        Activity shop = shop("{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":4}");
        String shown = ShopTest.shown(shop);
        assertTrue(Screens.describe(shop), shown.contains("Tea House") && shown.contains("Teas"));
        RecyclerView products = shop.findViewById(R.id.simple_viewpager).findViewById(R.id.recycler_view);
        // row binds the first row itself, so the title is read even if the list has not laid that
        // row out.
        assertEquals("Green tea", row(products, 0, R.id.product_title));
        // the rating and the month's sales stand apart
        assertTrue(shop.findViewById(R.id.simple_shop_sell).getLeft() > shop.findViewById(R.id.simple_shop_score).getRight());
        // The simple layout's own app bar and toolbar get the same stray-pixel check as the normal
        // layout.
        assertEquals(0, strayPixelsInTheScrolledUpBar(shop, R.id.simple_appbar_layout, R.id.simple_toolbar));
    }

    @Test
    public void aClosedSimpleShopNoLongerFollowsTheCart() {
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":4}");
        // Kept as a controller so the page can be taken down by hand below.
        ActivityController<ShopActivity> page = Robolectric.buildActivity(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s1")).setup();
        Screens.settle(500);
        View badge = page.get().findViewById(R.id.cart_num);
        // The badge is held past destroy and the cart is changed afterwards; it must stay GONE, so
        // the destroyed page must not react to cart changes.
        page.pause().stop().destroy();
        CartManager2.getInstance(RuntimeEnvironment.getApplication()).add(new Gson().fromJson(OrderConfirmTest.TEA, ProductData.class));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aLinkInASimpleShopsDescriptionOpensOutsideIt() {
        Backend.put("GET", "mall/client/s1", "{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":4,\"detail\":\"<a href='https://example.com/'>More</a>\"}");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s1")).setup().get();
        Screens.settle(500);
        ((ViewPager) shop.findViewById(R.id.simple_view_pager)).setCurrentItem(2);
        Screens.settle(500);
        WebView web = shop.findViewById(R.id.webview);
        // true from shouldOverrideUrlLoading means the web view does not load the link itself, and
        // the page must start WebViewActivity instead.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
        assertTrue(Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName().endsWith("WebViewActivity"));
    }

    @Test
    public void choosingASimpleShopsEmptyCategoryShowsItsPageThatSaysSo() {
        Backend.put("GET", "mallCategory/findParentAndSecondary/s1/client", "{\"count\":2,\"results\":[{\"id\":5,\"name\":\"Teas\"},{\"id\":6,\"name\":\"Cups\"}]}");
        Backend.put("GET", "mallCategory/mall/5/simpleProducts/client", PRODUCTS);
        // Category 6 answers an empty page, so choosing Cups must show the empty-state text.
        Backend.put("GET", "mallCategory/mall/6/simpleProducts/client", "{\"count\":0,\"results\":[]}");
        Activity shop = shop("{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":4}");
        // Taps the category row labelled Cups; being second, it must move the pager to index 1.
        Screens.click(shop.findViewById(R.id.simple_type_recycler), "Cups");
        ViewPager pages = shop.findViewById(R.id.simple_viewpager);
        assertEquals(1, pages.getCurrentItem());
        View cups = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        assertTrue(Screens.texts(cups).toString(), Screens.texts(cups).contains(shop.getString(R.string.pro_empty_view_no_product)));
    }

    @Test
    public void aShopCategorysArrowOpensItsSubcategoriesBelowTheirRowAndATapScrollsToOne() {
        Backend.put("GET", "mallCategory/findParentAndSecondary/s1/client", "{\"count\":1,\"results\":[{\"id\":5,\"name\":\"Teas\",\"secondaryCount\":4}]}");
        String sub = "";
        // Teas gets four subcategories with two products each, answered on the client2 path.
        for (String name : new String[]{"Green", "Black", "Oolong", "Herbal"}) {
            sub += (sub.isEmpty() ? "" : ",") + "{\"name\":\"" + name + "\",\"products\":[{\"id\":\"a" + name + "\",\"title\":\"" + name + " tea\"},{\"id\":\"b" + name + "\",\"title\":\"" + name + " tea 2\"}]}";
        }
        Backend.put("GET", "mallCategory/findParentAndSecondary/s1/client2", "{\"count\":1,\"results\":[{\"id\":5,\"secondary\":[" + sub + "]}]}");
        View page = shop("{\"objectId\":\"s1\",\"name\":\"Tea House\",\"showUiType\":4}").findViewById(R.id.simple_viewpager);
        View row = page.findViewById(R.id.rl_secondary), arrow = page.findViewById(R.id.iv_arrow);
        // Hiding the row hides the strip and the arrow with it.
        assertTrue(page.findViewById(R.id.tab_layout).getParent() == row && arrow.getParent().getParent() == row);
        // The arrow must be visible and at least 40 dp wide to be tapped.
        assertTrue(arrow.isShown() && arrow.getWidth() >= 40 * page.getResources().getDisplayMetrics().density);
        PopupWindow popup = BusinessCategoryTest.popupBelow(row, arrow);
        // Tapping Black in the popup must scroll the product list to Black's rows.
        Screens.click(popup.getContentView(), "Black");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Two products a category: Black's are rows 2 and 3.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() / 2);
    }

    @Test
    public void favoringAShopSendsTheMembersFavor() {
        // signIn stores member m1, whose id must appear in the favor request's path together with
        // shop s1.
        Shop.signIn();
        Activity shop = shop(SHOP);
        shop.findViewById(R.id.normal_favor).performClick();
        Screens.settle(500);
        assertTrue(Backend.requests(), Backend.requests().contains("\"path\":\"/2.0/mems/m1/favorShop/s1\""));
        // The favoured mark shows at an icon's size (24 dp), not as a dot.
        Drawable mark = ((ImageButton) shop.findViewById(R.id.normal_favor)).getDrawable();
        assertTrue(mark.getIntrinsicWidth() >= 24 * shop.getResources().getDisplayMetrics().density);
    }

    @Test
    public void aShopForMemberLevelsAsksAGuestToSignIn() {
        // No member is signed in and the shop is limited to member level 3, so the page must show
        // the sign-in prompt and hide the shop's name.
        Activity shop = shop("{\"objectId\":\"s1\",\"name\":\"Tea House\",\"memberLevelIds\":[3]}");
        assertTrue(Screens.describe(shop), Screens.describe(shop).contains(shop.getString(R.string.bbc_shop_view_need_login)));
        assertTrue(Screens.describe(shop), !ShopTest.shown(shop).contains("Tea House"));
    }

    @Test
    public void aShopThatCannotBeLoadedClosesItsPage() {
        // The shop request fails with a 404 reply.
        Backend.put("GET", "mall/client/s1", 404, "{\"code\":404,\"error\":\"not found\"}");
        Activity shop = Shop.start(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s1"));
        // Settles a further 1000 on top of the 500 inside Shop.start before checking that the page
        // is finishing.
        Screens.settle(1000);
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aShopCategoryOpensTheSelfRunShopsOfIt() {
        // Category c1 lists child c2; tapping it opens the self-run shop list, whose mallNearList
        // request answers SHOPS with Tea House.
        Backend.put("GET", "mall/client/style2/c1", "{\"count\":1,\"results\":[{\"objectId\":\"c2\",\"name\":\"Tea shops\"}]}");
        Backend.put("GET", "mall/mallNearList", ShopTest.SHOPS);
        Activity categories = Shop.start(ShopSelfCategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopSelfCategoryActivity.class)
                .putExtra("id", "c1").putExtra("categoryTitles", "Drinks"));
        assertTrue(Screens.describe(categories), ShopTest.shown(categories).contains("Drinks") && ShopTest.shown(categories).contains("Tea shops"));
        click((RecyclerView) categories.findViewById(R.id.category_recycle_view), 0);
        // The activity started by the tap on the first category row.
        Activity shops = Screens.next(categories);
        Screens.settle(500);
        assertTrue(Screens.describe(shops), ShopTest.shown(shops).contains("Tea shops") && ShopTest.shown(shops).contains("Tea House"));
    }

    /**
     * c1 has one child, c2, and c2 has none; the three shop list paths all answer SHOPS, so the
     * pages find Tea House whichever list they request.
     */
    static void selfRunCategory() {
        Backend.put("GET", "malls/multi/category/c1/client", "{\"objectId\":\"c1\",\"name\":\"Drinks\",\"children\":[{\"objectId\":\"c2\",\"name\":\"Tea shops\"}]}");
        Backend.put("GET", "malls/multi/category/c2/client", "{\"objectId\":\"c2\",\"name\":\"Tea shops\",\"children\":[]}");
        for (String path : new String[]{"mall/client", "mall/findForHomeByPopular", "mall/findForHomeByDistance"}) {
            Backend.put("GET", path, ShopTest.SHOPS);
        }
    }

    @Test
    public void theFirstSelfRunPageListsTheShopsOfItsCategory() {
        selfRunCategory();
        Activity first = Shop.start(ShopSelfFirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopSelfFirstActivity.class)
                .putExtra("id", "c1").putExtra("title", "Drinks"));
        // The shops request must filter on the child category c2 rather than on c1; the expected
        // text is the request's URL-encoded query.
        assertTrue(Backend.requests(), Backend.requests().contains("%22categoryIds%22:%7B%22%24in%22:%5B%22c2%22%5D%7D"));
        assertTrue(Screens.describe(first), ShopTest.shown(first).contains("Tea shops") && ShopTest.shown(first).contains("Tea House"));
    }

    @Test
    public void theSecondSelfRunPageListsTheShopsOfItsCategory() {
        selfRunCategory();
        Activity second = Shop.start(ShopSelfSecondActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopSelfSecondActivity.class)
                .putExtra("id", "c1").putExtra("title", "Drinks"));
        // The recorded requests join the failure message to show what the page asked for.
        assertTrue(Screens.describe(second) + Backend.requests(), ShopTest.shown(second).contains("Tea House"));
    }

    @Test
    public void theSecondSelfRunPageOfACategoryWithoutChildrenSaysItIsEmpty() {
        selfRunCategory();
        // c2 has no children, so its page must end up with the empty view visible.
        Activity second = Shop.start(ShopSelfSecondActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopSelfSecondActivity.class)
                .putExtra("id", "c2").putExtra("title", "Tea shops"));
        Screens.settle(1000);
        assertEquals(Screens.describe(second), View.VISIBLE, second.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aShopCategoryPageListsItsSubcategories() {
        Backend.put("GET", "mallCategory/t1/secondary", "{\"count\":1,\"results\":[{\"id\":9,\"name\":\"Black tea\"}]}");
        // The shop id, category id and name go in as the intent_key extras the category page
        // reads.
        Activity type = Shop.start(ShopTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopTypeActivity.class)
                .putExtra("intent_key_mall_id", "s1").putExtra("intent_key_category_id", "t1").putExtra("intent_key_category_name", "Tea"));
        System.out.println(Backend.requests());
        assertTrue(Screens.describe(type), ShopTest.shown(type).contains("Tea") && ShopTest.shown(type).contains("Black tea"));
    }

    /** Lays the window out at a phone's size, as the host does before it draws. */
    static void layOut(Activity a) {
        android.view.View root = a.getWindow().getDecorView();
        // Exact specs force 480 by 800 px whatever the views ask for; layout then places the tree
        // at the origin, so sizes and positions are real.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static AppCompatActivity host(String fragmentClass) throws Exception {
        // The host built by BusinessTabsTest is then laid out, so the fragment's views get real
        // sizes.
        AppCompatActivity host = BusinessTabsTest.host(fragmentClass);
        layOut(host);
        return host;
    }

    @Test
    public void theFavoriteShopsListTheMembersShops() throws Exception {
        Shop.signIn();
        Backend.put("GET", "mems/m1/queryFavorShop", ShopTest.SHOPS);
        // Nothing in the app hosts this list; it is built by class name as the main screen builds its tabs.
        AppCompatActivity host = host("com.ixdelin.mobile.module.business.fragments.FavorShopListFragment");
        // The favorite-shop request must carry the signed-in member's id, m1.
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/mems/m1/queryFavorShop"));
        assertEquals("Tea House", row(host.findViewById(R.id.recycler_view), 0, R.id.shop_name));
    }

    /** The text a list row shows in the given view, bound as the list binds it. */
    static String row(RecyclerView list, int position, int textId) {
        // A fresh holder for the position's view type is created and bound by the adapter itself
        // and is never attached to the list, so the row's text is read without the list having
        // laid that row out.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((android.widget.TextView) holder.itemView.findViewById(textId)).getText().toString();
    }
}
