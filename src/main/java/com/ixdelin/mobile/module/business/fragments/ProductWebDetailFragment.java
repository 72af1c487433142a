/*
 * Shows a product's detail as HTML in a WebView that is built in code and placed inside a nested
 * scroll view. Two HTML versions are prepared: one from simpleDetail through HtmlFormatter, and
 * one from content wrapped in a resource template. A tagged button switches between them, and a
 * back-to-top button scrolls up and returns an enclosing vertical pager to its first page. Link
 * clicks go to UrlRouter instead of the WebView. Chrome-client activity results are forwarded from
 * the fragment.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.widget.HtmlFormatter;
import com.ixdelin.mobile.module.common.widget.VerticalViewPager;

/**
 * 商品图文详情
 */

public class ProductWebDetailFragment extends Fragment {

    private Activity activity;
    private String content;
    private String simpleDetail;
    private WebView webView;
    private NestedScrollView scrollView;
    private ImageButton pcDetailButton;
    private ImageButton backTopButton;
    private ProgressBar progressBar;
    /**
     * Kept as a field so onActivityResult can pass results to the same client that was set on the
     * WebView.
     */
    private FragmentWebChromeClient chromeClient;

    public static ProductWebDetailFragment newInstance(String content, String simpleDetail) {
        ProductWebDetailFragment fragment = new ProductWebDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("content", content);
        arguments.putString("simpleDetail", simpleDetail);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            content = arguments.getString("content");
            simpleDetail = arguments.getString("simpleDetail");
            // Blank or missing content becomes the empty string resource, so the template below
            // always gets a value; this only happens when arguments exist.
            if (content == null || content.trim().isEmpty()) {
                content = getString(R.string.empty);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mbusiness_fragment_product_web_detail, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        activity = getActivity();
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        pcDetailButton = (ImageButton) rootView.findViewById(R.id.btn_pc_detail);
        backTopButton = (ImageButton) rootView.findViewById(R.id.btn_back_top);
        FrameLayout webViewContainer = (FrameLayout) rootView.findViewById(R.id.webview_container);
        // The progress bar is built in code and added after the WebView, so it sits centered on
        // top of the page.
        progressBar = new ProgressBar(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(layoutParams);

        final String htmlContent = HtmlFormatter.getInstance(activity).toHtml(simpleDetail);
        // The WebView is made with the application context and added to the container by hand; it
        // is created again each time onCreateView runs.
        webView = new WebView(activity.getApplicationContext());

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Scripts in the loaded page can call the bridge object under the name "android_bridge";
        // JavaScript is enabled on the line above.
        webView.addJavascriptInterface(new AndroidBridge(activity), "android_bridge");
        webViewContainer.addView(webView);
        webViewContainer.addView(progressBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is shown again by loadHtml, so each switch between versions shows it
                // until that page finishes.
                progressBar.setVisibility(View.GONE);
                ToastUtils2.logDebug("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handed to UrlRouter, and returning true stops the WebView
                // from loading the URL itself.
                UrlRouter.open(ProductWebDetailFragment.this.activity, url, "");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Both dialog buttons cancel the load, so a page with an SSL error is never shown.
                AlertDialog.Builder dialog = new AlertDialog.Builder(ProductWebDetailFragment.this.getActivity());
                dialog.setMessage(ProductWebDetailFragment.this.activity.getString(R.string.ssl_error));
                dialog.setPositiveButton(ProductWebDetailFragment.this.activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                dialog.setNegativeButton(ProductWebDetailFragment.this.activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                dialog.create().show();
            }
        });

        setupChromeClient();

        // The content is passed through AndroidBridge.formatContent and inserted into the resource
        // format string to make the second version.
        final String pcDetailHtml = String.format(getString(R.string.com_web_mobile_adapter), AndroidBridge.formatContent(content));
        // When the formatted simpleDetail is empty, only the second version exists: it is loaded
        // and the switch button is hidden.
        if (TextUtils.isEmpty(htmlContent)) {
            pcDetailButton.setVisibility(View.GONE);
            loadHtml(pcDetailHtml);
            pcDetailButton.setImageResource(R.drawable.ic_phone_details);
            pcDetailButton.setTag(R.drawable.ic_phone_details);
        } else {
            loadHtml(htmlContent);
            // The tag records which version is on screen: ic_computer_details while the
            // simpleDetail version shows, ic_phone_details while the other one does.
            pcDetailButton.setTag(R.drawable.ic_computer_details);
        }
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
                // The pager is looked up in the host activity; when the host has none, only the
                // inner scroll happens.
                VerticalViewPager viewPager = (VerticalViewPager) getActivity().findViewById(R.id.vertical_viewpager);
                if (viewPager == null) {
                    return;
                }
                viewPager.setCurrentItem(0, true);
            }
        });
        pcDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click loads the other version and swaps both the icon and the tag, so the
                // tag always matches the HTML shown.
                if ((Integer) pcDetailButton.getTag() == R.drawable.ic_phone_details) {
                    pcDetailButton.setImageResource(R.drawable.ic_computer_details);
                    pcDetailButton.setTag(R.drawable.ic_computer_details);
                    loadHtml(htmlContent);
                } else if ((Integer) pcDetailButton.getTag() == R.drawable.ic_computer_details) {
                    pcDetailButton.setImageResource(R.drawable.ic_phone_details);
                    pcDetailButton.setTag(R.drawable.ic_phone_details);
                    loadHtml(pcDetailHtml);
                }
            }
        });
    }

    /**
     * An empty base URL and UTF-8 are used for both versions, so relative links in the HTML have
     * no base to resolve against.
     */
    private void loadHtml(String html) {
        progressBar.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed together with the view hierarchy; onCreateView builds a new one
        // next time.
        webView.removeAllViews();
        webView.destroy();
    }


    /** Chrome client that also receives this fragment's activity results */
    private void setupChromeClient () {
        chromeClient = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the chrome client after the normal fragment handling, so requests
        // the client started can be completed.
        chromeClient.onActivityResult(requestCode, resultCode, data);
    }
}
