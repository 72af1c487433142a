/*
 * Opens legal text pages from the launch screen's agreement dialog and checks what they show. The
 * privacy link loads the server's privacy text into a web view under the privacy title. The user
 * agreement link shows the empty message when the server returns no agreement.
 */
package com.ixdelin.mobile.common;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.ixdelin.mobile.AppTest;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.Screens;
import com.ixdelin.mobile.appmaker.activities.LaunchActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ph.xph.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends AppTest {

    /** The agreement dialog's privacy link: the server's text in a page titled "Privacy policy". */
    @Test
    public void thePrivacyLinkShowsTheServersTextUnderItsTitle() {
        Backend.put("GET", "apps/custom/law/xph", "{\"privacy\":\"We keep your data safe\"}");
        Activity page = fromAgreementLink(R.id.tv_privacy);
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals(page.getString(R.string.activity_about_privacy), toolbar.getTitle().toString());
        WebView web = findWebView(page.getWindow().getDecorView());
        // The text is passed as data through loadDataWithBaseURL, so the last such call is checked
        // instead of a loaded URL.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("We keep your data safe"));
    }

    /** The agreement dialog's user agreement link when the server has no agreement text: the page says so. */
    @Test
    public void anAgreementWithNoTextSaysThereIsNothingYet() {
        Backend.put("GET", "mems/custom/register/protocol/xph", "{}");
        Activity page = fromAgreementLink(R.id.tv_register);
        // The screen's description serves as the failure message, to show what was on screen
        // instead.
        assertTrue(Screens.describe(page), Screens.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.empty)));
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null when there
     * is none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The page that the start's agreement dialog opens from the given link. */
    private static Activity fromAgreementLink(int link) {
        // The launch screen shows the agreement dialog at start; the given link is clicked, and
        // the page it starts is returned.
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Screens.dialog().findViewById(link).performClick();
        Screens.settle(0);
        Activity page = Screens.next(splash);
        // Both links must open the same web page activity.
        assertTrue(page instanceof WebViewActivity);
        return page;
    }
}
