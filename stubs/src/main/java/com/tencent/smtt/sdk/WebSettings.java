package com.tencent.smtt.sdk;

/* Stand-in for the Tencent X5 web core (an engine: plain stand-in). No X5 core is loaded here, so everything runs on the system WebView, as X5 itself falls back to when its core is missing. */
public abstract class WebSettings extends android.webkit.WebSettings {
    // Only the constants and nested types (LOAD_NO_CACHE, LayoutAlgorithm, ...) are used, inherited
    // from the system WebSettings, which WebView.getSettings() returns.
}
