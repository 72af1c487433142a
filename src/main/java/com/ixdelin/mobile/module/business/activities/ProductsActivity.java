/*
 * Shows a paged product list that can be sorted, filtered by tags, and switched between list and
 * grid layout, fetching 15 items per request from one of several sources chosen by intent extras.
 * onCreate reads the extras and builds the toolbar and views. The refresh layout's autoRefresh is
 * meant to trigger the refresh listener, which calls reloadProducts; load-more calls loadProducts
 * with loadMore set. Each response callback either replaces or appends to the products list that
 * the adapter displays. Paging state (loadedCount, totalCount, noMoreData, loadMore) is shared by
 * the listeners and callbacks, so reloadProducts resets it before any new query. A cart listener
 * added in onCreate and removed in onDestroy keeps the cart badge up to date.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.ProductAdapter3;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.DeviceUtils;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.SearchFilter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Category;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.PromotionResult;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends BusinessBaseActivity implements View.OnClickListener {
    /**
     * Category id from the "id" extra; the value 0 makes loadProducts list a shop's products by
     * the "shop_id" extra instead of a category.
     */
    private int targetId;
    private boolean fromShop;
    /**
     * Set when a page comes back with fewer than 15 items or with no usable result; it blocks
     * further load-more requests until reloadProducts clears it.
     */
    private boolean noMoreData = false;
    /**
     * True while a load-more request is pending. Callbacks read it to decide between appending and
     * replacing, and between finishLoadmore and finishRefresh, then reset it.
     */
    private boolean loadMore;
    /**
     * Number of products currently held. It is sent as the offset so the next page starts after
     * them; for example, after two full pages it is 30.
     */
    private int loadedCount;
    /**
     * Server-reported total, captured only from the first response after a reset (while it is
     * still 0). It feeds the page indicator; the promotion path never sets it.
     */
    private int totalCount;
    private boolean ignoreScroll;
    /**
     * Screen height in pixels; the back-to-top button appears once the list has scrolled further
     * than one screen.
     */
    private int scrollThreshold;
    /**
     * Sort expression passed verbatim to the API: comma-separated field names, optionally prefixed
     * with + or -.
     */
    private String sortOrder;
    /**
     * The same list instance is handed to the adapter, so callbacks mutate it in place and then
     * call notifyDataSetChanged rather than replacing it.
     */
    private ArrayList<Product> products;
    private ProductAdapter3 adapter;
    /**
     * Built in onResume from the stored user level id, only when no level exists yet and the id is
     * positive.
     */
    private Level level;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private boolean gridMode;
    /**
     * Exactly one of the two decorations is attached at a time; onClick swaps them together with
     * the layout manager so the spacing never stacks.
     */
    private SpaceItemDecoration listItemDecoration;
    private SpaceItemDecoration gridItemDecoration;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView pageView;
    private ImageButton backTopButton;
    private Button cartCountButton;
    private TextView sortDefaultView;
    private TextView sortPriceView;
    private TextView sortSaleView;
    private TextView sortDistanceView;
    private TextView filterView;
    private ImageView layoutToggleView;
    /**
     * Tag ids chosen in the filter dialog; sent with the promotion, shop and category queries, but
     * not with the live or area queries.
     */
    private ArrayList<String> selectedTags;
    private SearchFilter searchFilter;
    private Activity activity;
    /**
     * When present, products come from a product area: the sort bar is hidden and list layout is
     * forced.
     */
    private String areaKey;
    private String promotionKey;
    private Active active;
    private TextView promotionTip;
    private ArrowSortView countSortArrow;
    private ArrowSortView priceSortArrow;
    private LinearLayout countSortLayout;
    private LinearLayout priceSortLayout;
    private LinearLayout distanceSortLayout;
    private View emptyView;
    private View sortOptLayout;

    /**
     * Kept in a field so that onDestroy can remove the same instance it registered.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            updateCartCount();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_category_product_list);

        // Reads the extras and builds all views, which in turn starts the first refresh.
        initData();
        // Badge updates from cart changes made elsewhere while this screen is alive.
        CartManager2.getInstance(this).addListener(cartListener);
    }

    private void initData() {
        areaKey = getIntent().getStringExtra("area_key");
        promotionKey = getIntent().getStringExtra("promotion_key");
        active = (Active) getIntent().getSerializableExtra("active");
        // The "id" extra may arrive as a String or as an int. An empty or missing string falls
        // back to the int with default 0; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        if(TextUtils.isEmpty(getIntent().getExtras().getString("id"))){
            targetId = getIntent().getExtras().getInt("id", 0);
        }else{
            targetId = Integer.valueOf(getIntent().getExtras().getString("id"));
        }
        fromShop = getIntent().getBooleanExtra("from_shop", false);
        activity = this;
        loadedCount = 0;
        // Default order for normal lists; a live list below overrides it with its own product
        // index order.
        sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
        if(!TextUtils.isEmpty(getIntent().getStringExtra("live_id"))){
            sortOrder = "+liveProdIndex";
        }
        selectedTags = new ArrayList<>();

        // initViews reads areaKey, promotionKey and active, so the assignments above must run
        // first.
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Final so the asynchronous category callback can set the title after this method returns.
        final TextView titleView = (TextView) toolbar.findViewById(R.id.title);

        // Title
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the category name is fetched by id: from the B2B category
        // endpoint when opened from a shop, otherwise from the platform endpoint. On error or a
        // null category, the title stays blank.
        if(TextUtils.isEmpty(title)){
            ResponseHandler.ResultCallback<Category> callback = new ResponseHandler.ResultCallback<Category>() {
                @Override
                public void onSuccess(Category category) {
                    if (category != null){
                        titleView.setText(category.getName());
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            };
            if (fromShop) {
                CommonRequests.getInstance().getB2bCategory(targetId, callback);
            } else {
                CommonRequests.getInstance().getBbcPlatCategory(targetId, callback);
            }
        }else{
            titleView.setText(title);
        }

        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CartActivity.class));
            }
        });

        // Resource flag lets a build hide the toolbar cart entry entirely.
        if (activity.getResources().getBoolean(R.bool.hideHomeCart)) {
            findViewById(R.id.cart_layout).setVisibility(View.GONE);
        }

        // Must be found here, before onResume, because updateCartCount writes to it.
        cartCountButton = (Button) findViewById(R.id.cart_num);

        // The home-up arrow simply finishes this screen.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart may have changed while another screen was in front, so the badge is recounted
        // on each resume.
        updateCartCount();
        // The stored level id may be missing or not an Integer; both cases map to -1, and no Level
        // is created.
        Object levelId = UserManager.getInstance().getValue(activity, "level", "id");
        int lid;
        if (levelId instanceof Integer) {
            lid = (int) levelId;
        } else {
            lid = -1;
        }
        if (level == null && lid > 0) {
            level = new Level();
            level.setId(lid);
        }
    }

    /**
     * Sums item quantities, not distinct items: cart lines with counts 2 and 3 show 5. A total of
     * 120 shows "99+", and 0 hides the badge. The bounce animation replays on every non-zero
     * update.
     */
    public void updateCartCount() {
        List<ProductData> datas = CartManager2.getInstance(activity).getProducts();
        int count = 0;
        for (ProductData productData : datas) {
            count += productData.getCount();
        }

        if (count == 0) {
            cartCountButton.setVisibility(View.GONE);
        } else {
            cartCountButton.setVisibility(View.VISIBLE);
            cartCountButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_bounce));
            if(count>99){
                cartCountButton.setText("99+");
            }else {
                cartCountButton.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Shows the filter button only when at least one tag group has tags; a null or empty response
     * hides it, and an error leaves it hidden as initViews set it.
     */
    private void loadTagGroups() {
        CommonRequests.getInstance().getTagGroupList(new ResponseHandler.ResultCallback<MaxResponse<TagGroup>>() {
            @Override
            public void onSuccess(MaxResponse<TagGroup> tagGroupMaxResponse) {
                List<TagGroup> groups = new ArrayList<>();
                if (tagGroupMaxResponse == null || tagGroupMaxResponse.getResults() == null || tagGroupMaxResponse.getResults().isEmpty()) {
                    filterView.setVisibility(View.GONE);
                    return;
                }

                groups.clear();
                for (TagGroup group : tagGroupMaxResponse.getResults()) {
                    if (group.getProductTagEntities() != null && !group.getProductTagEntities().isEmpty()) {
                        groups.add(group);
                    }
                }
                if (groups.size() > 0) {
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    filterView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }

    private void initViews() {

        sortOptLayout = findViewById(R.id.sort_opt_layout);
        // Product areas are listed without user sorting, so the sort bar is hidden for them.
        if (!TextUtils.isEmpty(areaKey)) {
            sortOptLayout.setVisibility(View.GONE);
        }
        if (activity.getResources().getBoolean(R.bool.hideProductSales)) {
            findViewById(R.id.ll_search_order_count).setVisibility(View.GONE);
        }
        sortDefaultView = (TextView) findViewById(R.id.sort_default);
        sortPriceView = (TextView) findViewById(R.id.sort_price);
        sortSaleView = (TextView) findViewById(R.id.sort_sale);
        sortDistanceView = (TextView) findViewById(R.id.sort_distance);
        layoutToggleView = (ImageView) findViewById(R.id.sort_layout);
        filterView = (TextView) findViewById(R.id.filter);
        // Kept hidden until loadTagGroups finds a group that has tags.
        filterView.setVisibility(View.GONE);

        // Any tag selection replaces the current tags (null ids clears them) and restarts from the
        // first page, since offsets from the old filter no longer apply.
        searchFilter = new SearchFilter(this, true, new SearchFilter.FilterListener() {
            @Override
            public void onTagsSelected(int groupId, ArrayList<String> ids, int last) {
                selectedTags.clear();
                if (ids != null) {
                    selectedTags.addAll(ids);
                }
                reloadProducts();
            }
        });
        searchFilter.load();

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFilter.show();
            }
        });

        loadTagGroups();

        countSortArrow = (ArrowSortView) findViewById(R.id.asv_search_order_count);
        priceSortArrow = (ArrowSortView) findViewById(R.id.asv_search_order_price);
        countSortLayout = (LinearLayout) findViewById(R.id.ll_search_order_count);
        priceSortLayout = (LinearLayout) findViewById(R.id.ll_search_order_price);
        distanceSortLayout = (LinearLayout) findViewById(R.id.ll_search_order_distance);
        if (activity.getResources().getBoolean(R.bool.showDistanceField)) {
            distanceSortLayout.setVisibility(View.VISIBLE);
        } else {
            distanceSortLayout.setVisibility(View.GONE);
        }
        sortDefaultView.setOnClickListener(this);
        priceSortLayout.setOnClickListener(this);
        countSortLayout.setOnClickListener(this);
        distanceSortLayout.setOnClickListener(this);
        layoutToggleView.setOnClickListener(this);

        // Starts with every sort control neutral, then marks the default option as active.
        resetSortViews();
        sortDefaultView.setSelected(true);
        sortDefaultView.setTextColor(getResources().getColor(R.color.text_color_high_light));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        ((TextView) emptyView).setText(R.string.pro_empty_view_no_product);

        // Null checks keep an existing list and adapter if these already exist.
        if (products == null) {
            products = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new ProductAdapter3(products);
        }
        // Single-column spacing for the list layout and separate spacing for the two-column grid.
        listItemDecoration = new SpaceItemDecoration(0, 0, 1, 0);
        gridItemDecoration = new SpaceItemDecoration(0, 2, 2, 0);
        linearLayoutManager = new LinearLayoutManager(activity);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        // Layout preference is persisted, so the last chosen layout is restored; product areas
        // always use the list.
        gridMode = ActivityUtil.getBoolean(activity, "bbc_products_layout", "grid", false);
        if (!TextUtils.isEmpty(areaKey)) {
            gridMode = false;
        }
        if (gridMode) {
            layoutToggleView.setImageResource(R.drawable.ic_layout_type_list);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(gridItemDecoration);
        } else {
            layoutToggleView.setImageResource(R.drawable.ic_layout_type_grid);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(listItemDecoration);
        }
        recyclerView.setAdapter(adapter);
        // The adapter needs the mode as well as the layout manager, presumably to choose item
        // views.
        adapter.setGridMode(gridMode);

        // Also calls autoRefresh, which starts the first load.
        initRefreshAndScroll();
        promotionTip = (TextView) findViewById(R.id.promotion_tip);
        // The tip is hidden without a promotion key. With a key, it is shown only for active types
        // 1 or 2; otherwise it keeps the visibility given by the layout.
        if (TextUtils.isEmpty(promotionKey)) {
            promotionTip.setVisibility(View.GONE);
        } else {
            if (active != null && (active.getType() == 1 || active.getType() == 2)) {
                promotionTip.setVisibility(View.VISIBLE);
                promotionTip.setText(active.getContent());
            }
        }
    }

    private void initRefreshAndScroll() {
        scrollThreshold = DeviceUtils.getScreenHeight(activity);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        pageView = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageView.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        // No direct loadProducts call happens at startup; the first page is expected to arrive
        // through the refresh listener registered below.
        refreshLayout.autoRefresh();

        // Scrolls whichever layout manager is active, and ends any load-more animation that
        // scrolling to the bottom may have started.
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridMode) {
                    gridLayoutManager.scrollToPosition(0);
                } else {
                    linearLayoutManager.scrollToPosition(0);
                }
                refreshLayout.finishLoadmore();
            }
        });

        // Pull to refresh reloads from the first page
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reloadProducts();
            }
        });

        // Load more appends the next page unless everything is loaded
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (noMoreData) {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                } else {
                    loadMore = true;
                    loadProducts();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page indicator is visible only while scrolling. Load-more is turned off when
                // the content fits on one screen, so a short list cannot trigger it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageView.setVisibility(View.GONE);
                } else {
                    if (RecyclerViewUtils.isScrollable(recyclerView)) {
                        pageView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        pageView.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int position;
                if (gridMode) {
                    position = gridLayoutManager.findLastVisibleItemPosition();
                } else {
                    position = linearLayoutManager.findLastVisibleItemPosition();
                }
                if (position > -1) {
                    // Derives the page from the last visible position using 15 items per page;
                    // totalCount is 0 on paths that never set it.
                    RecyclerViewUtils.updatePageIndicator(pageView, position, totalCount, 15);
                    // The offset is in pixels. For example, with a 1920 px screen, the button
                    // appears once the list has scrolled past 1920 px.
                    if (recyclerView.computeVerticalScrollOffset() - scrollThreshold > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Chooses one source in this order: area key, live id, promotion key, shop (targetId 0), shop
     * category (fromShop), otherwise platform category filtered by store. Every request uses
     * loadedCount as the offset and 15 as the page size.
     */
    private void loadProducts() {
        if (TextUtils.isEmpty(areaKey)) {
            ResponseHandler.ResultCallback<MaxResponse<Product>> callback = new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
                @Override
                public void onSuccess(MaxResponse<Product> response) {
                    if (response != null && response.getResults() != null) {
                        if (totalCount == 0) {
                            totalCount = response.getCount();
                        }
                        // A short page marks the end. For example, 37 items load as 15, 15, then
                        // 7, and the third page sets noMoreData. A total that is an exact multiple
                        // of 15 needs one more request that returns fewer items.
                        if (response.getResults().size() < 15) {
                            noMoreData = true;
                        }
                        // A first load or refresh clears before adding, so the new page replaces
                        // the old list; load-more keeps the list and appends.
                        if (!loadMore) {
                            refreshLayout.finishRefresh(true);
                            products.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            loadMore = false;
                        }
                        products.addAll(response.getResults());
                        // The new size becomes the next offset, for example 15 after the first
                        // page.
                        loadedCount = products.size();
                        adapter.notifyDataSetChanged();

                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        noMoreData = true;
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    }
                }

                // A failed first load or refresh empties the list; a failed load-more keeps what
                // is shown. loadMore is not reset on this path.
                @Override
                public void onError(Throwable e) {
                    clearUnlessLoadingMore();
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadmore(false);
                }
            };

            // Live lists ignore the tag filter and are ordered by whatever sortOrder holds, which
            // is the live index order unless price or sales sorting was chosen.
            String liveId = getIntent().getStringExtra("live_id");
            if(!TextUtils.isEmpty(liveId)){
                BusinessApi.getInstance().getProductListByLiveId(liveId, loadedCount, 15, sortOrder, callback);
            }else if (!TextUtils.isEmpty(promotionKey)) {
                // The promotion endpoint wraps the page inside a PromotionResult, so it needs its
                // own callback; totalCount is not updated on this path.
                BusinessApi.getInstance().getProductListForPromotion(promotionKey, selectedTags, loadedCount, 15, sortOrder, new ResponseHandler.ResultCallback<PromotionResult>() {
                    @Override
                    public void onSuccess(PromotionResult result) {
                        if (result != null && result.getProducts() != null && result.getProducts().getResults() != null) {
                            MaxResponse<Product> responses = result.getProducts();
                            if (responses.getResults().size() < 15) {
                                noMoreData = true;
                            }
                            if (!loadMore) {
                                refreshLayout.finishRefresh(true);
                                products.clear();
                            } else {
                                refreshLayout.finishLoadmore(true);
                                loadMore = false;
                            }

                            products.addAll(responses.getResults());
                            loadedCount = products.size();
                        } else {
                            noMoreData = true;
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadmore(false);
                        }

                        // Unlike the generic callback, this one refreshes the adapter and the
                        // empty view even after a null result.
                        adapter.notifyDataSetChanged();
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        clearUnlessLoadingMore();
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    }
                });

            } else {
                // With no category id, the shop's products are listed by shop id and tags; the
                // empty string is passed in the parameter slot that follows the page size.
                if (targetId == 0) {
                    String shopId = getIntent().getStringExtra("shop_id");
                    BusinessApi.getInstance().getShopProductsByTags(shopId, selectedTags, loadedCount, 15, "", sortOrder, callback);
                } else if (fromShop) {
                    // The zone from the application and the trailing true are passed through to
                    // the shop category query unchanged.
                    BusinessApi.getInstance().getProductListByCategoryTags(targetId, selectedTags, CommonApplication.getInstance().getZone(), loadedCount, 15, sortOrder, true, callback);
                } else {
                    // Platform category listing narrowed by the "shop_id" extra, which may be
                    // absent.
                    String storeId = getIntent().getStringExtra("shop_id");
                    BusinessApi.getInstance().getPlatProductListByCategoryAndMall(targetId, selectedTags, storeId, CommonApplication.getInstance().getZone(), loadedCount, 15, sortOrder, callback);
                }
            }
        } else {
            // Area requests send neither tags nor a sort order, only the zone, offset and page
            // size.
            BusinessApi.getInstance().getProductAreaInMall(areaKey, CommonApplication.getInstance().getZone(), loadedCount, 15, new ResponseHandler.ResultCallback<ProductArea>() {
                @Override
                public void onSuccess(ProductArea productArea) {
                    // Here an empty product list counts as no data, unlike the other paths where
                    // an empty result still replaces the list.
                    if (productArea != null && productArea.getProducts() != null && !productArea.getProducts().isEmpty()) {
                        if (totalCount == 0) {
                            totalCount = productArea.getProductCount();
                        }
                        if (productArea.getProducts().size() < 15) {
                            noMoreData = true;
                        }
                        if (!loadMore) {
                            refreshLayout.finishRefresh(true);
                            products.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            loadMore = false;
                        }
                        products.addAll(productArea.getProducts());
                        loadedCount = products.size();
                        adapter.notifyDataSetChanged();

                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // Clears the list on a first load or refresh, and finishes both states
                        // without a success flag.
                        noMoreData = true;
                        clearUnlessLoadingMore();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    clearUnlessLoadingMore();
                    // This error path also resets loadMore, so a later refresh is not treated as
                    // an append.
                    loadMore = false;
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadmore(false);
                }
            });
        }
    }

    /** A failed or empty first load or refresh empties the list; a failed load-more keeps what is shown. */
    private void clearUnlessLoadingMore() {
        if (!loadMore) {
            products.clear();
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Switching layout does not reload data. It persists the choice, swaps the layout manager
        // and decoration together, and sets the adapter again so item views are rebuilt for the
        // new layout.
        if (v.getId() == R.id.sort_layout) {
            refreshLayout.finishLoadmore();
            gridMode = !gridMode;
            ActivityUtil.putBoolean(activity, "bbc_products_layout", "grid", gridMode);
            ignoreScroll = false;
            if (gridMode) {
                layoutToggleView.setImageResource(R.drawable.ic_layout_type_list);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.removeItemDecoration(listItemDecoration);
                recyclerView.addItemDecoration(gridItemDecoration);
            } else {
                layoutToggleView.setImageResource(R.drawable.ic_layout_type_grid);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.removeItemDecoration(gridItemDecoration);
                recyclerView.addItemDecoration(listItemDecoration);
            }
            recyclerView.setAdapter(adapter);
            adapter.switchLayout();
        } else if (v.getId() == R.id.sort_default) {
            resetSortViews();
            sortDefaultView.setSelected(true);
            sortDefaultView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            sortOrder = "-onlineTime";
            if(!TextUtils.isEmpty(getIntent().getStringExtra("live_id"))){
                sortOrder = "+liveProdIndex";
            }
            reloadProducts();
        } else if (v.getId() == R.id.ll_search_order_price) {
            resetSortViews();
            sortPriceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            if (sortOrder.equals("+price")) {
                sortOrder = "-price";
                priceSortArrow.highlightDownArrow();
            } else {
                sortOrder = "+price";
                priceSortArrow.highlightUpArrow();
            }
            sortPriceView.setSelected(true);
            reloadProducts();
        } else if (v.getId() == R.id.ll_search_order_count) {
            resetSortViews();
            sortSaleView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            if (sortOrder.equals("-totalSale")) {
                sortOrder = "+totalSale";
                countSortArrow.highlightUpArrow();
            } else {
                sortOrder = "-totalSale";
                countSortArrow.highlightDownArrow();
            }
            sortSaleView.setSelected(true);
            reloadProducts();
        } else if (v.getId() == R.id.ll_search_order_distance) {
            resetSortViews();
            sortDistanceView.setSelected(true);
            sortDistanceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            sortOrder = "distance,-prior,priorNumber,priorOrder,-onlineTime";
            if(!TextUtils.isEmpty(getIntent().getStringExtra("live_id"))){
                sortOrder = "+liveProdIndex";
            }
            reloadProducts();
        }
    }

    /**
     * Clears the selection, color and arrow highlight of all four sort options; callers then
     * highlight the one that was tapped.
     */
    private void resetSortViews() {
        sortDefaultView.setSelected(false);
        sortPriceView.setSelected(false);
        sortSaleView.setSelected(false);
        sortDistanceView.setSelected(false);
        sortDefaultView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortPriceView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortSaleView.setTextColor(getResources().getColor(R.color.r_color_major));
        sortDistanceView.setTextColor(getResources().getColor(R.color.r_color_major));
        priceSortArrow.applyDefaultColors();
        countSortArrow.applyDefaultColors();
    }

    /**
     * Resets all paging state before loading, because loadProducts uses loadedCount as the offset
     * and the callbacks use loadMore and totalCount == 0 to replace the list and capture the
     * total. setLoadmoreFinished(false) re-enables load-more after an earlier no-more-data state.
     */
    private void reloadProducts() {
        refreshLayout.finishLoadmore();
        ignoreScroll = false;
        loadedCount = 0;
        noMoreData = false;
        loadMore = false;
        totalCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so the cart manager stops calling into this
        // finished activity.
        CartManager2.getInstance(this).removeListener(cartListener);
    }
}
