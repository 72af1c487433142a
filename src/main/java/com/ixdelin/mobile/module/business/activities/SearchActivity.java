/*
 * Search screen that finds products or shops and shows them in a refreshable RecyclerView,
 * building on the inherited search bar, history and hot-tag handling. A non-empty voucher id in
 * the Intent turns on voucher mode (historyHidden), which calls voucher-scoped endpoints and hides
 * the filter. orderMode picks the result kind: 0 shows products through the ProductAreaAdapter in
 * a list or a two-column grid, and 1 swaps in ShopListAdapter. Sort taps, the filter dialog and
 * pull-to-refresh change sortOrder or the filter fields and call resetSearch, which clears paging
 * state and calls onSearchStarted. Each response adds a page of up to 15, and once the results run
 * short, load-more fetches a "search_result" product area instead.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductAreaAdapter;
import com.ixdelin.mobile.module.business.adapters.ProductListAdapter;
import com.ixdelin.mobile.module.business.adapters.ReserveAreaAdapter;
import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.SearchPrefs;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.business.models.SearchHotKey;
import com.ixdelin.mobile.module.common.activities.BaseSearchActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.SearchFilter;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * initSearchBar, initData, showHistory and loadProducts are protected hooks that initContentViews,
 * showResults and loadNextPage call, so a subclass that overrides one changes how the adapter is
 * built, how layoutType is read or saved, or how the area is loaded.
 */
public class SearchActivity extends BaseSearchActivity {

    protected LinearLayout orderContainer;
    private LinearLayout searchResultLayout;

    /**
     * 0 shows products in a single-column LinearLayoutManager and 1 in a two-column
     * GridLayoutManager. It also decides the item spacing, the toggle icon, and which manager the
     * back-to-top button and the scroll listener query.
     */
    protected int layoutType = 0;
    /**
     * Created in initSearchBar over the products list, so the callbacks change products and then
     * notify this adapter.
     */
    protected ProductListAdapter adapter;
    /**
     * Both product layout managers are created on first use in setLayoutManager and kept, so
     * toggling the layout reuses the same instances.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private View rootView;
    private TextView orderDefText;
    private ImageView orderDefIcon;
    private LinearLayout priceOrderLayout;
    private LinearLayout countOrderLayout;
    private LinearLayout storeOrderLayout;
    private TextView orderPriceText;
    private TextView orderCountText;
    private TextView orderStoreText;
    private ArrowSortView priceSortView;
    private ArrowSortView countSortView;
    protected AppBarLayout voucherBar;
    protected TextView voucherInfoText;
    private Button cartNumButton;

    private RecyclerView recyclerView;

    private ProductArea productArea;

    protected String voucherId;
    private String mallId;
    private boolean chooseProduct;

    private TextView filterView;

    private SearchFilter searchFilter;
    private ArrayList<String> selectedTags;
    private String categoryId = "";
    private int sortIndex = 0;
    private ShopListAdapter shopAdapter;
    /**
     * Serves only the shop list that is attached while orderMode is 1.
     */
    private LinearLayoutManager listLayoutManager;
    /**
     * Backing list of shopAdapter; the shop callbacks clear it or append to it and then notify.
     */
    private ArrayList<BusinessShop> shops = new ArrayList<>();
    private View emptyLayout;
    private TextView emptyText;
    private TextView pageText;
    private ImageButton backTopButton;
    /**
     * Used in pixels as the scroll distance past which the back-to-top button appears, not as a
     * width.
     */
    private int screenWidth;
    /**
     * True when the last visible position is an area item; the page indicator is hidden in that
     * case.
     */
    private boolean lastItemVisible;
    /**
     * Running sum of vertical scroll deltas from onScrolled, compared against screenWidth.
     */
    private int scrollOffset;
    /**
     * 0 means the price sort is ascending (query 2) and 1 descending (query 3); a repeated price
     * tap flips it, and a tap coming from another sort reuses it.
     */
    private int priceSortState = 0;
    /**
     * 1 means sales descending (query 4) and 0 ascending (query 5); it starts at 1, so the first
     * sales tap sorts by highest sales.
     */
    private int countSortState = 1;
    /**
     * 3 selects the default order and 4 the distance order; the popup sets it, and
     * applySortOrder(0) and the popup's highlighting read it.
     */
    private int distanceSortMode = 3;
    /**
     * Sort button applied last (0 default, 1 price, 2 sales, 3 store); applySortOrder compares
     * against it to tell a repeated tap, which toggles direction, from a switch.
     */
    private int lastOrderMode = 0;
    /**
     * 0 requests and shows products, 1 requests and shows shops; onSearchStarted, the back-to-top
     * button and the scroll listener all branch on it.
     */
    private int orderMode = 0;
    /**
     * Raw list of Product items from search responses; the adapter holds it from construction, so
     * it is changed in place and never replaced.
     */
    protected ArrayList products = new ArrayList<>();
    /**
     * Offset sent to getProductArea; after each successful area load it becomes the number of area
     * products held, and loadNextPage resets it to 0.
     */
    protected int productCount;
    /**
     * When true, the next area response is appended to the held area instead of replacing its
     * products.
     */
    protected boolean loadingMore;
    /**
     * Set once an area response returns fewer than 15 products or none; the load-more handler then
     * stops requesting the area.
     */
    protected boolean allLoaded = false;
    protected boolean hasMoreAreas;
    /**
     * Only checked by the load-more handler when the adapter is a ReserveAreaAdapter.
     */
    protected ReserveArea reserveArea;
    protected SmartRefreshLayout refreshLayout;
    /**
     * Registered in onCreate and removed in onDestroy; every cart change recomputes the badge.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extras and historyHidden are set before super.onCreate. filterView is used
        // right after that call, and it is only assigned in initContentViews (reached through
        // createContentView). initContentViews also reads historyHidden, voucherId, mallId and
        // chooseProduct.
        mallId = getIntent().getStringExtra("mall_id");
        chooseProduct = getIntent().getBooleanExtra("choose_product", false);
        voucherId = getIntent().getStringExtra("voucher_id");

        // A non-empty voucher id switches on voucher mode: the filter is hidden, setOrderQuery
        // uses the voucher sort strings, and onSearchStarted calls the voucher endpoints.
        if (voucherId != null && !TextUtils.isEmpty(voucherId)) {
            historyHidden = true;
        }

        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy.
        CartManager2.getInstance(this).addListener(cartListener);

        if (!historyHidden) {
            selectedTags = new ArrayList<>();
            filterView.setVisibility(View.VISIBLE);

            // The filter result replaces the previous choice: a category of 0 or less is sent as
            // an empty categoryId, the tag list is cleared and refilled, and the keyword is read
            // again from the input so the filtered search uses the text typed now.
            searchFilter = new SearchFilter(this, true, new SearchFilter.OnFilterListener() {
                @Override
                public void onFilter(int category, ArrayList<String> tag, int sort) {
                    searchKeyword = searchInput.getText().toString();
                    sortIndex = sort;
                    if (category > 0) {
                        categoryId = String.valueOf(category);
                    } else {
                        categoryId = "";
                    }
                    selectedTags.clear();
                    if (tag != null) {
                        selectedTags.addAll(tag);
                    }

                    resetSearch();
                }
            });

            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchFilter.show();
                }
            });

            // A tag passed in starts a first-page search at once in normal mode.
            if (!TextUtils.isEmpty(tag)) {
                resetSearch();
            }
        } else {
            // Voucher mode hides all filter UI and fetches the first page at once, even with an
            // empty keyword.
            filterView.setVisibility(View.GONE);
            findViewById(R.id.filter_area).setVisibility(View.GONE);
            onSearchStarted();
        }
    }

    /**
     * The root is kept in rootView because initContentViews and initRefresh look up their views
     * through it.
     */
    @Override
    protected View createContentView() {
        rootView = getLayoutInflater().inflate(R.layout.mbusiness_activity_search, null);
        initContentViews();
        return rootView;
    }

    protected void initContentViews() {
        voucherBar = (AppBarLayout) rootView.findViewById(R.id.voucher_remind);
        voucherInfoText = (TextView) rootView.findViewById(R.id.tv_voucher_info);
        String info = getIntent().getStringExtra("voucher_info");
        // The voucher banner only appears in voucher mode, and only when the Intent carries
        // non-empty text.
        if (historyHidden && info != null && !TextUtils.isEmpty(info)) {
            voucherBar.setVisibility(View.VISIBLE);
            voucherInfoText.setText(info);
        }

        searchResultLayout = (LinearLayout) rootView.findViewById(R.id.search_result_layout);
        searchResultLayout.setVisibility(View.GONE);
        orderContainer = (LinearLayout) rootView.findViewById(R.id.rl_search_order);
        orderDefText = (TextView) rootView.findViewById(R.id.tv_search_order_def);
        orderDefIcon = (ImageView) rootView.findViewById(R.id.iv_search_order_def);
        priceOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_order_price);
        countOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_order_count);
        storeOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_order_store);

        // Boolean resources switch features per build: the distance arrow, the sales sort button
        // and, further down, the cart entry.
        if(!getResources().getBoolean(R.bool.showDistanceField)) {
            orderDefIcon.setVisibility(View.GONE);
        }

        if(getResources().getBoolean(R.bool.hideProductSales)) {
            countOrderLayout.setVisibility(View.GONE);
        }

        orderPriceText = (TextView) rootView.findViewById(R.id.tv_search_order_price);
        orderCountText = (TextView) rootView.findViewById(R.id.tv_search_order_count);
        orderStoreText = (TextView) rootView.findViewById(R.id.tv_search_order_store);

        countSortView = (ArrowSortView) rootView.findViewById(R.id.asv_search_order_count);
        priceSortView = (ArrowSortView) rootView.findViewById(R.id.asv_search_order_price);

        filterView = (TextView) rootView.findViewById(R.id.filter);

        cartNumButton = (Button) findViewById(R.id.cart_num);
        findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });

        if (getResources().getBoolean(R.bool.hideHomeCart)) {
            findViewById(R.id.cart_layout).setVisibility(View.INVISIBLE);
        }

        // initSearchBar creates adapter; it has to run before the setLayoutType and setAdapter
        // calls below, which use adapter.
        initSearchBar();

        shopAdapter = new ShopListAdapter(shops, this);
        listLayoutManager = new LinearLayoutManager(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        initData();

        // The icon shows the layout a tap will switch to, so the list layout shows the grid icon.
        if (layoutType == 0) {
            layoutTypeIcon.setImageResource(R.mipmap.ic_layout_type_grid);
        } else {
            layoutTypeIcon.setImageResource(R.mipmap.ic_layout_type_list);
        }
        setLayoutManager(layoutType);
        adapter.setLayoutType(layoutType);
        recyclerView.setAdapter(adapter);
        initRefresh();
        // In list layout each row gets 1 px below it. In grid layout each cell gets 2 px below,
        // and even adapter positions also get 2 px on the right, so with positions 0 and 1 on one
        // row the gap falls between the two columns.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 1;
                outRect.top = 0;
                outRect.left = 0;
                if (layoutType == 1) {
                    outRect.bottom = 2;
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.right = 2;
                    } else {
                        outRect.right = 0;
                    }
                } else {
                    outRect.right = 0;
                    outRect.left = 0;
                }
            }
        });
        // bindOrderClicks first calls resetOrderColors, so the default sort starts highlighted.
        bindOrderClicks();

        // The empty view is looked up before a search passed in the Intent starts, since
        // onSearchStarted hides it.
        emptyText = (TextView) rootView.findViewById(R.id.tv_text);
        emptyText.setText(getString(R.string.bbc_shop_search_empty));
        emptyLayout = rootView.findViewById(R.id.layout_empty);

        emptyLayout.setVisibility(View.GONE);

        // A keyword or tag received through the inherited fields starts a search: the input shows
        // the raw keyword, then every match of tagSeparator, read by replaceAll as a regular
        // expression, is removed before doSearch.
        if (!TextUtils.isEmpty(searchKeyword) || !TextUtils.isEmpty(tag)) {
            searchInput.setText(searchKeyword);
            searchInput.setSelection(searchKeyword.length());
            searchKeyword = searchKeyword.replaceAll(tagSeparator, "");
            doSearch(searchKeyword);
        }
    }

    /**
     * 初始化刷新操作
     */
    private void initRefresh() {
        // Read once here; the scroll listener compares scrollOffset against it.
        screenWidth = PriceFormatter.getScreenWidth(SearchActivity.this);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        pageText = (TextView) rootView.findViewById(R.id.page);
        backTopButton = (ImageButton) rootView.findViewById(R.id.back_top);

        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);

        // Starts in the refreshing state; the response and error callbacks end it with
        // finishRefresh.
        refreshLayout.autoRefresh();

        // Scrolls whichever manager is attached: the grid or list manager for products in mode 0,
        // the shop list manager in mode 1.
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderMode == 0) {
                    if (layoutType == 1) {
                        gridLayoutManager.scrollToPosition(0);
                    } else {
                        linearLayoutManager.scrollToPosition(0);
                    }
                } else {
                    listLayoutManager.scrollToPosition(0);
                }
                refreshLayout.finishLoadmore();
            }
        });

        // A pull-to-refresh restarts from the first page only when there is a keyword or in
        // voucher mode.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (!TextUtils.isEmpty(searchKeyword)) {
                    resetSearch();
                }

                if (historyHidden) {
                    resetSearch();
                }
            }
        });

        // While sortChanged is false the search still has pages, and hasMore makes the callback
        // append and finish load-more instead of refresh. Once sortChanged is true the search is
        // exhausted, and in product mode the area is loaded only if it has not been fetched yet;
        // otherwise the footer shows no more data.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (!sortChanged) {
                    //加载更多
                    hasMore = true;
                    onSearchStarted();
                } else {
                    // productArea is set by the first successful area load, so in product mode
                    // this branch loads the area at most until one response is held; after that,
                    // load-more reports no more data.
                    if (orderMode == 0) {
                        if (adapter instanceof ProductAreaAdapter && productArea == null && !allLoaded
                                || adapter instanceof ReserveAreaAdapter && reserveArea == null) {
                            loadNextPage();
                        } else {
                            refreshlayout.setNoMoreData(true);
                            refreshlayout.finishLoadmoreWithNoMoreData();
                        }
                    } else {
                        refreshlayout.setNoMoreData(true);
                        refreshlayout.finishLoadmoreWithNoMoreData();
                    }
                }
            }
        });

        // Tracks the page indicator and the back-to-top button from the last visible item; in shop
        // mode both stay hidden.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int position = 0;
                if (orderMode == 0) {
                    if (layoutType == 1) {
                        position = gridLayoutManager.findLastVisibleItemPosition();
                    } else {
                        position = linearLayoutManager.findLastVisibleItemPosition();
                    }
                    if (position > -1) {
                        // The indicator receives the last visible position, the total count from
                        // the first response, and the page size of 15.
                        RecyclerViewUtils.updatePageText(pageText, position, itemCount, 15);
                    }
                    // Example: with screenWidth 1080, scrolling 1200 px down gives 1200 - 1080 =
                    // 120 > 0, so the button shows; scrolling back up below 1080 px hides it.
                    scrollOffset += dy;
                    if (scrollOffset - screenWidth > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page indicator is only visible during a scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageText.setVisibility(View.GONE);
                } else {
                    // Load-more is enabled only while a scroll reaches the bottom, so the footer
                    // is not triggered in the middle of the list.
                    if (RecyclerViewUtils.isAtBottom(recyclerView)) {
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                    int position = 0;
                    if (orderMode == 0) {
                        if (layoutType == 1) {
                            position = gridLayoutManager.findLastVisibleItemPosition();
                        } else {
                            position = linearLayoutManager.findLastVisibleItemPosition();
                        }
                        if (position > -1) {
                            // When the last visible item is an area item, the page indicator is
                            // hidden below.
                            lastItemVisible = adapter.isAreaItem(position);
                        }
                        if (lastItemVisible) {
                            pageText.setVisibility(View.GONE);
                        } else {
                            pageText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pageText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 重新搜索商品
     */
    private void resetSearch() {
        // Puts paging back to a fresh first page: pageIndex 0, hasMore false so the callback
        // replaces the list, sortChanged false so load-more pages the search again, and
        // productArea null so the area can be fetched again. The sort controls stay disabled until
        // a callback turns them back on.
        refreshLayout.finishLoadmore();
        searching = false;
        sortChanged = false;
        pageIndex = 0;
        hasMore = false;
        itemCount = 0;
        refreshLayout.setLoadmoreFinished(false);
        productArea = null;
        loadingMore = false;
        allLoaded = false;
        productCount = 0;
        // The adapter is reset before the request so old rows are not shown while it is pending.
        adapter.reset();
        setOrderEnabled(false);

        onSearchStarted();
    }

    /**
     * Restarts the area from offset 0 with replace semantics (loadingMore false). showResults
     * calls it when the search results are empty or exhausted, and the load-more handler calls it
     * when the area has not been fetched yet.
     */
    private void loadNextPage() {
        productCount = 0;
        loadingMore = false;
        allLoaded = false;
        hasMoreAreas = false;

        loadProducts();
    }

    /**
     * The last argument is true only outside voucher, mall and pick modes, and only when
     * supplyChain is false and showProductListMall is true.
     */
    protected void initSearchBar() {
        adapter = new ProductAreaAdapter(this, products, chooseProduct,
                TextUtils.isEmpty(voucherId) && TextUtils.isEmpty(mallId) && !chooseProduct && !getResources().getBoolean(R.bool.supplyChain) && getResources().getBoolean(R.bool.showProductListMall));
    }

    /**
     * Reads the saved layout type; initContentViews calls it before the icon, layout manager and
     * adapter use layoutType.
     */
    protected void initData() {
        layoutType = SearchPrefs.getLayoutType(this);
    }

    /**
     * The badge is recomputed on each resume as well as on cart listener callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCartBadge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartManager2.getInstance(this).removeListener(cartListener);
    }

    /**
     * Calling setOrderMode with the current mode reattaches that mode's adapter and layout, then
     * the directions go back to their starting values: price ascending, sales descending.
     */
    private void resetSortState() {
        setOrderMode(orderMode);
        priceSortState = 0;
        countSortState = 1;
    }

    /**
     * Highlights the chosen sort button and sets sortOrder through setOrderQuery, which restarts
     * the search. Price example: the first tap from default sees priceSortState 0, shows the up
     * arrow and sends query 2; a second tap has lastOrderMode 1, so it flips to the down arrow,
     * query 3 and state 1; after tapping sales, price again gives query 3.
     */
    private void applySortOrder(int mode) {
        if (mode == 0) {
            // Default and distance share the default button; a distanceSortMode other than 3 or 4
            // would change nothing here.
            if ( distanceSortMode == 3) {
                resetOrderColors();
                setOrderQuery(0);
            } else if (distanceSortMode == 4) {
                orderDefText.setTextColor(getResources().getColor(R.color.text_color_high_light));
                orderPriceText.setTextColor(getResources().getColor(R.color.r_color_major));
                orderStoreText.setTextColor(getResources().getColor(R.color.r_color_major));
                orderCountText.setTextColor(getResources().getColor(R.color.r_color_major));
                // mutate gives this view its own drawable state, so the color filter does not tint
                // other drawables loaded from the same resource.
                Drawable drawable = orderDefIcon.getDrawable().mutate();
                drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                orderDefIcon.setImageDrawable(drawable);
                priceSortView.applyDefaultColors();
                countSortView.applyDefaultColors();
                setOrderQuery(1);
            }
        } else if (mode == 1) {
            orderDefText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderPriceText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            orderCountText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderStoreText.setTextColor(getResources().getColor(R.color.r_color_major));
            Drawable drawable = orderDefIcon.getDrawable().mutate();
            drawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
            orderDefIcon.setImageDrawable(drawable);
            countSortView.applyDefaultColors();
            // A repeated price tap toggles the direction and stores it; a switch from another
            // button applies the stored direction without toggling.
            if (lastOrderMode == mode) {
                if (priceSortState == 0) {
                    priceSortView.highlightDownArrow();
                    priceSortState = 1;
                    //降序
                    setOrderQuery(3);
                } else {
                    priceSortView.highlightUpArrow();
                    priceSortState = 0;
                    //升序
                    setOrderQuery(2);
                }
            } else {
                if (priceSortState == 1) {
                    priceSortView.highlightDownArrow();
                    setOrderQuery(3);
                } else {
                    priceSortView.highlightUpArrow();
                    setOrderQuery(2);
                }
            }
        } else if (mode == 2) {
            orderDefText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderPriceText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderStoreText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderCountText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            Drawable drawable = orderDefIcon.getDrawable().mutate();
            drawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
            orderDefIcon.setImageDrawable(drawable);
            priceSortView.applyDefaultColors();
            // Sales example: the first tap sees countSortState 1, shows the down arrow and sends
            // query 4; a repeat shows the up arrow, sends query 5 and stores 0.
            if (lastOrderMode == mode) {
                if (countSortState == 0) {
                    countSortView.highlightDownArrow();
                    countSortState = 1;
                    //降序
                    setOrderQuery(4);
                } else {
                    countSortView.highlightUpArrow();
                    countSortState = 0;
                    //升序
                    setOrderQuery(5);
                }
            } else {
                if (countSortState == 0) {
                    countSortView.highlightUpArrow();
                    setOrderQuery(5);
                } else {
                    countSortView.highlightDownArrow();
                    setOrderQuery(4);
                }
            }
        } else if (mode == 3) {
            orderDefText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderPriceText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderStoreText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            orderCountText.setTextColor(getResources().getColor(R.color.r_color_major));
            Drawable drawable = orderDefIcon.getDrawable().mutate();
            drawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
            orderDefIcon.setImageDrawable(drawable);
            priceSortView.applyDefaultColors();
            countSortView.applyDefaultColors();
            // The sort string is not changed here; resetSearch reaches onSearchStarted, which
            // takes the shop branch because the click handler has already set orderMode to 1.
            resetSearch();
        }
        // Stored after the branches so the comparisons above see the previous tap.
        lastOrderMode = mode;
    }

    /**
     * Highlights the default button and icon and sets price, sales and store to the normal color.
     */
    private void resetOrderColors() {
        orderDefText.setTextColor(getResources().getColor(R.color.text_color_high_light));
        orderPriceText.setTextColor(getResources().getColor(R.color.r_color_major));
        orderCountText.setTextColor(getResources().getColor(R.color.r_color_major));
        orderStoreText.setTextColor(getResources().getColor(R.color.r_color_major));
        Drawable drawable = orderDefIcon.getDrawable().mutate();
        drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        orderDefIcon.setImageDrawable(drawable);
        priceSortView.applyDefaultColors();
        countSortView.applyDefaultColors();
    }

    /**
     * 排序方式
     * @param query
     */
    private void setOrderQuery(int query) {
        // Normal search and voucher mode use different strings. A leading minus sorts in
        // descending order, as the comments in applySortOrder show, and the voucher strings end
        // with -onlineTime. Distance (1) is the same in both. Any other query leaves sortOrder as
        // it was but still restarts the search.
        if (!historyHidden) {
            switch (query) {
                case 0:
                    sortOrder = "-prior,priorNumber,priorOrder,-onlineTime";
                    break;
                case 1:
                    sortOrder = "distance,-prior,priorNumber,priorOrder,+onlineTime";
                    break;
                case 2: {
                    sortOrder = "+currentPrice,priorOrder";
                    break;
                }
                case 3: {
                    sortOrder = "-currentPrice,priorOrder";
                    break;
                }
                case 4: {
                    sortOrder = "-totalSale,priorOrder";
                    break;
                }
                case 5: {
                    sortOrder = "+totalSale,priorOrder";
                    break;
                }
                default:
                    break;
            }
        } else {
            switch (query) {
                case 0:
                    sortOrder = "priorOrder,-onlineTime,+currentPrice,-totalSale";
                    break;
                case 1:
                    sortOrder = "distance,-prior,priorNumber,priorOrder,+onlineTime";
                    break;
                case 2: {
                    sortOrder = "+currentPrice,priorOrder,-onlineTime";
                    break;
                }
                case 3: {
                    sortOrder = "-currentPrice,priorOrder,-onlineTime";
                    break;
                }
                case 4: {
                    sortOrder = "-totalSale,priorOrder,-onlineTime";
                    break;
                }
                case 5: {
                    sortOrder = "+totalSale,priorOrder,-onlineTime";
                    break;
                }
                default:
                    break;
            }
        }
        resetSearch();
    }

    /**
     * resetSearch disables these, and each response or error callback enables them again, so sort
     * and layout taps are blocked while a request is pending; the store button is not included.
     */
    private void setOrderEnabled(boolean enable) {
        if (enable) {
            orderDefText.setEnabled(true);
            priceOrderLayout.setEnabled(true);
            countOrderLayout.setEnabled(true);
            layoutTypeIcon.setEnabled(true);
        } else {
            orderDefText.setEnabled(false);
            priceOrderLayout.setEnabled(false);
            countOrderLayout.setEnabled(false);
            layoutTypeIcon.setEnabled(false);
        }
    }

    /**
     * Each product sort tap first leaves shop mode, and the store tap enters it, before the sort
     * is applied.
     */
    private void bindOrderClicks() {
        resetOrderColors();
        orderDefText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching from shops back to products first attaches the product adapter before
                // the new query runs.
                if (orderMode == 1) setOrderMode(0);
                // With the distance option shown, tapping default while it is already selected
                // opens the default/distance popup; coming from another sort it applies the stored
                // default or distance choice.
                if(getResources().getBoolean(R.bool.showDistanceField)) {
                    if (lastOrderMode == 0) {
                        showSortPopup();
                    } else {
                        applySortOrder(0);
                    }
                    orderDefIcon.setVisibility(View.VISIBLE);
                } else {
                    applySortOrder(0);
                    orderDefIcon.setVisibility(View.GONE);
                }
            }
        });
        priceOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderMode == 1) setOrderMode(0);
                applySortOrder(1);
            }
        });
        countOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderMode == 1) setOrderMode(0);
                applySortOrder(2);
            }
        });
        storeOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderMode == 0) setOrderMode(1);
                applySortOrder(3);
            }
        });
        layoutTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the layout, saves it through showHistory, and redraws the same data
                // without a new request.
                refreshLayout.finishLoadmore();
                if (layoutType == 0) {
                    layoutType = 1;
                    layoutTypeIcon.setImageResource(R.mipmap.ic_layout_type_list);
                } else {
                    layoutType = 0;
                    layoutTypeIcon.setImageResource(R.mipmap.ic_layout_type_grid);
                }
                showHistory();
                adapter.setLayoutType(layoutType);
                setLayoutManager(layoutType);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mode 0 enables the filter and reattaches the product adapter and layout; mode 1 greys out
     * the filter, hides the layout toggle and attaches the shop list.
     */
    private void setOrderMode(int mode) {
        orderMode = mode;
        if (mode == 0) {
            filterView.setTextColor(getResources().getColor(R.color.r_color_major));
            filterView.setEnabled(true);
            // Index 2 of getCompoundDrawables is the right-hand drawable; it is mutated so the
            // tint stays on this view's copy.
            Drawable drawable = filterView.getCompoundDrawables()[2];
            drawable.mutate();
            drawable.setColorFilter(filterView.getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
            filterView.setCompoundDrawables(null, null, drawable, null);
            recyclerView.setAdapter(adapter);
            setLayoutManager(layoutType);
        } else if (mode == 1) {
            resetOrderColors();
            // Setting lastOrderMode to 3 makes a later price or sales tap count as a switch rather
            // than a repeat toggle.
            lastOrderMode = 3;
            orderDefText.setTextColor(getResources().getColor(R.color.r_color_major));
            orderStoreText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            layoutTypeIcon.setVisibility(View.GONE);
            filterView.setTextColor(getResources().getColor(R.color.normal_hint_color));
            filterView.setEnabled(false);
            Drawable drawable = filterView.getCompoundDrawables()[2];
            drawable.mutate();
            drawable.setColorFilter(filterView.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            filterView.setCompoundDrawables(null, null, drawable, null);
            Drawable orderIcon = orderDefIcon.getDrawable().mutate();
            orderIcon.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
            orderDefIcon.setImageDrawable(orderIcon);
            recyclerView.setAdapter(shopAdapter);
            recyclerView.setLayoutManager(listLayoutManager);
        }
    }

    /**
     * Only saves layoutType to SearchPrefs; the layout toggle calls it.
     */
    protected void showHistory() {
        SearchPrefs.saveLayoutType(this, layoutType);
    }

    /**
     * Values other than 0 and 1 leave the current manager in place.
     */
    private void setLayoutManager(int layoutType) {
        switch (layoutType) {
            case 0:
                if (linearLayoutManager == null) {
                    linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                }
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            case 1:
                if (gridLayoutManager == null) {
                    gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
                    // Empty and area items take both columns and each product takes one, so in a
                    // grid of 2 an area header fills a whole row.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (adapter.isEmptyItem(position) || adapter.isAreaItem(position)) {
                                return gridLayoutManager.getSpanCount();
                            } else {
                                return 1;
                            }
                        }
                    });
                }
                recyclerView.setLayoutManager(gridLayoutManager);
                break;
        }
    }

    @Override
    protected ArrayList<String> getHistoryTags() {
        return SearchPrefs.getSearchHistory(this);
    }

    /**
     * Clears the sort directions and product paging state before handing the keyword to the
     * inherited implementation.
     */
    @Override
    protected void doSearch(String keyword) {
        resetSortState();
        refreshLayout.finishLoadmore();
        adapter.reset();
        refreshLayout.setLoadmoreFinished(false);
        productArea = null;
        loadingMore = false;
        allLoaded = false;
        productCount = 0;

        super.doSearch(keyword);
    }

    /**
     * Only records the keyword in the saved history; onSearchStarted makes the requests.
     */
    @Override
    protected void performSearch(String keyword) {
        SearchPrefs.saveSearchHistory(this, keyword);
    }

    /**
     * Runs after each product response or error. An empty list marks the adapter empty and loads
     * the area. A non-empty list with sortChanged set also loads the area below the results; for
     * example, pages of 15 and 7 set sortChanged on the second response, so the area is fetched
     * then.
     */
    protected void showResults() {
        layoutTypeIcon.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
        if (products == null || products.isEmpty()) {
            adapter.setEmpty(true);
            loadNextPage();
        } else {
            adapter.setEmpty(false);
            setOrderEnabled(true);
            if (sortChanged) loadNextPage();
        }
        setLayoutManager(layoutType);
        adapter.setLayoutType(layoutType);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void clearHistory() {
        SearchPrefs.clearSearchHistory(this);
    }

    @Override
    protected void onSearchTextChanged(String keyword) {
    }

    @Override
    public void onSearchStarted() {
        if (orderMode == 0) {
            emptyLayout.setVisibility(View.GONE);
            if (historyHidden) {
                BusinessApi.getInstance().getProductsByVoucherId(voucherId, searchKeyword, sortOrder, 15, pageIndex, new ResultCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> products) {
                        // itemCount is captured only from the first response after resetSearch
                        // zeroes it, and it feeds the page indicator.
                        if (itemCount == 0) {
                            itemCount = products.getCount();
                        }
                        setOrderEnabled(true);
                        // hasMore is true only for load-more: then the results are appended and
                        // the flag cleared; otherwise the list is replaced and the refresh is
                        // finished.
                        if (!hasMore) {
                            refreshLayout.finishRefresh(true);
                            // The callback parameter products hides the field, so the field is
                            // reached through SearchActivity.this.
                            SearchActivity.this.products.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            hasMore = false;
                        }
                        if (products != null && products.getResults() != null && products.getResults().size() > 0) {
                            SearchActivity.this.products.addAll(products.getResults());
                            // pageIndex is an item offset rather than a page number: after two
                            // pages of 15 it is 30.
                            pageIndex = SearchActivity.this.products.size();
                            // A short page, such as 7 of 15, or an empty one sets sortChanged,
                            // marking the search as exhausted so load-more and showResults turn to
                            // the area.
                            if (products.getResults().size() < 15) {
                                sortChanged = true;
                            }
                        } else {
                            sortChanged = true;
                        }
                        showResults();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setOrderEnabled(true);
                        // Here products is the field, because no parameter hides it; an error
                        // empties the list so showResults shows the empty state and loads the
                        // area.
                        products.clear();
                        showResults();
                        sortChanged = true;
                        refreshLayout.finishLoadmore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
            } else {
                BusinessApi.getInstance().searchProducts(mallId, searchKeyword, selectedTags, categoryId, sortIndex, pageIndex, 15, sortOrder, new ResultCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> products) {
                        if (itemCount == 0) {
                            itemCount = products.getCount();
                        }
                        setOrderEnabled(true);
                        if (!hasMore) {
                            refreshLayout.finishRefresh(true);
                            SearchActivity.this.products.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            hasMore = false;
                        }
                        if (products != null && products.getResults() != null && products.getResults().size() > 0) {
                            SearchActivity.this.products.addAll(products.getResults());
                            pageIndex = SearchActivity.this.products.size();
                            if (products.getResults().size() < 15) {
                                sortChanged = true;
                            }
                        } else {
                            sortChanged = true;
                        }
                        showResults();
                        // After each normal-mode page, the filter receives the keyword and all
                        // products gathered so far.
                        searchFilter.update(searchKeyword, SearchActivity.this.products);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setOrderEnabled(true);
                        products.clear();
                        showResults();
                        sortChanged = true;
                        refreshLayout.finishLoadmore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
            }
        } else {
            if (historyHidden) {
                BusinessApi.getInstance().getMallByVoucherId(voucherId, searchKeyword, "", pageIndex, 15, new ResultCallback<MaxResponse<BusinessShop>>() {
                    @Override
                    public void onSuccess(MaxResponse<BusinessShop> shops) {
                        if (itemCount == 0) {
                            itemCount = shops.getCount();
                        }
                        setOrderEnabled(true);
                        if (!hasMore) {
                            refreshLayout.finishRefresh(true);
                            SearchActivity.this.shops.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            hasMore = false;
                        }

                        if (shops != null && shops.getResults() != null && !shops.getResults().isEmpty()) {
                            emptyLayout.setVisibility(View.GONE);
                            SearchActivity.this.shops.addAll(shops.getResults());
                            pageIndex = SearchActivity.this.shops.size();
                            if (shops.getResults().size() < 15) {
                                sortChanged = true;
                            }
                        } else {
                            sortChanged = true;
                        }
                        // Shop results do not go through showResults, so they set the empty view
                        // and layout visibility here; the layout toggle is hidden because the shop
                        // list has one layout.
                        if (SearchActivity.this.shops.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        layoutTypeIcon.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        shopAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setOrderEnabled(true);
                        // An error keeps the shops already shown and shows the empty view only if
                        // there are none.
                        if (SearchActivity.this.shops.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.finishLoadmore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
            } else {
                BusinessApi.getInstance().searchStores(searchKeyword, pageIndex, 15, "", new ResultCallback<MaxResponse<BusinessShop>>() {
                    @Override
                    public void onSuccess(MaxResponse<BusinessShop> shops) {
                        if (itemCount == 0) {
                            itemCount = shops.getCount();
                        }
                        setOrderEnabled(true);
                        if (!hasMore) {
                            refreshLayout.finishRefresh(true);
                            SearchActivity.this.shops.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            hasMore = false;
                        }

                        if (shops != null && shops.getResults() != null && !shops.getResults().isEmpty()) {
                            emptyLayout.setVisibility(View.GONE);
                            SearchActivity.this.shops.addAll(shops.getResults());
                            pageIndex = SearchActivity.this.shops.size();
                            if (shops.getResults().size() < 15) {
                                sortChanged = true;
                            }
                        } else {
                            sortChanged = true;
                        }
                        if (SearchActivity.this.shops.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        layoutTypeIcon.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        shopAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setOrderEnabled(true);
                        if (SearchActivity.this.shops.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.finishLoadmore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
            }
        }
    }

    @Override
    protected void onHistoryShown() {
        searchResultLayout.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        refreshLayout.finishLoadmore();
        pageText.setVisibility(View.GONE);
        resetOrderColors();
    }

    @Override
    protected void onHotTagsUnavailable() {
        BusinessApi.getInstance().getProductsHotTag(new ResultCallback<SearchHotKey>() {
            @Override
            public void onSuccess(SearchHotKey keys) {
                if (keys != null && keys.getHotWords() != null && !keys.getHotWords().isEmpty() && keys.isHotSwitch()) {
                    hotTags = keys.getHotWords();
                    loadHotTags();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Voucher mode has no area: it only ends the indicators and, if the search is exhausted, marks
     * load-more finished. Normal mode asks the "search_result" area for 15 products starting at
     * productCount.
     */
    protected void loadProducts() {
        if (historyHidden) {
            loadingMore = false;
            refreshLayout.finishLoadmore(true);
            refreshLayout.finishRefresh(true);
            if (sortChanged) {
                refreshLayout.setLoadmoreFinished(true);
            }
        } else {
            BusinessApi.getInstance().getProductArea("search_result", productCount, 15, new ResultCallback<ProductArea>() {
                @Override
                public void onSuccess(ProductArea productArea) {
                    if (productArea != null && productArea.getProducts() != null && !productArea.getProducts().isEmpty()) {
                        // The first non-empty response is stored and given to the adapter; later
                        // responses are appended when loadingMore is set, otherwise they replace
                        // the products held.
                        if (SearchActivity.this.productArea == null) {
                            SearchActivity.this.productArea = productArea;
                            adapter.setProductArea(SearchActivity.this.productArea);
                        } else {
                            if (loadingMore) {
                                refreshLayout.finishLoadmore(true);
                                SearchActivity.this.productArea.getProducts().addAll(productArea.getProducts());
                            } else {
                                refreshLayout.finishRefresh(true);
                                SearchActivity.this.productArea.getProducts().clear();
                                SearchActivity.this.productArea.getProducts().addAll(productArea.getProducts());
                            }
                            loadingMore = false;
                        }
                        adapter.setProductArea(SearchActivity.this.productArea);
                        adapter.notifyDataSetChanged();
                        // If the first area response holds 9 products, allLoaded becomes true and
                        // productCount 9.
                        if (productArea.getProducts().size() < 15) {
                            allLoaded = true;
                        }
                        productCount = SearchActivity.this.productArea.getProducts().size();
                    } else {
                        // An empty or missing area also counts as fully loaded.
                        allLoaded = true;
                        refreshLayout.finishLoadmore(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadingMore = false;
                    refreshLayout.finishLoadmore(false);
                    refreshLayout.finishRefresh(false);
                }
            });
        }
    }

    /**
     * Sums the count of every cart entry: 0 hides the badge, and any other total shows it with a
     * bounce. For example, counts 40 and 70 give 110, shown as "99+".
     */
    public void refreshCartBadge() {
        int totalCount = 0;
        List<ProductData> productDatas = CartManager2.getInstance(this).getProducts();
        if (productDatas != null) {
            for (ProductData data : productDatas) {
                totalCount += data.getCount();
            }
        }
        if (totalCount == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            cartNumButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_bounce));
            if (totalCount > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(totalCount));
            }
        }
    }

    /**
     * Returns the product's id and title to the caller as RESULT_OK and closes; a null product is
     * ignored.
     */
    public void onProductSelected(Product product) {
        if (product != null) {
            Intent intent = new Intent();
            intent.putExtra("id", product.getId());
            intent.putExtra("title", product.getTitle());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onShowHistory() {
        layoutTypeIcon.setVisibility(View.GONE);
        super.onShowHistory();
    }

    /**
     * Popup for choosing the default or distance order. The current distanceSortMode is
     * highlighted, a choice updates the label and restarts the search through setOrderQuery, and
     * the arrow icon points up while the popup is open.
     */
    private void showSortPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.mbusiness_popup_search_sort, null);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);

        View defaultLayout = popupView.findViewById(R.id.default_layout);
        View distanceLayout = popupView.findViewById(R.id.distance_layout);

        TextView defaultTxt = (TextView) popupView.findViewById(R.id.tv_default_txt);
        TextView defaultRight = (TextView) popupView.findViewById(R.id.tv_default_right);

        TextView distanceTxt = (TextView) popupView.findViewById(R.id.tv_distance_txt);
        TextView distanceRight = (TextView) popupView.findViewById(R.id.tv_distance_right);

        // The highlighted row shows its check text; the other row is greyed and hides it.
        if (distanceSortMode == 3) {
            defaultTxt.setTextColor(getResources().getColor(R.color.text_color_high_light));
            defaultRight.setVisibility(View.VISIBLE);

            distanceTxt.setTextColor(getResources().getColor(R.color.r_color_major));
            distanceRight.setVisibility(View.GONE);
        } else if(distanceSortMode == 4) {
            defaultTxt.setTextColor(getResources().getColor(R.color.r_color_major));
            defaultRight.setVisibility(View.GONE);

            distanceTxt.setTextColor(getResources().getColor(R.color.text_color_high_light));
            distanceRight.setVisibility(View.VISIBLE);
        }

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // The popup is focusable, so this key listener on its content closes it on the back key.
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){//主要是监听用户按下了返回键
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceSortMode = 3;
                orderDefText.setText(R.string.activity_search_def);
                setOrderQuery(0);
                popupWindow.dismiss();
            }
        });

        distanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceSortMode = 4;
                orderDefText.setText(R.string.activity_search_distance);
                setOrderQuery(1);
                popupWindow.dismiss();
            }
        });

        // The up arrow is shown while the popup is open, and the dismiss listener puts the down
        // arrow back.
        Drawable orderIcon = getResources().getDrawable(R.mipmap.ic_list_top);
        orderIcon.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
        orderDefIcon.setImageDrawable(orderIcon);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_list_down);
                drawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
                orderDefIcon.setImageDrawable(drawable);
            }
        });

        //这里用原始数值写死了,不好看可修改之
        popupWindow.showAtLocation(orderContainer, Gravity.NO_GRAVITY, 0, PriceFormatter.dpToPx(this, 124));
    }
}
