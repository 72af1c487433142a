/*
 * Shows either inline HTML or a URL from the launching intent in a WebView, under a toolbar whose
 * title and back arrow are driven by intent extras. The back key and the toolbar arrow step back
 * through page history first and close the screen only when none is left; pages whose URL mentions
 * prizeList switch to a prize title, which going back undoes. Link loads go through UrlRouter,
 * except tel: links, which open the dialer. A long press on an image offers to save it: storage
 * permission is requested, then the image is streamed to a randomly named JPEG under DCIM and
 * handed to the media scanner.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.WebChromeHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

public class WebViewActivity extends BaseActivity{

    private WebView webView;
    /**
     * Built in initViews; it also receives this activity's results in onActivityResult.
     */
    private WebChromeHandler webChromeHandler;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_webview);

        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Hiding the title also skips making the toolbar the action bar, so no up arrow is shown.
        if (getIntent().getBooleanExtra("intent_key_hide_title", false)) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back through page history before closing, matching onBackPressed.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        resetTitle();
                    } else {
                        closePage();
                    }
                }
            });
        }

        webView = (WebView) findViewById(R.id.common_webview);
        progressBar = (ProgressBar) findViewById(R.id.common_webview_progress);

        // Pages fit the screen width, are never served from cache, run JavaScript with DOM
        // storage, and keep text zoom at 100 percent whatever the system setting.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setTextZoom(100);
        webView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

                // Any URL containing prizeList retitles the toolbar; resetTitle restores the
                // intent title on going back.
                if (url.contains("prizeList")) {
                    toolbar.setTitle(R.string.my_prize_title);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in and are consumed; any other
                // URL is consumed only when UrlRouter.route returns true, otherwise the WebView
                // loads it itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return UrlRouter.route(WebViewActivity.this, url);
                }
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only image hits show the dialog; other long presses return false so default
                // handling continues.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    builder.setItems(new String[]{"保存图片到本地"}, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // For these image hit types, getExtra holds the image URL.
                            String imageUrl = hitTestResult.getExtra();
                            switch (which) {
                                case 0:
                                    saveImage(imageUrl);
                                    break;
                            }
                        }
                    });
                    builder.show();
                    return true;
                }

                return false;
            }
        });

        // The chrome handler is given the toolbar only when no title extra was supplied; with a
        // title it is built from the activity alone.
        if (TextUtils.isEmpty(getIntent().getStringExtra("intent_key_title"))) {
            webChromeHandler = new WebChromeHandler(this, toolbar);
        } else {
            webChromeHandler = new WebChromeHandler(this);
        }

        webView.setWebChromeClient(webChromeHandler);
        String content = getIntent().getStringExtra("intent_key_content");
        String url = getIntent().getStringExtra("intent_key_url");
        // Inline content wins over url. Content not starting with <html> is escaped into the
        // adapter template via String.format and gets the JavaScript bridge named android_bridge;
        // a full document loads as-is without the bridge.
        if (!TextUtils.isEmpty(content)) {
            if (!content.startsWith("<html>")) {
                String html = getString(R.string.com_web_mobile_adapter);
                webView.loadDataWithBaseURL("", String.format(html, AndroidBridge.escape(content)), "text/html", "UTF-8", "");
                webView.addJavascriptInterface(new AndroidBridge(this), "android_bridge");
            } else {
                webView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);
            }
        } else if (!TextUtils.isEmpty(url)) {
            // Pages on this app's host get appEnv=app appended once, e.g. /page becomes
            // /page?appEnv=app and /page?x=1 becomes /page?x=1&appEnv=app.
            if(url.contains(HostUtil.getHost(this))&&!url.contains("appEnv=app")){
                if(url.contains("?")){
                    url+="&appEnv=app";
                }else {
                    url+="?appEnv=app";
                }
            }
            ToastUtils2.log("url:"+url);
            webView.loadUrl(url);
        } else {
            // With neither content nor url, the empty view replaces the WebView.
            webView.setVisibility(View.GONE);
            findViewById(R.id.common_webview_empty).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only undoes the prizeList retitle; any other title is kept.
     */
    private void resetTitle() {
        if (toolbar.getTitle().toString().equals(getString(R.string.my_prize_title))) {
            toolbar.setTitle(getIntent().getStringExtra("intent_key_title"));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            resetTitle();
        } else {
            super.onBackPressed();
        }
    }

    protected void closePage() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause work and resumed after it.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the chrome handler after BaseActivity forwards them to its optional
        // listener.
        webChromeHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs the base cleanup.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * A denial does nothing; a grant starts a thread that launches downloadImage. The returned
     * subscription is not kept, which the annotation acknowledges.
     */
    @SuppressLint("CheckResult")
    public void saveImage(final String url) {
        com.tbruyelle.rxpermissions2.RxPermissions requester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        requester.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadImage(url);
                                }
                            }).start();
                        }
                    }
                });
    }

    /**
     * Copies the URL's bytes 1 KB at a time into a file named by a random UUID with a .jpg
     * extension, in a folder under the external DCIM directory; any exception shows the failure
     * toast and yields null.
     */
    private void downloadImage(final String url) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            String filePath;
            InputStream input;
            OutputStream output;

            @Override
            protected String doInBackground(Void... params) {
                //获取SD卡下载目录路径
                String fileName = UUID.randomUUID().toString();
                String root = Environment.getExternalStorageDirectory().toString();
                String fileDir = root + "/DCIM/Examplesoft";
                //创建目录文件所在的目录
                File file = new File(fileDir);
                file.mkdirs();
                filePath = fileDir + "/" + fileName + ".jpg";
                try {
                    URL urlLink = new URL(url);
                    //打开链接
                    input = urlLink.openStream();
                    if (input == null) {
                        return null;
                    }
                    output = new FileOutputStream(filePath);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = input.read(buf)) != -1) {
                        output.write(buf, 0, len);
                    }
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                    ToastUtils2.show(WebViewActivity.this, getString(R.string.dialog_save_failed));
                    return null;
                }
                return filePath;
            }

            @Override
            protected void onPostExecute(String result) {
                // Only a non-null path means the copy completed, so failures skip the success
                // steps.
                if (result != null) {
                    onSaved(result);
                }
            }

            // Registers the new file with the media scanner both directly and through the
            // scan-file broadcast so galleries pick it up, then shows the success toast.
            protected void onSaved(String result) {
                super.onPostExecute(result);
                //通知系统media更新
                MediaScannerConnection.scanFile(WebViewActivity.this, new String[]{result}, null, null);
                WebViewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(result))));
                ToastUtils2.show(WebViewActivity.this, getString(R.string.dialog_save_success));
                try {
                    input.close();
                    output.close();
                } catch (Exception e) {
                }
            }
        };
        task.execute();
    }

}
