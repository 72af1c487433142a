/*
 * Shows an explanatory HTML caption fetched from the server in a WebView. onCreate sets up the
 * toolbar and the WebView settings, then asks AccountApiClient for the caption. The response body
 * is parsed as JSON, and its "caption" string goes to loadHtml, which renders it as-is or wrapped
 * in a format template. The shared empty view is hidden while loading and shown when the request
 * fails, the body can't be parsed, or the caption is empty. The progress bar is hidden in both
 * callbacks. onResume and onPause forward to the WebView so it pauses and resumes with the screen.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class FetchMoneyAboutActivity extends AccountBaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_fetch_money_about);
        // initViews must run before loadContent, because the callbacks use progressBar and
        // loadHtml uses webView.
        initViews();
        loadContent();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_fetch_money_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close() here only calls finish(), so the navigation tap closes the
                // screen.
                close();
            }
        });

        webView = (WebView) findViewById(R.id.common_webview);
        progressBar = (ProgressBar) findViewById(R.id.common_webview_progress);
        // Overview mode with a wide viewport fits the page to the screen width. Text zoom is
        // pinned at 100 percent so the system font size does not rescale the caption.
        // LOAD_NO_CACHE makes resources the caption refers to come from the network each time.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode: http images may load inside https pages, http scripts may not.
            // The setting exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void loadContent() {
        // Loading starts with the empty view hidden and the spinner shown. Each callback hides the
        // spinner again, whatever the outcome.
        findViewById(R.id.common_webview_empty).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        AccountApiClient.getInstance().getCaption(new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Any failure here falls into the catch and shows the empty view instead of a
                    // page. That covers reading the body, invalid JSON, or a missing "caption"
                    // key, since getString throws rather than returning a default.
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    loadHtml(jsonObject.getString("caption"));
                } catch (Exception e) {
                    e.printStackTrace();
                    findViewById(R.id.common_webview_empty).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.common_webview_empty).setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadHtml(String html) {
        // A null or empty caption loads nothing and shows the empty view.
        if (!TextUtils.isEmpty(html)) {
            // HTML fragments are wrapped in the mobile adapter template
            if (!html.startsWith("<html>")) {
                // The check is a literal, case-sensitive prefix match. A document beginning with
                // "<!DOCTYPE" or "<HTML>" is therefore wrapped too. String.format inserts the
                // fragment into the template string resource.
                String htmlFormatter = getString(R.string.com_web_mobile_adapter);
                webView.loadDataWithBaseURL("", String.format(htmlFormatter, html), "text/html", "UTF-8", "");
            } else {
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
        } else {
            findViewById(R.id.common_webview_empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Protected, so a subclass can change what the toolbar navigation tap does by overriding it.
     */
    protected void close() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause, mirroring onResume, where it resumes after
        // super.onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
