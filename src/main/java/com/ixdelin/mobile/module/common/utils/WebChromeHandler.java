package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

/**
 * The web page screen's chrome client: file inputs pick files through the screen, and when the
 * screen has no title of its own the toolbar shows the page's title.
 */
public class WebChromeHandler extends FragmentWebChromeClient {

    private Toolbar toolbar;

    public WebChromeHandler(Activity activity) {
        super(activity);
    }

    public WebChromeHandler(Activity activity, Toolbar toolbar) {
        super(activity);
        this.toolbar = toolbar;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (toolbar != null) toolbar.setTitle(title);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
