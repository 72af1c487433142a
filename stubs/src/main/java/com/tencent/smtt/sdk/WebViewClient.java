package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/* Stand-in for the Tencent X5 web core (an engine: plain stand-in). No X5 core is loaded here, so everything runs on the system WebView, as X5 itself falls back to when its core is missing. */
public class WebViewClient {
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
