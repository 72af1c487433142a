/*
 * Shows a scrolling home page of product areas in a RecyclerView, under a toolbar whose layout
 * depends on an area mode read from resources and location access. initData starts loading:
 * without a zone code it first asks for location permission and locates the device, possibly
 * resolving a geo area list, and each of those paths ends in onRefresh. onRefresh resets the
 * paging state, and loadData then takes either the config-driven block request or the older
 * home-area and label-area chain, both of which can continue into loadProducts, which pages the
 * bottom product list ten at a time. The fields areas, productArea, productOffset, appending,
 * noMoreData, requesting and productRequestId are shared by refresh, scroll paging and the network
 * callbacks. Cart and message listeners keep the toolbar badges current, and sticky login or
 * logout events trigger a full reload.
 */
package com.ixdelin.mobile.module.business.fragments;

import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.ChooseCityActivity;
import com.ixdelin.mobile.module.business.activities.PickAddressActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.adapters.area.AreaAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.api.HomeAreaRepository;
import com.ixdelin.mobile.module.business.api.ResultObserver;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.models.HomeArea;
import com.ixdelin.mobile.module.business.models.LabelArea;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqArea;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MessageCountWatcher;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.ThemeHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.HPVisualConfigBBC;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;
import com.ixdelin.mobile.module.common.widget.ToolbarBgBehavior;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnRefreshListener so the pull-to-refresh gesture and every internal reload (location
 * results, picker results, login events) go through the same onRefresh reset.
 */
public class BusinessProductFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so the list is shared by every instance of the fragment and outlives any one of
     * them; loadGeoArea replaces its contents and the area text click hands it to
     * ChooseCityActivity, while an empty list makes that click retry location instead.
     */
    private static ArrayList<GeoArea> geoAreas = new ArrayList<>();

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AreaAdapter adapter;
    /**
     * The same list object is handed to AreaAdapter at construction and is only ever mutated in
     * place, so notifyDataSetChanged shows the changes; the item decoration also reads it by
     * adapter position.
     */
    private ArrayList<Area> areas = new ArrayList<>();
    /**
     * Set when a product page comes back null, empty or shorter than 10 items; while true,
     * reaching the bottom only updates the footer text, until onRefresh clears it.
     */
    private boolean noMoreData = false;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Marks that the bottom was reached after the last page, when the footer is switched to the
     * all-loaded text; onRefresh clears it.
     */
    private boolean footerShown;

    /**
     * The one area that collects every bottom-list product: the first non-empty page object is
     * added to areas once, and later pages are merged into its product list so the adapter keeps
     * showing the same object.
     */
    private ProductArea productArea;
    /**
     * Next offset sent to getProductArea, always set to the number of products collected so far;
     * after pages of 10 and 7 items it is 17.
     */
    private int productOffset;
    /**
     * True while a page requested by scrolling to the bottom is in flight; it decides whether a
     * returned page is appended to or replaces the collected products.
     */
    private boolean appending;
    private Toolbar toolbar;
    private ToolbarAlphaBehavior toolbarAlphaBehavior;
    private View bgBanner;
    private ToolbarBgBehavior toolbarBgBehavior;

    //显示地点信息
    private TextView areaText;
    /**
     * 1 shows the tappable area name backed by geo areas, 2 shows the location container with a
     * deliver address, 3 shows the plain toolbar; chosen once in initToolbar.
     */
    private int areaMode;
    /**
     * latitude, longitude and adCode hold the last location fix or picked city or address, and are
     * what getGeoAreaList is called with.
     */
    private double latitude;
    private double longitude;
    private String adCode;
    private View locationContainer;
    private View locationArrow;
    /**
     * An empty value means no zone is chosen: initData then goes through location, loadConfig asks
     * for the general config and loadHomeBlocks omits the zone.
     */
    private String zoneCodeId = "";
    private String zoneName = "";

    /**
     * scrollOffset is the running sum of vertical scroll deltas, and scrollThreshold is one screen
     * height; the back-to-top button shows once the sum passes the threshold.
     */
    private int scrollOffset;
    private int scrollThreshold;

    private ImageButton backTopButton;
    private TextView pageText;
    /**
     * Guards loadProducts so only one current product request runs at a time.
     */
    private boolean requesting;
    /**
     * Identifies the current product request; results of older requests are ignored.
     */
    private int productRequestId;
    private TextView titleText;
    private TextView searchEditText;
    private ImageButton cartButton;
    private Button cartNumText;
    private TextView deliverAddressText;
    private Address deliverAddress;
    private ImageButton searchButton;
    private ImageView bgImage;
    private HPVisualConfigBBC homeConfig;
    private View msgLayout;
    private View toolbarLayout;
    private View toolbarLayout2;
    private View msgNum;

    /**
     * Built without arguments, so onCreate leaves both zone strings empty and initData goes
     * through the location permission path.
     */
    public static BusinessProductFragment newInstance() {
        return new BusinessProductFragment();
    }

    /**
     * Stores the zone under the keys onCreate reads back; a non-empty zone code makes initData
     * skip location and load directly under that zone name.
     */
    public static BusinessProductFragment newInstanceWithZone(String zoneCode,String zoneName) {
        BusinessProductFragment fragment = new BusinessProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("zoneCodeId",zoneCode);
        bundle.putString("zoneName",zoneName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment came from newInstance, and both zone strings then
        // fall back to empty.
        Bundle bundle = getArguments();
        if(bundle != null) {
            zoneCodeId = bundle.getString("zoneCodeId","");
            zoneName = bundle.getString("zoneName","");
        } else {
            zoneCodeId = "";
            zoneName = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached here and used by every helper and listener below, so it must be set before
        // inflateView runs.
        context = getActivity();
        ToastUtils2.log("ProductFragment onCreateView");
        // The fake status bar is added or removed on every view creation, even when rootView is
        // reused, so it follows the current theme style.
        if (ThemeHelper.isAlphaStyle()) {
            removeFakeStatusBar();
        } else {
            addFakeStatusBar();
        }
        // rootView is kept on the fragment, so when the view is recreated the same tree is
        // returned and initViews and initData are not run a second time; only the first creation
        // triggers a load.
        if (rootView == null) {
            inflateView(inflater, container);
        }

        return rootView;
    }

    /**
     * Picks the alpha-style layout or the normal one; initViews then looks up the same ids in
     * either.
     */
    private void inflateView(LayoutInflater inflater, ViewGroup container) {
        if (ThemeHelper.isAlphaStyle()) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_product_alpha, container, false);
        } else {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_product, container, false);
        }
        // initViews must run before initData, because initData uses refreshLayout and areaText,
        // which initViews binds.
        initViews(rootView);
        initData();
    }

    private void initData() {
        // With no zone the spinner is shown and the permission, location and optional geo-area
        // steps end in onRefresh; with a zone its name is shown and loading starts at once.
        if (TextUtils.isEmpty(zoneCodeId)) {
            refreshLayout.setRefreshing(true);
            requestLocationPermission();
        } else {
            areaText.setText(zoneName);
            onRefresh();
        }
    }

    /**
     * The toolbar is set up first because it fixes areaMode, which the scroll listener and
     * initDeliverAddress read; the cart listener added here is the same instance removed in
     * onDestroy.
     */
    private void initViews(View view) {
        initToolbar(view);
        initRecyclerView(view);
        // 注册购物车监听
        CartManager2.getInstance(context).addListener(cartListener);
        ThemeHelper.loadBackground(bgImage);
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        // Only the alpha style has a toolbar alpha behavior to recolor, and it is null in the
        // other styles.
        if (!ThemeHelper.isAlphaStyle() || toolbarAlphaBehavior == null || toolbar == null) return;
        toolbarAlphaBehavior.refreshToolbarColor(toolbar);
    }

    private void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbarLayout = toolbar.findViewById(R.id.toolbar_layout);
        toolbarLayout2 = toolbar.findViewById(R.id.toolbar_layout2);
        // A resource value of 1 forces area mode 1; otherwise mode 2 needs both the show-location
        // flag and location access; anything else falls back to mode 3.
        if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
            areaMode = 1;
        } else if (context.getResources().getBoolean(R.bool.showLocationInProduct) && GeoUtils.hasLocationAccess(context)) {
            areaMode = 2;
        } else {
            areaMode = 3;
        }
        setupToolbarMode(areaMode);
    }

    /**
     * Modes 1 and 2 use the second toolbar layout with its "2" ids and mode 3 uses the first;
     * msgLayout and msgNum are rebound on every call, so showDefaultArea passing 3 moves the
     * message badge to the normal layout's views. The parameter shadows the field, so the areaMode
     * field itself is not changed here.
     */
    private void setupToolbarMode(int areaMode) {
        if (areaMode == 1 || areaMode == 2) {
            toolbarLayout.setVisibility(View.GONE);
            toolbarLayout2.setVisibility(View.VISIBLE);
            msgLayout  = toolbarLayout2.findViewById(R.id.msg_layout2);
            msgNum  = toolbarLayout2.findViewById(R.id.tv_msg_num2);
            initAreaToolbar(rootView);

        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            toolbarLayout2.setVisibility(View.GONE);
            msgLayout  = toolbarLayout.findViewById(R.id.msg_layout);
            msgNum  = toolbarLayout.findViewById(R.id.tv_msg_num);
            initNormalToolbar(rootView);
        }
        // 设置toolbar behavior根据主题类型
        setupToolbarBehavior();
        // 消息中心
        if(getResources().getBoolean(R.bool.showHomeMessageIcon)) {
            // The click sends a logged-out user to login; otherwise it opens the message center
            // through a URI built from the app id, with the flag extra set to true or false by
            // comparing two integer resources against 1001, and opens the notice screen when
            // neither is below it.
            msgLayout.setVisibility(View.VISIBLE);
            msgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().needsLogin(context)) {
                        LoginNavigator.navigateToLogin(context);
                    } else if(getResources().getInteger(R.integer.business)<1001) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.center")));
                        intent.putExtra("INTENT_KEY_IS_BBC", true);
                        startActivity(intent);
                    } else if(getResources().getInteger(R.integer.support)<1001) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.center")));
                        intent.putExtra("INTENT_KEY_IS_BBC", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(getActivity().getString(R.string.app_id).concat("://module.account.message.notice")));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void setupToolbarBehavior() {
        // Only the alpha style gets a top-to-bottom gradient toolbar background, a status bar
        // color and a reset of the toolbar alpha behavior, so the toolbar starts in its unscrolled
        // state; onRefresh calls this again to restore that state.
        if (ThemeHelper.isAlphaStyle()) {
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x47000000, 0x00000000});
            // mutate gives this drawable its own state, so later changes to it are not shared with
            // other drawables from the same source.
            gradientDrawable.mutate();
            toolbar.setBackgroundDrawable(gradientDrawable);
            final int color = context.getResources().getColor(R.color.color_primary);
            StatusBarUtils.setStatusBarColor(getActivity(), 0, color, toolbar);
            toolbarAlphaBehavior = (ToolbarAlphaBehavior) ((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior();
            toolbarAlphaBehavior.resetScroll();
        }
    }

    /**
     * Adds two status-bar-height views in the primary color: one at index 0 of the content's first
     * child when that child is a LinearLayout (otherwise the child gets a top margin of that
     * height), and one added to the content view itself. It returns early with no activity, when
     * its own decor view is already present, so repeated calls add nothing more, or when no view
     * has the StatusBarUtils id.
     */
    private void addFakeStatusBar() {
        ToastUtils2.log("StatusBar bbc addFakeStatusBar called");
        // 添加假的statusbar
        if (getActivity() == null) return;
        if (getActivity().findViewById(R.id.normal_status_bar_in_decor_id) != null) {
            return;
        }
        // 是否需要statusBar占位
        if (getActivity().findViewById(StatusBarUtils.STATUS_BAR_ID) == null) {
            return;
        }
        ToastUtils2.log("StatusBar bbc addFakeStatusBar add");
        View statusBarInLiner = new View(context);
        statusBarInLiner.setId(R.id.normal_status_bar_in_liner_id);
        statusBarInLiner.setBackgroundColor(context.getResources().getColor(R.color.color_primary));
        View statusBarInDecor = new View(context);
        statusBarInDecor.setId(R.id.normal_status_bar_in_decor_id);
        statusBarInDecor.setBackgroundColor(context.getResources().getColor(R.color.color_primary));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(context));
        ViewGroup decor = (ViewGroup) getActivity().findViewById(android.R.id.content);
        if (decor.getChildAt(0) instanceof LinearLayout) {
            LinearLayout container = (LinearLayout) decor.getChildAt(0);
            container.addView(statusBarInLiner, 0, layoutParams);
        } else {
            if (decor.getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) decor.getChildAt(0).getLayoutParams()).setMargins(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
            }
        }
        decor.addView(statusBarInDecor, layoutParams);
    }

    /**
     * Undoes addFakeStatusBar, and only when its decor view is found: the decor view is removed,
     * then either the inserted LinearLayout child view or the top margin.
     */
    private void removeFakeStatusBar() {
        ToastUtils2.log("StatusBar bbc removeFakeStatusBar called");
        if (getActivity() == null) return;
        View statusBarInDecor = getActivity().findViewById(R.id.normal_status_bar_in_decor_id);
        if (statusBarInDecor != null) {
            ToastUtils2.log("StatusBar bbc removeFakeStatusBar remove");
            ViewGroup decor = (ViewGroup) getActivity().findViewById(android.R.id.content);
            decor.removeView(statusBarInDecor);
            if (decor.getChildAt(0) instanceof LinearLayout) {
                LinearLayout container = (LinearLayout) decor.getChildAt(0);
                View statusBarInLiner = getActivity().findViewById(R.id.normal_status_bar_in_liner_id);
                container.removeView(statusBarInLiner);
            } else {
                if (decor.getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) decor.getChildAt(0).getLayoutParams()).setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Binds the views of the first toolbar layout used in mode 3; search mode 1 shows a search
     * icon button, and any other mode shows a tinted search field in place of the title.
     */
    private void initNormalToolbar(View view) {
        titleText = toolbar.findViewById(R.id.title);
        ImageButton scannerButton = view.findViewById(R.id.sweep);
        searchEditText = toolbar.findViewById(R.id.search_edit);
        cartButton = view.findViewById(R.id.cart);
        searchButton = toolbar.findViewById(R.id.search);
        // 自定义隐藏导航栏标题
        NavTitleHelper.setupNavTitle(context, titleText, R.bool.hidden_nav_title_business, R.string.activity_main_tab_business, R.string.activity_main_nav_business);
        // search
        if (ThemeHelper.getSearchMode() == 1) {
            searchEditText.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        } else {
            searchEditText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            // tint the search icon
            Drawable drawable = searchEditText.getCompoundDrawables()[0];
            // Index 0 is the left compound drawable; it is mutated before the color filter so the
            // tint stays on this instance and does not change other users of the same drawable.
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            searchEditText.setCompoundDrawables(drawable, null, null, null);
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        }
        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ScannerActivity.class);
                // Both toolbar variants start the scanner with the same fromWhere extra value.
                intent.putExtra("fromWhere", 1);
                startActivity(intent);
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });
        // Both cart layouts are hidden whichever toolbar variant is active, so the setting also
        // covers a later switch of toolbar layout.
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            view.findViewById(R.id.cart_layout).setVisibility(View.GONE);
            view.findViewById(R.id.cart_layout2).setVisibility(View.GONE);
        }
        // refreshCartBadge writes to whichever cart count view was bound last, this one or the "2"
        // variant.
        cartNumText = view.findViewById(R.id.cart_num);
    }

    /**
     * Binds the "2" views of the second toolbar layout for area modes 1 and 2; mode 1 shows the
     * tappable area text and hides the location container, and mode 2 does the reverse.
     */
    private void initAreaToolbar(View view) {
        // 设置当前区域
        areaText = toolbar.findViewById(R.id.area2);
        // 设置当前定位
        locationContainer = view.findViewById(R.id.location_container2);
        locationArrow = view.findViewById(R.id.location_arrow2);
        // 设置标题
        titleText = toolbar.findViewById(R.id.title2);
        ImageButton scannerButton = view.findViewById(R.id.sweep2);
        searchEditText = toolbar.findViewById(R.id.search_edit2);
        cartButton = view.findViewById(R.id.cart2);
        searchButton = toolbar.findViewById(R.id.search2);
        // 自定义隐藏导航栏标题
        NavTitleHelper.setupNavTitle(context, titleText, R.bool.hidden_nav_title_business, R.string.activity_main_tab_business, R.string.activity_main_nav_business);
        // set ui
        setupSearchMode();
        // scanner
        scannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ScannerActivity.class);
                intent.putExtra("fromWhere", 1);
                startActivity(intent);
            }
        });
        // cart
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });
        // 购物车
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            view.findViewById(R.id.cart_layout).setVisibility(View.GONE);
            view.findViewById(R.id.cart_layout2).setVisibility(View.GONE);
        }
        cartNumText = view.findViewById(R.id.cart_num2);
        // address
        if (areaMode == 1) {
            areaText.setVisibility(View.VISIBLE);
            locationContainer.setVisibility(View.GONE);
            areaText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With cached geo areas the list is passed through the static setter and the
                    // city picker starts with request code 20, handled in onActivityResult; with
                    // none, location is requested again, which can fill the list through
                    // loadGeoArea.
                    if (geoAreas != null && !geoAreas.isEmpty()) {
                        Intent intent = new Intent(context, ChooseCityActivity.class);
                        ChooseCityActivity.setCities(geoAreas);
                        startActivityForResult(intent, 20);
                    } else {
                        requestLocationPermission();
                    }
                }
            });
        } else if (areaMode == 2) {
            areaText.setVisibility(View.GONE);
            locationContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the search setup in initNormalToolbar, this variant also makes the title visible in
     * search mode 1; loadConfig runs it again after a config arrives so the toolbar follows the
     * theme helper's current search mode.
     */
    private void setupSearchMode() {
        // search
        if (ThemeHelper.getSearchMode() == 1) {
            searchEditText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        } else {
            searchEditText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            // tint the search icon
            Drawable drawable = searchEditText.getCompoundDrawables()[0];
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            searchEditText.setCompoundDrawables(drawable, null, null, null);
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, SearchActivity.class));
                }
            });
        }
    }

    /**
     * The cart badge is recomputed on each resume; the message badge is registered only when the
     * icon is enabled and the user is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        //刷新购物车数量
        refreshCartBadge();
        // 消息中心的未读数量
        if(getResources().getBoolean(R.bool.showHomeMessageIcon) && !UserManager.getInstance().needsLogin(getActivity())) {
            registerMessageBadge();
        }
    }

    /** Made once and kept, so each resume registers the same listener and onDestroy drops it. */
    private MessageCountWatcher.Listener messageListener;

    /**
     * 消息中心
     */
    private void registerMessageBadge() {
        // The callbacks only toggle msgNum, which points to the badge view of whichever toolbar
        // layout setupToolbarMode bound last.
        if (messageListener == null) messageListener = new MessageCountWatcher.Listener() {
            @Override
            public void onUnreadShown() {
                msgNum.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUnreadHidden() {
                msgNum.setVisibility(View.GONE);
            }
        };
        MessageCountWatcher.register(messageListener);
    }

    /**
     * Sums the count of every cart product instead of counting lines, treating a null list as
     * zero; for counts 2, 50 and 60 the total is 112 and the badge shows "99+". A zero total hides
     * the badge, and any other total replays the bounce animation on each call.
     */
    public void refreshCartBadge() {
        List<ProductData> cartProducts = CartManager2.getInstance(context).getProducts();
        int count = 0;
        if (cartProducts != null) {
            for (ProductData product : cartProducts) {
                count += product.getCount();
            }
        }
        if (count == 0) {
            cartNumText.setVisibility(View.GONE);
        } else {
            cartNumText.setVisibility(View.VISIBLE);
            cartNumText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
            if (count > 99) {
                cartNumText.setText("99+");
            } else {
                cartNumText.setText(String.valueOf(count));
            }
        }
    }

    private void initRecyclerView(final View root) {
        deliverAddressText = root.findViewById(R.id.deliver_address);
        bgImage = root.findViewById(R.id.bg_image);
        emptyText = root.findViewById(R.id.bg_text);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        // In the alpha style the spinner starts 64dp down and ends at 5/3 of that; at density 3 it
        // runs from 192px to 320px, below the overlaid toolbar.
        if (ThemeHelper.isAlphaStyle()) {
            int offset = PriceFormatter.dpToPx(context, 64);
            refreshLayout.setProgressViewOffset(false, offset, offset * 5 / 3);
        }
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        if (ThemeHelper.isAlphaStyle()) {
            int offset = PriceFormatter.dpToPx(context, 64);
            refreshLayout.setProgressViewOffset(false, offset, offset * 5 / 3);
        }
        //设置 RecyclerView
        recyclerView = root.findViewById(R.id.recycler_view);
        // The decoration is added only when the list has none, so a repeated call does not stack
        // the spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each item's top spacing comes from its own area config; with spacing 10px at
                    // density 2 in layout style 2, the first item gets 10 - 6 = 4px and the others
                    // 10 - 12 = -2px, so they overlap slightly.
                    Area area = areas.get(parent.getChildAdapterPosition(view));
                    outRect.left = 0;
                    if (ThemeHelper.getLayoutStyle() == 2) {
                        // 第一个Item单独调整
                        if (parent.getChildAdapterPosition(view) == 0) {
                            outRect.top = ThemeHelper.getItemSpacing(area.getConfig()) - PriceFormatter.dpToPx(context, 3);
                        } else {
                            outRect.top = ThemeHelper.getItemSpacing(area.getConfig()) - PriceFormatter.dpToPx(context, 6);
                        }
                    } else {
                        outRect.top = ThemeHelper.getItemSpacing(area.getConfig());
                    }

                    // Checked after the style branch, so in banner style the first item's top of
                    // spacing plus 80dp replaces whatever that branch set.
                    if (parent.getChildAdapterPosition(view) == 0 && ThemeHelper.isBannerStyle()) {
                        outRect.top = ThemeHelper.getItemSpacing(area.getConfig()) + PriceFormatter.dpToPx(context, 80);
                    }
                    outRect.right = 0;
                    outRect.bottom = 0;
                    // 针对旧的布局的top特化处理
                    if (!ThemeHelper.useNewLayout) {
                        // Applied last, so in the old layout the top banner and quick menu areas
                        // always get zero top spacing, even as the first item in banner style.
                        if ("topBannerResults".equals(area.getRecommendArea()) || "quickMenuResults".equals(area.getRecommendArea())) {
                            outRect.top = 0;
                        }
                    }
                }
            });
        }
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter gets the areas list itself, not a copy, which is why every load mutates that
        // list and then notifies the adapter.
        adapter = new AreaAdapter(context, areas);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only at the bottom, and the requesting check
                // keeps a new page from starting while one is in flight.
                if (!recyclerView.canScrollVertically(1) && !requesting) {
                    if (!appending && !noMoreData) {
                        // The new layout pages only when paging is enabled and a first product
                        // page has already created productArea; the old layout always pages and
                        // also shows the spinner.
                        if (ThemeHelper.useNewLayout) {
                            if (ThemeHelper.isPagingEnabled() && productArea != null) {
                                appending = true;
                                loadProducts();
                            }
                            //否则不要分页，不会再滚动加载请求
                        } else {
                            appending = true;
                            refreshLayout.setRefreshing(true);
                            loadProducts();
                        }
                    } else if (noMoreData) {
                        // When every page is loaded, reaching the bottom only switches the footer
                        // text, if the root contains a footer view.
                        footerShown = true;
                        View footer = root.findViewById(R.id.load_more_footer);
                        if (footer != null) {
                            ((TextView) footer).setText(R.string.all_already_reach_bottom);
                        }
                    }
                }
                // 显示/隐藏地址
                if (areaMode == 2) {
                    // The idle state shows the delivery address and its arrow; every other state
                    // hides them.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        deliverAddressText.setVisibility(View.VISIBLE);
                        locationArrow.setVisibility(View.VISIBLE);
                    } else {
                        deliverAddressText.setVisibility(View.GONE);
                        locationArrow.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The sum is reset only by scrollToTop; with a 1920px threshold, scrolling 2000px
                // down shows the button and scrolling back up 150px hides it.
                scrollOffset += dy;
                if (scrollOffset - scrollThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }
        });
        initBannerBehavior();
        initBackTop();
        initDeliverAddress();
    }

    /**
     * Only the banner style looks up the background banner and its behavior from its
     * CoordinatorLayout params; the adapter is given the banner view even when the lookup found
     * none. loadConfig runs this again after a config arrives.
     */
    private void initBannerBehavior() {
        if (ThemeHelper.isBannerStyle()) {
            bgBanner = rootView.findViewById(R.id.bg_banner);
            if (bgBanner != null) {
                toolbarBgBehavior = (ToolbarBgBehavior) ((CoordinatorLayout.LayoutParams) bgBanner.getLayoutParams()).getBehavior();
            }
            adapter.setBannerView(bgBanner);
        }
    }

    private void initBackTop() {
        // The back-to-top threshold is one screen height, and the page text view is kept hidden.
        scrollThreshold = PriceFormatter.getScreenHeight(context);
        pageText = rootView.findViewById(R.id.page);
        backTopButton = rootView.findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    /**
     * Jumps to the first item without animation and resets scrollOffset, so the next scroll event
     * hides the button; the alpha toolbar goes back to transparent and the banner to its start
     * translation to match the top position.
     */
    private void scrollToTop() {
        scrollOffset = 0;
        layoutManager.scrollToPosition(0);
        if (ThemeHelper.isAlphaStyle() && toolbarAlphaBehavior != null && toolbar != null) {
            toolbarAlphaBehavior.setToolbarAlpha(toolbar, 0);
            toolbarAlphaBehavior.resetScroll();
        }
        if (toolbarBgBehavior != null && bgBanner != null) {
            toolbarBgBehavior.resetTranslation(bgBanner);
        }
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        // A fragment that becomes visible with an error recorded and nothing listed reloads on its
        // own; onRefresh clears errorShown first.
        if (isVisibleToUser && errorShown && areas.isEmpty()) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Builds one request item per config block, in block order, carrying its type and key; type 4
     * blocks send their config's adv style, or 3 when the block has no config, and panic mode 1 is
     * copied across. Position comes from the app-wide LatLng set by location or address picking,
     * and the zone is sent only when one is chosen.
     */
    private void loadHomeBlocks() {
        emptyText.setVisibility(View.GONE);
        ArrayList<ReqArea.ReqItem> requestList = new ArrayList<>();
        for (HPVisualConfigBBC.Block block : homeConfig.getBlocks()) {
            ReqArea.ReqItem reqItem = new ReqArea.ReqItem();
            reqItem.setType(block.getType());
            reqItem.setKey(block.getKey());
            if (block.getType() == 4) {
                reqItem.setStyle(block.getConfig() != null ? block.getConfig().getAdvStyle() : 3);
            }
            if (block.getConfig() != null && block.getConfig().getPanicMode() == 1) {
                reqItem.setPanicMode(1);
            }
            requestList.add(reqItem);
        }
        ReqArea reqArea = new ReqArea();
        reqArea.setRequestList(requestList);
        reqArea.setLatitude(CommonApplication.getInstance().getLatLng().latitude);
        reqArea.setLongitude(CommonApplication.getInstance().getLatLng().longitude);
        if (!TextUtils.isEmpty(zoneCodeId)) {
            reqArea.setZoneCodeId(zoneCodeId);
        }
        // Success replaces areas with the returned list; failure clears it and checks the network.
        // Both then load products when paging is enabled, appending the product area after the
        // blocks, or else stop the spinner and show the empty text if nothing is listed.
        HomeAreaRepository.getInstance().loadHomeAreas(reqArea, new ResultObserver() {
            @Override
            public void onSuccess(Object result) {
                List<Area> areaList = (List<Area>) result;
                ToastUtils2.log("areaList : " + areaList);
                areas.clear();
                areas.addAll(areaList);
                adapter.notifyDataSetChanged();
                // 分页的话继续加载产品列表
                if (ThemeHelper.isPagingEnabled()) {
                    loadProducts();
                } else {
                    refreshLayout.setRefreshing(false);
                    if (areas.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                areas.clear();
                checkNetwork();
                adapter.notifyDataSetChanged();
                // 分页的话继续加载产品列表
                if (ThemeHelper.isPagingEnabled()) {
                    loadProducts();
                } else {
                    refreshLayout.setRefreshing(false);
                    if (areas.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The old layout chains home area, then label area, then products; an error passes null
     * forward, so the chain always reaches loadProducts.
     */
    private void loadHomeArea() {
        BusinessApi.getInstance().getProductHomeArea(zoneCodeId, new ResponseHandler.ResultCallback<HomeArea>() {
            @Override
            public void onSuccess(HomeArea homeArea) {
                loadLabelArea(homeArea);
            }

            @Override
            public void onError(Throwable e) {
                loadLabelArea(null);
            }
        });
    }

    private void loadLabelArea(final HomeArea homeArea) {
        BusinessApi.getInstance().getProductBrandArea(zoneCodeId, new ResponseHandler.ResultCallback<LabelArea>() {
            @Override
            public void onSuccess(LabelArea labelArea) {
                // With no labels, the home areas are used when present, and the list otherwise
                // stays as onRefresh left it; with labels, they are merged into the home area
                // through setLabelsResults, or the label area is listed on its own.
                if (labelArea == null || labelArea.getLabels() == null || labelArea.getLabels().isEmpty()) {
                    if (homeArea != null) {
                        areas.clear();
                        areas.addAll(homeArea.getAreas());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    areas.clear();
                    if (homeArea != null) {
                        homeArea.setLabelsResults(labelArea);
                        areas.addAll(homeArea.getAreas());
                    } else {
                        areas.add(labelArea);
                    }
                    adapter.notifyDataSetChanged();
                }
                loadProducts();
            }

            @Override
            public void onError(Throwable e) {
                if (homeArea != null) {
                    areas.clear();
                    areas.addAll(homeArea.getAreas());
                    adapter.notifyDataSetChanged();
                }
                loadProducts();
            }
        });
    }

    /**
     * requesting allows only one product request at a time; the captured requestId lets each
     * callback detect that onRefresh has since started a new cycle and return without touching
     * state.
     */
    private void loadProducts() {
        if (requesting) return;
        requesting = true;
        final int requestId = ++productRequestId;
        // Asks for the "home_bottom" area from the current offset, 10 products per page.
        BusinessApi.getInstance().getProductArea("home_bottom", productOffset, 10, new ResponseHandler.ResultCallback<ProductArea>() {
            @Override
            public void onSuccess(ProductArea area) {
                if (requestId != productRequestId) return;
                // A null, empty or product-less page ends paging without changing the list.
                if (area == null || area.getProducts() == null || area.getProducts().isEmpty()) {
                    noMoreData = true;
                } else {
                    // The first non-empty page object becomes productArea and is appended after
                    // the other areas; later pages are added when appending or replace the
                    // collected products when not, and appending is cleared only in that merge
                    // branch.
                    if (productArea == null) {
                        productArea = area;
                        areas.add(productArea);
                    } else {
                        if (appending) {
                            productArea.getProducts().addAll(area.getProducts());
                        } else {
                            productArea.getProducts().clear();
                            productArea.getProducts().addAll(area.getProducts());
                        }
                        appending = false;
                    }
                    // A short page marks the end; a page of 7 sets noMoreData so no further
                    // request is made.
                    if (area.getProducts().size() < 10) {
                        noMoreData = true;
                    }
                    // The offset follows the collected total; pages of 10, 10 and 4 leave it at
                    // 24.
                    productOffset = productArea.getProducts().size();
                    // 更新列表
                    adapter.notifyDataSetChanged();
                }
                // requesting is cleared last, after the spinner and empty-text state reflect this
                // page.
                refreshLayout.setRefreshing(false);
                if (areas.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                requesting = false;
            }

            @Override
            public void onError(Throwable e) {
                // Keeps the products already listed and clears appending, so the next bottom
                // scroll retries the same offset.
                if (requestId != productRequestId) return;
                adapter.notifyDataSetChanged();
                appending = false;
                refreshLayout.setRefreshing(false);
                checkNetwork();
                if (areas.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                requesting = false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets all paging state; increasing productRequestId makes any in-flight product
        // callback stale, and clearing requesting lets the new cycle request products at once.
        errorShown = false;
        appending = false;
        requesting = false;
        productRequestId++;
        noMoreData = false;
        // ui
        areas.clear();
        emptyText.setVisibility(View.GONE);
        // request
        productOffset = 0;
        footerShown = false;
        // The old product list is emptied before the reference is dropped, and areas is cleared
        // above, so nothing from the previous cycle stays listed.
        if (productArea != null && productArea.getProducts() != null) {
            productArea.getProducts().clear();
        }
        productArea = null;
        // reset behavior
        adapter.reset();
        setupToolbarBehavior();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        // The spinner is shown before loadData, and every load path below stops it when it
        // finishes or fails.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ToastUtils2.log("BusinessChildProductFragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 去掉购物车监听
        CartManager2.getInstance(context).removeListener(cartListener);
        // Removes the listeners that initViews and registerMessageBadge set up, using the same
        // instances.
        MessageCountWatcher.unregister(messageListener);
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // 获取权限
        RxPermissions permissionRequester = new RxPermissions(this);
        // RxPermissions emits one result for the whole request, true only when both location
        // permissions are granted. On denial, mode 1 still loads geo areas with whatever
        // coordinates are stored, and the other modes just refresh.
        permissionRequester.request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startLocation();
                        } else {
                            if (areaMode == 1) {
                                loadGeoArea();
                            } else {
                                onRefresh();
                            }
                        }
                    }
                });
    }

    private void startLocation() {
        // Requests a single, latest fix with an address; each call creates its own client, and the
        // callback destroys it first, so no client outlives its one result.
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        locationClientOption.setOnceLocation(true);
        locationClientOption.setOnceLocationLatest(true);
        locationClientOption.setNeedAddress(true);
        final AMapLocationClient locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(locationClientOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                ToastUtils2.log("locate log bbc product located " + aMapLocation);
                locationClient.onDestroy();
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // A successful fix updates the fields and the app-wide LatLng that
                        // loadHomeBlocks reads, then mode 1 resolves geo areas, mode 2 shows the
                        // AOI name as the deliver address, and every mode ends in a refresh.
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                        adCode = aMapLocation.getAdCode();
                        LatLng latLng = new LatLng(latitude, longitude);
                        CommonApplication.getInstance().setLatLng(latLng);
                        if (areaMode == 1) {
                            loadGeoArea();
                        } else if (areaMode == 2) {
                            deliverAddressText.setText(String.format(context.getString(R.string.bbc_main_deliver_address), aMapLocation.getAoiName()));
                            onRefresh();
                        } else {
                            onRefresh();
                        }
                    } else {
                        //定位失败
                        ToastUtils2.log("locate log bbc product Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        // On a failed fix the error text is shown; in mode 2 a disabled GPS
                        // replaces it with the not-enabled text, and the page still refreshes with
                        // the coordinates it already had.
                        if (areaMode == 1) {
                            areaText.setText(R.string.mcommon_location_failed);
                            ToastUtils.show(getActivity(), aMapLocation.getErrorInfo());
                        } else if (areaMode == 2) {
                            deliverAddressText.setText(R.string.mcommon_locate_fail);
                            ToastUtils.show(getActivity(), aMapLocation.getErrorInfo());
                            if(!GeoUtils.isGpsEnabled(context)){
                                deliverAddressText.setText(R.string.mcommon_locate_not_enalbe);
                            }
                        }
                        onRefresh();
                    }
                } else {
                    //定位失败
                    if (areaMode == 1) {
                        // A null result is handled like a failed fix, but without a toast.
                        areaText.setText(R.string.mcommon_location_failed);
                    } else if (areaMode == 2) {
                        deliverAddressText.setText(R.string.mcommon_locate_fail);
                        if(!GeoUtils.isGpsEnabled(context)){
                            deliverAddressText.setText(R.string.mcommon_locate_not_enalbe);
                        }
                    }
                    onRefresh();
                }
            }
        });
        locationClient.startLocation();
    }

    private void loadGeoArea() {
        // An empty or failed response switches to the default toolbar; otherwise the list is
        // cached and its first entry becomes the current zone in the area text, the field and the
        // app. Every outcome ends in onRefresh.
        BusinessApi.getInstance().getGeoAreaList(latitude, longitude, adCode, new ResponseHandler.ResultCallback<MaxResponse<GeoArea>>() {
            @Override
            public void onSuccess(MaxResponse<GeoArea> geoAreaMaxResponse) {
                if (geoAreaMaxResponse == null || geoAreaMaxResponse.getResults() == null || geoAreaMaxResponse.getResults().isEmpty()) {
                    // no data
                    showDefaultArea();
                } else {
                    geoAreas.clear();
                    geoAreas.addAll(geoAreaMaxResponse.getResults());
                    areaText.setText(geoAreas.get(0).getName());
                    zoneCodeId = geoAreas.get(0).getObjectId();
                    CommonApplication.getInstance().setZone(zoneCodeId);
                }
                onRefresh();
            }

            @Override
            public void onError(Throwable e) {
                showDefaultArea();
                onRefresh();
            }
        });
    }

    /**
     * Switches to the plain toolbar layout and recomputes the cart badge, since cartNumText now
     * points to that layout's count view.
     */
    private void showDefaultArea() {
        // no data
        setupToolbarMode(3);
        // 刷新购物车总数
        refreshCartBadge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results are handled: 20 is the city picker started from the area text, 21
        // the address picker started from the deliver address.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20) {
                // A picked city updates the coordinates, zone and area text, stores the zone
                // app-wide and clears the stored config, then the parent BusinessFragment swaps in
                // a child fragment for that zone.
                GeoArea area = (GeoArea) data.getSerializableExtra("area");
                latitude = area.getLatitude();
                longitude = area.getLongitude();
                zoneCodeId = area.getObjectId();
                adCode = area.getZoneCode();
                areaText.setText(area.getName());
                CommonApplication.getInstance().setZone(zoneCodeId);
                CommonApplication.getInstance().setHpVisualConfigBBC((HPVisualConfigBBC) null);
                ((BusinessFragment) getParentFragment()).showChildFragment(zoneCodeId,area.getName());
            } else if (requestCode == 21) {
                // The address label uses the building, or the street when the building is null;
                // the coordinates become the app-wide LatLng before the reload, so the block
                // request uses them.
                deliverAddress = (Address) data.getSerializableExtra("address");
                deliverAddressText.setText(String.format(context.getString(R.string.bbc_main_deliver_address), (deliverAddress.getBuilding() == null ? deliverAddress.getStreet() : deliverAddress.getBuilding())));
                latitude = deliverAddress.getLatitude();
                longitude = deliverAddress.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                CommonApplication.getInstance().setLatLng(latLng);
                onRefresh();
            }
        }
    }

    private void initDeliverAddress() {
        // Only mode 2 with location access gets a tappable deliver address that opens the address
        // picker with request code 21; every other case hides it.
        if (areaMode == 2 && GeoUtils.hasLocationAccess(context)) {
            deliverAddressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PickAddressActivity.class);
                    startActivityForResult(intent, 21);
                }
            });
            deliverAddressText.setVisibility(View.VISIBLE);
            // 由于是alpha类型的style，需要下移位置
            if (ThemeHelper.isAlphaStyle()) {
                // In the alpha style the label is pushed below the overlaid toolbar; with a 72px
                // status bar at density 3 the top margin is 72 + 165 = 237px.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) deliverAddressText.getLayoutParams();
                layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(context) + PriceFormatter.dpToPx(context, 55);
            }
        } else {
            deliverAddressText.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // The new layout keeps homeConfig in the field across refreshes, so the config is fetched
        // only while it is null; the old layout always goes through loadHomeArea.
        if (ThemeHelper.useNewLayout) {
            if (homeConfig == null) {
                // 拉取配置
                loadConfig();
            } else if (homeConfig.getBlocks() == null || homeConfig.getBlocks().isEmpty()) {
                // A config with no blocks shows the empty text, and only the product list can
                // still load when paging is enabled.
                emptyText.setVisibility(View.VISIBLE);
                // 分页的话继续加载产品列表
                if (ThemeHelper.isPagingEnabled()) {
                    loadProducts();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            } else {
                loadHomeBlocks();
            }
        } else {
            loadHomeArea();
        }
    }

    private void loadConfig() {
        // On success the config is kept and stored app-wide, the background, search mode and
        // banner behavior are reapplied, and loading continues as in loadData. On error homeConfig
        // stays null, so the next refresh fetches it again.
        ResponseHandler.ResultCallback<HPVisualConfigBBC> resultCallback = new ResponseHandler.ResultCallback<HPVisualConfigBBC>() {
            @Override
            public void onSuccess(HPVisualConfigBBC hpVisualConfigBBC) {
                homeConfig = hpVisualConfigBBC;
                // 配置存下来
                CommonApplication.getInstance().setHpVisualConfigBBC(homeConfig);
                // 刷新首页主题
                ThemeHelper.loadBackground(bgImage);
                setupSearchMode();
                initBannerBehavior();
                if (hpVisualConfigBBC.getBlocks() == null || hpVisualConfigBBC.getBlocks().isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    // 分页的话继续加载产品列表
                    if (ThemeHelper.isPagingEnabled()) {
                        loadProducts();
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    loadHomeBlocks();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(context, e);
                refreshLayout.setRefreshing(false);
            }
        };
        // A chosen zone asks for that zone's config; otherwise the general config is requested.
        if (TextUtils.isEmpty(zoneCodeId)) {
            CommonRequests.getInstance().getHpVisualConfigBbc(resultCallback);
        } else {
            CommonRequests.getInstance().getZoneHpVisualConfigBbc(zoneCodeId, resultCallback);
        }
    }

    /**
     * Kept in a field so onDestroy can remove the same instance that initViews added.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions are live only between onStart and onStop; a sticky event posted while
        // stopped is delivered on the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined event) {
        // removeStickyEvent returns the event only if it is still stored, so each sticky login
        // triggers one reload and is not delivered again on the next onStart.
        AMEvent.Logined result = EventBus.getDefault().removeStickyEvent(AMEvent.Logined.class);
        if (result != null) {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut event) {
        // Handled like the login event: only a still-stored sticky logout reloads the page, once.
        AMEvent.LoginOut result = EventBus.getDefault().removeStickyEvent(AMEvent.LoginOut.class);
        if (result != null) {
            onRefresh();
        }
    }
}
