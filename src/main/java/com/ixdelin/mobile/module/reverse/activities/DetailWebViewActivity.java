/*
 * Displays an HTML fragment passed in the "content" intent extra inside a WebView built in code.
 * When the extra is null or blank, a "no data" string resource is shown instead. A spinner layered
 * over the WebView appears when a page starts loading and disappears when it finishes. The WebView
 * is destroyed together with the activity.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.reverse.R;

public class DetailWebViewActivity extends ReserveBaseActivity {

    private Toolbar toolbar;
    private WebView webView;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_webview);

        content = getIntent().getStringExtra("content");
        // trim() makes content that is only whitespace count as empty, so it also falls back to
        // the resource text.
        if (content == null || content.trim().isEmpty()) {
            content = getString(R.string.re_activity_reserve_no_data);
        }
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reserve_detail_des);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation goes through onBackPressed rather than finish, so any override of
                // back handling applies.
                onBackPressed();
            }
        });

        FrameLayout webViewContainer = (FrameLayout) findViewById(R.id.webview_container);
        final ProgressBar progressBar = new ProgressBar(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        progressBar.setLayoutParams(params);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webViewContainer.addView(webView);
        // Added after the WebView so the spinner is drawn on top of it, centred by the layout
        // params above.
        webViewContainer.addView(progressBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // A null base URL renders the string as inline HTML rather than fetching a page; the
        // settings above have JavaScript enabled for it.
        webView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is created in code rather than held by the layout, so it is torn down
        // explicitly here.
        webView.removeAllViews();
        webView.destroy();
    }
}
