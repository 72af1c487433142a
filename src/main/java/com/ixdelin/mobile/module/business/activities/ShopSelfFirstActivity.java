/*
 * Shows a paged list of shops under one top-level category, filtered by a second-level category
 * and ordered by a chosen sort. loadCategory fetches the top category named by the "id" extra and
 * fills the first-level list. loadSubCategory and applyCategory then fill the second-level
 * choices, using a per-id cache. The first applyCategory builds the shop adapter and calls
 * setupRefresh, whose auto refresh starts refreshData and loadShops. Choices made in the dropdown
 * are staged in childCategories and firstAreaIndex, and become committedChildren,
 * committedFirstArea, areaIndex and sortIndex only when a second-level or sort row is tapped.
 * Location permission and a one-shot location fix feed the coordinates sent with each shop
 * request.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import com.ixdelin.mobile.module.business.R;
import android.Manifest;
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
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.common.adapters.FirstAreaAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CommonCategoryMongo;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ShopSelfFirstActivity extends BusinessBaseActivity {

    private RecyclerView recyclerView;
    private View emptyView;
    private LinearLayoutManager layoutManager;
    /**
     * Holds every shop loaded so far, in server order, and backs shopAdapter. It is created in the
     * first applyCategory, so it stays null until a sub category has loaded.
     */
    private ArrayList<BusinessShop> shops;
    private ShopListAdapter shopAdapter;
    /**
     * Pixels the list must scroll before the back-to-top button shows. setupRefresh sets it to the
     * screen height.
     */
    private int scrollThreshold;
    /**
     * Offset sent with the next shop request. It always equals shops.size() after a page that had
     * results, and refreshData resets it to 0.
     */
    private int listOffset;
    // true if view is loading more data at the bottom
    private boolean loadingMore;
    private SmartRefreshLayout refreshLayout;
    private TextView pageText;
    private ImageButton backTopButton;
    private TextView titleText;

    private View typeLayout;
    private View sortLayout;
    private TextView sortText;
    private ImageView sortArrow;
    private TextView typeText;
    private ImageView typeArrow;

    /**
     * Tells which list the shared areaList and optionAdapter are showing: true for second-level
     * categories, false for sort names. It also decides which header a row tap updates.
     */
    private boolean isAreaMode;

    private ArrayList<String> areaNames;
    /**
     * Second-level choices for the first-level entry being browsed, which is not always the
     * committed one. A category with no children is put here alone, so the list is never empty
     * after applyCategory.
     */
    private ArrayList<CommonCategoryMongo> childCategories = new ArrayList<>();
    private ArrayList<String> sortNames;
    /**
     * Indexes both childCategories and areaNames, which applyCategory fills in the same order.
     * loadShops reads the committed copy of childCategories at this index, so it must stay inside
     * that list.
     */
    private int areaIndex;
    /**
     * Snapshot of childCategories taken when a second-level row is committed. Browsing other
     * first-level entries refills childCategories without changing the filter that loadShops uses.
     */
    private ArrayList<CommonCategoryMongo> committedChildren = new ArrayList<>();
    /**
     * Index into sortNames. It starts at 0, the default sort, and changes only when a different
     * sort row is tapped.
     */
    private int sortIndex;
    private View dropdownView;
    private ListView areaList;
    private ListView firstAreaList;
    /**
     * One adapter serves both the area list and the sort list. Each header click swaps its items
     * and its selected row through setItems.
     */
    private CategoryAdapter optionAdapter;
    private FirstAreaAdapter firstAreaAdapter;
    private Context context;
    private CommonCategoryMongo category;
    /**
     * Sub categories keyed by objectId. Returning to a first-level entry that was already loaded
     * reuses the stored result with no new request.
     */
    private HashMap<String, CommonCategoryMongo> categoryCache;
    /**
     * Shop count reported by the server. It is 0 right after a refresh, and loadShops takes it
     * from the first response that follows.
     */
    private int totalCount;
    private String categoryId;

    /**
     * firstAreaIndex is the first-level row being browsed in the dropdown. committedFirstArea is
     * the row whose children were last committed, so the two differ while the user browses without
     * choosing.
     */
    private int firstAreaIndex;
    private int committedFirstArea;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_second_category);
        // The order here fixes sortIndex values: 0 default, 1 distance, 2 popular. loadShops sends
        // the chosen name itself as the sort value and compares it with the distance string.
        sortNames = new ArrayList<>();
        sortNames.add(getString(R.string.activity_shop_default));
        sortNames.add(getString(R.string.activity_shop_distance));
        sortNames.add(getString(R.string.activity_shop_popular));

        init();
        // Asked up front so that a location fix may already exist when the first shop request
        // reads the last known location.
        requestLocationPermission();
    }

    /**
     * Reads the "id" extra, which may arrive as a String or an int. It must run setupToolbar
     * before initViews, because loadCategory's callback writes to titleText.
     */
    private void init(){
          /*get the first category id*/
        if(TextUtils.isEmpty(getIntent().getExtras().getString("id"))){
            // An empty or missing string id falls back to the int extra, with default 0. For
            // example, an int extra of 12 gives categoryId "12".
            categoryId = getIntent().getExtras().getInt("id", 0)+"";
        }else {
            categoryId = getIntent().getExtras().getString("id");
        }
        context = this;
        setupToolbar();
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // childCategories is empty on a fresh activity, so the category chain starts here. The
        // view fields assigned later in this method are in place before the asynchronous callback
        // can touch them.
        if(childCategories.isEmpty()){
            /*load the first level category*/
            loadCategory();
        }

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));

        dropdownView = findViewById(R.id.select_area);
        // A tap on the dim area outside the lists closes the dropdown and resets both headers to
        // their normal colour and down arrow.
        dropdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.drawable.ic_list_down);
                dropdownView.setVisibility(View.GONE);
            }
        });

        firstAreaList = (ListView) findViewById(R.id.select_first_area_list);
        firstAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the current first-level row does nothing. Any other row only loads and
                // shows that entry's children; nothing is committed and no shop reload starts.
                if(position == firstAreaIndex) return;
                firstAreaIndex = position;
                firstAreaAdapter.setSelectedPosition(firstAreaIndex);
                loadSubCategory();
            }
        });

        areaList = (ListView) findViewById(R.id.select_area_list);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown closes before the early returns, so tapping the row that is already
                // selected still dismisses it.
                dropdownView.setVisibility(View.GONE);
                if (isAreaMode) {
                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.drawable.ic_list_down);
                    // A second-level row counts as unchanged only if both the first-level entry
                    // and the row match the committed ones. The same position under a different
                    // first-level entry is a new filter.
                    if(firstAreaIndex == committedFirstArea && areaIndex == position) return;
                    else {
                        committedFirstArea = firstAreaIndex;
                        // The copy keeps the committed filter apart from childCategories, which
                        // later browsing clears and refills.
                        committedChildren = new ArrayList<>(childCategories);
                        areaIndex = position;
                        typeText.setText(areaNames.get(areaIndex));
                    }
                } else {
                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortArrow.setImageResource(R.drawable.ic_list_down);
                    if (sortIndex == position) return;
                    else {
                        sortIndex = position;
                        sortText.setText(sortNames.get(sortIndex));
                    }
                }
                refreshData();
            }
        });

        typeLayout = findViewById(R.id.type_ll);
        // Acts as a toggle. A second tap while the area list is open closes it. If the sort list
        // is open, the area list replaces it.
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAreaMode && dropdownView.getVisibility() == View.VISIBLE) {
                    dropdownView.setVisibility(View.GONE);
                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.drawable.ic_list_down);
                    return;
                }

                // Does nothing until the first sub category load has filled childCategories and
                // areaNames.
                if(childCategories == null || childCategories.size() == 0) return;
                if (optionAdapter == null) {
                    optionAdapter = new CategoryAdapter(ShopSelfFirstActivity.this, areaNames, areaIndex);
                    areaList.setAdapter(optionAdapter);
                } else optionAdapter.setItems(areaNames, areaIndex);
                firstAreaList.setVisibility(View.VISIBLE);
                // This is called without a null check. It relies on childCategories being
                // non-empty, which only happens after loadCategory has built firstAreaAdapter.
                firstAreaAdapter.setSelectedPosition(committedFirstArea);
                dropdownView.setVisibility(View.VISIBLE);
                isAreaMode = true;

                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.drawable.ic_list_down);
                typeText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                typeArrow.setImageResource(R.drawable.ic_list_top);
                Drawable arrowDrawable = typeArrow.getDrawable();
                // mutate gives this ImageView its own drawable state, so the highlight tint does
                // not spread to other views that use the same arrow resource.
                arrowDrawable = arrowDrawable.mutate();
                arrowDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });
        sortLayout = findViewById(R.id.sort_ll);
        // Mirrors the type header, but hides the first-level list, because sorting has a single
        // level.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAreaMode && dropdownView.getVisibility() == View.VISIBLE) {
                    dropdownView.setVisibility(View.GONE);
                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortArrow.setImageResource(R.drawable.ic_list_down);
                    return;
                }
                if (optionAdapter == null) {
                    optionAdapter = new CategoryAdapter(ShopSelfFirstActivity.this, sortNames, sortIndex);
                    areaList.setAdapter(optionAdapter);
                }
                else optionAdapter.setItems(sortNames, sortIndex);
                firstAreaList.setVisibility(View.GONE);
                // The null check is needed here because the sort header can be opened before
                // loadCategory has built the first-level adapter.
                if (firstAreaAdapter != null) firstAreaAdapter.setSelectedPosition(committedFirstArea);
                dropdownView.setVisibility(View.VISIBLE);
                isAreaMode = false;

                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                sortArrow.setImageResource(R.drawable.ic_list_top);
                Drawable imageDrawable = sortArrow.getDrawable();
                imageDrawable = imageDrawable.mutate();
                imageDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });
        typeText = (TextView) findViewById(R.id.sort_type);
        typeArrow = (ImageView) findViewById(R.id.asv_sort_type);
        sortText = (TextView) findViewById(R.id.sort_all);
        sortArrow = (ImageView) findViewById(R.id.asv_sort_all);
    }

    /**
     * On success it sets the title from the category name, which replaces any title extra. It
     * builds the first-level adapter with committedFirstArea, which starts at 0, and chains
     * straight into loadSubCategory. On failure only the empty view is shown.
     */
    private void loadCategory() {
        CommonRequests.getInstance().getSimpleMongoCategory(categoryId, new ResponseHandler.ResultCallback<CommonCategoryMongo>() {
            @Override
            public void onSuccess(CommonCategoryMongo category) {
                ShopSelfFirstActivity.this.category = category;
                titleText.setText(ShopSelfFirstActivity.this.category.getName());

                ArrayList<String> firstAreaItems = new ArrayList<>();
                for(CommonCategoryMongo childCategory : category.getChildren()) {
                    firstAreaItems.add(childCategory.getName());
                }
                firstAreaAdapter = new FirstAreaAdapter(ShopSelfFirstActivity.this, firstAreaItems, committedFirstArea);
                firstAreaList.setAdapter(firstAreaAdapter);

                loadSubCategory();
            }

            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the children of the first-level entry at firstAreaIndex. It needs category to be set,
     * so it can only run after loadCategory has succeeded. A cached entry is applied at once, and
     * anything else is fetched, stored in the cache and then applied.
     */
    private void loadSubCategory() {
        if (categoryCache == null) categoryCache = new HashMap<>();
        if (areaNames == null) areaNames = new ArrayList<>();
        final String subId = category.getChildren().get(firstAreaIndex).getObjectId();

        if(categoryCache.get(subId) != null){
            applyCategory(categoryCache.get(subId));
            return;
        }

        CommonRequests.getInstance().getSimpleMongoCategory(subId, new ResponseHandler.ResultCallback<CommonCategoryMongo>() {
            @Override
            public void onSuccess(CommonCategoryMongo category) {
                categoryCache.put(subId, category);
                applyCategory(category);
            }
            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.VISIBLE);
                // Until the first applyCategory there is no shop adapter, so nothing is notified.
                if (shopAdapter != null) shopAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Turns a fetched sub category into the second-level choices. A leaf category stands in as its
     * own single choice, so selecting it filters by the leaf's own objectId.
     */
    private void applyCategory(CommonCategoryMongo category){
        childCategories.clear();
        if(category.getChildren() != null && category.getChildren().size() > 0){
            childCategories.addAll(category.getChildren());
            areaNames.clear();
            for(CommonCategoryMongo childCategory : category.getChildren()) {
                areaNames.add(childCategory.getName());
            }
            if(areaNames.size() == 0) areaNames.add(category.getName());
        }else {
            childCategories.add(category);
            areaNames.clear();
            areaNames.add(category.getName());
        }

        // The first call only: this shows the first name in the header, commits the initial
        // children with areaIndex 0, creates the list and starts the first refresh. Later calls
        // leave the committed filter and the shop list alone.
        if(shopAdapter == null){
            typeText.setText(areaNames.get(0));
            committedChildren.addAll(childCategories);
            /*refresh the shop list*/
            shops = new ArrayList<>();
            shopAdapter = new ShopListAdapter(shops, this);
            recyclerView.setAdapter(shopAdapter);
            setupRefresh();
        }
        if(optionAdapter != null){
            // Highlights the committed row only when these children belong to the committed
            // first-level entry, found with indexOf. For example, with committedFirstArea 1 and
            // areaIndex 3, browsing entry 2 shows no highlighted row, and browsing back to entry 1
            // highlights row 3.
            int index = committedFirstArea == this.category.getChildren().indexOf(category) ?  areaIndex : -1;
            optionAdapter.setItems(areaNames, index);
        }
    }

    /**
     * Runs once, from the first applyCategory. autoRefresh fires the refresh listener, which runs
     * refreshData for the first page.
     */
    private void setupRefresh() {
        scrollThreshold = PriceFormatter.getScreenHeight(context);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        pageText = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                refreshLayout.finishLoadmore();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Loads another page only while fewer shops are held than the server count. For
                // example, with a count of 40, pages of 15, 15 and 10 bring shops to 40, and the
                // next pull marks no more data.
                if (shops.size() < totalCount) {
                    loadingMore = true;
                    loadShops();
                } else {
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
                    // Page size is 15 here and in loadShops, so the page label agrees with the
                    // request size.
                    RecyclerViewUtils.updatePageText(pageText, lastPosition, totalCount, 15);
                    // The back-to-top button shows only when the scroll offset is more than one
                    // screen height.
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
                // The page label shows only during a scroll. Load more is enabled only when
                // RecyclerViewUtils.shouldShowPage allows it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageText.setVisibility(View.GONE);
                } else if (RecyclerViewUtils.shouldShowPage(recyclerView)) {
                    pageText.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    pageText.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    /**
     * Does nothing before setupRefresh has run, because refreshLayout is still null. Each reset
     * here makes the next response replace the list instead of adding to it: count 0 lets the
     * count be re-read, and offset 0 with loadingMore false asks for the first page.
     */
    private void refreshData() {
        ToastUtils2.logError("refreshData in ShopSelfFirstActivity");
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.finishLoadmore();
        totalCount = 0;
        listOffset = 0;
        loadingMore = false;
        refreshLayout.setLoadmoreFinished(false);
        loadShops();
    }

    private void loadShops() {
        // Choosing distance sort asks for location again, but the fix arrives asynchronously. This
        // request may still go out with the older coordinates or with zeros.
        if(sortNames.get(sortIndex).equals(getString(R.string.activity_shop_distance))){
            requestLocationPermission();
        }

        // Without a location client or a last known fix, the coordinates sent are 0 and 0.
        double longitude = 0 , latitude = 0;
        if(locationClient!=null && locationClient.getLastKnownLocation() != null){
            latitude = locationClient.getLastKnownLocation().getLatitude();
            longitude = locationClient.getLastKnownLocation().getLongitude();
        }
        String sort = sortNames.get(sortIndex);
        JSONArray objectIds = new JSONArray();
        // The filter is always the single committed second-level id. areaIndex must stay inside
        // committedChildren, or this get throws.
        objectIds.put(committedChildren.get(areaIndex).getObjectId());

        BusinessApi.getInstance().getShopListBySort(objectIds,latitude,longitude,listOffset, 15, sort, new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> result) {
                // Only the first response after a refresh sets the count, so later pages cannot
                // change the load-more limit.
                if (totalCount == 0) totalCount = result.getCount();
                // clear origin data if it was refresh
                if (!loadingMore) {
                    refreshLayout.finishRefresh(true);
                    shops.clear();
                } else {
                    refreshLayout.finishLoadmore(true);
                    loadingMore = false;
                }
                // merge data
                if (result.getResults().size() > 0) {
                    shops.addAll(result.getResults());
                    // The offset moves forward only when results came back. An empty page keeps
                    // it, and the count check in onLoadmore stops further paging.
                    listOffset = shops.size();
                }
                shopAdapter.notifyDataSetChanged();
                if (shops.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // alert empty view
                if (shops.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadmore(false);
            }
        });

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) toolbar.findViewById(R.id.title);
        String title = getIntent().getStringExtra("title");
        // A title extra takes precedence. When called from init, category is still null
        // here, so the name comes later from loadCategory.
        if (TextUtils.isEmpty(title)) {
            if(category != null)
                titleText.setText(category.getName());
        } else {
            titleText.setText(title);
        }

        View search = toolbar.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ShopSearchActivity.class));
            }
        });

        View cart = toolbar.findViewById(R.id.cart_layout);
        // The cart entry of the shared toolbar layout is hidden on this screen.
        cart.setVisibility(View.GONE);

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
    private void requestLocationPermission(){
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if(granted){
                            try {
                                startLocating();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils2.showToast(context, R.string.bbc_shop_list_location_failed);
                        }
                    }
                });
    }

    /**
     * Reuses the client and option across calls, so repeated permission grants do not create more
     * clients. The option asks for one high-accuracy fix per start instead of continuous updates.
     */
    private void startLocating() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    ToastUtils2.logDebug("======aMapLocation==="+aMapLocation.getAddress()+"======Altitude========"+aMapLocation.getAltitude()
                            + "======Latitude========"+aMapLocation.getLatitude());
                    try {
                        // Keeps the fix on this activity and publishes it to the application as a
                        // LatLng. loadShops, however, reads its coordinates from the client's last
                        // known location.
                        lastLocation = aMapLocation;
                        double currentLatitude = aMapLocation.getLatitude();
                        double currentLongitude = aMapLocation.getLongitude();
                        LatLng currentPosition = new LatLng(currentLatitude, currentLongitude);
                        CommonApplication.getInstance().setLatLng(currentPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onStop() {
        // Stops locating while the screen is hidden. The client exists only after a permission
        // grant, hence the null checks here and in onStart and onDestroy.
        super.onStop();
        if (locationClient != null)
            locationClient.stopLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationClient != null)
            locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        // Releases the location client when the activity is destroyed.
        super.onDestroy();
        if (locationClient != null)
            locationClient.onDestroy();
    }
}
