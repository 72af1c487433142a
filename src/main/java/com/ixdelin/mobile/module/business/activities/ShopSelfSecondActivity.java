/*
 * Shows the shops under one second-level category as a paged list, 15 per request, with two header
 * dropdowns that pick the sub-category and the sort mode. The child categories are fetched first,
 * and only a successful, non-empty result calls initRefreshAndListeners, whose autoRefresh drives
 * refreshData and then loadShops. Both dropdowns share one overlay and ListView, and
 * isTypeSelected records which header opened it, so a selection updates the right index before
 * refreshing. A single-shot AMap location fix feeds latitude and longitude into each shop request,
 * and the lifecycle callbacks stop, restart and release the location client.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.ShopCategory;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ScreenUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class ShopSelfSecondActivity extends BusinessBaseActivity {
    /*
        自营第二级分类
     */

    private RecyclerView recyclerView;
    /**
     * Floating page indicator, fed the last visible position, totalCount and the page size 15
     * while scrolling.
     */
    private TextView pageText;
    /**
     * Assigned only in initRefreshAndListeners, so it stays null until categories load, and
     * refreshData returns early while it is null.
     */
    private SmartRefreshLayout refreshLayout;
    private ImageButton backTopButton;
    /**
     * Backing list handed to shopAdapter; loadShops clears it on a refresh and appends to it on
     * load-more, and it is never replaced, because the adapter holds this reference.
     */
    private ArrayList<BusinessShop> shops;
    private ShopListAdapter shopAdapter;

    private LinearLayoutManager layoutManager;

    private String categoryId;
    private Context context;
    /**
     * Index into both categories and subCategoryNames; the two lists are filled in the same order,
     * so one index selects the name and the object id together.
     */
    private int subCategoryIndex;
    private ArrayList<String> subCategoryNames;
    private ArrayList<CommonCategoryMongo> categories;
    private boolean isLoadingMore;
    /**
     * Server total from the first page after a reset, where 0 means "not yet known"; onLoadmore
     * compares shops.size() against it.
     */
    private int totalCount;
    /**
     * Offset sent with the next request, equal to the number of shops held after the last
     * non-empty page.
     */
    private int loadedCount;
    /**
     * Scroll offset in pixels, set to the screen height, beyond which the back-to-top button
     * shows.
     */
    private int scrollThreshold;

    private View selectAreaView;
    private ListView areaListView;
    private CategoryAdapter popupAdapter;
    /**
     * True when the shared popup lists sub-categories, false when it lists sort modes; the item
     * click handler and both header toggles branch on it.
     */
    private boolean isTypeSelected;
    /**
     * Index into sortNames: 0 default, 1 distance, 2 popular.
     */
    private int sortIndex;
    private TextView sortTypeText;
    private ImageView sortTypeIcon;
    private TextView sortAllText;
    private ImageView sortAllIcon;
    private View typeLayout;
    private View sortLayout;
    private ArrayList<String> sortNames;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Location lastLocation;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_second_category);
        // This screen has no first-level list, so that panel of the shared layout is hidden.
        findViewById(R.id.select_first_area_list).setVisibility(View.GONE);
        // The localized label at sortIndex is sent to the API as the sort value, and loadShops
        // recognizes distance sorting by comparing against the same label.
        sortNames = new ArrayList<>();
        sortNames.add(getString(R.string.activity_shop_default));
        sortNames.add(getString(R.string.activity_shop_distance));
        sortNames.add(getString(R.string.activity_shop_popular));
        init();
        requestLocationPermission();
    }

    private void init() {
        // The "id" extra may arrive as a String or an int; an empty or missing String falls back
        // to getInt, which yields "0" when no int is stored either, and getExtras() must not be
        // null.
        categoryId = TextUtils.isEmpty(getIntent().getExtras().getString("id")) ? ""+ getIntent().getExtras().getInt("id") : getIntent().getExtras().getString("id");
        context = this;
        initToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        // Both lists are created together, so shops exists before the adapter is built on it.
        if (categories == null) {
            categories = new ArrayList<>();
            shops = new ArrayList<>();
        }
        // The fetch is asynchronous, and list loading only starts from its success callback.
        if (categories.isEmpty()) {
            loadCategories();
        }
        if (shopAdapter == null) {
            shopAdapter = new ShopListAdapter(shops, this);
        }
        recyclerView.setAdapter(shopAdapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1,0));

        selectAreaView = findViewById(R.id.select_area);
        // Tapping the dimmed overlay closes the popup and resets both headers to their idle color
        // and down arrow.
        selectAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortTypeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortTypeIcon.setImageResource(R.drawable.ic_list_down);
                sortAllText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortAllIcon.setImageResource(R.drawable.ic_list_down);
                selectAreaView.setVisibility(View.GONE);
            }
        });

        areaListView = (ListView) findViewById(R.id.select_area_list);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAreaView.setVisibility(View.GONE);
                if (isTypeSelected){
                    sortTypeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortTypeIcon.setImageResource(R.drawable.ic_list_down);
                    // Picking the entry that is already selected only closes the popup, with no
                    // reload.
                    if (subCategoryIndex == position)
                        return;
                    subCategoryIndex = position;
                    sortTypeText.setText(subCategoryNames.get(subCategoryIndex));
                }else {
                    sortAllText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortAllIcon.setImageResource(R.drawable.ic_list_down);
                    if (sortIndex == position)
                        return;
                    sortIndex = position;
                    sortAllText.setText(sortNames.get(sortIndex));
                }

                // Reached only when the chosen index changed; refreshData restarts paging from
                // offset 0 with the new filter or sort.
                refreshData();

            }
        });

        typeLayout = findViewById(R.id.type_ll);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the same header while its popup is open acts as a toggle and
                // closes it.
                if (isTypeSelected && selectAreaView.getVisibility() == View.VISIBLE){
                    selectAreaView.setVisibility(View.GONE);
                    sortTypeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortTypeIcon.setImageResource(R.drawable.ic_list_down);
                    return;
                }
                // Sub-category names exist only after loadCategories succeeded, so the popup is
                // not opened before then.
                if (categories == null || categories.size() == 0) {
                    return;
                }
                // One adapter serves both dropdowns; after the first use, setData swaps in the
                // other list and its selected index.
                if (popupAdapter == null) {
                    popupAdapter = new CategoryAdapter(ShopSelfSecondActivity.this, subCategoryNames, subCategoryIndex);
                    areaListView.setAdapter(popupAdapter);
                } else {
                    popupAdapter.setData(subCategoryNames, subCategoryIndex);
                }
                selectAreaView.setVisibility(View.VISIBLE);
                isTypeSelected = true;
                sortAllText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortAllIcon.setImageResource(R.drawable.ic_list_down);
                sortTypeText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                sortTypeIcon.setImageResource(R.drawable.ic_list_top);
                // mutate() gives this icon its own drawable state, so the highlight tint does not
                // spread to other views using the same resource.
                Drawable sortDrawable = sortTypeIcon.getDrawable().mutate();
                sortDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });
        sortLayout = findViewById(R.id.sort_ll);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the type header, inverted: the overlay open with isTypeSelected
                // false means the sort popup is showing.
                if (!isTypeSelected && selectAreaView.getVisibility() == View.VISIBLE){
                    selectAreaView.setVisibility(View.GONE);
                    sortAllText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortAllIcon.setImageResource(R.drawable.ic_list_down);
                    return;
                }
                if (popupAdapter == null) {
                    popupAdapter = new CategoryAdapter(ShopSelfSecondActivity.this, sortNames, sortIndex);
                    areaListView.setAdapter(popupAdapter);
                } else {
                    popupAdapter.setData(sortNames, sortIndex);
                }
                selectAreaView.setVisibility(View.VISIBLE);
                isTypeSelected = false;
                sortTypeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortTypeIcon.setImageResource(R.drawable.ic_list_down);
                sortAllText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                sortAllIcon.setImageResource(R.drawable.ic_list_top);
                Drawable sortDrawable = sortAllIcon.getDrawable().mutate();
                sortDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });

        // These headers are looked up last; the click listeners above only dereference them when
        // they are invoked, after this method has returned.
        sortTypeText = (TextView) findViewById(R.id.sort_type);
        sortTypeIcon = (ImageView) findViewById(R.id.asv_sort_type);
        sortAllText = (TextView) findViewById(R.id.sort_all);
        sortAllIcon = (ImageView) findViewById(R.id.asv_sort_all);
    }

    /**
     * Called once, from the category success callback, so paging, refresh and scroll handling are
     * wired only when there are sub-categories to query.
     */
    private void initRefreshAndListeners() {

        scrollThreshold = ScreenUtils.getScreenHeight(context);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);

        pageText = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);

        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        // Starts the first pull-to-refresh, which reaches refreshData through the listener set
        // below and loads page one.
        refreshLayout.autoRefresh();

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                // Ends any load-more still running so the footer does not stay shown after jumping
                // to the top.
                refreshLayout.finishLoadmore();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Fetches another page while fewer shops are held than the server total; for
                // example, with 40 in total and 30 held, the next request starts at offset 30.
                if (shops.size() < totalCount) {
                    isLoadingMore = true;
                    loadShops();
                } else {
                    // The total is reached, so the footer switches to its no-more-data state.
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                if (lastPosition > -1) {
                    RecyclerViewUtils.showPageIndicator(pageText, lastPosition, totalCount, 15);
                    // The button shows only after scrolling more than one screen height; on a 1920
                    // px screen, an offset of 2000 shows it and 1500 hides it.
                    if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page indicator shows only during a scroll; the same check that shows it also
                // decides whether load-more is enabled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageText.setVisibility(View.GONE);
                } else {
                    if (RecyclerViewUtils.shouldShowPage(recyclerView)) {
                        pageText.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        pageText.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }

        });

    }

    private void refreshData() {
        ToastUtils2.log("refreshData in ShopSelfSecondActivity");
        // Skipped before initRefreshAndListeners has run or when no sub-categories exist, since
        // loadShops indexes categories.
        if (refreshLayout == null || categories.isEmpty()) {
            return;
        }
        // Ends any load-more in progress so its result is not taken for the refresh; the counters
        // are zeroed so the request starts at offset 0 and totalCount is re-read from the reply.
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        totalCount = 0;
        loadedCount = 0;
        isLoadingMore = false;
        loadShops();
    }

    private void loadCategories() {
        CommonRequests.getInstance().getSimpleMongoCategory(categoryId, new ResponseHandler.ResultCallback<CommonCategoryMongo>() {
            @Override
            public void onSuccess(CommonCategoryMongo commonCategoryMongo) {
                // A missing or empty child list shows the empty view and leaves the refresh
                // machinery unset, so no shop request is ever made.
                if (commonCategoryMongo == null || commonCategoryMongo.getChildren() == null
                        || commonCategoryMongo.getChildren().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    sortTypeText.setText(R.string.activity_search_price);
                    return;
                }
                // Categories are added before initRefreshAndListeners, so the refresh it triggers
                // passes the isEmpty guard in refreshData.
                categories.addAll(commonCategoryMongo.getChildren());
                initRefreshAndListeners();
                subCategoryNames = new ArrayList<>();
                for (CommonCategoryMongo category : commonCategoryMongo.getChildren()) {
                    subCategoryNames.add(category.getName());
                }
                // The header starts on the first sub-category, matching the initial
                // subCategoryIndex of 0.
                sortTypeText.setText(subCategoryNames.get(0));
            }

            @Override
            public void onError(Throwable t) {
                emptyView.setVisibility(View.VISIBLE);
                sortTypeText.setText(R.string.activity_search_price);
                shopAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadShops() {
        // For distance sorting, the permission request is repeated, and a grant starts a fresh fix
        // asynchronously; this request still uses the client's last known location.
        if (sortNames.get(sortIndex).equals(getString(R.string.activity_shop_distance))) {
            requestLocationPermission();
        }
        double latitude = 0;
        double longitude = 0;
        // Without a client or a known fix, both coordinates stay 0.
        if (null != locationClient && null != locationClient.getLastKnownLocation()) {
            latitude = locationClient.getLastKnownLocation().getLatitude();
            longitude = locationClient.getLastKnownLocation().getLongitude();
        }

        JSONArray jsonArray = new JSONArray();
        // The filter is a one-element JSON array with the selected sub-category's object id;
        // loadedCount is the offset and 15 the page size.
        jsonArray.put(categories.get(subCategoryIndex).getObjectId());
        BusinessApi.getInstance().getShopListBySort(jsonArray, latitude, longitude, loadedCount, 15, sortNames.get(sortIndex), new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> shopMaxResponse) {
                // Only the first reply after a reset sets the total, so later pages cannot change
                // it mid-paging.
                if (totalCount == 0) {
                    totalCount = shopMaxResponse.getCount();
                }
                // A refresh replaces the list, while a load-more appends; for example, after two
                // pages of 15, loadedCount becomes 30.
                if (!isLoadingMore) {
                    refreshLayout.finishRefresh(true);
                    shops.clear();
                } else {
                    refreshLayout.finishLoadmore(true);
                    isLoadingMore = false;
                }
                if (shopMaxResponse.getResults().size() > 0) {
                    shops.addAll(shopMaxResponse.getResults());
                    loadedCount = shops.size();
                }
                shopAdapter.notifyDataSetChanged();
                if(shops.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable t) {
                // The empty view is shown only when nothing was loaded yet, so a failed load-more
                // keeps the current rows visible.
                if(shops.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Both indicators are stopped, because the failing request may have come from
                // either a refresh or a load-more.
                refreshLayout.finishLoadmore(false);
                refreshLayout.finishRefresh(false);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView titleText = (TextView) toolbar.findViewById(R.id.title);

        String title = getIntent().getStringExtra("title");
        // Without a passed title, the category's name is fetched by id; on a null result or an
        // error, the intent extra is used instead.
        if (TextUtils.isEmpty(title)){
            BusinessApi.getInstance().getShopCategoryById(categoryId, new ResponseHandler.ResultCallback<ShopCategory>() {
                @Override
                public void onSuccess(ShopCategory shopCategory) {
                    if (shopCategory != null) {
                        titleText.setText(shopCategory.getName());
                    } else {
                        titleText.setText(getIntent().getStringExtra("title"));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    titleText.setText(getIntent().getStringExtra("title"));
                }
            });
        }else {
            titleText.setText(title);
        }

        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ShopSearchActivity.class));
            }
        });
        // The cart entry of the shared toolbar layout is hidden on this screen.
        toolbar.findViewById(R.id.cart_layout).setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // RxPermissions emits a single true only when both location permissions are granted;
        // otherwise a location-failed toast is shown.
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    try {
                        startLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils2.showToast(context, R.string.bbc_shop_list_location_failed);
                }
            }
        });
    }

    private void startLocation() {
        // The client and option are created once and reused, so later permission grants only
        // restart locating.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            //单次定位，高精度模式
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null) {
                    ToastUtils2.debug("======aMapLocation===" + location.getAddress() +
                            "======Altitude========" + location.getAltitude() + "======Latitude========" + location.getLatitude());
                    try {
                        // The fix is kept locally and published as a LatLng through
                        // CommonApplication; loadShops itself reads the client's last known
                        // location.
                        lastLocation = location;
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        CommonApplication.getInstance().setLatLng(latLng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    @Override
    public void onStop() {
        super.onStop();
        // The client exists only after a location permission grant, hence the null checks in each
        // lifecycle callback.
        if (null != locationClient) {
            locationClient.stopLocation();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != locationClient) {
            // Returning to the screen requests one new fix, because the mode is single-shot.
            locationClient.startLocation();
        }

    }

    /**
     * 销毁定位
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            // Releases the location client; it is not restarted after this.
            locationClient.onDestroy();
        }
    }
}
