/*
 * Lists the products of one second-level category under a parent category id read from the intent,
 * with a category dropdown, a sort dropdown, pull-to-refresh and paged load-more. Startup resolves
 * the toolbar title and calls loadCategories, whose success stores the sub-categories, fills the
 * dropdown names and calls loadProducts for the first one. Dropdown picks and pull-to-refresh go
 * through refreshList, which resets the paging state before loadProducts; load-more calls
 * loadProducts with loadingMore set so the page is appended. A cart listener added in onCreate and
 * removed in onDestroy keeps the cart badge count current.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter3;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.analytics.CategoryStats;
import com.ixdelin.mobile.module.common.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;

/**
 * 二级分类
 */
public class SecondCategoryActivity extends BusinessBaseActivity {

    /**
     * Each cart change recomputes the badge; registered in onCreate and removed in onDestroy.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            updateCartCount();
        }
    };

    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private TextView pageIndicator;
    private ImageButton backTopButton;
    private Button cartBadge;
    private RecyclerView recyclerView;
    private View emptyView;
    private ProductAdapter3 productAdapter;
    private Context context;

    /**
     * One screen height in pixels; the back-to-top button shows once the list has scrolled further
     * than this.
     */
    private int scrollThreshold;
    /**
     * Number of products already loaded, sent as the start of the next product page; refreshList
     * puts it back to 0.
     */
    private int offset;
    /**
     * Total reported by the server, taken from the first page after each reset; load-more stops
     * once products reaches it.
     */
    private int totalCount;
    /**
     * True while a load-more request is pending, so its success appends instead of replacing the
     * list.
     */
    private boolean loadingMore;
    private boolean hasMore;

    private ArrayList<SecondCategory> categories;//所有二级分类
    private ArrayList<Product> products;//这二级分类的数据

    private View areaLayout;
    private ListView dropdownList;
    private CategoryAdapter dropdownAdapter;
    /**
     * Set true by the category header and false by the sort header, so an item click on the shared
     * list updates typeIndex or sortIndex accordingly.
     */
    private boolean typeMode; // 标记下拉选择模式：分类选择/排序方式选择
    private TextView typeText;//当前选中的这个二级分类
    private ImageView typeArrow;
    private ArrayList<String> typeNames;//所有的分类下拉
    private int categoryId;
    /**
     * typeNames is built from the same results as categories, so this index selects both the label
     * and the category whose id is requested.
     */
    private int typeIndex;//选中的这个二级分类的下标

    private TextView sortText;
    private ImageView sortArrow;
    private ArrayList<String> sortNames;
    /**
     * Parallel to sortNames by index; sortIndex picks the expression sent with each product
     * request.
     */
    private ArrayList<String> sortOrders;
    private int sortIndex;

    private View typeLayout;
    private View sortLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_second_category);
        findViewById(R.id.select_first_area_list).setVisibility(View.GONE);

        // Order must match sortNames below, e.g. index 1 pairs the "+currentPrice" expression with
        // the low-price label; every expression adds the same prior fields after its main key.
        sortOrders = new ArrayList<>();
        sortOrders.add("-prior,priorNumber,priorOrder,-onlineTime");
        sortOrders.add("+currentPrice,-prior,priorNumber,priorOrder");
        sortOrders.add("-currentPrice,-prior,priorNumber,priorOrder");
        sortOrders.add("-totalSale,-prior,priorNumber,priorOrder");
        sortOrders.add("+totalSale,-prior,priorNumber,priorOrder");

        sortNames = new ArrayList<>();
        sortNames.add(getString(R.string.activity_sort_all));
        sortNames.add(getString(R.string.activity_price_low));
        sortNames.add(getString(R.string.activity_price_high));
        sortNames.add(getString(R.string.activity_sales_high));
        sortNames.add(getString(R.string.activity_sales_low));
        // The sort lists are built first because the requests started here end in loadProducts,
        // which reads sortOrders.
        loadArguments();
        CartManager2.getInstance(this).addListener(cartListener);

    }

    private void loadArguments() {
        // The id may arrive as a string or an int extra: a non-empty string such as "42" is parsed
        // to 42, otherwise the int extra is used with 0 as default.
        if (TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            categoryId = getIntent().getExtras().getInt("id", 0);
        } else {
            categoryId = Integer.valueOf(getIntent().getExtras().getString("id"));
        }
        // context must be set before initToolbar and initViews, which pass it to listeners and to
        // the layout manager.
        this.context = this;
        initToolbar();
        initViews();
        reportCategoryView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the badge on every return to the foreground, in addition to the cart
        // listener.
        updateCartCount();
    }

    private void reportCategoryView() {
        Bundle extras = getIntent().getExtras();
        CategoryStats.logCategoryView(this,
                extras.getString("id", ""),
                extras.getString("title", ""),
                extras.getBoolean("recommend", false),
                extras.getBoolean("banner", false),
                extras.getInt("seq", 0));
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        // The lists are created only once; the adapter holds this same products list, which
        // loadProducts mutates in place.
        if (categories == null) {
            categories = new ArrayList<>();
            products = new ArrayList<>();
        }
        // Categories are fetched only when none are held yet.
        if (categories.isEmpty()) {
            loadCategories();
        }
        if (productAdapter == null) {
            // The adapter wraps products directly, so the list must be changed in place and never
            // replaced.
            productAdapter = new ProductAdapter3(products);
        }
        recyclerView.setAdapter(productAdapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));
        initListeners();
        //下拉选择浮层
        areaLayout = findViewById(R.id.select_area);
        // Tapping the overlay outside the list closes it and restores both headers to the normal
        // color and down arrow, leaving the selection unchanged.
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.mipmap.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.mipmap.ic_list_down);
                areaLayout.setVisibility(View.GONE);
            }
        });

        dropdownList = (ListView) findViewById(R.id.select_area_list);
        // Closes the overlay, restores the active header and stores the picked row; picking the
        // row already selected returns without reloading, any other row reloads from the first
        // page.
        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaLayout.setVisibility(View.GONE);
                if (typeMode) {
                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.mipmap.ic_list_down);
                    if (typeIndex == position) {
                        return;
                    }
                    typeIndex = position;
                    typeText.setText(typeNames.get(typeIndex));
                } else {
                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortArrow.setImageResource(R.mipmap.ic_list_down);
                    if (sortIndex == position) {
                        return;
                    }
                    sortIndex = position;
                    sortText.setText(sortNames.get(sortIndex));
                }
                refreshList();
            }
        });
        typeLayout = findViewById(R.id.type_ll);
        // The category dropdown opens only after categories have loaded; one adapter and list
        // serve both dropdowns, so later openings swap in this data and index.
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categories == null || categories.size() == 0) {
                    return;
                }
                if (dropdownAdapter == null) {
                    dropdownAdapter = new CategoryAdapter(SecondCategoryActivity.this, typeNames, typeIndex);
                    dropdownList.setAdapter(dropdownAdapter);
                } else {
                    dropdownAdapter.setData(typeNames, typeIndex);
                }
                areaLayout.setVisibility(View.VISIBLE);
                typeMode = true;
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.mipmap.ic_list_down);
                typeText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                typeArrow.setImageResource(R.mipmap.ic_list_top);
                // mutate gives this view its own drawable state, so the tint is not shared with
                // other users of the same image resource.
                typeArrow.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });
        sortLayout = findViewById(R.id.sort_ll);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort dropdown needs no loaded data and reuses the shared adapter the same
                // way.
                if (dropdownAdapter == null) {
                    dropdownAdapter = new CategoryAdapter(SecondCategoryActivity.this, sortNames, sortIndex);
                    dropdownList.setAdapter(dropdownAdapter);
                } else {
                    dropdownAdapter.setData(sortNames, sortIndex);
                }
                areaLayout.setVisibility(View.VISIBLE);
                typeMode = false;
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.mipmap.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                sortArrow.setImageResource(R.mipmap.ic_list_top);
                sortArrow.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });

        // These views are assigned after the click handlers above, which only read them when
        // invoked; the category request that sets typeText completes asynchronously.
        typeText = (TextView) findViewById(R.id.sort_type);
        typeArrow = (ImageView) findViewById(R.id.asv_sort_type);
        sortText = (TextView) findViewById(R.id.sort_all);
        sortArrow = (ImageView) findViewById(R.id.asv_sort_all);
    }


    /**
     * 初始化点击事件
     */
    private void initListeners() {
        // The threshold is one screen height.
        scrollThreshold = PriceFormatter.getScreenHeight(context);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        pageIndicator = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        // Triggers onRefresh and so refreshList; if categories have not arrived yet, loadProducts
        // just ends the refresh, and the first page is loaded by the category callback instead.
        refreshLayout.autoRefresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutManager.scrollToPosition(0);
                // Jumping to the top also ends any pending load-more animation.
                refreshLayout.finishLoadmore();
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Loads the next page only while fewer products than totalCount are held, e.g. 30
                // of 40 requests 15 more from offset 30; otherwise load-more is marked as
                // finished.
                if (products.size() < totalCount) {
                    loadingMore = true;
                    //load bottom
                    loadProducts();
                } else {
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int index = layoutManager.findLastVisibleItemPosition();
                if (index > -1) {
                    // 15 matches the page size requested in loadProducts.
                    RecyclerViewUtils.updatePageIndicator(pageIndicator, index, totalCount, 15);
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
                // The page indicator shows only while scrolling, and load-more is turned off when
                // the list content cannot scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    if (RecyclerViewUtils.isScrollable(recyclerView)) {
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

    /**
     * 加载所有二级分类
     */
    private void loadCategories() {
        // Requests up to 1000 sub-categories in one call, so categories are not paged; offset is
        // still 0 here.
        BusinessApi.getInstance().getSecondCategoryList(categoryId,
                offset,
                1000,
                0,
                "+seq",
                new ResponseHandler.ResultCallback<MaxResponse<SecondCategory>>() {
                    @Override
                    public void onSuccess(MaxResponse<SecondCategory> data) {
                        // With no sub-categories the empty view shows and no products are
                        // requested.
                        if (data.getResults() == null || data.getResults().size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            categories.addAll(data.getResults());
                            // typeIndex is still 0 here, so the first category's products load and
                            // its name becomes the header text.
                            loadProducts();
                            typeNames = new ArrayList<>();
                            for (SecondCategory ca : data.getResults()) {
                                typeNames.add(ca.getName());
                            }
                            typeText.setText(typeNames.get(0));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        emptyView.setVisibility(View.VISIBLE);
                        // On failure the product list is redrawn and both the refresh and
                        // load-more animations end as failed.
                        productAdapter.notifyDataSetChanged();
                        refreshLayout.finishLoadmore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
    }

    /**
     * 加载二级分类内的产品
     */
    private void loadProducts() {
        // Reached when a refresh fires before categories have loaded; the animations are stopped
        // so they do not spin.
        if (categories.isEmpty()) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadmore(false);
            return;
        }
        // Asks for 15 products of the selected category in the app's current zone, starting at
        // offset, ordered by the selected sort expression.
        BusinessApi.getInstance().getPlatProductListByCategory(categories.get(typeIndex).getId(),
                CommonApplication.getInstance().getZone(),
                offset,
                15,
                sortOrders.get(sortIndex),
                new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> data) {
                        // Only the first page after refreshList sets the total; if the server
                        // reports 0 it is read again on each later page.
                        if (totalCount == 0) {
                            totalCount = data.getCount();
                        }
                        // A refresh replaces the list and ends the refresh animation; a load-more
                        // keeps existing items, ends its animation and clears the flag.
                        if (!loadingMore) {
                            refreshLayout.finishRefresh(true);
                            products.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            loadingMore = false;
                        }
                        if (data.getResults().size() > 0) {
                            products.addAll(data.getResults());
                            // offset becomes the count held, e.g. after two pages of 15 the next
                            // request starts at 30; an empty page leaves it unchanged.
                            offset = products.size();
                        }
                        productAdapter.notifyDataSetChanged();
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Products already shown stay visible after a failed page; the empty view
                        // appears only when nothing is held.
                        if (products.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.finishLoadmore(false);
                        refreshLayout.finishRefresh(false);
                    }
                });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView title = (TextView) toolbar.findViewById(R.id.title);
        String categoryTitle = getIntent().getStringExtra("title");
        // Uses the intent title when present; otherwise the category is fetched by id and its
        // first result's name is shown, falling back to the intent title on an empty result or
        // error.
        if (TextUtils.isEmpty(categoryTitle)) {
            BusinessApi.getInstance().getCategoryById(String.valueOf(categoryId), new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
                @Override
                public void onSuccess(MaxResponse<ProductType> data) {
                    if (data.getResults() != null && !data.getResults().isEmpty()) {
                        title.setText(data.getResults().get(0).getName());
                    } else {
                        title.setText(getIntent().getStringExtra("title"));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    title.setText(getIntent().getStringExtra("title"));
                }
            });
        } else {
            title.setText(categoryTitle);
        }
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CartActivity.class));
            }
        });
        // The badge must be found here because updateCartCount reads it from onResume and from
        // cart changes.
        cartBadge = (Button) findViewById(R.id.cart_num);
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
     * 设置购物车角标
     */
    public void updateCartCount() {
        // Sums quantities over all cart products: 0 hides the badge, over 99 shows "99+",
        // otherwise the exact count, replaying the bounce animation on each update with items.
        int count = 0;
        for (ProductData data : CartManager2.getInstance(context).getProducts()) {
            count += data.getCount();
        }
        if (count == 0) {
            cartBadge.setVisibility(View.GONE);
        } else {
            cartBadge.setVisibility(View.VISIBLE);
            cartBadge.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
            if (count > 99) {
                cartBadge.setText("99+");
            } else {
                cartBadge.setText(String.valueOf(count));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the cart manager from calling into this activity after it is
        // destroyed.
        CartManager2.getInstance(this).removeListener(cartListener);
    }

    /**
     * Resets paging so the next result replaces the list; setLoadmoreFinished(false) re-enables
     * load-more after an earlier no-more-data state.
     */
    private void refreshList() {
        refreshLayout.finishLoadmore();
        hasMore = false;
        totalCount = 0;
        offset = 0;
        loadingMore = false;
        refreshLayout.setLoadmoreFinished(false);
        loadProducts();
    }
}
