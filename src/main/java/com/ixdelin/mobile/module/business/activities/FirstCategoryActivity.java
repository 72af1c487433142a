/*
 * Shows a paged product list for one category whose id arrives in the launching Intent, with a
 * popup for choosing a subcategory and a sort order. On start it fetches that category's tree and
 * fills a first-level list from its children. It then fetches and caches the highlighted child's
 * own children to fill the second-level list. The first such list creates the product adapter,
 * wires pull-to-refresh and load-more, and requests the first page of 15. Picking a subcategory or
 * sort, or pulling down, goes through reloadProducts, which resets the paging counters before
 * loadProducts. A cart listener added in onCreate and removed in onDestroy keeps the toolbar badge
 * current.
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
import android.view.animation.Animation;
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
import com.ixdelin.mobile.module.common.analytics.CategoryTracker;
import com.ixdelin.mobile.module.common.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.common.adapters.FirstAreaAdapter;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FirstCategoryActivity extends BusinessBaseActivity {
    private Context context;

    /**
     * One adapter serves the popup's list in both modes; updateData swaps its rows between
     * categoryNames and sortNames.
     */
    private CategoryAdapter areaAdapter;
    /**
     * Stays null until the root category has loaded, which is why the sort header checks it before
     * use.
     */
    private FirstAreaAdapter firstAreaAdapter;
    private ProductAdapter3 productAdapter;
    private ListView areaList;
    private ListView firstAreaList;
    private View emptyView;

    private View popupView;
    private View typeLayout;
    private View sortLayout;
    private TextView typeText;
    private TextView sortText;
    private ImageView typeArrow;
    private ImageView sortArrow;
    /**
     * True while the popup shows subcategories, false while it shows sort orders; it decides what
     * a tap on areaList changes.
     */
    private boolean typeMode;
    private LinearLayoutManager layoutManager;

    //数据
    private SecondCategory category;
    /**
     * Subcategories for the first-level entry last loaded into the popup; its indices line up with
     * categoryNames.
     */
    private ArrayList<SecondCategory> categories = new ArrayList<>();
    /**
     * The subcategory whose id loadProducts sends, so it changes only when a subcategory row is
     * actually picked.
     */
    private SecondCategory selectedCategory;
    private ArrayList<Product> products;
    /**
     * Parallel to sortNames by index; selectedSortIndex picks one entry from each.
     */
    private ArrayList<String> sortRules;
    private ArrayList<String> sortNames;
    private ArrayList<String> categoryNames;


    //布局
    private RecyclerView recyclerView;

    //一级二级分类
    private String categoryId;
    /**
     * Keyed by a first-level child's id as a string, so returning to a child already browsed needs
     * no new request.
     */
    private HashMap<String, SecondCategory> categoryCache;

    //数据
    private int selectedAreaIndex;
    /**
     * First-level index of the applied selection; pendingFirstIndex is the one highlighted while
     * browsing, and the two are made equal only when a subcategory row is tapped.
     */
    private int savedFirstIndex;  //选择记录
    private int pendingFirstIndex;
    private int selectedSortIndex;

    //刷新
    private boolean reloading;
    private SmartRefreshLayout refreshLayout;
    private TextView pageText;
    private ImageButton backTopButton;
    private boolean loadingMore;
    /**
     * Server count for the current query, reset to 0 by reloadProducts and then taken from the
     * first response.
     */
    private int totalCount;
    /**
     * Equals the number of products held, so it serves as the offset of the next page.
     */
    private int loadedCount;
    /**
     * Set to the screen height; the back-to-top button appears once the list has scrolled further
     * than this.
     */
    private int scrollThreshold;
    private TextView titleText;
    private Button cartNumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_second_category);

        sortRules = new ArrayList<>();
        // Order must match sortNames below, since both are read by selectedSortIndex; index 0 is
        // the default.
        sortRules.add("-prior,priorNumber,priorOrder,-onlineTime");
        sortRules.add("+currentPrice,-prior,priorNumber,priorOrder");
        sortRules.add("-currentPrice,-prior,priorNumber,priorOrder");
        sortRules.add("-totalSale,-prior,priorNumber,priorOrder");
        sortRules.add("+totalSale,-prior,priorNumber,priorOrder");

        sortNames = new ArrayList<>();
        sortNames.add(getString(R.string.activity_sort_all));
        sortNames.add(getString(R.string.activity_price_low));
        sortNames.add(getString(R.string.activity_price_high));
        sortNames.add(getString(R.string.activity_sales_high));
        sortNames.add(getString(R.string.activity_sales_low));

        // Builds the views and starts the first category request.
        initData();
        // Paired with removeListener in onDestroy so the cart manager does not keep calling a
        // destroyed screen.
        CartManager2.getInstance(this).addListener(cartListener);
    }

    private void initData() {
        // The "id" extra may have been put as a string or an int; when the string is empty or
        // absent the int is read instead, so an int 42 becomes "42" (0 if neither is set).
        if (TextUtils.isEmpty(getIntent().getExtras().getString("id"))) {
            categoryId = String.valueOf(getIntent().getExtras().getInt("id", 0));
        } else {
            categoryId = getIntent().getExtras().getString("id");
        }
        // Must be set before initToolbar and initViews, which use it for the layout manager,
        // colors and intents.
        context = this;
        initToolbar();
        initViews();

        // Runs after categoryId is resolved, so the tracker gets the same string form used for
        // requests.
        trackCategoryView();
    }

    private void trackCategoryView() {
        // Each extra falls back to a default, so a launch without them still tracks with an empty
        // title, false flags and sequence 0.
        String title = getIntent().getExtras().getString("title", "");
        boolean isRecommend = getIntent().getExtras().getBoolean("recommend", false);
        boolean isBanner = getIntent().getExtras().getBoolean("banner", false);
        int seq = getIntent().getExtras().getInt("seq", 0);

        CategoryTracker.track(this, categoryId, title, isRecommend, isBanner, seq);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        // On a fresh screen the list is empty, so the root category request starts here.
        if (categories.isEmpty()) {
            loadCategories();
        }
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 1, 0));
        popupView = findViewById(R.id.select_area);
        // Tapping the dimmed area outside the lists only closes the popup and restores both header
        // labels, without changing any selection.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.drawable.ic_list_down);
                popupView.setVisibility(View.GONE);
            }
        });
        firstAreaList = (ListView) findViewById(R.id.select_first_area_list);
        firstAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-tapping the highlighted row does nothing; otherwise the highlight moves and
                // that child's subcategories load, but products do not reload until a subcategory
                // is chosen.
                if (position == pendingFirstIndex) {
                    return;
                }
                pendingFirstIndex = position;
                firstAreaAdapter.setSelectedPosition(pendingFirstIndex);
                loadSubCategory();
            }
        });
        areaList = (ListView) findViewById(R.id.select_area_list);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupView.setVisibility(View.GONE);
                // A subcategory pick is ignored only if both the first-level entry and the row are
                // unchanged; for example, saved index 0 and row 2, with the user highlighting
                // entry 1 and tapping row 2, differs and is applied.
                if (typeMode) {
                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.drawable.ic_list_down);
                    if (pendingFirstIndex == savedFirstIndex && selectedAreaIndex == position) {
                        return;
                    }
                    savedFirstIndex = pendingFirstIndex;
                    selectedAreaIndex = position;
                    selectedCategory = categories.get(selectedAreaIndex);
                    typeText.setText(categoryNames.get(selectedAreaIndex));
                } else {
                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortArrow.setImageResource(R.drawable.ic_list_down);
                    // Picking the sort already in use returns before any reload.
                    if (selectedSortIndex == position) {
                        return;
                    }
                    selectedSortIndex = position;
                    sortText.setText(sortNames.get(selectedSortIndex));
                }
                // Reloading resets the paging, so the new choice starts from offset 0 with a fresh
                // total.
                reloadProducts();
            }
        });
        typeLayout = findViewById(R.id.type_ll);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the type header while its own popup is open closes it, acting as a
                // toggle.
                if (typeMode && popupView.getVisibility() == View.VISIBLE) {
                    popupView.setVisibility(View.GONE);
                    typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    typeArrow.setImageResource(R.drawable.ic_list_down);
                    return;
                }
                // Nothing opens until the first subcategory list has arrived.
                if (categories == null || categories.size() == 0) {
                    return;
                }
                // Whichever header is tapped first creates the shared adapter with its own rows;
                // later taps only swap the data.
                if (areaAdapter == null) {
                    areaAdapter = new CategoryAdapter(FirstCategoryActivity.this, categoryNames, selectedAreaIndex);
                    areaList.setAdapter(areaAdapter);
                } else {
                    areaAdapter.updateData(categoryNames, selectedAreaIndex);
                }
                firstAreaList.setVisibility(View.VISIBLE);
                // The first-level highlight returns to the applied entry when the popup opens.
                firstAreaAdapter.setSelectedPosition(savedFirstIndex);
                popupView.setVisibility(View.VISIBLE);

                typeMode = true;
                sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                sortArrow.setImageResource(R.drawable.ic_list_down);
                typeText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                typeArrow.setImageResource(R.drawable.ic_list_top);
                // mutate gives this drawable its own state, so the highlight tint does not spread
                // to other drawables loaded from the same resource.
                typeArrow.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });
        sortLayout = findViewById(R.id.sort_ll);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!typeMode && popupView.getVisibility() == View.VISIBLE) {
                    popupView.setVisibility(View.GONE);
                    sortText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    sortArrow.setImageResource(R.drawable.ic_list_down);
                    return;
                }

                if (areaAdapter == null) {
                    areaAdapter = new CategoryAdapter(FirstCategoryActivity.this, sortNames, selectedSortIndex);
                    areaList.setAdapter(areaAdapter);
                } else {
                    areaAdapter.updateData(sortNames, selectedSortIndex);
                }
                // Sort mode hides the first-level column; the null check covers a tap before the
                // root category has loaded.
                firstAreaList.setVisibility(View.GONE);
                if (firstAreaAdapter != null) {
                    firstAreaAdapter.setSelectedPosition(savedFirstIndex);
                }
                popupView.setVisibility(View.VISIBLE);

                typeMode = false;
                typeText.setTextColor(context.getResources().getColor(R.color.r_color_major));
                typeArrow.setImageResource(R.drawable.ic_list_down);
                sortText.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                sortArrow.setImageResource(R.drawable.ic_list_top);
                sortArrow.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            }
        });
        // These are assigned after the listeners above, which only read them once a click happens.
        typeText = (TextView) findViewById(R.id.sort_type);
        typeArrow = (ImageView) findViewById(R.id.asv_sort_type);
        sortText = (TextView) findViewById(R.id.sort_all);
        sortArrow = (ImageView) findViewById(R.id.asv_sort_all);
    }

    private void loadCategories() {
        // On success the root is stored, the title gets its name as a fallback, and the
        // first-level list is built from its children, starting at savedFirstIndex. On failure
        // only the empty view shows and nothing further loads.
        CommonRequests.getInstance().getBbcSimpleCategory(categoryId, new ResponseHandler.ResultCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory result) {
                category = result;
                updateTitle();
                ArrayList<String> names = new ArrayList<>();
                for (SecondCategory secondCategory : category.getChildren()) {
                    names.add(secondCategory.getName());
                }
                firstAreaAdapter = new FirstAreaAdapter(FirstCategoryActivity.this, names, savedFirstIndex);
                firstAreaList.setAdapter(firstAreaAdapter);
                // Loads subcategories for pendingFirstIndex, which is 0 on first load.
                loadSubCategory();
            }

            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadSubCategory() {
        if (categoryCache == null) {
            categoryCache = new HashMap<>();
        }

        if (categoryNames == null) {
            categoryNames = new ArrayList<>();
        }

        // This local holds the pending first-level child's id, not the activity's category id; it
        // is both the cache key and the request parameter.
        final String categoryId = String.valueOf(category.getChildren().get(pendingFirstIndex).getId());

        // A cache hit is shown at once, with no request.
        if (categoryCache.get(categoryId) != null) {
            showCategory(categoryCache.get(categoryId));
            return;
        }

        CommonRequests.getInstance().getBbcSimpleCategory(categoryId, new ResponseHandler.ResultCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory result) {
                // Only successful results are cached, so a failed child is requested again the
                // next time it is tapped.
                categoryCache.put(categoryId, result);
                showCategory(result);
            }

            @Override
            public void onError(Throwable e) {
                emptyView.setVisibility(View.VISIBLE);
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showCategory(SecondCategory secondCategory) {
        categories.clear();

        // A child with no children of its own becomes the only option, so products can still be
        // listed for it directly.
        if (secondCategory.getChildren() == null || secondCategory.getChildren().size() <= 0) {
            categories.add(secondCategory);
            categoryNames.clear();
            categoryNames.add(secondCategory.getName());
        } else {
            categories.addAll(secondCategory.getChildren());
            categoryNames.clear();

            for (SecondCategory category : secondCategory.getChildren()) {
                categoryNames.add(category.getName());
            }

            if (categoryNames.size() == 0) {
                categoryNames.add(secondCategory.getName());
            }
        }

        // The product adapter is null only on the first call, so the first subcategory list starts
        // the product list: it selects row selectedAreaIndex (0 at first), labels the header with
        // the first name, wires refreshing and loads page one.
        if (productAdapter == null) {
            selectedCategory = categories.get(selectedAreaIndex);
            typeText.setText(categoryNames.get(0));
            products = new ArrayList<>();
            productAdapter = new ProductAdapter3(products);
            recyclerView.setAdapter(productAdapter);
            initRefresh();
            loadProducts();
        }

        // When browsing a different first-level entry than the applied one, no row is highlighted
        // (-1). For example, with savedFirstIndex 0 and child 1 shown, indexOf gives 1, so the
        // index is -1.
        if (areaAdapter != null) {
            int selectedIndex;
            if (savedFirstIndex == category.getChildren().indexOf(secondCategory)) {
                selectedIndex = selectedAreaIndex;
            } else {
                selectedIndex = -1;
            }
            areaAdapter.updateData(categoryNames, selectedIndex);
        }
    }

    private void initRefresh() {
        scrollThreshold = PriceFormatter.getScreenHeight(context);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout); //刷新控件
        pageText = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);

        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        // Starts the refresh indicator; the refresh listener set below is what reloads products.
        refreshLayout.autoRefresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first item and ends any load-more in progress.
                layoutManager.scrollToPosition(0);
                refreshLayout.finishLoadmore();
            }
        });

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reloadProducts();
            }
        });

        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // More pages are requested only while fewer products are held than the server
                // total. For example, with a total of 40 and 30 held, offset 30 is requested; at
                // 40 the layout is marked as having no more data.
                if (products.size() < totalCount) {
                    loadingMore = true;
                    loadProducts();
                } else {
                    //没有更多数据
                    refreshlayout.setNoMoreData(true);
                    refreshlayout.finishLoadmoreWithNoMoreData();
                }

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int itemPosition = layoutManager.findLastVisibleItemPosition();
                if (itemPosition > -1) {
                    // The 15 here matches the page size sent in loadProducts, so the page
                    // indicator counts pages the same way the requests do.
                    RecyclerViewUtils.updatePageText(pageText, itemPosition, totalCount, 15);

                    //更新回到顶部按钮状态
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
                // The page indicator hides when scrolling stops; while scrolling, load-more is
                // switched on only when the list has reached its bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageText.setVisibility(View.GONE);
                } else {
                    if (RecyclerViewUtils.isAtBottom(recyclerView)) {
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

    private void loadProducts() {
        // Requests one page for the selected subcategory and zone, starting at loadedCount, with
        // 15 items and the chosen sort rule.
        BusinessApi.getInstance().getPlatProductListByCategory(
                Integer.valueOf(selectedCategory.getId()),
                CommonApplication.getInstance().getZone(),
                loadedCount,
                15,
                sortRules.get(selectedSortIndex),
                new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> result) {
                        // The total is taken only from the first response after a reset, so later
                        // pages do not change it.
                        if (totalCount == 0) {
                            totalCount = result.getCount();
                        }
                        // A refresh replaces the list and a load-more appends to it; the flag is
                        // cleared here so the next request counts as a refresh unless load-more
                        // sets it again.
                        if (!loadingMore) {
                            refreshLayout.finishRefresh(true);
                            products.clear();
                        } else {
                            refreshLayout.finishLoadmore(true);
                            loadingMore = false;

                        }
                        if (result.getResults().size() > 0) {
                            products.addAll(result.getResults());
                            // After two full pages this is 30, the offset for the third page; an
                            // empty page leaves it unchanged.
                            loadedCount = products.size();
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
                        // The empty view shows only if nothing is listed yet; both finish calls
                        // run because it is not tracked which indicator was active.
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
        titleText = (TextView) toolbar.findViewById(R.id.title);
        // At this point the category has not loaded, so without a "title" extra the title stays
        // blank until loadCategories calls this again.
        updateTitle();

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
        // Looked up from the activity layout rather than the toolbar; updateCartCount shows and
        // hides it.
        cartNumButton = (Button) findViewById(R.id.cart_num);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateTitle() {
        String title = getIntent().getStringExtra("title");
        // A non-empty "title" extra always takes priority over the loaded category's name.
        if (TextUtils.isEmpty(title)) {
            if (category != null) {
                titleText.setText(category.getName());
            }
        } else {
            titleText.setText(title);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge on return from other screens such as the cart.
        updateCartCount();
    }

    //获取购物车商品数量
    public void updateCartCount() {
        // This local is the cart's item total, not the product total field; it sums each entry's
        // count rather than counting entries.
        int totalCount = 0;
        for (ProductData data : CartManager2.getInstance(context).getProducts()) {
            totalCount += data.getCount();
        }
        if (totalCount == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_bounce);
            cartNumButton.startAnimation(anim);
            // Large totals are capped on the badge, so 120 shows as "99+"; the bounce plays on
            // every non-zero update.
            if (totalCount > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(totalCount));
            }
        }
    }

    /**
     * A single instance is kept so that the listener removed in onDestroy is the same object that
     * was added.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            updateCartCount();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CartManager2.getInstance(this).removeListener(cartListener);
    }

    private void reloadProducts() {
        // Ends any load-more, zeroes the counters so the request starts at offset 0 and records a
        // new total, and clears the earlier no-more-data state so paging can resume.
        refreshLayout.finishLoadmore();
        reloading = false;
        totalCount = 0;
        loadedCount = 0;
        loadingMore = false;
        refreshLayout.setLoadmoreFinished(false);
        loadProducts();
    }
}
