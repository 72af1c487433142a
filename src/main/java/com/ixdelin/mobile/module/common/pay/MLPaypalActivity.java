/*
 * Shows the PayPal approval page in a WebView and turns the navigation that follows into a payment
 * result. The title and URL come from intent extras set by PaypalPayment. The result goes to the
 * static PaypalPayment.pendingCallback, which deliverResult clears after one use. The success and
 * cancel URL checks, back, the toolbar and load errors therefore report once between them.
 */
package com.ixdelin.mobile.module.common.pay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.maxleap.exception.MLException;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.activities.BaseActivity;

public class MLPaypalActivity extends BaseActivity {

    private Toolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_paypal);
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title extra is set by PaypalPayment from a string resource.
        toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar counts as a cancel.
                deliverResult(null, new PayException("Pay cancel"));
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.common_webview);
        progressBar = (ProgressBar) findViewById(R.id.common_webview_progress);

        webView.getSettings().setLoadWithOverviewMode(true);
        // No page cache, app cache or saved form data, so each approval page loads fresh from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSaveFormData(false);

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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Success delivers the string "0" as the result, not a bill id.
                if (matchesReturnUrl(url, "http://www.maxleap.cn/android/paypal/express/paySuccess")) {
                    deliverResult("0", null);
                    finish();
                } else if (matchesReturnUrl(url, "http://www.maxleap.cn/android/paypal/express/payCancel")) {
                    deliverResult(null, new PayException("Pay cancel"));
                    finish();
                }
                // The default result is still returned, so the WebView may go on loading the
                // return URL while the activity finishes.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The activity finishes before the error is delivered; both always happen.
                finish();
                deliverResult(null, new PayException(description));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });

        String url = getIntent().getStringExtra("intent_key_url");
        // With no URL, the empty view is shown and no result is delivered until the user leaves by
        // back or the toolbar.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            webView.setVisibility(View.GONE);
            findViewById(R.id.common_webview_empty).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private static boolean matchesReturnUrl(String url, String expected) {
        if (url == null) return false;
        Uri actual = Uri.parse(url);
        Uri target = Uri.parse(expected);
        return actual.getScheme() != null && actual.getScheme().equalsIgnoreCase(target.getScheme())
                && actual.getHost() != null && actual.getHost().equalsIgnoreCase(target.getHost())
                && actual.getPort() == target.getPort()
                && TextUtils.equals(actual.getPath(), target.getPath());
    }

    /**
     * Delivering only while the callback is set, then clearing it, ensures a single result.
     */
    private void deliverResult(String result, MLException error) {
        if (PaypalPayment.pendingCallback == null) return;
        PaypalPayment.pendingCallback.deliver(result, error);
        PaypalPayment.pendingCallback = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first; the cancel is then delivered if nothing was reported
        // yet.
        deliverResult(null, new PayException("Pay cancel"));
    }
}
