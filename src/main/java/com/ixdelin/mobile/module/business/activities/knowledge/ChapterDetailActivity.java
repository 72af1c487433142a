/*
 * Displays one knowledge chapter of a product and remembers how far a text chapter has been read.
 * init reads the product id, starts the product request and binds the toolbar and WebView views.
 * fetchChapter then loads the chapter and calls showChapter, which relies on those views already
 * being bound. showChapter renders the chapter HTML in a WebView inside a NestedScrollView,
 * restores a saved scroll offset, and keeps atBottom, scrollY and readProgress current as the user
 * scrolls. onStop writes those values to the local chapter store, which is where showChapter reads
 * its saved offset on the next visit.
 */
package com.ixdelin.mobile.module.business.activities.knowledge;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BusinessBaseActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Chapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.db.ChapterEntity;
import com.ixdelin.mobile.module.common.models.db.DaoManagerHelper;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChapterDetailActivity extends BusinessBaseActivity {
    /**
     * Product id taken from the launching intent; it is also stored in each reading record written
     * by onStop.
     */
    public String productId;
    public String productUrl;
    public Product product;
    public Chapter chapter;

    public Toolbar toolbar;
    public TextView titleView;
    public TextView chapterTitleView;
    public TextView readCountView;
    public WebView webView;
    protected NestedScrollView scrollArea;

    protected Context context;
    protected LoadingDialog progressDialog;
    /**
     * Becomes true once the visible bottom edge reaches the WebView's height; onStop then records
     * the chapter as fully read.
     */
    public boolean atBottom = false;
    /**
     * Last scroll offset seen while not at the bottom; it stops changing once the bottom is
     * reached.
     */
    public int scrollY;
    /**
     * Percentage of the WebView height brought into view, at most 100.
     */
    public float readProgress;
    /**
     * Bound to the main looper, so the delayed scroll restores posted in showChapter run on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Creates the dialog lazily on first use and shows it only when it is not already showing, so
     * repeated calls do not stack dialogs. After onDestroy clears context, this does nothing.
     */
    public void showProgressDialog() { // 显示加载框
        if (progressDialog == null && context != null)
            progressDialog = new LoadingDialog.ReminderDialogBuilder(context)
                    .setContentLayout(R.layout.mcommon_dialog_progress_new).create();
        if (progressDialog != null && context != null) {
            if (!progressDialog.isShowing()) progressDialog.show();
        }
    }

    /**
     * Like showProgressDialog, this becomes a no-op once context is null.
     */
    public void dismissProgressDialog() { // 隐藏加载框
        if (progressDialog != null && context != null) if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * context is set first because both dialog helpers skip their work while it is null. The
     * product URL is the host plus "/mall/product/" plus the id, with "?uid=" and the user id
     * appended only when a user id is present. The product request is asynchronous, so the toolbar
     * and WebView setup does not wait for it.
     */
    public void init() {
        context = ChapterDetailActivity.this;
        productId = getIntent().getStringExtra("intent_key_product_id");
        productUrl = HostUtil.getHost(this) + "/mall/product/" + productId;
        String userId = UserManager.getInstance().getUserId(this);
        if (!TextUtils.isEmpty(userId)) {
            productUrl += "?uid=" + userId;
        }

        fetchProduct();
        initToolbar();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing context turns later showProgressDialog and dismissProgressDialog calls, such as
        // those from a request callback that arrives after the screen is gone, into no-ops.
        if (context != null){
            context = null;
        }
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { // 返回
            @Override
            public void onClick(View view) {
                ChapterDetailActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.search).setVisibility(View.GONE);
    }

    protected void initWebView() {
        chapterTitleView = (TextView) findViewById(R.id.chapter_title);
        readCountView = (TextView) findViewById(R.id.read_count);
        webView = (WebView) findViewById(R.id.chapter_webview);
        scrollArea = (NestedScrollView) findViewById(R.id.mcms_show_area);

        // JavaScript is needed for the margin script run in onPageFinished and for the
        // android_bridge interface added in showChapter.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        WebSettings webSet = webView.getSettings();
        webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Caching is turned off in both the HTTP cache mode and the application cache, so loads do
        // not use cached content.
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSet.setAppCacheEnabled(false);
        webSet.setLoadsImagesAutomatically(true);
        webSet.setGeolocationEnabled(false);
        webSet.setNeedInitialFocus(false);
        webSet.setSaveFormData(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Applies a 4% body margin by script after each page finishes loading. The
                // trailing void 0 stops the javascript: URL from replacing the page with the value
                // of the assignment.
                webView.loadUrl("javascript:document.body.style.margin=\"4%\"; void 0");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {// 证书错误
                // Copied into a final local so the anonymous button listeners can reach it; both
                // buttons call cancel, so the load that had the certificate error does not
                // proceed.
                final SslErrorHandler mHandler = handler;
                AlertDialog.Builder builder = new AlertDialog.Builder(ChapterDetailActivity.this);
                builder.setMessage(getString(R.string.ssl_error));
                builder.setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mHandler.cancel();
                    }
                });
                builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mHandler.cancel();
                    }
                });
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open outside this WebView, so no outside page reaches the bridge that the
                // chapter's own content is given.
                UrlRouter.open(ChapterDetailActivity.this, url, "");
                return true;
            }
        });
    }

    /**
     * Call only once chapter is set; chapter is dereferenced without a null check. A chapter with
     * no content-type list is not treated as text-only.
     */
    public void showChapter() {
        chapterTitleView.setText(chapter.getChapterTitle());
        readCountView.setText(String.valueOf(chapter.getWatchNum()));

        // An empty text body hides the WebView and leaves the no-content view showing. No scroll
        // listener is attached in that case, so atBottom and readProgress are not updated.
        if (TextUtils.isEmpty(chapter.getTextContent())) {
            webView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.chapter_no_content).setVisibility(View.GONE);
            // The chapter text passes through AndroidBridge.prepareHtml and then adaptHtml, and
            // the result fills the com_web_mobile_adapter format string to build the page that is
            // loaded below.
            String datas = String.format(getString(R.string.com_web_mobile_adapter), AndroidBridge.adaptHtml(AndroidBridge.prepareHtml(chapter.getTextContent())));
            // Page script can reach this bridge object under the name android_bridge.
            webView.addJavascriptInterface(new AndroidBridge(this), "android_bridge");
            // The HTML is loaded from the string itself, and the load completes later; for that
            // reason the scroll restore below is posted with a delay instead of being run
            // immediately.
            webView.loadDataWithBaseURL("", datas, "text/html", "UTF-8", "");
            webView.getTop();

            // Only chapters whose content types are exactly {1} restore a saved position; onStop
            // uses the same test to decide which chapters get saved.
            if (chapter.getContentTypes() != null && chapter.getContentTypes().size() == 1 && chapter.getContentTypes().contains(1)) { // 文本章节内容
                // Records come from the local store keyed by chapter id; the last record in the
                // list supplies the offset.
                final List<ChapterEntity> entities = DaoManagerHelper.getManager().queryChapter(chapter.getId());
                if (entities != null && entities.size() > 0) {
                    showProgressDialog();
                    // Keeps the loading dialog up for 800 ms and then scrolls to the saved offset;
                    // for example, a saved scrollY of 1200 puts the view 1200 px down.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollArea.scrollTo(0, entities.get((entities.size() - 1)).getScrollY());
                            dismissProgressDialog();
                        }
                    }, 800);
                } else {
                    showProgressDialog();
                    // With no saved record, the view is returned to the top after 500 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollArea.scrollTo(0, 0);
                            dismissProgressDialog();
                        }
                    }, 500);
                }
            }

            scrollArea.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom counts as reached when the visible height plus the offset covers
                    // the WebView height. With 800 visible and a 2400-tall WebView, any scrollY of
                    // 1600 or more sets progress to 100.
                    if (scrollArea.getMeasuredHeight() + scrollY >= webView.getHeight()) { // 当前加载位置到达底部
                        readProgress = 100.00f;
                        atBottom = true;
                    } else {
                        atBottom = false;
                        ChapterDetailActivity.this.scrollY = scrollY;
                        // 浏览进度百分比 = (当前看到位置 / webView 总长度) * 100
                        readProgress = scrollArea.getMeasuredHeight() + scrollY;
                        // Worked example: 800 visible, scrollY 400 and a WebView height of 2400
                        // give (800 + 400) * 100 / 2400 = 50.
                        readProgress = readProgress *100/ webView.getHeight();
                    }
                }
            });
        }
    }

    // GET 产品信息
    public void fetchProduct() {
        // The result is only stored in the product field; a failed request leaves that field
        // unchanged and shows nothing.
        BusinessApi.getInstance().getProduct(productId, new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                ChapterDetailActivity.this.product = product;
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * On success the result replaces chapter, and the loading dialog is dismissed before
     * showChapter renders it. On failure the error is shown as a toast and chapter keeps its
     * previous value.
     */
    public void fetchChapter(String chapterId) {// GET 章节信息
        BusinessApi.getInstance().getChapter(chapterId, new ResponseHandler.ResultCallback<Chapter>() {
            @Override
            public void onSuccess(Chapter result) {
                chapter = result;
                if (chapter != null && chapter.getContentTypes() != null) {
                    // Chapters with content type 2 post a sticky UpdateAdapter event carrying the
                    // chapter id, so a subscriber that registers later still receives it.
                    if (chapter.getContentTypes().contains(2)) { // 通知刷新适配器
                        EventBus.getDefault().postSticky(new AMEvent.UpdateAdapter(chapter.getId()));
                    }
                }
                dismissProgressDialog();
                showChapter();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(ChapterDetailActivity.this, e);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onStop() {
        // Uses the same text-only test as showChapter; other chapter types write no reading
        // record. The record is written before super.onStop().
        if (chapter != null && chapter.getContentTypes() != null && chapter.getContentTypes().size() == 1 && chapter.getContentTypes().contains(1)){
            if (atBottom) {// 到达底部，记录为已读完
                // A finished chapter is stored with scroll offset 0 and progress 100, not with its
                // last offset.
                ChapterEntity entity = new ChapterEntity.Builder().setProductId(productId).setChapterId(chapter.getId()).setScrollY(0).setProgress(100).setChapterType(1).create();
                DaoManagerHelper.getManager().addChapter(entity);
            } else {// 增加浏览记录
                // The float progress is truncated to an int, so 49.9 is stored as 49.
                ChapterEntity entity = new ChapterEntity.Builder().setProductId(productId).setChapterId(chapter.getId()).setScrollY(scrollY).setProgress((int)readProgress).setChapterType(1).create();
                DaoManagerHelper.getManager().addChapter(entity);
            }
        }
        super.onStop();
    }
}
