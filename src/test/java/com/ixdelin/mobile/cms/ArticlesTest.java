/*
 * Covers the articles tab of the main screen: its recommended list, opening an article from it, a
 * category page, the search screen and an article's replies. articlesTab stubs the category and
 * recommend answers, starts MainActivity, switches its tab host to the tab tagged cms and settles;
 * TYPES and LIST are reused by CmsScreensTest. Taps on shown text start the next activity, which
 * Screens.next hands back so the test can go on inside it. Answers a tap will fetch are registered
 * just before that tap.
 */
package com.ixdelin.mobile.cms;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.MainActivity;
import com.ixdelin.mobile.module.cms.activities.ArticleViewActivity;
import com.ixdelin.mobile.module.cms.activities.CmsTypeActivity;
import com.ixdelin.mobile.module.cms.activities.ReplyActivity;
import com.ixdelin.mobile.module.cms.activities.SearchActivity;
import com.ph.xph.R;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends AppTest {

    /**
     * Two categories, t1 News and t2 Guides; the category test taps News and expects t1 in the
     * query.
     */
    static final String TYPES = "{\"count\":2,\"results\":[{\"id\":\"t1\",\"name\":\"News\"},{\"id\":\"t2\",\"name\":\"Guides\"}]}";
    /**
     * Two type 1 articles, c1 and c2; type 1 opens ArticleViewActivity, as the first test checks.
     */
    static final String LIST = "{\"count\":2,\"results\":["
            + "{\"objectId\":\"c1\",\"title\":\"Spring sale opens\",\"describe\":\"All week\",\"type\":1},"
            + "{\"objectId\":\"c2\",\"title\":\"How to order\",\"describe\":\"Step by step\",\"type\":1}]}";

    static Activity articlesTab() {
        Backend.put("GET", "cms/type/parent/client", TYPES);
        Backend.put("GET", "cms/client/recommend", LIST);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("cms");
        // Settling lets the tab load both lists before the caller reads the screen.
        Screens.settle(1000);
        return main;
    }

    @Test
    public void articlesTabListsArticlesAndOpensOne() {
        Activity main = articlesTab();
        String shown = Screens.describe(main);
        assertTrue(shown, shown.contains("Spring sale opens") && shown.contains("How to order") && shown.contains("News"));

        // The article answer goes in after the tab has loaded, just before the tap that fetches
        // it; valid true with a large end keeps the page open.
        Backend.put("GET", "cms/client/c2", "{\"objectId\":\"c2\",\"title\":\"How to order\",\"author\":\"Shop team\",\"valid\":true,\"end\":4102444800000,\"describe\":\"Step by step\",\"type\":1}");
        Taps.tap(main.getWindow().getDecorView(), "How to order");
        Activity article = Screens.next(main);
        assertEquals(ArticleViewActivity.class, article.getClass());
        Screens.settle(1000);
        shown = Screens.describe(article);
        assertTrue(shown, shown.contains("How to order") && shown.contains("Shop team"));
        // The fetch for c2 must go to the /2.0 path, checked in the raw request log.
        assertTrue(Backend.requests().contains("/2.0/cms/client/c2"));
    }

    @Test
    public void articlesStillListWhenTheirCategoriesFailToLoad() {
        // The category call fails with 500 while the article list succeeds, so the list must show
        // without the categories.
        Backend.put("GET", "cms/type/parent/client", 500, "{\"errorCode\":1}");
        Backend.put("GET", "cms/client/recommend", LIST);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("cms");
        Screens.settle(1000);
        assertTrue(Screens.describe(main), Screens.describe(main).contains("Spring sale opens"));
    }

    @Test
    public void aCategoryOfTheTabListsItsArticles() {
        Activity main = articlesTab();
        // The category page's own list answer; the tab's recommend answer stays registered
        // alongside it.
        Backend.put("GET", "cms/client", "{\"count\":1,\"results\":[{\"objectId\":\"c5\",\"title\":\"Opening hours change\",\"type\":1}]}");
        Taps.tap(main.getWindow().getDecorView(), "News");
        Activity category = Screens.next(main);
        assertEquals(CmsTypeActivity.class, category.getClass());
        Screens.settle(1000);
        String shown = Screens.describe(category);
        assertTrue(shown, shown.contains("News") && shown.contains("Opening hours change"));
        // The list query filters by the tapped category; percent-encoded, this is
        // "cms_type":{"$in":["t1"].
        assertTrue(Backend.requests(), Backend.requests().contains("cms_type%22:%7B%22%24in%22:%5B%22t1%22%5D"));
    }

    /** The articles tab's toolbar search opens SearchActivity. */
    @Test
    public void theArticlesTabsSearchListsMatchingArticles() {
        Activity main = articlesTab();
        // Here R.id.search is the main screen's toolbar button; in SearchActivity the same id is
        // the text field.
        main.findViewById(R.id.search).performClick();
        Activity search = Screens.next(main);
        assertEquals(SearchActivity.class, search.getClass());
        Backend.put("GET", "cms/client", "{\"count\":1,\"results\":[{\"objectId\":\"c1\",\"title\":\"Spring sale opens\",\"type\":1}]}");
        EditText input = search.findViewById(R.id.search);
        input.setText("sale");
        // The keyboard's search action, not a button, starts the search for sale.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(1000);
        String shown = Screens.describe(search);
        assertTrue(shown, shown.contains("Spring sale opens"));
        // The search must become a regex match on the typed text, seen percent-encoded as
        // regex":"sale".
        assertTrue(Backend.requests(), Backend.requests().contains("regex%22:%22sale%22"));
    }

    @Test
    public void anArticlesRepliesOpenFromItsCommentButton() {
        // The article allows comments and already has one reply, which must show on the article
        // page before the replies screen opens.
        Backend.put("GET", "cms/client/c2", "{\"objectId\":\"c2\",\"title\":\"How to order\",\"valid\":true,\"end\":4102444800000,\"supportComment\":true}");
        Backend.put("GET", "cms/reply/c2", "{\"count\":1,\"results\":[{\"objectId\":\"r1\",\"cmsId\":\"c2\",\"content\":\"Very clear, thanks\","
                + "\"createdAt\":\"2026-01-02T03:04:05.000Z\",\"user\":{\"id\":\"u1\",\"nickname\":\"Ann\"}}]}");
        Activity article = Robolectric.buildActivity(ArticleViewActivity.class,
                new Intent().putExtra("id", "c2").putExtra("title", "How to order")).setup().get();
        Screens.settle(1000);
        assertTrue(Screens.describe(article), Screens.describe(article).contains("Very clear, thanks"));
        // The comment layout's click must open ReplyActivity, which lists the same reply with its
        // author's nickname.
        article.findViewById(R.id.article_comment_layout).performClick();
        Activity replies = Screens.next(article);
        assertEquals(ReplyActivity.class, replies.getClass());
        Screens.settle(1000);
        String shown = Screens.describe(replies);
        assertTrue(shown, shown.contains("Very clear, thanks") && shown.contains("Ann"));
    }
}
