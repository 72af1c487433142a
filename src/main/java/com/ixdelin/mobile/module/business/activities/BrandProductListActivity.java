/*
 * Shows a paged list of products, either for a brand (intent extra "id") or for a serial number
 * ("serialNum"), under a toolbar that opens search and the cart and shows a live cart count. All
 * loading goes through loadProducts, which asks BusinessApi for pages of 15. For a brand,
 * loadBrand first fetches the brand for the adapter and then loads products whether or not that
 * fetch succeeds. The fields products, productOffset, totalCount and loadingMore are shared by the
 * refresh and load-more listeners and the one response callback, which uses loadingMore to choose
 * between replacing and appending. A cart listener added in onCreate and removed in onDestroy
 * keeps the badge in step with CartManager2.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.BrandProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.models.Brand;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class BrandProductListActivity extends com.ixdelin.mobile.module.business.activities.BusinessBaseActivity {
    private String brandId;
    private String serialNum;
    private Activity activity;
    private RecyclerView recyclerView;
    private BrandProductAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ImageButton backTopButton;
    private TextView pageIndicator;
    private SpaceItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    private int scrollThreshold;
    private Button cartNumButton;
    /**
     * Called by CartManager2 whenever the cart changes; it is kept in a field so onDestroy can
     * remove the same instance that onCreate added.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            BrandProductListActivity.this.updateCartCount();
        }
    };

    private View emptyView;
    /**
     * True while a load-more request is pending; the response callback appends when it is set and
     * replaces the list when it is not, then clears it.
     */
    private boolean loadingMore;
    /**
     * Total number of products reported by the server, with 0 meaning not yet known; only then
     * does a successful response overwrite it, so it stays fixed from the first page until a
     * refresh or an error resets it.
     */
    private int totalCount;
    /**
     * Offset sent with the next request; after each non-empty page it becomes the list size, so
     * pages follow on without gaps.
     */
    private int productOffset;
    /**
     * The adapter is built on this same list, so changes made here show once notifyDataSetChanged
     * is called.
     */
    private ArrayList<Product> products;
    private Level level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_brand_product_list);
        // initData runs initToolbar, so cartNumButton exists before the listener can call
        // updateCartCount.
        initData();
        CartManager2.getInstance(this).addListener(cartListener);
    }

    private void initData() {
        brandId = getIntent().getStringExtra("id");
        serialNum = getIntent().getStringExtra("serialNum");
        activity = BrandProductListActivity.this;
        productOffset = 0;
        totalCount = 0;
        initToolbar();
        initRecyclerView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SearchActivity.class));
            }
        });
        toolbar.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CartActivity.class));
            }
        });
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

    @Override
    public void onResume() {
        super.onResume();
        updateCartCount();

        // Stored level id of the current user, -1 when absent
        Object userLevelId = UserManager.getInstance().getValue(activity, "level", "id");
        // The badge is refreshed on every return to this screen, for example after the cart screen
        // changed it; a level is built only once, only from a positive stored id, and a stored
        // value that is not an Integer leaves it null.
        int levelId = -1;
        if (userLevelId instanceof Integer) {
            levelId = (int) userLevelId;
        }
        if (level == null && levelId > 0) {
            level = new Level();
            level.setId(levelId);
        }
    }

    /**
     * Sums the quantity of every cart entry rather than counting entries, so entries with counts 3
     * and 4 give 7. The badge is hidden at 0, shows the number up to 99 and "99+" above that (120
     * shows "99+"), and each nonzero update replays the bounce animation.
     */
    public void updateCartCount() {
        int count = 0;
        List<ProductData> datatmp = CartManager2.getInstance(activity).getProducts();
        for (ProductData item : datatmp) {
            count += item.getCount();
        }
        if (count == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            Animation amin = AnimationUtils.loadAnimation(activity, R.anim.scale_bounce);
            cartNumButton.startAnimation(amin);
            if (count > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(count));
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty);

        // A first load starts here only when the list is null or empty, and the adapter is created
        // only once; with a brand id the brand is fetched before the products.
        if (products == null) {
            products = new ArrayList<>();
        }
        if (products.isEmpty()) {
            if (!TextUtils.isEmpty(brandId)) {
                loadBrand();
            } else {
                loadProducts();
            }
        }

        if (adapter == null) {
            adapter = new BrandProductAdapter(products);
        }
        itemDecoration = new SpaceItemDecoration(0, 0, 1, 0);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        initRefreshLayout();
    }

    private void initRefreshLayout() {
        // Once the list has scrolled further than one screen height, as returned by
        // PriceFormatter.getScreenHeight, the back-to-top button appears.
        scrollThreshold = PriceFormatter.getScreenHeight(activity);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        pageIndicator = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        refreshLayout.autoRefresh();

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutManager.scrollToPosition(0);
                // Jumping to the top also closes any load-more footer that is still running.
                refreshLayout.finishLoadmore();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from offset 0 with an unknown total, so the callback replaces
                // the list and reads the total again.
                loadingMore = false;
                productOffset = 0;
                totalCount = 0;
                loadProducts();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // More is requested only while fewer products are held than the server total; with
                // a total of 40, loads at 15 and 30 fetch again, and at 40 the layout is marked as
                // having no more data.
                if (products.size() < totalCount) {
                    loadingMore = true;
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
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (lastItem > -1) {
                    // The indicator is worked out from the last visible position, the total and a
                    // page size of 15, the same size loadProducts requests.
                    RecyclerViewUtils.updatePageIndicator(pageIndicator, lastItem, totalCount, 15);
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
                // Load-more is enabled only while the list can scroll, so a short list that fits
                // the screen does not page; the indicator shows only while a scrollable list is
                // moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageIndicator.setVisibility(View.GONE);
                } else if (RecyclerViewUtils.isScrollable(recyclerView)) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    pageIndicator.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    private void loadBrand() {
        // Without a mall id the plain brand call is used, otherwise the brand zone for that mall;
        // both paths end by loading products, and a failed brand fetch just leaves the adapter
        // without a brand.
        if (TextUtils.isEmpty(CommonApplication.getInstance().getMallId())) {
            BusinessApi.getInstance().getBrand(brandId, new ResponseHandler.ResultCallback<Brand>() {
                @Override
                public void onSuccess(Brand brand) {
                    adapter.setBrand(brand);
                    loadProducts();
                }

                @Override
                public void onError(Throwable reason) {
                    loadProducts();
                }
            });
        } else {
            BusinessApi.getInstance().getBrandZone(brandId, CommonApplication.getInstance().getMallId(), new ResponseHandler.ResultCallback<Brand>() {
                @Override
                public void onSuccess(Brand brand) {
                    adapter.setBrand(brand);
                    loadProducts();
                }

                @Override
                public void onError(Throwable reason) {
                    loadProducts();
                }
            });
        }
    }

    private void loadProducts() {
        ResponseHandler.ResultCallback<MaxResponse<Product>> callback = new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> result) {
                // Keeps the count from the first page; later pages do not change the total even if
                // the server reports a different one.
                if (totalCount == 0) {
                    totalCount = result.getCount();
                }
                // A refresh or first load replaces the list and ends the refresh animation, while
                // a load-more appends, ends the footer and clears the flag for the next request.
                if (!loadingMore) {
                    refreshLayout.finishRefresh(true);
                    products.clear();
                } else {
                    refreshLayout.finishLoadmore(true);
                    loadingMore = false;
                }
                // An empty page leaves both the list and the offset as they were.
                if (result.getResults().size() > 0) {
                    products.addAll(result.getResults());
                    productOffset = products.size();
                }
                adapter.notifyDataSetChanged();
                // The empty view follows the list contents, so a refresh that returns nothing
                // shows it.
                if (products.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable reason) {
                // Any failure, whether on refresh or on load-more, clears every loaded product and
                // resets paging, so the next pull starts again from the first page; both
                // animations are ended as failed because either may be running.
                products.clear();
                loadingMore = false;
                productOffset = 0;
                totalCount = 0;
                emptyView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadmore(false);
                refreshLayout.finishRefresh(false);
            }
        };

        // Pages of 15 products, by brand when a brand id was given, else by serial number
        if (!TextUtils.isEmpty(brandId)) {
            // The same callback serves both queries, and only the brand query sends the mall id.
            BusinessApi.getInstance().getBrandProductList(brandId, CommonApplication.getInstance().getMallId(), productOffset, 15, "", callback);
        } else {
            BusinessApi.getInstance().getProductListForSerialNum(serialNum, productOffset, 15, "", callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so CartManager2 stops calling back into this
        // finished activity.
        CartManager2.getInstance(this).removeListener(cartListener);
    }
}
