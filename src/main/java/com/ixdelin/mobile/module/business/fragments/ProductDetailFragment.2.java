package com.ixdelin.mobile.module.business.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.adapters.AttrValueAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.WholesaleUtil;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.api.CommonApi;
import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.widget.HtmlFormatter;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.TagView;
import java.util.ArrayList;
import java.util.List;

/**
 * Texts are built by concatenation here, so the localisation lint check is suppressed for the
 * whole class.
 */
@SuppressLint("SetTextI18n")
public class ProductDetailFragment extends Fragment implements View.OnClickListener {

    private boolean favorite;

    private String cacheKey;
    private String productId;
    private String content;
    private String passedAddressId;

    private Product product;
    private Level level;

    private Activity activity;

    private LinearLayout attrLayout;
    private View wholesaleLayout;
    private View firstTierLayout;
    private View secondTierLayout;
    private View insuranceLayout;

    private TextView firstTierPriceText;
    private TextView firstTierCountText;
    private TextView secondTierPriceText;
    private TextView insuranceText;
    private TextView priceText;
    private TextView mallPriceLabel;
    private TextView mallPrice;

    private NumberIndicator imageIndicator;
    private TagView tagView;
    private ViewPager viewPager;
    private ProgressBar loadingBar;
    private ProgressBar loadingView;

    private View contentView;

    private WebView webView;
    private FragmentWebChromeClient configHelper;
    private AttrValueAdapter attrAdapter;

    private int quantity;
    private int minBuyNumber;
    private int addNumber;
    private int groupId;
    private int groupPrice;

    public static class AttrItem {
        private String title;
        private String key;
        private String content;
        private int count;

        public AttrItem(String title, String key, String content, int count) {
            this.title = title;
            this.key = key;
            this.content = content;
            this.count = count;
        }

        public String getName() {
            return content;
        }

        public String getCode() {
            return title;
        }

        public String getContent() {
            return key;
        }

        public int getCount() {
            return count;
        }
    }

    private void initWholesaleViews(View view) {
        wholesaleLayout = view.findViewById(R.id.rl_wholesale_price);
        firstTierLayout = view.findViewById(R.id.ll_wholesale1);
        secondTierLayout = view.findViewById(R.id.ll_wholesale2);
        insuranceLayout = view.findViewById(R.id.ll_wholesale3);

        firstTierPriceText = (TextView) view.findViewById(R.id.tv_wholesale_price1);
        firstTierCountText = (TextView) view.findViewById(R.id.tv_wholesale_limit1);
        secondTierPriceText = (TextView) view.findViewById(R.id.tv_wholesale_price2);
        insuranceText = (TextView) view.findViewById(R.id.tv_wholesale_limit2);
        mallPriceLabel = (TextView) view.findViewById(R.id.tv_wholesale_price3);
        mallPrice = (TextView) view.findViewById(R.id.tv_wholesale_limit3);

        // The wholesale block stays hidden until it is bound. The tier rows use INVISIBLE rather
        // than GONE so they keep their space in the layout.
        wholesaleLayout.setVisibility(View.GONE);

        firstTierLayout.setVisibility(View.INVISIBLE);
        secondTierLayout.setVisibility(View.INVISIBLE);
        insuranceLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Configuration webview
     */
    private void initWebView(View view) {
        activity = getActivity();
        FrameLayout webViewContainer = (FrameLayout) view.findViewById(R.id.webview_container);
        loadingBar = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        loadingBar.setLayoutParams(params);
        String htmlData = HtmlFormatter.getInstance(activity).toHtml(cacheKey);

        webView = new WebView(activity.getApplicationContext());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Page scripts reach the bridge under the name "android_bridge", so renaming it breaks
        // those calls.
        webView.addJavascriptInterface(new AndroidBridge(activity), "android_bridge");
        webViewContainer.addView(webView);
        webViewContainer.addView(loadingBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.setVisibility(View.GONE);
                ToastUtils2.log("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation is handed to UrlRouter, and returning true stops the WebView
                // from loading the URL itself.
                UrlRouter.route(activity, url, "");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(activity.getString(R.string.ssl_error));
                builder.setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });

                builder.setNegativeButton(activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                builder.create().show();
            }
        });

        setupWebChromeClient();

        String htmlFmt = getString(R.string.com_web_mobile_adapter);
        String html = String.format(htmlFmt, AndroidBridge.encodeContent(content));

        // Cached HTML for cacheKey takes precedence. The formatted content is used only when the
        // cache yields null or an empty string.
        if (TextUtils.isEmpty(htmlData)) {
            loadHtml(html);
        } else {
            loadHtml(htmlData);
        }
    }

    public void loadHtml(String html) {
        // This spinner stays visible until onPageFinished hides it.
        loadingBar.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed with the view. initWebView creates a new one each time a view
        // is built, so this instance must not be touched afterwards.
        webView.removeAllViews();
        webView.destroy();
    }

    private void setupWebChromeClient() {
        configHelper = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(configHelper);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the chrome client, which was created with this fragment,
        // receives results for activities it started.
        configHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void setTags(List<String> promotions) {
        List<TagView.Tag> tags = new ArrayList<>();
        for (String n : promotions) {
            tags.add(new TagView.Tag(n, activity.getResources().getColor(R.color.r_color_divider_product)));
        }
        // Tags are shown separated by a single space.
        tagView.setTags(tags, " ");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is resumed, paused and released in step with the fragment's lifecycle. It
        // may be null before attributes are bound.
        if (attrAdapter != null) {
            attrAdapter.resume();
        }

        // Vouchers are requested again on every resume.
        fetchVouchers();

        // The default of -1 covers a missing or non-Integer stored value. A Level is built only
        // for a positive id and only when none is set yet, so an existing level is never replaced.
        int id = -1;
        Object levelId = UserManager.getInstance().getValue(activity, "level", "id");
        if (levelId instanceof Integer) {
            id = (Integer) levelId;
        }

        if (level == null && id > 0) {
            level = new Level();
            level.setId(id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (attrAdapter != null) {
            attrAdapter.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (attrAdapter != null) {
            attrAdapter.release();
        }
    }

    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator counts from 1, while pager positions count from 0.
                imageIndicator.setIndex(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private boolean updateFavoriteState() {
        if (WholesaleUtil.isWholesale(product)) {
            return favorite = true;
        }
        return favorite = false;
    }

    private void fetchProductData(String productId) {
        FragmentActivity activity = getActivity();
        // A product already held by the host activity is reused, and the return below skips the
        // network request. Without that return the product would be fetched and bound twice.
        if (activity instanceof ProductDetailActivity) {
            Product product = ((ProductDetailActivity) activity).getProduct();
            if (product != null) {

                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                this.product = product;
                this.addNumber = this.product.getAddNumber();
                // Both step and minimum are raised to at least 1, so quantity starts at 1 or more
                // and quantity changes never step by zero. For example, a minBuyNumber of 0 from
                // the server gives a starting quantity of 1.
                if (this.addNumber < 1) {
                    this.addNumber = 1;
                }
                this.minBuyNumber = this.product.getMinBuyNumber();
                if (this.minBuyNumber < 1) {
                    this.minBuyNumber = 1;
                }
                this.quantity = minBuyNumber;
                bindProduct();
                updateVisibility(product);

                // A nonzero groupId opens the purchase dialog as soon as the product is bound.
                // Products with custom attributes get the spec dialog; otherwise the count dialog
                // opens.
                if (groupId != 0) {
                    int id = -1;
                    Object levelId = UserManager.getInstance().getValue(this.activity, "level", "id");
                    if (levelId instanceof Integer) {
                        id = (Integer) levelId;
                    }

                    if (level == null && id > 0) {
                        level = new Level();
                        level.setId(id);
                    }

                    ArrayList<ProductAttrs> attrs = product.getCustomAttrs();
                    if (attrs != null && !attrs.isEmpty()) {
                        showSpecDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }


                // Promotions are requested only when the panic switch is on and the promotion type
                // is 3.
                if (product.isPanicSwitch() && product.getPromotionType() == 3) {
                    fetchPromotions();
                }

                return;
            }
        }

        BusinessApi.getInstance().getProduct(productId, new CommonApi.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                ToastUtils2.log("fetchProductData product : " + product);
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                ProductDetailFragment.this.product = product;
                addNumber = ProductDetailFragment.this.product.getAddNumber();
                if (addNumber < 1) {
                    addNumber = 1;
                }
                minBuyNumber = ProductDetailFragment.this.product.getMinBuyNumber();
                if (minBuyNumber < 1) {
                    minBuyNumber = 1;
                }
                quantity = minBuyNumber;
                bindProduct();
                updateVisibility(ProductDetailFragment.this.product);

                if (groupId != 0) {
                    ArrayList<ProductAttrs> attrs = ProductDetailFragment.this.product.getCustomAttrs();
                    if (attrs != null && !attrs.isEmpty()) {
                        showSpecDialog(2);
                    } else {
                        showCountDialog(2);
                    }
                }

                if (ProductDetailFragment.this.product.isPanicSwitch() && ProductDetailFragment.this.product.getPromotionType() == 3) {
                    fetchPromotions();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the spinner is hidden, and the content view stays hidden.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void goToOrderConfirm(int type) {
        // Nothing is built or started when canBuy rejects this purchase type.
        if (!canBuy(type)) {
            return;
        }

        // The quantity starts at minBuyNumber when the product is bound.
        ProductData data = buildProductData(quantity);

        if (type == 2) {
            // Both 0 and -1 mean no existing group, so the order gets -1 and the product's own
            // group price. Any other id carries the groupPrice held for that group.
            if (groupId != 0 && groupId != -1) {
                data.setGroupId(groupId);
                data.setPrice(groupPrice);
            } else {
                data.setGroupId(-1);
                data.setPrice(product.getGroupPrice());
            }
        }

        // 如果商品运费和商品价格两种状态，商品总价（购买数量*商品单价）不满足商品起送价则提示不能提交订单
        long dPrice = data.getPrice() * data.getCount() - product.getMall().getBeginMoney();

        // The shortfall is the order total minus the mall's minimum order amount, checked only
        // when the post type is 2. For example, price 1500 × count 2 − beginMoney 5000 = −2000, so
        // the order is blocked and the message shows the formatted 2000.
        if (data.getPostType() == 2 && dPrice < 0) {
            String toastMsg = String.format(activity.getString(R.string.bbc_cart_adapter_little_than_deliver),
                    PriceFormatter.format(-dPrice));
            // The formatted message may carry either the half-width or the full-width yen sign,
            // and only one form is swapped for the money unit. If neither is present, the replace
            // changes nothing.
            if (toastMsg.contains("¥")) {
                toastMsg = toastMsg.replace("¥", activity.getResources().getString(R.string.money_unit));
            } else {
                toastMsg = toastMsg.replace("￥", activity.getResources().getString(R.string.money_unit));
            }
            ToastUtils2.show(activity, toastMsg);
        } else {
            data.setProducttype2(product.getType());
            Intent i = new Intent(activity, OrderConfirmActivity.class);
            i.putExtra("intent_key_product_data", data);
            i.putExtra("mall_id", data.getMallId());
            i.putExtra("freight_id", data.getFreightId());
            i.putExtra("passed_address_id", passedAddressId);
            startActivity(i);
        }
    }

}
