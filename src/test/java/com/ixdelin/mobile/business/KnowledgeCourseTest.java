/*
 * Robolectric tests for knowledge courses: buying one from its detail page, reading text chapters,
 * watching video chapters, listening to audio chapters, and the trial-only rule before a course is
 * bought. The confirm helper registers the course and fee replies, opens the course page, taps Buy
 * and returns the confirm screen. The fee reply's totalRealPrice and maxBalance decide whether
 * submit places a balance order or asks for a top-up. Chapter tests start a screen with the
 * chapter and product ids as extras and check what it shows and what the next or list controls do.
 */
package com.ixdelin.mobile.business;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeOrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeTextActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Knowledge courses: buying a course (order confirmation, paying from the balance or topping it up) and reading a chapter. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCourseTest extends AppTest {

    /**
     * The price is in cents: 1990 shows as 19.9. The course belongs to shop s1.
     */
    static final String COURSE = "{\"id\":7,\"title\":\"Java 101\",\"price\":1990,\"mallObjectId\":\"s1\"}";

    /**
     * The fee JSON passed in is the calc_fee reply. A zero totalRealPrice means the balance pays
     * everything, and a positive one means a top-up is needed first.
     */
    static Activity confirm(String fee) {
        Shop.signIn();
        Backend.put("GET", "mallProducts/client/7", COURSE);
        Backend.put("POST", "mall/orders/calc_fee/m1", fee);
        Activity course = ShopTest.open(KnowledgeProductDetailActivity.class, "id", "7");
        course.findViewById(R.id.buy_now).performClick();
        // The confirm screen opens from Buy, so it is taken as the next started activity and then
        // given time to load.
        Activity confirm = Screens.next(course);
        Screens.settle(500);
        return confirm;
    }

    @Test
    public void buyingACourseTheBalanceCoversPlacesABalanceOrder() {
        // Here totalRealPrice is 0 and maxBalance equals the 1990 price, so the balance covers the
        // course.
        Activity confirm = confirm("{\"totalRealPrice\":0,\"itemsResult\":[{\"maxBalance\":1990}]}");
        assertTrue(Screens.describe(confirm), confirm instanceof KnowledgeOrderConfirmActivity && ShopTest.shown(confirm).contains("Java 101"));
        // The order reply is registered only now, after the confirm screen has loaded, because
        // submit is the first action that posts to it.
        Backend.put("POST", "mems/m1/mallOrders", "{\"id\":\"o1\"}");
        confirm.findViewById(R.id.btn_submit).performClick();
        Screens.settle(500);
        String requests = Backend.requests();
        // The order body sits inside the JSON request log as an escaped string, hence the escaped
        // quotes. It must carry payType 4 and a balanceFee of the full 1990.
        assertTrue(requests, requests.contains("\"path\":\"/2.0/mems/m1/mallOrders\"") && requests.contains("\\\"payType\\\":4") && requests.contains("\\\"balanceFee\\\":1990"));
        Intent next = Shadows.shadowOf(confirm).getNextStartedActivity();
        // With nothing left to pay, the screen goes straight to pay success and names itself in
        // the come_from extra.
        assertTrue(String.valueOf(next), next.getComponent().getClassName().endsWith("PaySuccessActivity") && "KnowledgeOrderConfirmActivity".equals(next.getStringExtra("come_from")));
    }

    @Test
    public void aSecondTapOnSubmitPlacesNoSecondOrder() {
        Activity confirm = confirm("{\"totalRealPrice\":0,\"itemsResult\":[{\"maxBalance\":1990}]}");
        Backend.put("POST", "mems/m1/mallOrders", "{\"id\":\"o1\"}");
        android.view.View submit = confirm.findViewById(R.id.btn_submit);
        // Both taps land before settle, so the second tap arrives while the first order is still
        // pending.
        Screens.fingerTap(submit);
        Screens.fingerTap(submit);
        Screens.settle(500);
        String requests = Backend.requests();
        // Splitting on the path gives one more piece than it has matches. For example, one post
        // gives two pieces, so 2 − 1 = 1.
        assertEquals(requests, 1, requests.split("/2.0/mems/m1/mallOrders\"").length - 1);
    }

    @Test
    public void aCourseTheBalanceDoesNotCoverAsksForATopUp() {
        // The balance covers 1490 of 1990, which leaves 500 as totalRealPrice to top up.
        Activity confirm = confirm("{\"totalRealPrice\":500,\"itemsResult\":[{\"maxBalance\":1490}]}");
        confirm.findViewById(R.id.btn_submit).performClick();
        // Submit shows a reminder dialog, and its confirm button leads to the top-up screen.
        Screens.dialog().findViewById(R.id.tv_dialog_remind_sure).performClick();
        Intent next = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertTrue(String.valueOf(next), next.getComponent().getClassName().endsWith("KnowledgeBalanceFillMoneyActivity"));
        // The top-up screen receives the 500 still owed; the default of -1 shows whether the extra
        // is missing.
        assertEquals(500, next.getIntExtra("total_real_price", -1));
        // No order is placed before the top-up.
        assertTrue(Backend.requests(), !Backend.requests().contains("mallOrders"));
    }

    @Test
    public void aTextChapterShowsItsTitleAndItsNextButtonLoadsTheNextChapter() {
        // Chapter 11 is text (content type 1), has 12 views, and points to chapter 12 as next.
        Backend.put("GET", "mallProducts/knowledge/getChapter/11/client",
                "{\"id\":\"11\",\"chapterTitle\":\"Getting started\",\"watchNum\":12,\"contentTypes\":[1],\"textContent\":\"<p>Hi</p>\",\"nextChapterIds\":{\"chapterId\":12}}");
        Activity text = Shop.start(KnowledgeTextActivity.class, new Intent(RuntimeEnvironment.getApplication(), KnowledgeTextActivity.class)
                .putExtra("intent_key_chapter_id", "11").putExtra("intent_key_product_id", "7"));
        assertTrue(Screens.describe(text), ShopTest.shown(text).contains("Getting started") && ShopTest.shown(text).contains("Views, 12"));
        text.findViewById(R.id.tv_knowledge_article_next).performClick();
        Screens.settle(500);
        // Next must request chapter 12, the id named in nextChapterIds.
        assertTrue(Backend.requests(), Backend.requests().contains("/2.0/mallProducts/knowledge/getChapter/12/client"));
    }

    @Test
    public void aChapterWithTextButNoContentTypesShowsItsText() {
        // With no contentTypes key at all, the chapter still has textContent, and the web view
        // must show it.
        Backend.put("GET", "mallProducts/knowledge/getChapter/11/client", "{\"id\":\"11\",\"chapterTitle\":\"Getting started\",\"textContent\":\"<p>Hi</p>\"}");
        Activity text = Shop.start(KnowledgeTextActivity.class, new Intent(RuntimeEnvironment.getApplication(), KnowledgeTextActivity.class)
                .putExtra("intent_key_chapter_id", "11").putExtra("intent_key_product_id", "7"));
        assertEquals(android.view.View.VISIBLE, text.findViewById(R.id.chapter_webview).getVisibility());
    }

    @Test
    public void theLastVideoChapterShowsNoNextButton() {
        // A next link with chapter id 0 and knot id 0 marks the last chapter, so the player hides
        // its next button.
        Backend.put("GET", "mallProducts/knowledge/getChapter/31/client", "{\"id\":\"31\",\"chapterTitle\":\"Watch this\",\"contentTypes\":[3],"
                + "\"audioContents\":[{\"url\":\"http://127.0.0.1/v.mp4\"}],\"nextChapterIds\":{\"chapterId\":0,\"knotId\":0}}");
        Activity video = Shop.start(com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeVideoActivity.class)
                        .putExtra("intent_key_chapter_id", "31").putExtra("intent_key_product_id", "7"));
        assertTrue(Screens.describe(video), ShopTest.shown(video).contains("Watch this"));
        assertEquals(android.view.View.GONE, video.findViewById(R.id.exomedia_controls_next_btn).getVisibility());
    }

    /**
     * The fixed 360×640 dp screen gives known sizes for the player height checks.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aVideoChapterShowsItsTitleAndItsVideoFillsTheScreenOnZoomOut() {
        Backend.put("GET", "mallProducts/knowledge/getChapter/31/client", "{\"id\":\"31\",\"chapterTitle\":\"Watch this\",\"watchNum\":12,\"contentTypes\":[3],\"audioContents\":[{\"url\":\"http://127.0.0.1/v.mp4\"}]}");
        // The controller is kept rather than only the activity, so the configuration change below
        // can be sent to this same screen.
        org.robolectric.android.controller.ActivityController<?> screen = org.robolectric.Robolectric.buildActivity(
                com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeVideoActivity.class)
                        .putExtra("intent_key_chapter_id", "31").putExtra("intent_key_product_id", "7")).setup();
        Screens.settle(500);
        Activity video = (Activity) screen.get();
        assertTrue(Screens.describe(video), ShopTest.shown(video).contains("Watch this") && ShopTest.shown(video).contains("Views, 12"));
        android.view.View player = video.findViewById(R.id.PLVideoTextureView);
        // 180 dp is converted to pixels with rounding. At density 2, for example, 180 × 2 + 0.5 =
        // 360.5, which truncates to 360.
        int dp180 = (int) (180 * video.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(dp180, Screens.shownHeight(player));
        // The player's private size listener is called through reflection with a 1280×720 video.
        // This wider-than-tall size is what makes zoom-out ask for landscape.
        org.robolectric.util.ReflectionHelpers.<com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener>getField(player, "videoSizeChangedListener").onVideoSizeChanged(1280, 720, 1f);
        // Zooming out must fill everything under the title bar, measured as the content height
        // minus the toolbar height.
        player.findViewById(R.id.mlive_playback_zoomOut).performClick();
        // Full screen: all of the screen below the title bar.
        int belowTitleBar = video.findViewById(android.R.id.content).getHeight() - video.findViewById(R.id.toolbar).getHeight();
        assertEquals(belowTitleBar, Screens.shownHeight(player));
        // The wide video turns the phone: the same screen stays, its video still full screen.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        // "+land" adds landscape to the current qualifiers, and configurationChange delivers it to
        // the running screen.
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // Comparing instances checks that the screen handled the turn itself rather than being
        // created anew.
        assertTrue("the turn recreated the screen", screen.get() == video);
        int shown = Screens.shownHeight(player);
        // The title-bar height is measured again because both heights change in landscape.
        belowTitleBar = video.findViewById(android.R.id.content).getHeight() - video.findViewById(R.id.toolbar).getHeight();
        assertTrue(shown + " of " + belowTitleBar, video.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && shown == belowTitleBar);
        player.findViewById(R.id.mlive_playback_zoomIn).performClick();
        // Zooming back in returns the player to its 180 dp height.
        assertEquals(dp180, Screens.shownHeight(player));
    }

    @Test
    public void anAudioChapterListsTheCoursesChaptersToChooseFrom() {
        // The course has two audio chapters (content type 2), 21 and 22. The list dialog must show
        // the second.
        Backend.put("GET", "mallProducts/knowledge/findChapters/7/client",
                "{\"count\":2,\"results\":[{\"id\":\"21\",\"chapterTitle\":\"Listen one\",\"contentTypes\":[2]},{\"id\":\"22\",\"chapterTitle\":\"Listen two\",\"contentTypes\":[2]}]}");
        Backend.put("GET", "mallProducts/knowledge/getChapter/21/client", "{\"id\":\"21\",\"chapterTitle\":\"Listen one\",\"watchNum\":12,\"contentTypes\":[2],"
                + "\"nextChapterIds\":{\"chapterId\":0,\"knotId\":0}}");
        // The screen receives the chapter as a parsed Chapter extra rather than an id, so Gson
        // builds one from the same JSON the server would send.
        com.ixdelin.mobile.module.business.models.Chapter chapter = new com.google.gson.Gson().fromJson(
                "{\"id\":\"21\",\"chapterTitle\":\"Listen one\",\"contentTypes\":[2]}", com.ixdelin.mobile.module.business.models.Chapter.class);
        // The host binds the player service the page asks for.
        com.ixdelin.mobile.module.common.services.ExoPlayerService player =
                org.robolectric.Robolectric.buildService(com.ixdelin.mobile.module.common.services.ExoPlayerService.class).create().get();
        // Binding requests for the player service are answered with this service's binder, so the
        // music screen connects to a created service.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.ixdelin.mobile.module.common.services.ExoPlayerService.class), player.onBind(null));
        Activity music = Shop.start(com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeMusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.ixdelin.mobile.module.business.activities.knowledge.KnowledgeMusicActivity.class)
                        .putExtra("chapter", chapter).putExtra("have_buy", true).putExtra("intent_key_product_id", "7"));
        assertTrue(Screens.describe(music), ShopTest.shown(music).contains("Listen one, Views, 12"));
        // A next link with chapter id 0 means it is the last chapter: no next to tap.
        assertFalse(music.findViewById(R.id.iv_music_next).isClickable());
        // The list button opens a dialog with the course's chapters, fetched through findChapters
        // for product 7.
        music.findViewById(R.id.btn_to_music_list).performClick();
        Screens.settle(500);
        assertTrue(Screens.describe(music), Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("Listen two"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCoursePageListsItsChaptersAndOpensOnlyTrialOnesBeforeBuying() {
        Backend.put("GET", "mallProducts/client/7", COURSE);
        // haveBuy is false. Chapter 11 is marked tryingToRead (a trial) and chapter 12 is not.
        Backend.put("GET", "mallProducts/knowledge/findChapters/7/client", "{\"haveBuy\":false,\"count\":2,\"results\":["
                + "{\"id\":\"11\",\"chapterTitle\":\"Free intro\",\"contentTypes\":[1],\"tryingToRead\":true},"
                + "{\"id\":\"12\",\"chapterTitle\":\"Paid part\",\"contentTypes\":[2]}]}");
        Activity course = ShopTest.open(KnowledgeProductDetailActivity.class, "id", "7");
        assertTrue(Screens.describe(course), ShopTest.shown(course).contains("Free intro") && ShopTest.shown(course).contains("Paid part"));
        android.view.ViewGroup chapters = course.findViewById(R.id.chapter_list);
        // Each row says what its count is; a course not bought yet shows its Buy button with its price.
        assertTrue(Screens.texts(chapters.getChildAt(1)).toString(), Screens.texts(chapters.getChildAt(1)).contains(course.getString(R.string.knowledge_chapter_views)));
        android.view.View buy = course.findViewById(R.id.buy_now);
        // The 1990 price shows as 19.9, and the Buy button must be at least 48 dp tall.
        assertTrue(Screens.describe(course), ShopTest.shown(course).contains("19.9") && Screens.shownHeight(buy) >= 48 * course.getResources().getDisplayMetrics().density);
        // The paid chapter refuses with the need-buy toast and opens nothing.
        chapters.getChildAt(1).performClick();
        assertEquals(course.getString(R.string.knowledge_chapter_need_buy), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The trial chapter opens the text screen for id 11, since its content type is 1.
        chapters.getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(course).getNextStartedActivity();
        assertTrue(String.valueOf(next), next.getComponent().getClassName().endsWith("KnowledgeTextActivity") && "11".equals(next.getStringExtra("intent_key_chapter_id")));
    }

    @Test
    public void aLinkInAChapterOpensOutsideTheChapter() {
        Backend.put("GET", "mallProducts/knowledge/getChapter/11/client",
                "{\"id\":\"11\",\"chapterTitle\":\"Getting started\",\"contentTypes\":[1],\"textContent\":\"<a href='https://example.com/'>More</a>\"}");
        KnowledgeTextActivity text = Shop.start(KnowledgeTextActivity.class, new Intent(RuntimeEnvironment.getApplication(), KnowledgeTextActivity.class)
                .putExtra("intent_key_chapter_id", "11").putExtra("intent_key_product_id", "7"));
        // The web view client must claim the link (return true), so the chapter page does not
        // navigate. The link goes to WebViewActivity instead.
        assertTrue(Shadows.shadowOf(text.webView).getWebViewClient().shouldOverrideUrlLoading(text.webView, "https://example.com/"));
        Intent next = Shadows.shadowOf(text).getNextStartedActivity();
        assertTrue(String.valueOf(next), next.getComponent().getClassName().endsWith("WebViewActivity"));
    }
}
