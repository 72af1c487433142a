/*
 * Shows reservation areas in a pull-to-refresh list, with a paged block of recommended "bottom"
 * results at the end. On view creation it picks a layout, sets up the toolbar and asks for fine
 * location permission. A granted permission starts a one-shot AMap fix, and in area mode 1 that
 * fix drives a nearby-city lookup that sets objectId and the app zone before onRefresh reloads.
 * onRefresh resets paging and calls loadAreas, which chains into loadBottomResults on success or
 * error. Scrolling to the end requests further pages of 10 into one shared bottomArea entry, so
 * loadingMore, noMoreData, loadedCount and bottomArea must be reset together.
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
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ChooseCityActivity;
import com.ixdelin.mobile.module.business.activities.ReserveSearchActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.ScannerActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MessageCountWatcher;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.ToolbarAlphaBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Also the swipe listener for refreshLayout, so a pull gesture calls onRefresh directly.
 */
public class ReserveChildFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    /**
     * Posts refreshRunnable with a delay; both bottom-page callbacks remove it so the spinner is
     * not shown after a reply has already arrived.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private com.ixdelin.mobile.module.business.adapters.reserve.ReserveHomeAdapter adapter;
    /**
     * The list object passed to the adapter; it is only changed in place (clear, add, remove) and
     * then notifyDataSetChanged is called.
     */
    private ArrayList<ReserveArea> areaList = new ArrayList<>();
    /**
     * True once a bottom page comes back empty or with fewer than 10 results; it stops the scroll
     * listener from asking for more.
     */
    private boolean noMoreData = false;
    /**
     * True while a scroll-triggered page is in flight. loadBottomResults also reads it to choose
     * between appending to bottomArea and replacing its results.
     */
    private boolean loadingMore;
    /**
     * Offset sent with the next bottom-page request; after each non-empty page it equals the
     * number of results held in bottomArea.
     */
    private int loadedCount;
    /**
     * Set when the user reaches the end with no more data; cleared by onRefresh.
     */
    private boolean reachedBottom;
    /**
     * The single areaList entry holding all paged bottom results; null until the first non-empty
     * page after a refresh.
     */
    private ReserveArea bottomArea;
    private Toolbar toolbar;
    private TextView areaText;

    /**
     * Shows the pull-to-refresh spinner without a user gesture, for loads started by code.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
        }
    };
    /**
     * Zone id passed to getHomePageReserveAreaList; it stays empty until a nearby city or a picked
     * city supplies one.
     */
    private String objectId = "";
    /**
     * Nearby cities from getGeoAreaList; the first one is selected automatically, and the full
     * list is handed to the city picker.
     */
    private ArrayList<GeoArea> cityList;
    private ToolbarAlphaBehavior alphaBehavior;
    private View msgLayout;
    private View msgNumView;
    /**
     * Last device fix or last picked city; used for the nearby-city lookup.
     */
    private double latitude;
    private double longitude;
    private String adCode;
    private LinearLayoutManager layoutManager;
    private ImageButton backTopButton;
    private TextView pageText;
    /**
     * Running sum of vertical scroll deltas, compared with backTopThreshold to show or hide the
     * back-to-top button.
     */
    private int scrollY;
    private int backTopThreshold;
    /**
     * Coordinates sent with each bottom-page request. As double fields they start at 0.0 and only
     * take the device fix when the distance flag is on and location services are enabled.
     */
    private double queryLatitude;
    private double queryLongitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is built once and reused when the fragment's view is recreated, so listeners
        // and list state are not set up twice.
        if (rootView == null) {
            // The transparent-toolbar flag picks an alternate layout; the same flag later selects
            // the gradient toolbar and the spinner offset.
            if (context.getResources().getBoolean(R.bool.transparentColumnBBC)) {
                rootView = inflater.inflate(R.layout.mbusiness_fragment_child_reserve_alpha, container, false);
            } else {
                rootView = inflater.inflate(R.layout.mbusiness_fragment_child_reserve, container, false);
            }
            cityList = new ArrayList<>();
            initToolbar(rootView);
            initRecyclerView(rootView);
        }
        return rootView;
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        // Only the transparent toolbar has its colour driven by alphaBehavior, so only that mode
        // needs a repaint.
        if (CommonApplication.getInstance().getResources().getBoolean(R.bool.transparentColumnBBC)) {
            if (alphaBehavior != null && toolbar != null) {
                alphaBehavior.refreshToolbarColor(toolbar);
            }
        }
    }

    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        View toolbarLayout = toolbar.findViewById(R.id.toolbar_layout);
        View toolbarLayout2 = toolbar.findViewById(R.id.toolbar_layout2);

        // The permission result drives location; in area mode 1 it also triggers the first list
        // load, because initRecyclerView skips it in that mode.
        requestLocationPermission();

        // Mode 1 shows the second toolbar layout, which has a city selector; otherwise the title
        // layout is used. msgLayout and msgNumView come from whichever layout is visible.
        if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
            toolbarLayout.setVisibility(View.GONE);
            toolbarLayout2.setVisibility(View.VISIBLE);
            msgLayout = toolbarLayout2.findViewById(R.id.msg_layout2);
            msgNumView = toolbarLayout2.findViewById(R.id.tv_msg_num2);
            setupAreaSearch(rootView);
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            toolbarLayout2.setVisibility(View.GONE);
            msgLayout = toolbarLayout.findViewById(R.id.msg_layout);
            msgNumView = toolbarLayout.findViewById(R.id.tv_msg_num);
            setupTitleSearch(rootView);
        }

        setupTransparentToolbar();

        if (getResources().getBoolean(R.bool.showHomeMessageIcon)) {
            msgLayout.setVisibility(View.VISIBLE);
            msgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserManager.getInstance().isNotLoggedIn(context)) {
                        LoginNavigator.openLogin(context);
                        return;
                    }

                    // Routing depends on two integer resources: business below 1001 opens the
                    // message center with the BBC flag true, support below 1001 opens it with the
                    // flag false, and otherwise the notice page opens.
                    if (getResources().getInteger(R.integer.business) < 1001) {
                        Intent intent = new Intent();
                        // The deep-link URI is the app_id resource used as scheme, followed by the
                        // target host.
                        Uri uri = Uri.parse(getActivity().getString(R.string.app_id) + "://" + "module.account.message.center");
                        intent.setData(uri);
                        intent.putExtra("INTENT_KEY_IS_BBC", true);
                        startActivity(intent);
                    } else if (getResources().getInteger(R.integer.support) < 1001) {
                        Intent intent = new Intent();
                        Uri uri = Uri.parse(getActivity().getString(R.string.app_id) + "://" + "module.account.message.center");
                        intent.setData(uri);
                        intent.putExtra("INTENT_KEY_IS_BBC", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Uri uri = Uri.parse(getActivity().getString(R.string.app_id) + "://" + "module.account.message.notice");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void setupTransparentToolbar() {
        if (context.getResources().getBoolean(R.bool.transparentColumnBBC)) {
            // A vertical gradient that fades to fully transparent at the bottom, so content under
            // the toolbar stays readable at the top.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x47000000, 0});
            drawable.mutate();
            toolbar.setBackgroundDrawable(drawable);
            int statusColor = context.getResources().getColor(R.color.color_primary);
            StatusBarUtils.setStatusBar(getActivity(), 0, statusColor, toolbar);

            // The behavior comes from the toolbar's CoordinatorLayout params; this cast assumes
            // the layout attaches a ToolbarAlphaBehavior to the toolbar.
            alphaBehavior = (ToolbarAlphaBehavior) ((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior();
            alphaBehavior.resetScroll();
        }
    }

    private void setupTitleSearch(View rootView) {
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        NavTitleHelper.setupTitle(context, title, R.bool.hidden_nav_title_business, R.string.activity_main_tab_business, R.string.activity_main_nav_business);
        ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.sweep);
        TextView editText = (TextView) toolbar.findViewById(R.id.search_edit);
        ImageButton searchBtn = (ImageButton) toolbar.findViewById(R.id.search);
        // Search mode 1 keeps the title and shows a search icon; any other value replaces the
        // title with a tappable search box. Both open ReserveSearchActivity.
        if (context.getResources().getInteger(R.integer.business_product_main_search) == 1) {
            editText.setVisibility(View.GONE);
            searchBtn.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, ReserveSearchActivity.class));
                }
            });
        } else {
            editText.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            // Index 0 is the left compound drawable, and the code assumes the layout sets one.
            // mutate lets the hint-colour tint apply here without changing other users of the same
            // drawable resource.
            Drawable drawable = editText.getCompoundDrawables()[0];
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            editText.setCompoundDrawables(drawable, null, null, null);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, ReserveSearchActivity.class));
                }
            });
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fromWhere extra of 2 tells ScannerActivity where the scan was started from.
                Intent intent = new Intent(context, ScannerActivity.class);
                intent.putExtra("fromWhere", 2);
                startActivity(intent);
            }
        });
    }

    private void setupAreaSearch(View rootView) {
        areaText = (TextView) toolbar.findViewById(R.id.area2);
        TextView titleText = (TextView) toolbar.findViewById(R.id.title2);
        ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.sweep2);
        TextView editText = (TextView) toolbar.findViewById(R.id.search_edit2);
        ImageButton searchBtn = (ImageButton) toolbar.findViewById(R.id.search2);
        NavTitleHelper.setupTitle(context, titleText, R.bool.hidden_nav_title_business, R.string.activity_main_tab_business, R.string.activity_main_nav_business);
        // Same search-mode choice as setupTitleSearch, applied to the ids of the second toolbar
        // layout.
        if (context.getResources().getInteger(R.integer.business_product_main_search) == 1) {
            editText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, ReserveSearchActivity.class));
                }
            });
        } else {
            editText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            Drawable drawable = editText.getCompoundDrawables()[0];
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            editText.setCompoundDrawables(drawable, null, null, null);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, ReserveSearchActivity.class));
                }
            });
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ScannerActivity.class);
                intent.putExtra("fromWhere", 2);
                startActivity(intent);
            }
        });
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No cities known yet: locate again instead of opening the picker
                if (cityList == null || cityList.isEmpty()) {
                    requestLocationPermission();
                    return;
                }

                Intent intent = new Intent(context, ChooseCityActivity.class);
                // The city list reaches the picker through a static setter, not the intent.
                // Request code 20 is matched in onActivityResult.
                ChooseCityActivity.setCities(cityList);
                startActivityForResult(intent, 20);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge check only runs when the icon is enabled and the user is logged in.
        if (getResources().getBoolean(R.bool.showHomeMessageIcon) && !UserManager.getInstance().isNotLoggedIn(getActivity())) {
            updateMessageBadge();
        }
    }

    private void updateMessageBadge() {
        MessageCountWatcher.checkUnread(new MessageCountWatcher.Callback() {
            @Override
            public void onHasUnread() {
                // Each callback sets the badge visibility, so a stale badge is hidden when nothing
                // is unread.
                msgNumView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoUnread() {
                msgNumView.setVisibility(View.GONE);
            }
        });
    }

    private void initRecyclerView(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        if (context.getResources().getBoolean(R.bool.transparentColumnBBC)) {
            // Moves the spinner below the transparent toolbar: it starts at 64dp and ends at five
            // thirds of that in integer pixels, for example 192 px to 320 px.
            int point = PriceFormatter.dpToPx(context, 64);
            refreshLayout.setProgressViewOffset(false, point, point * 5 / 3);
        }
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Adds a 5dp gap under every item and no other offset.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.top = 0;
                outRect.right = 0;
                outRect.bottom = PriceFormatter.dpToPx(context, 5);
            }
        });
        // The spinner appears after 100 ms unless a bottom-page callback has removed the runnable
        // first.
        handler.postDelayed(refreshRunnable, 100);
        // In mode 1 the first load waits for the location and city flow, so only other modes load
        // here.
        if (areaList.isEmpty() && context.getResources().getInteger(R.integer.business_product_main_show_area_mode) != 1) {
            loadAreas();
        }
        // A reused adapter keeps the same areaList instance it was built with.
        if (adapter == null) {
            adapter = new com.ixdelin.mobile.module.business.adapters.reserve.ReserveHomeAdapter(areaList);
        }
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with a screen height of 1920 px, the button shows once scrollY reaches
                // 1921 and hides again when scrolling back to 1920 or less.
                scrollY += dy;
                if ((scrollY - backTopThreshold) > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list can't scroll further down
                if (!recyclerView.canScrollVertically(1)) {
                    // loadingMore blocks a second request while one is in flight, and noMoreData
                    // blocks requests after the last page.
                    if (!loadingMore && !noMoreData) {
                        loadingMore = true;
                        refreshLayout.setRefreshing(true);
                        loadBottomResults();
                    } else if (noMoreData) {
                        reachedBottom = true;
                        // The footer is looked up by id and may not be in the view tree, hence the
                        // null check.
                        View view = rootView.findViewById(R.id.load_more_footer);
                        if (view != null) {
                            ((TextView) view).setText(R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });
        initBackTop();
    }

    private void initBackTop() {
        // The button shows only after more than one screen height of scrolling.
        backTopThreshold = PriceFormatter.getScreenHeight(context);
        pageText = (TextView) rootView.findViewById(R.id.page);
        backTopButton = (ImageButton) rootView.findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset because scrollY is a sum of deltas and the jump to position 0 puts the
                // list back at the top.
                scrollY = 0;
                layoutManager.scrollToPosition(0);
                if (alphaBehavior != null && toolbar != null) {
                    // Puts the transparent toolbar back into its at-top state to match the jump.
                    alphaBehavior.setToolbarAlpha(toolbar, 0);
                    alphaBehavior.resetScroll();
                }
            }
        });
    }

    private void loadAreas() {
        BusinessApi.getInstance().getHomePageReserveAreaList(objectId, new com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback<List<ReserveArea>>() {
            @Override
            public void onSuccess(List<ReserveArea> response) {
                areaList.clear();
                for (ReserveArea area : response) {
                    // Keeps areas that have a result with at least one item, and drops the one
                    // named "homePageBottom" because the bottom block is added separately by
                    // loadBottomResults.
                    if (area.getResult() != null && area.getResult().getCount() > 0 && !"homePageBottom".equals(area.getName())) {
                        areaList.add(area);
                    }
                }
                adapter.notifyDataSetChanged();
                // Both outcomes chain into the first bottom page, so the recommended block loads
                // even when the area list fails.
                loadBottomResults();
            }

            @Override
            public void onError(Throwable e) {
                loadBottomResults();
            }
        });
    }

    protected void loadBottomResults() {
        // Requests 10 results starting at loadedCount, using the current app zone and the query
        // coordinates.
        BusinessApi.getInstance().getReserveAreaByRecommend(1, CommonApplication.getInstance().getZone(), loadedCount, 10, queryLatitude, queryLongitude, new com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback<ReserveArea>() {
            @Override
            public void onSuccess(ReserveArea response) {
                // An empty or missing page only marks the end; the list is left unchanged and the
                // spinner is still stopped below.
                if (response == null || response.getResult() == null || response.getResult().getHomePageBottomResults() == null || response.getResult().getHomePageBottomResults().isEmpty()) {
                    noMoreData = true;
                } else {
                    // The first page's response becomes bottomArea itself and is appended after
                    // the filtered areas.
                    if (bottomArea == null) {
                        bottomArea = response;
                        areaList.add(bottomArea);
                        loadingMore = false;
                    } else {
                        // A scroll-triggered page is appended; otherwise the held results are
                        // replaced by this page.
                        if (loadingMore) {
                            bottomArea.getResult().getHomePageBottomResults().addAll(response.getResult().getHomePageBottomResults());
                        } else {
                            bottomArea.getResult().getHomePageBottomResults().clear();
                            bottomArea.getResult().getHomePageBottomResults().addAll(response.getResult().getHomePageBottomResults());
                        }
                        loadingMore = false;
                    }
                    // A short page is the last one. For example, 7 results set noMoreData, while
                    // exactly 10 leave it false, so the next scroll asks again.
                    if (response.getResult().getHomePageBottomResults().size() < 10) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    // Example: after pages of 10 and 10, loadedCount is 20, which becomes the next
                    // offset.
                    loadedCount = bottomArea.getResult().getHomePageBottomResults().size();
                    adapter.notifyDataSetChanged();
                }

                handler.removeCallbacks(refreshRunnable);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                // Clearing loadingMore lets the next scroll to the bottom retry the same offset.
                adapter.notifyDataSetChanged();
                handler.removeCallbacks(refreshRunnable);
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                checkNetwork();
            }
        });
    }

    @Override
    public void onUserVisibleChanged(boolean userVisible) {
        // errorShown comes from the base fragment. The reload happens only when the fragment
        // becomes visible after an error with nothing in the list.
        if (userVisible && errorShown) {
            if (areaList.isEmpty()) {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    /**
     * Resets all paging state for a fresh first page. The old bottomArea is taken out of the list
     * here, and the next bottom page creates a new one.
     */
    @Override
    public void onRefresh() {
        errorShown = false;
        loadingMore = false;
        // remove returns true only if bottomArea was still in the list, so the adapter is only
        // notified when an item really left.
        if (bottomArea != null && areaList.remove(bottomArea)) {
            adapter.notifyDataSetChanged();
        }
        bottomArea = null;
        loadedCount = 0;
        reachedBottom = false;
        // With loadedCount at 0, the chained bottom request starts again from the first page.
        loadAreas();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ToastUtils2.log("BusinessChildReserveFragment onDestroyView");
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // One permission is requested, so a single Boolean is emitted.
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request(new String[]{"android.permission.ACCESS_FINE_LOCATION"})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // On denial in mode 1 the list loads with the current objectId. In other
                        // modes the list is already loading, so denial does nothing here.
                        if (granted) {
                            locate();
                        } else if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
                            onRefresh();
                        }
                    }
                });
    }

    private void locate() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // A one-shot fix that asks for the latest location and includes address data; adCode is
        // read from it later.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        option.setNeedAddress(true);
        final AMapLocationClient locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                ToastUtils2.log("onLocationChanged : " + aMapLocation);
                // Each call builds a new client, which is stopped and destroyed in its first
                // callback.
                locationClient.stopLocation();
                locationClient.onDestroy();
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                        adCode = aMapLocation.getAdCode();

                        // The query coordinates change only when this flag is on and location
                        // services are enabled; otherwise bottom pages keep their previous
                        // coordinates.
                        if (context.getResources().getBoolean(com.ixdelin.mobile.module.reverse.R.bool.showDistanceField)) {
                            if (GeoUtils.isLocationEnabled(context)) {
                                queryLatitude = latitude;
                                queryLongitude = longitude;
                            }
                        }

                        LatLng latLng = new LatLng(latitude, longitude);
                        // The fix is also stored app-wide as a LatLng.
                        CommonApplication.getInstance().setLatLng(latLng);
                        // Only mode 1 turns the fix into a city lookup; in other modes the fix
                        // just updates the stored coordinates.
                        if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
                            loadNearbyAreas();
                        }
                    } else {
                        ToastUtils2.log("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                        // Errors are shown to the user and end in a reload only in mode 1.
                        if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
                            ToastUtils.show(getActivity(), aMapLocation.getErrorInfo());
                            areaText.setText(R.string.mcommon_location_failed);
                            onRefresh();
                        }
                    }

                } else if (context.getResources().getInteger(R.integer.business_product_main_show_area_mode) == 1) {
                    // In mode 1 a null location is treated as a failure. The list is still
                    // loaded, just without a city.
                    areaText.setText(R.string.mcommon_location_failed);
                    onRefresh();
                }
            }
        });
        locationClient.startLocation();
    }

    private void loadNearbyAreas() {
        BusinessApi.getInstance().getGeoAreaList(latitude, longitude, adCode, new ResponseHandler.ResultCallback<MaxResponse<GeoArea>>() {
            @Override
            public void onSuccess(MaxResponse<GeoArea> response) {
                // The first city is selected: its name labels the area text, and its objectId
                // becomes both the area-request id and the app zone used by loadBottomResults.
                if (response != null && response.getResults() != null && !response.getResults().isEmpty()) {
                    cityList.clear();
                    cityList.addAll(response.getResults());
                    areaText.setText(cityList.get(0).getName());
                    objectId = cityList.get(0).getObjectId();
                    CommonApplication.getInstance().setZone(objectId);
                } else {
                    // With no cities, objectId and the zone keep their previous values.
                    areaText.setText(R.string.mcommon_location_failed);
                }
                // The list reloads whatever the lookup returned.
                onRefresh();
            }

            @Override
            public void onError(Throwable e) {
                areaText.setText(R.string.mcommon_location_failed);
                onRefresh();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Code 20 comes from the area click, and the result intent is
        // expected to carry a GeoArea under "area".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20: {
                    GeoArea area = (GeoArea) data.getSerializableExtra("area");
                    latitude = area.getLatitude();
                    longitude = area.getLongitude();
                    objectId = area.getObjectId();
                    adCode = area.getZoneCode();
                    areaText.setText(area.getName());
                    // Setting the zone makes the bottom pages follow the picked city as well.
                    CommonApplication.getInstance().setZone(objectId);
                    onRefresh();
                }
                break;
            }
        }
    }
}
