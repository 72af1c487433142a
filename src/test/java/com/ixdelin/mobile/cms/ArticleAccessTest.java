/*
 * Opens the article page for id c3 with different article answers and checks which close the page,
 * which send a guest to log in, and which hold the content back behind a payment dialog. open
 * registers the answer, builds the activity with the id extra and settles before returning. Every
 * assertion therefore sees the page after its fetch has been handled.
 */
package com.ixdelin.mobile.cms;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.module.cms.activities.ArticleViewActivity;
import com.ixdelin.mobile.module.common.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Which articles an article page shows: gone, expired and paid ones. */
@RunWith(RobolectricTestRunner.class)
public class ArticleAccessTest extends AppTest {

    private Activity open(String cms) {
        Backend.put("GET", "cms/client/c3", cms);
        // setup takes the activity through create, start and resume, so the article fetch begins
        // here.
        Activity article = Robolectric.buildActivity(ArticleViewActivity.class, new Intent().putExtra("id", "c3")).setup().get();
        Screens.settle(1000);
        return article;
    }

    @Test
    public void anExpiredArticleClosesThePage() {
        // Same shape as the open cases but with end at 1000, far below the end value those cases
        // use, so only the end time can be closing it.
        Activity article = open("{\"objectId\":\"c3\",\"title\":\"Old offer\",\"valid\":true,\"end\":1000}");
        assertTrue(article.isFinishing());
    }

    @Test
    public void aMissingArticleClosesThePage() {
        // valid false alone must close the page, even with the same end value the open cases use.
        Activity article = open("{\"objectId\":\"c3\",\"title\":\"Withdrawn\",\"valid\":false,\"end\":4102444800000}");
        assertTrue(article.isFinishing());
    }

    @Test
    public void aPaidArticleSendsAGuestToLogInAndStaysHidden() {
        Activity article = open("{\"objectId\":\"c3\",\"title\":\"Members guide\",\"author\":\"Shop team\",\"valid\":true,\"end\":4102444800000,\"pay\":true,\"isPay\":false,\"YIntegral\":50}");
        // A guest on a paid, unpaid article must be sent to another screen, and the author must
        // not be shown.
        assertNotNull(Shadows.shadowOf(article).getNextStartedActivity());
        assertFalse(Screens.describe(article), Screens.describe(article).contains("Shop team"));
    }

    @Test
    public void aPaidArticleAsksAMemberToPayAndStaysHiddenUntilPaid() {
        // A saved user with a session token turns this into the member case of the same article.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), "{\"id\":\"u1\",\"sessionToken\":\"t1\"}");
        Activity article = open("{\"objectId\":\"c3\",\"title\":\"Members guide\",\"author\":\"Shop team\",\"valid\":true,\"end\":4102444800000,\"pay\":true,\"isPay\":false,\"YIntegral\":50}");
        assertTrue(Screens.dialog().isShowing());
        assertFalse(Screens.describe(article), Screens.texts(article.getWindow().getDecorView()).contains("Shop team"));
        // Just opening the page must not send the payment request for c3.
        assertEquals(false, Backend.requests().contains("cms/pay/c3"));
    }
}
