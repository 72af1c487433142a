/*
 * Opens the article screens the tab tests leave out: the articles module as its own activity, area
 * lists, picture and video articles, a category page without a name, and an article locked by
 * level. tapArticleOfType feeds the tab a single article c7 of the given type plus that article's
 * page answer, taps it and returns the controller of the started activity. The video test uses
 * that controller to apply configuration changes to the same instance. Type 2 leads to
 * PicArticleViewActivity and type 3 to VideoArticleViewActivity, as the tests assert.
 */
package com.ixdelin.mobile.cms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.cms.activities.CmsActivity;
import com.ixdelin.mobile.module.cms.activities.CmsAreaContentActivity;
import com.ixdelin.mobile.module.cms.activities.CmsTypeActivity;
import com.ixdelin.mobile.module.cms.activities.PicArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.SearchActivity;
import com.ixdelin.mobile.module.cms.activities.VideoArticleViewActivity;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The article screens not reached by ArticlesTest: the module's own screen, area lists, picture and video articles. */
@RunWith(RobolectricTestRunner.class)
public class CmsScreensTest extends AppTest {

    /** The articles tab's list with one article of the given type, and that article's page as it opens from it (the intent it fires, replayed by the host). */
    private static ActivityController<? extends Activity> tapArticleOfType(int type, String article) {
        Backend.put("GET", "cms/type/parent/client", ArticlesTest.TYPES);
        // Only the type differs between callers; the title Shop tour is the text the tap looks
        // for.
        Backend.put("GET", "cms/client/recommend", "{\"count\":1,\"results\":[{\"objectId\":\"c7\",\"title\":\"Shop tour\",\"type\":" + type + "}]}");
        Backend.put("GET", "cms/client/c7", article);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("cms");
        Screens.settle(1000);
        Taps.tap(main.getWindow().getDecorView(), "Shop tour");
        // The controller, not just the activity, is returned so callers can apply configuration
        // changes to it.
        ActivityController<? extends Activity> page = Screens.nextController(main);
        Screens.settle(1000);
        return page;
    }

    /** As MoreFragment opens a module past the fourth tab: its activity, with the Module UrlRouter built. */
    @Test
    public void theArticlesModuleOpensOnItsOwnScreen() {
        Backend.put("GET", "cms/type/parent/client", ArticlesTest.TYPES);
        Backend.put("GET", "cms/client/recommend", ArticlesTest.LIST);
        Application app = RuntimeEnvironment.getApplication();
        Module cms = null;
        // Picks the module tagged cms from those the router loads; the test needs one, and if
        // several match, the last wins.
        for (Module m : UrlRouter.loadModules(app)) if ("cms".equals(m.getTag())) cms = m;
        // The intent names the module's own activity class and carries the module as its extra.
        Activity screen = Robolectric.buildActivity(CmsActivity.class,
                new Intent().setClassName(app, cms.getActivityClassFullName()).putExtra("module", cms)).setup().get();
        Screens.settle(1000);
        String shown = Screens.describe(screen);
        assertTrue(shown, shown.contains("Spring sale opens") && shown.contains("How to order"));
        screen.findViewById(R.id.search).performClick();
        // The module screen's search button must open SearchActivity, as the tab's does.
        assertEquals(SearchActivity.class, Screens.next(screen).getClass());
    }

    /** Nothing in the app opens the area list; these are the extras it reads. */
    @Test
    public void anAreaListsItsArticles() {
        Backend.put("GET", "home/recommendArea/findRecommendAreaArticle/home_area_article_item/client",
                "{\"count\":1,\"results\":[{\"objectId\":\"c8\",\"title\":\"Weekend market\",\"type\":1}]}");
        // where from_bc and a title are the extras the screen reads; the title must be shown above
        // the list.
        Activity area = Robolectric.buildActivity(CmsAreaContentActivity.class,
                new Intent().putExtra("where", "from_bc").putExtra("title", "Around town")).setup().get();
        Screens.settle(1000);
        String shown = Screens.describe(area);
        assertTrue(shown, shown.contains("Around town") && shown.contains("Weekend market"));
        // With one result, the empty view must not be visible.
        assertTrue(area.findViewById(R.id.empty).getVisibility() != android.view.View.VISIBLE);
    }

    /** A full page scrolled to its bottom: the next page can be loaded there. */
    @Test
    public void anAreaScrolledToItsBottomLoadsItsNextPage() {
        StringBuilder rows = new StringBuilder();
        // Builds 15 rows c0 to c14, with a comma before every row but the first so the array stays
        // valid JSON.
        for (int i = 0; i < 15; i++) rows.append(i == 0 ? "" : ",").append("{\"objectId\":\"c").append(i).append("\",\"title\":\"Row ").append(i).append("\",\"type\":1}");
        // A count of 30 against the 15 rows returned means a second page exists.
        Backend.put("GET", "home/recommendArea/findRecommendAreaArticle/home_area_article_item/client", "{\"count\":30,\"results\":[" + rows + "]}");
        Activity area = Robolectric.buildActivity(CmsAreaContentActivity.class,
                new Intent().putExtra("where", "from_bc").putExtra("title", "Around town")).setup().get();
        Screens.settle(1000);
        ((android.support.v7.widget.RecyclerView) area.findViewById(R.id.recycler_view)).smoothScrollToPosition(14);
        // Index 14 is the last row of the first page; the smooth scroll gets a longer settle than
        // the loads do.
        Screens.settle(5000);
        // Scrolled to the bottom, the refresh layout must accept an automatic load of the next
        // page.
        assertTrue(((com.scwang.smartrefresh.layout.SmartRefreshLayout) area.findViewById(R.id.refresh_layout)).autoLoadmore());
    }

    @Test
    public void anAreaThatFailsToLoadShowsItsEmptyView() {
        // A 500 answer must end in the empty view, not a blank list.
        Backend.put("GET", "home/recommendArea/findRecommendAreaArticle/home_area_article_item/client", 500, "{\"errorMessage\":\"down\"}");
        Activity area = Robolectric.buildActivity(CmsAreaContentActivity.class,
                new Intent().putExtra("where", "from_bc").putExtra("title", "Around town")).setup().get();
        Screens.settle(1000);
        assertEquals(android.view.View.VISIBLE, area.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aPictureArticleOpensOnItsOwnPage() {
        Activity page = tapArticleOfType(2, "{\"objectId\":\"c7\",\"title\":\"Shop tour\",\"type\":2,\"valid\":true,\"end\":4102444800000,"
                + "\"picContent\":[{\"pic\":\"\",\"describe\":\"The front door\"},{\"pic\":\"\",\"describe\":\"The counter\"}]}").get();
        assertEquals(PicArticleViewActivity.class, page.getClass());
        String shown = Screens.describe(page);
        // Two entries in picContent; the page starts on the first, so the counter reads 1/2 and
        // its caption The front door shows.
        assertTrue(shown, shown.contains("Shop tour") && shown.contains("The front door") && shown.contains("1/2"));
    }

    /** A wide video fills the screen on zoom out and still does after the phone turns for it; zoom in brings the 180 dp video back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aVideoArticleOpensOnItsOwnPageAndItsWideVideoFillsTheTurnedScreen() {
        ActivityController<? extends Activity> opened = tapArticleOfType(3, "{\"objectId\":\"c7\",\"title\":\"Shop tour\",\"type\":3,\"author\":\"Shop team\",\"content\":\"video/tour.mp4\",\"valid\":true,\"end\":4102444800000}");
        Activity page = opened.get();
        assertEquals(VideoArticleViewActivity.class, page.getClass());
        String shown = Screens.describe(page);
        assertTrue(shown, shown.contains("Shop tour") && shown.contains("Shop team"));
        View video = page.findViewById(R.id.mlive_playback_activity);
        // 180 dp in pixels, rounded to nearest: at density 1.0 this is 180, at 2.0 it is 360.
        int dp180 = (int) (180 * page.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(dp180, Screens.shownHeight(video));
        // The player reports a wide video, as a real one does once it has read it.
        View player = page.findViewById(R.id.PLVideoTextureView);
        // The listeners are private fields of the player view, read by reflection and called in
        // order as the player would: first the 1280 × 720 size with aspect 1280/720, then
        // prepared.
        ReflectionHelpers.<OnVideoSizeChangedListener>getField(player, "videoSizeChangedListener").onVideoSizeChanged(1280, 720, 1280f / 720);
        ReflectionHelpers.<OnPreparedListener>getField(player, "preparedListener").onPrepared();
        player.findViewById(R.id.mlive_playback_zoomOut).performClick();
        // Zoom out must ask for landscape, and even before the turn the video must take the full
        // content height.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        View content = page.findViewById(android.R.id.content);
        assertEquals(content.getHeight(), Screens.shownHeight(video));
        // The phone turns as asked: the same screen, its video still filling it.
        RuntimeEnvironment.setQualifiers("+land");
        // Applies the landscape qualifier as the turn; assertSame then proves the activity handled
        // the change itself and was not recreated.
        opened.configurationChange();
        Screens.settle(0);
        assertSame(page, opened.get());
        assertTrue(page.findViewById(R.id.mlive_playback_zoomIn).isShown());
        // The screen is 360 by 640 dp, so once turned the content must be about 640 dp wide,
        // within one pixel.
        assertEquals(640 * page.getResources().getDisplayMetrics().density, content.getWidth(), 1);
        assertEquals(content.getHeight(), Screens.shownHeight(video));
        // The video must fill both the turned content's width and its height.
        assertEquals(content.getWidth(), video.getWidth());
        // Zoom in asks for portrait, and the phone turns back.
        player.findViewById(R.id.mlive_playback_zoomIn).performClick();
        // Zoom in must ask for portrait; the turn back must keep the same activity, restore the
        // 180 dp height and show the zoom-out button again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        opened.configurationChange();
        Screens.settle(0);
        assertSame(page, opened.get());
        assertEquals(dp180, Screens.shownHeight(video));
        assertTrue(page.findViewById(R.id.mlive_playback_zoomOut).isShown());
    }

    /** As CmsFragment2 opens a banner's category that has no name and no jump value: the type is fetched for both. */
    @Test
    public void aCategoryOpenedWithoutItsLevelFetchesItsType() {
        // The type answer supplies the name News the page must show, since the title extra is
        // empty.
        Backend.put("GET", "cms/type/t1", "{\"id\":\"t1\",\"name\":\"News\",\"flag\":2}");
        Backend.put("GET", "cms/client", "{\"count\":1,\"results\":[{\"objectId\":\"c5\",\"title\":\"Opening hours change\",\"type\":1}]}");
        Activity category = Robolectric.buildActivity(CmsTypeActivity.class,
                new Intent().putExtra("title", "").putExtra("id", "t1")).setup().get();
        Screens.settle(1000);
        String shown = Screens.describe(category);
        assertTrue(shown, shown.contains("News") && shown.contains("Opening hours change"));
    }

    /** A member below an article's level is told why by the server's message, and the page closes on confirm. */
    @Test
    public void aLevelLockedArticleTellsAMemberWhyAndCloses() {
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"101\",\"sessionToken\":\"t1\"}");
        // A 403 answer whose errorMessage must appear in a dialog for the signed-in member.
        Backend.put("GET", "cms/client/c3", 403, "{\"errorCode\":40220,\"errorMessage\":\"Gold members only\"}");
        Activity article = Robolectric.buildActivity(com.ixdelin.mobile.module.cms.activities.ArticleViewActivity.class,
                new Intent().putExtra("id", "c3")).setup().get();
        Screens.settle(1000);
        android.app.Dialog dialog = Screens.dialog();
        assertTrue(Screens.describe(article), Screens.texts(dialog.getWindow().getDecorView()).contains("Gold members only"));
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the confirm's work run before the page is checked for finishing.
        Screens.settle(0);
        assertTrue(article.isFinishing());
    }
}
