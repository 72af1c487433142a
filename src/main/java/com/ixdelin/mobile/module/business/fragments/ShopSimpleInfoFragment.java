/*
 * Shows one shop's summary: logo, name, rating, detail or description, operator, address, delivery
 * terms and straight-line distance from the user. The shop id comes from the fragment arguments or
 * from a sticky RefreshCommentEvent. loadShop fetches the shop through BusinessApi, stores it in
 * the shop field and then fills the views in loadShopInfo. Distance is first computed from the
 * position cached in CommonApplication and recomputed when a one-shot AMap location fix arrives,
 * each time refreshing the delivery line. EventBus registration happens in onAttach and is undone
 * in onDestroy, which also destroys the WebView.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.MallMapActivity;
import com.ixdelin.mobile.module.business.activities.ShopSimpleInfoActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.RefreshCommentEvent;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.models.BusinessShop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopSimpleInfoFragment extends Fragment {
    private static final String ARG_PARAM1 = "shopID";
    /**
     * Set from the arguments in onCreate and replaced by each RefreshCommentEvent; loadShop sends
     * it in the request and the contact click passes it to IntentUtils.
     */
    private String shopId;
    /**
     * The host activity, taken in onCreateView; used for image loading, toasts, intents and the
     * location client.
     */
    private Context context;
    /**
     * Null until a fetch succeeds; loadShopInfo returns early while it is null, and startLocation
     * is only reached after it is set.
     */
    private BusinessShop shop;

    /**
     * Kept across onCreateView calls so the layout is inflated, bound and loaded once per fragment
     * instance; later calls return the same view.
     */
    private View rootView;
    private TextView deliverText;
    private TextView distanceText;
    private TextView nameText;
    private TextView scopeText;
    private RatingBar scoreBar;
    private TextView companyText;
    private TextView addressText;
    private TextView contactText;
    private TextView detailTitleText;
    private TextView describeText;
    private ImageView logoImage;
    private WebView webView;
    private FragmentWebChromeClient webChromeClient;
    /**
     * Straight-line distance in kilometres: calculateLineDistance gives metres, divided by 1000,
     * so 2500 m becomes 2.5.
     */
    private float distanceKm;
    private RelativeLayout shopInfoArea;

    public ShopSimpleInfoFragment() {
        // Required empty public constructor
    }


    /**
     * True when hosted by ShopSimpleInfoActivity, which shows the header area; it is only set when
     * arguments exist, otherwise it stays false.
     */
    private boolean inShopActivity;

    /**
     * Stores the id under the "shopID" key that onCreate reads back.
     */
    public static ShopSimpleInfoFragment newInstance(String shopId) {
        ShopSimpleInfoFragment fragment = new ShopSimpleInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString(ARG_PARAM1);
            inShopActivity = getActivity() instanceof ShopSimpleInfoActivity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Inflating and binding only on the first call keeps the earlier views and avoids starting
        // a second fetch.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_shop_simple_info, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    /**
     * Binds the views, wires the contact click, sets header visibility, configures the WebView and
     * then starts the fetch, so loading begins on first view creation.
     */
    private void initViews(View rootView) {
        shopInfoArea = (RelativeLayout) rootView.findViewById(R.id.buiness_shop_info_area);
        logoImage = (ImageView) rootView.findViewById(R.id.business_shop_image);
        nameText = (TextView) rootView.findViewById(R.id.business_shop_name);
        detailTitleText = (TextView) rootView.findViewById(R.id.tv_shop);
        scoreBar = (RatingBar) rootView.findViewById(R.id.business_shop_scope);
        scopeText = (TextView) rootView.findViewById(R.id.business_shop_scope_txt);
        deliverText = (TextView) rootView.findViewById(R.id.business_shop_deliver);
        distanceText = (TextView) rootView.findViewById(R.id.business_shop_distance);
        webView = (WebView) rootView.findViewById(R.id.webview);
        describeText = (TextView) rootView.findViewById(R.id.business_shop_simple_describe);
        companyText = (TextView) rootView.findViewById(R.id.business_shop_simple_company);
        addressText = (TextView) rootView.findViewById(R.id.business_shop_simple_address);
        contactText = (TextView) rootView.findViewById(R.id.business_shop_simple_contact);
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from building or starting the contact intent is caught and
                    // printed, so the tap does not crash the screen.
                    startActivity(IntentUtils.getContactIntent(context, shopId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Hidden until loadShopInfo has a shop and makes it visible.
        contactText.setVisibility(View.GONE);
        if (inShopActivity) {
            shopInfoArea.setVisibility(View.VISIBLE);
        } else {
            shopInfoArea.setVisibility(View.GONE);
        }
        initWebView();
        loadShop();
    }

    /**
     * JavaScript and DOM storage are on for the description page; caching and app cache are off,
     * so each load renders the freshly fetched HTML.
     */
    private void initWebView() {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextZoom(100);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setDomStorageEnabled(true);

        WebSettings ws = webView.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setAppCacheEnabled(false);
        ws.setLoadsImagesAutomatically(true);
        ws.setGeolocationEnabled(false);
        ws.setNeedInitialFocus(false);
        ws.setSaveFormData(false);
        webChromeClient = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // tel: links open the dialer with the number filled in instead of going to
                // UrlRouter.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Links open outside this WebView, so no outside page reaches the bridge that the
                // shop's own description is given.
                UrlRouter.open(ShopSimpleInfoFragment.this.getActivity(), url, "");
                return true;
            }
        });
    }

    /**
     * Being sticky, the last posted event is delivered as soon as onAttach registers; each event
     * replaces shopId and fetches that shop again.
     */
    @Subscribe(sticky = true)
    public void onResfreshSSPEvent(RefreshCommentEvent event) {
        shopId = event.getShopID();
        loadShop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * getString needs the fragment to be attached, so an answer that arrives after detaching is
     * dropped.
     */
    private void loadShopInfo() {
        if (shop == null)
            return;

        if (!isAdded())
            return;

        // The logo URL is scaled to 40 by 40, with a placeholder shown until it loads.
        ImageLoader2
                .with(context)
                .load(ImageUrlUtils.getScaledUrl(context, shop.getLogo(), 40, 40))
                .placeholder(R.mipmap.def_item)
                .centerCrop()
                .into(logoImage);
        nameText.setText(shop.getName());
        scoreBar.setRating(shop.getScore());

        // A non-empty detail wins over the plain description and is shown in the WebView;
        // otherwise the TextView is used.
        String detail = shop.getDetail();
        if (!TextUtils.isEmpty(detail)) {
            detailTitleText.setText(getString(R.string.business_shop_detail));
            webView.setVisibility(View.VISIBLE);
            describeText.setVisibility(View.GONE);
            // A fragment not starting with <html> is formatted and wrapped in the
            // com_web_mobile_adapter template, and the bridge is exposed as android_bridge; a full
            // document is loaded as it is without the bridge.
            if (!detail.startsWith("<html>")) {
                String htmlContent = String.format(getString(R.string.com_web_mobile_adapter),
                        AndroidBridge.formatContent(detail));
                webView.addJavascriptInterface(new AndroidBridge(context), "android_bridge");
                webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
            } else {
                webView.loadDataWithBaseURL("", detail, "text/html", "UTF-8", "");
            }
        } else {
            detailTitleText.setText(getString(R.string.business_shop_describe)); // 简介
            webView.setVisibility(View.GONE);
            describeText.setVisibility(View.VISIBLE);
            String desc = shop.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                describeText.setText(desc);
            } else {
                // Both detail and description empty: a placeholder text is shown.
                describeText.setText(getString(R.string.fragment_store_none));
            }

        }

        //综合评分
        scopeText.setText(String.format(getString(R.string.bbc_rate_format), shop.getScore()));
        //经营者
        companyText.setText(shop.getOperatorName());
        //地址
        String address = "";
        if (shop.getAddress() != null) {
            // Removes every "0_" and then every remaining underscore, so "A_B_0_C" becomes "A_B_C"
            // and then "ABC".
            address = shop.getAddress().replace("0_", "").replace("_", "");
        }

        addressText.setText(address);
        // Addresses starting with "海外" hide the map entry; any other address makes the address row
        // open MallMapActivity with the shop as an extra.
        if (address.startsWith("海外")) {
            rootView.findViewById(R.id.business_map_detail).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.mall_addr_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MallMapActivity.class);
                    intent.putExtra("mall", shop);
                    startActivity(intent);
                }
            });
        }

        // Contact becomes usable only now that a shop has loaded.
        contactText.setVisibility(View.VISIBLE);
        // The fix is requested first, but the distance below is computed right away from the
        // cached position so a value shows before the fix arrives.
        startLocation();
        LatLng toLatLng = new LatLng(shop.getLatitude(), shop.getLongitude());
        distanceKm = AMapUtils.calculateLineDistance(CommonApplication.getInstance().getLatLng(), toLatLng) / 1000;
        updateDeliveryInfo();
    }

    /**
     * With delivery enabled, deliverText gets the minimum order plus, when nonzero, the delivery
     * fee after a "   |   " separator, and distanceText gets the distance; otherwise deliverText
     * shows the distance and distanceText is hidden.
     */
    private void updateDeliveryInfo() {
        if (shop.isEnableDist()) {
            // The cast to long drops any fractional part before PriceFormatter formats the amount.
            String deliveryFee = String.format(context.getString(R.string.bbc_cart_adapter_start_deliver_fee),
                    PriceFormatter.formatPrice((long) shop.getBeginMoney()));
            if (shop.getDistMoney() != 0) {
                deliveryFee = deliveryFee.concat("   |   ")
                        .concat(String.format(context.getString(R.string.bbc_cart_adapter_deliver_fee),
                                PriceFormatter.formatPrice((long) shop.getDistMoney())));
            }
            // Applied to the joined string, so both amounts are formatted together.
            deliveryFee = PriceFormatter.formatPriceText(context, deliveryFee);
            deliverText.setText(deliveryFee);
            distanceText.setText(String.format(context.getString(R.string.bbc_main_page_mall_item_distance_1), distanceKm));
        } else {
            deliverText.setText(String.format(context.getString(R.string.bbc_main_page_mall_item_distance_1), distanceKm));
            distanceText.setVisibility(View.GONE);
        }
    }

    /**
     * Each success replaces shop and refills every view; a null result shows the server-error
     * toast and a failure shows the exception message.
     */
    private void loadShop() {
        BusinessApi.getInstance().getBusinessShop(shopId, new ResponseHandler.ResultCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop result) {
                if (result != null) {
                    shop = result;
                    loadShopInfo();
                } else {
                    ToastUtils2.showToast(context, R.string.activity_product_detail_server_error);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, e.getMessage());
            }
        });
    }


    /////////////////////////////////////////////////////////////////////////
    ////////////                  定位相关                   ///////////////
    /////////////////////////////////////////////////////////////////////////

    private void startLocation() {
        // Asks for a single fix, taking the latest one, with address data included.
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);

        mLocationOption.setNeedAddress(true);
        final AMapLocationClient locationClient = new AMapLocationClient(context);
        //设置定位参数
        locationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                ToastUtils2.log("onLocationChanged : " + location);
                // One fix is asked for, so the client is released once it answers.
                locationClient.onDestroy();
                if (location != null) {
                    // A successful fix is cached in CommonApplication, so later loads start from
                    // it, and distanceKm is recomputed from it.
                    if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        double latitude = location.getLatitude();//获取纬度
                        double longitude = location.getLongitude();//获取经度
                        LatLng locationLatLng = new LatLng(latitude, longitude);
                        CommonApplication.getInstance().setLatLng(locationLatLng);
                        LatLng toLatLng = new LatLng(shop.getLatitude(), shop.getLongitude());
                        distanceKm = AMapUtils.calculateLineDistance(locationLatLng, toLatLng) / 1000;
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        ToastUtils2.log("location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());

                        // A failed fix is logged and its error info is shown as a toast; the
                        // cached distance stays.
                        ToastUtils.showToast(getActivity(), location.getErrorInfo());
                    }
                }
                // Runs for a null, failed or successful location, so the delivery line is
                // refreshed either way.
                updateDeliveryInfo();
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onAttach so no more events reach this fragment.
        EventBus.getDefault().unregister(this);

        // Child views are removed and the WebView is destroyed to release its resources along with
        // the fragment.
        webView.removeAllViews();
        webView.destroy();
    }
}
