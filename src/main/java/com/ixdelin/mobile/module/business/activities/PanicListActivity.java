/*
 * Lists the products of timed sale periods, one tab per period. loadPeriods fetches the periods,
 * builds the tabs and picks the one whose start matches the intent's start_time. loadProducts then
 * pages through that period's products 15 at a time into a list shared with ProductAdapter3.
 * Pull-to-refresh restarts at offset 0, load-more appends while fewer than totalCount items are
 * held, and a tab change resets all paging state before reloading. A toolbar button toggles
 * between grid and linear layouts and stores the choice, and onResume refreshes the cart badge.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.ProductAdapter3;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.PanicPeriod;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.TextStyles;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PanicListActivity extends BusinessBaseActivity implements
        View.OnClickListener {
    private Activity context;
    private boolean gridMode;
    private ImageView sortIcon;

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private SpaceItemDecoration linearDecoration;
    private SpaceItemDecoration gridDecoration;

    private RecyclerView recyclerView;
    /**
     * The same list object is cleared and refilled by loadProducts and shown by productAdapter.
     */
    private ArrayList<Product> products;
    private ProductAdapter3 productAdapter;
    private View emptyView;

    private SmartRefreshLayout refreshLayout;
    /**
     * Offset for the next page request; after each successful load it equals products.size().
     */
    private int offset;
    /**
     * Server total for the current period. It is taken from the first response that arrives while
     * it is 0, and it is reset to 0 on a tab change.
     */
    private int totalCount;
    /**
     * True while a load-more request is pending, so its response appends to the list instead of
     * replacing it.
     */
    private boolean loadMore;
    /**
     * Set when a page comes back short or without results, and cleared on a tab change.
     */
    private boolean noMoreData = false;
    private TextView pageIndicator;
    private ImageButton backToTopButton;
    /**
     * Scroll distance in pixels, one screen height, past which the back-to-top button appears.
     */
    private int scrollThreshold;
    private Button cartBadge;

    private TabLayout tabLayout;
    private List<PanicPeriod> periods = new ArrayList<>();
    private long startTime;
    /**
     * Index into periods of the shown period; it stays 0 when no period start matches start_time.
     */
    private int selectedTabIndex;

    private boolean needsReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_panic_list);

        initViews();
    }

    private void initViews() {
        context = this;
        // start_time chooses the initial tab and is 0 when the extra is absent.
        startTime = getIntent().getLongExtra("start_time", 0);

        // Must run before the layout code below, because it assigns sortIcon, which is used a few
        // lines later.
        initToolbar();

        // 建立view
        tabLayout = findViewById(R.id.tab_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        ((TextView) emptyView).setText(R.string.pro_empty_view_no_product);

        // 建立一些和recyclerview相关的对象
        linearDecoration = new SpaceItemDecoration(0, 0, 1, 0);
        // Both decorations are kept as fields so onClick can remove the one for the old layout
        // before adding the other.
        gridDecoration = new SpaceItemDecoration(0, 2, 2, 0);
        linearLayoutManager = new LinearLayoutManager(context);
        gridLayoutManager = new GridLayoutManager(context, 2);

        // Reads the layout mode stored by onClick under the same key, defaulting to linear.
        gridMode = ActivityUtil.getBoolean(context, "bbc_panic_list_layout", "grid", false);
        if (gridMode) {
            sortIcon.setImageResource(R.drawable.ic_layout_type_list);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(gridDecoration);
        } else {
            sortIcon.setImageResource(R.drawable.ic_layout_type_grid);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(linearDecoration);
        }
        if (products == null) {
            this.products = new ArrayList<>();
        }
        // Products are not requested here, because loadProducts needs a selected period;
        // loadPeriods calls it once the periods have arrived.
        if (products.isEmpty()) {
            loadPeriods();
        }
        if (productAdapter == null)
            productAdapter = new ProductAdapter3(products);
        // The adapter wraps the same products list that loadProducts clears and fills.
        recyclerView.setAdapter(productAdapter);
        productAdapter.setGridMode(this.gridMode);
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        // For example, on a screen 1920 px tall the back-to-top button shows once the list has
        // scrolled more than 1920 px.
        scrollThreshold = PriceFormatter.getScreenHeight(context);

        refreshLayout = findViewById(R.id.refresh_layout);
        pageIndicator = findViewById(R.id.page);
        backToTopButton = findViewById(R.id.back_top);
        // 设置一些view的初始可见度
        pageIndicator.setVisibility(View.GONE);
        backToTopButton.setVisibility(View.GONE);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridMode)
                    gridLayoutManager.scrollToPosition(0);
                else
                    linearLayoutManager.scrollToPosition(0);
                // Jumping to the top also closes any open load-more footer.
                refreshLayout.finishLoadmore();
            }
        });
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMore = false;
                offset = 0;
                // Without periods there is nothing to query, so the refresh ends as failed.
                if (periods.isEmpty()) {
                    refreshLayout.finishRefresh(false);
                    return;
                }
                loadProducts();
            }
        });
        // 上拉加载
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // For example, with totalCount 40 and 30 products held, the next page is requested
                // from offset 30; with 40 held, the footer switches to no more data.
                if (products.size() < totalCount) {
                    loadMore = true;
                    loadProducts();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Asks the layout manager for the current mode; -1 means no item is laid out yet,
                // and the updates below are then skipped.
                int lastPositionDisplayed = gridMode ? gridLayoutManager.findLastVisibleItemPosition() : linearLayoutManager.findLastVisibleItemPosition();
                // The indicator gets the same page size of 15 that loadProducts requests.
                if (lastPositionDisplayed > -1) {
                    // 设置页码指示
                    RecyclerViewUtils.updatePageIndicator(pageIndicator, lastPositionDisplayed, totalCount, 15);
                    // 设置回到顶部按钮的可见度
                    if ((recyclerView.computeVerticalScrollOffset() - scrollThreshold) > 0) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backToTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When idle, the indicator is hidden. While scrolling, both the indicator and
                // load-more are enabled only at the bottom, so load-more cannot fire in the middle
                // of the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    boolean bottomReached = RecyclerViewUtils.isAtBottom(recyclerView);
                    if (bottomReached) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        pageIndicator.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }
        });
    }

    private void loadProducts() {
        // Captures the tab index at request time. A response whose index no longer equals
        // selectedTabIndex is dropped, so a late reply for an earlier tab cannot overwrite the
        // current list.
        final int periodIndex = selectedTabIndex;
        int periodId = periods.get(selectedTabIndex).getId();
        long start = periods.get(selectedTabIndex).getStart();
        BusinessApi.getInstance().getPanicPeriodProductList(periodId, start, offset, 15,
                "", new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> result) {
                        if (selectedTabIndex != periodIndex) {
                            return;
                        }
                        if (result != null && result.getResults() != null) {
                            // totalCount is set once per period, so later pages do not change it.
                            if (totalCount == 0)
                                totalCount = result.getCount();
                            // A page with fewer than 15 items marks the period as having no
                            // further products.
                            if (result.getResults().size() < 15)
                                noMoreData = true;
                            // A refresh or a first load replaces the list, while a load-more
                            // appends and clears its flag.
                            if (!loadMore) {
                                refreshLayout.finishRefresh(true);
                                products.clear();
                            } else {
                                refreshLayout.finishLoadmore(true);
                                loadMore = false;
                            }
                            products.addAll(result.getResults());
                            // For example, two pages of 15 give offset 30 for the next request.
                            offset = products.size();
                            productAdapter.notifyDataSetChanged();
                            if (products.isEmpty())
                                emptyView.setVisibility(View.VISIBLE);
                            else
                                emptyView.setVisibility(View.GONE);
                        } else {
                            // A null response or null results only marks that no more data
                            // follows; the list is kept.
                            noMoreData = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (selectedTabIndex != periodIndex) {
                            return;
                        }
                        // On error the list is emptied, the empty view is shown, and both the
                        // refresh and load-more indicators end as failed.
                        products.clear();
                        emptyView.setVisibility(View.VISIBLE);
                        productAdapter.notifyDataSetChanged();
                        ToastUtils2.showError(context, e);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadmore(false);
                    }
                });
    }

    private void loadPeriods() {
        BusinessApi.getInstance().getPanicPeriodList(new ResponseHandler.ResultCallback<MaxResponse<PanicPeriod>>() {
            @Override
            public void onSuccess(MaxResponse<PanicPeriod> result) {
                // An empty or missing period list builds no tabs and loads no products.
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    periods = result.getResults();
                    int i = 0;
                    for (PanicPeriod period : periods) {
                        String text = TextStyles.getPeriodText(context, period);
                        tabLayout.addTab(tabLayout.newTab().setText(text));
                        // If several periods share start_time, the last one wins; if none matches,
                        // the index keeps its earlier value.
                        if (period.getStart() == startTime) {
                            selectedTabIndex = i;
                        }
                        i++;
                    }
                    // With one period the tab bar is hidden, and that period is loaded by the call
                    // below.
                    if (periods.size() == 1) {
                        tabLayout.setVisibility(View.GONE);
                    } else {
                        // The initial tab is selected before the listener is attached, so this
                        // select does not call loadProducts; the explicit call at the end loads it
                        // once.
                        tabLayout.getTabAt(selectedTabIndex).select();
                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // Switching tabs clears the offset, totals and no-more-data state,
                                // both here and on the refresh layout, so the new period pages
                                // from offset 0 with a fresh totalCount.
                                selectedTabIndex = tab.getPosition();
                                offset = 0;
                                loadMore = false;
                                needsReload = false;
                                totalCount = 0;
                                noMoreData = false;
                                refreshLayout.setLoadmoreFinished(false);
                                refreshLayout.resetNoMoreData();
                                loadProducts();
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    }
                    loadProducts();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(context, e);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        titleTextView.setText(title);
        View cartView = toolbar.findViewById(R.id.cart);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CartActivity.class);
                startActivity(intent);
            }
        });
        // A boolean resource can hide the cart entry entirely.
        if (context.getResources().getBoolean(R.bool.hideHomeCart)) {
            findViewById(R.id.cart_layout).setVisibility(View.GONE);
        }
        cartBadge = findViewById(R.id.cart_num);
        sortIcon = findViewById(R.id.sort_layout);
        sortIcon.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sums the counts of every cart product. A total of 0 hides the badge, 7 shows "7", and 120
     * shows "99+"; each non-zero update replays the bounce animation.
     */
    public void updateCartCount() {
        List<ProductData> totalList = CartManager2.getInstance(context).getProducts();
        int total = 0;
        for (ProductData pd : totalList) {
            total += pd.getCount();
        }
        if (total == 0) {
            cartBadge.setVisibility(View.GONE);
        } else {
            cartBadge.setVisibility(View.VISIBLE);
            cartBadge.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
            if (total > 99) {
                cartBadge.setText("99+");
            } else {
                cartBadge.setText(String.valueOf(total));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so cart changes made in CartActivity show up on return.
        updateCartCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort_layout) {
            // Ends any pending load-more before the layout is swapped.
            refreshLayout.finishLoadmore();
            // 切换两种布局
            gridMode = !gridMode;
            // Stores the new mode under the key read in initViews, so the choice persists across
            // launches.
            ActivityUtil.putBoolean(context, "bbc_panic_list_layout", "grid", gridMode);
            needsReload = false;
            if (gridMode) {
                sortIcon.setImageResource(R.drawable.ic_layout_type_list);
                recyclerView.setLayoutManager(gridLayoutManager);
                // The old decoration is removed before the new one is added, so the two spacings
                // never stack.
                recyclerView.removeItemDecoration(linearDecoration);
                recyclerView.addItemDecoration(gridDecoration);
            } else {
                sortIcon.setImageResource(R.drawable.ic_layout_type_grid);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.removeItemDecoration(gridDecoration);
                recyclerView.addItemDecoration(linearDecoration);
            }
            // Setting the adapter again drops views created for the old layout, and switchLayout
            // tells the adapter that the mode changed.
            recyclerView.setAdapter(productAdapter);
            productAdapter.switchLayout();
        }
    }
}
