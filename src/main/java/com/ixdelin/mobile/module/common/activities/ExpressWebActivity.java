/*
 * Shows the delivery trace for an order. It reads the courier type, tracking number, title, order
 * and package ids and a mall flag from the starting intent, and fills the header with the number
 * and courier name. It then requests trace records from one of four endpoints, chosen by the mall
 * flag and by whether a package id was given. If the response holds at least one trace, the
 * records are stored in a field that the list adapter reads; otherwise, or on error, the list is
 * hidden and an empty view is shown. A web view is also set up with JavaScript, a progress-bar
 * hook and request filtering.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ExpressUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.ExpressDetail;

public class ExpressWebActivity extends BaseActivity {
    private Toolbar toolbar;
    private WebView webView;
    private TextView numberText;
    private TextView deliveryNameText;
    private TextView copyText;
    private ProgressBar progressBar;
    private ListView traceList;
    /**
     * Courier code from the "type" extra; it is used both in the tracking URL and for the courier
     * name lookup.
     */
    private String expressType;
    private String expressId;
    private String title;
    private String expressUrl;
    private String packageId;
    private String orderId;
    /**
     * Set only by a successful response with at least one trace; the adapter dereferences it, so
     * it is non-null whenever the adapter is attached.
     */
    private ExpressDetail expressDetail;
    /**
     * Selects the Bbc request methods in loadExpressTraces; defaults to false when the extra is
     * absent.
     */
    private boolean isMall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_express_webview);
        expressType = getIntent().getStringExtra("type");
        expressId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        packageId = getIntent().getStringExtra("package_id");
        orderId = getIntent().getStringExtra("order_id");
        isMall = getIntent().getBooleanExtra("is_mall", false);
        // Runs after the extras are read because it writes expressId and title into views, and
        // before loadExpressTraces because the callbacks use traceList and progressBar.
        initViews();
        // For type "abc" and number "123", this gives "...result.jsp?com=abc&nu=123"; a missing
        // extra is concatenated as the text "null".
        expressUrl = "http://m.kuaidi100.com/result.jsp?com=" + expressType + "&nu=" + expressId;
        ToastUtils2.log("ExpressWebActivity " + expressUrl);
        // The bar is hidden either when the web view reports 100 percent progress or when the
        // trace request calls back, whichever comes first.
        progressBar.setVisibility(View.VISIBLE);
        loadExpressTraces();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        // The default title stays unless the "title" extra is non-empty.
        toolbar.setTitle(getString(R.string.text_express_title));
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar has no toolbar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        traceList = findViewById(R.id.express_list);
        webView = findViewById(R.id.webview);
        numberText = findViewById(R.id.tv_number);
        deliveryNameText = findViewById(R.id.tv_delivery_name);
        copyText = findViewById(R.id.tv_copy);
        progressBar = findViewById(R.id.progressbar);
        numberText.setText(expressId);
        deliveryNameText.setText(ExpressUtils.getExpressName(expressType));
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The tracking number is used as both the clip label and the copied text.
                ClipData mClipData = ClipData.newPlainText(expressId, expressId);
                cm.setPrimaryClip(mClipData);
                ToastUtils2.showToast(ExpressWebActivity.this, R.string.copy_success);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress reaches 100 when the page finishes loading, so the bar is only hidden
                // at that point.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Ad and statistics requests are answered with an empty response
        webView.setWebViewClient(new WebViewClient() {
            // This overload exists from API 21 on, and older systems call the String overload
            // below, so both apply the same substring test; a URL matches if any of the fragments
            // appears anywhere in it, query string included.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains("baidustatic") || url.contains("googleads") || url.contains("baidu") || url.contains("doubleclick")) {
                    // A null stream gives the page an empty body instead of the real resource.
                    return new WebResourceResponse("image/png", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, request);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Logs every resource URL before it is filtered.
                ToastUtils2.log("url  " + url);
                if (url.contains("baidustatic") || url.contains("googleads") || url.contains("baidu") || url.contains("doubleclick")) {
                    return new WebResourceResponse("image/png", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to the app-scheme link and the app-store page,
                // so the web view stays on the current page.
                if (url.contains("kuaidi100://ilovegirl/save")
                        || url.contains("http://a.app.qq.com")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void loadExpressTraces() {
        ResponseHandler.ResultCallback<ExpressDetail> resultCallback = new ResponseHandler.ResultCallback<ExpressDetail>() {
            @Override
            public void onSuccess(ExpressDetail expressDetail) {
                // A null detail, a null trace list or an empty one is handled like an error: the
                // list is hidden and the empty view is shown.
                if (expressDetail != null && expressDetail.getTraces() != null && expressDetail.getTraces().size() > 0) {
                    ExpressWebActivity.this.expressDetail = expressDetail;
                    // The adapter is attached only after the field is assigned, because getCount
                    // reads expressDetail without a null check.
                    traceList.setAdapter(traceAdapter);
                    progressBar.setVisibility(View.GONE);
                } else {
                    traceList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                traceList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.empty).setVisibility(View.VISIBLE);
            }
        };
        // Mall with no package id calls getBbcExpressDetailSimple, and mall with a package id
        // calls getBbcExpressDetail. Non-mall uses getExpressDetailSimple or getExpressDetail in
        // the same way. All four receive the current user id and the order id.
        if(isMall){
            if (TextUtils.isEmpty(packageId)) {
                CommonRequests.getInstance().getBbcExpressDetailSimple(
                        UserManager.getInstance().getUserId(this), orderId, resultCallback);
            } else {
                CommonRequests.getInstance().getBbcExpressDetail(
                        UserManager.getInstance().getUserId(this), orderId, packageId, resultCallback);
            }
        }else {
            if (TextUtils.isEmpty(packageId)) {
                CommonRequests.getInstance().getExpressDetailSimple(
                        UserManager.getInstance().getUserId(this), orderId, resultCallback);
            } else {
                CommonRequests.getInstance().getExpressDetail(
                        UserManager.getInstance().getUserId(this), orderId, packageId, resultCallback);
            }
        }
    }

    /**
     * Reads rows straight from expressDetail's trace list; the first entry gets highlight styling
     * and the rest get muted styling.
     */
    BaseAdapter traceAdapter = new BaseAdapter() {


        @Override
        public int getCount() {
            return expressDetail.getTraces().size();
        }

        @Override
        public Object getItem(int position) {
            return expressDetail.getTraces().get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A null view means there is no recycled row, so one is inflated and its child views
            // are cached in a holder stored as the tag; recycled rows reuse that holder.
            if (view == null) {
                view = LayoutInflater.from(ExpressWebActivity.this).inflate(
                        R.layout.mcommon_item_express, viewGroup, false);
                holder = new ViewHolder();
                holder.remark = view.findViewById(R.id.remark);
                holder.acceptStation = view.findViewById(R.id.accept_station);
                holder.acceptTime = view.findViewById(R.id.accept_time);
                holder.topLine = view.findViewById(R.id.top_line);
                holder.normalPoint = view.findViewById(R.id.normal_point);
                holder.highlightPoint = view.findViewById(R.id.highlight_point);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ExpressDetail.Trace trace = expressDetail.getTraces().get(position);
            // The remark is shown again explicitly when it is non-empty, because a recycled row
            // may still have it hidden from an earlier position.
            if (TextUtils.isEmpty(trace.getRemark())) {
                holder.remark.setVisibility(View.GONE);
            } else {
                holder.remark.setVisibility(View.VISIBLE);
                holder.remark.setText(trace.getRemark());
            }
            holder.acceptStation.setText(trace.getAcceptStation());
            holder.acceptTime.setText(trace.getAcceptTime());
            // Row 0 has no top connector and uses the highlighted point. The else branch resets
            // every colour and visibility, because a recycled view may come from row 0.
            if (position == 0) {
                holder.acceptStation.setTextColor(getResources().getColor(R.color.text_color_high_light));
                holder.acceptTime.setTextColor(getResources().getColor(R.color.r_color_major));
                holder.topLine.setVisibility(View.GONE);
                holder.normalPoint.setVisibility(View.GONE);
                holder.highlightPoint.setVisibility(View.VISIBLE);
            } else {
                holder.acceptStation.setTextColor(getResources().getColor(R.color.r_color_assist_3));
                holder.acceptTime.setTextColor(getResources().getColor(R.color.r_color_assist_3));
                holder.topLine.setVisibility(View.VISIBLE);
                holder.normalPoint.setVisibility(View.VISIBLE);
                holder.highlightPoint.setVisibility(View.GONE);
            }
            return view;
        }
    };

    /**
     * Caches one row's child views so getView avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        TextView remark;
        TextView acceptStation;
        TextView acceptTime;
        View topLine;
        View normalPoint;
        View highlightPoint;
    }
}
