/*
 * Shows a paged list of products for one category, with sort buttons, an optional tag filter,
 * pull-to-refresh, load-more and a grid or list layout. Every reload goes through refresh, which
 * resets the paging fields and calls loadProducts; load-more calls loadProducts directly with
 * loadingMore set, so that response is appended and does not replace the list. The loading and
 * requesting flags let only one product request run at a time, and a refresh asked for meanwhile
 * is kept in pendingRefresh and run from onProductsLoaded. While the fragment is started it
 * listens for sticky login and logout events and refreshes once for each new event.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.ProductAdapter3;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.SearchFilter;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.TagGroup;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryProductListFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private View rootView;

    private boolean refreshing;
    private int categoryId;
    private int scrollThreshold;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private SpaceItemDecoration gridDecoration;
    private SpaceItemDecoration listDecoration;
    private View emptyView;

    private ProductAdapter3 productAdapter;
    private SmartRefreshLayout refreshLayout;
    private boolean requesting;
    /**
     * Holds the number of products already loaded, which loadProducts sends with a page size of
     * 15; after a first response of 15 items it is 15, and after the next 15 it is 30.
     */
    private int page = 0;
    /**
     * True only for a load-more request, so its response is appended and the load-more footer is
     * finished instead of the refresh header.
     */
    private boolean loadingMore;
    /**
     * Total reported by the server; compared with products.size() to decide whether more can be
     * loaded, and passed to the page indicator.
     */
    private int totalCount;
    /**
     * Chooses which of the two layout managers is used for scrolling and for finding the last
     * visible position.
     */
    private boolean gridMode;
    /**
     * Set while a product request is in flight; loadProducts returns at once while it is true.
     */
    private boolean loading = false;
    /**
     * Records a refresh asked for during a request; onProductsLoaded clears it and runs that
     * refresh.
     */
    private boolean pendingRefresh;
    /**
     * The last sticky login and logout events already acted on, compared by reference, so a sticky
     * event delivered again on a new registration does not refresh twice.
     */
    private AMEvent.Logined handledLogined;
    private AMEvent.LoginOut handledLoginOut;

    private ImageButton backTopButton;
    private TextView pageIndicator;

    private ArrayList<Product> products = new ArrayList<>();

    /**
     * Sort expression sent with each request; the click handler compares it with the exact strings
     * it sets in order to toggle price and sales direction.
     */
    private String sortOrder;
    private LinearLayout countLayout, priceLayout;
    private View sortBar;
    private ArrowSortView countSortView, priceSortView;
    private TextView sortDefaultView, sortPriceView, sortSaleView;
    private TextView filterButton;
    /**
     * Tag names chosen in the filter dialog and sent with every product request; an empty list
     * means no tag filter.
     */
    private ArrayList<String> tagNames;
    private SearchFilter tagDialog;


    public static CategoryProductListFragment newInstance(int categoryId) {
        CategoryProductListFragment fragment = new CategoryProductListFragment();
        Bundle args = new Bundle();
        args.putInt("categoryID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated and set up once per instance; a later call returns the cached view without
        // starting new requests.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_category_product_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        sortOrder = "priorOrder,-onlineTime";    //默认排序方式

        sortBar = view.findViewById(R.id.rl_sort);
        sortDefaultView = (TextView) view.findViewById(R.id.sort_default);
        sortPriceView = (TextView) view.findViewById(R.id.sort_price);
        sortSaleView = (TextView) view.findViewById(R.id.sort_sale);
        countSortView = (ArrowSortView) view.findViewById(R.id.asv_search_order_count);
        priceSortView = (ArrowSortView) view.findViewById(R.id.asv_search_order_price);
        countLayout = (LinearLayout) view.findViewById(R.id.ll_search_order_count);
        priceLayout = (LinearLayout) view.findViewById(R.id.ll_search_order_price);

        sortDefaultView.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        countLayout.setOnClickListener(this);
        // The sales sort button is hidden when the hideProductSales resource is true.
        if (context.getResources().getBoolean(R.bool.hideProductSales)) {
            countLayout.setVisibility(View.GONE);
        }
        resetSortState();

        sortDefaultView.setSelected(true);
        sortDefaultView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));

        // The sort bar is shown unless CommonApplication.SORT_ORDER_DESC equals 1.
        if (CommonApplication.SORT_ORDER_DESC == 1) {
            sortBar.setVisibility(View.GONE);
        } else {
            sortBar.setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty);
        productAdapter = new ProductAdapter3(products);
        // Both decorations are kept so that switchLayout can remove the one in use and add the
        // other.
        listDecoration = new SpaceItemDecoration(0, 0, 1, 0);
        gridDecoration = new SpaceItemDecoration(0, 2, 2, 0);
        linearLayoutManager = new LinearLayoutManager(context);
        gridLayoutManager = new GridLayoutManager(context, 2);
        // The first layout comes from ActivityUtil.getBoolean with key "grid" under
        // "products_layout"; false, the default, means list.
        gridMode = ActivityUtil.getBoolean(context, "products_layout", "grid", false);
        if (gridMode) {
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(gridDecoration);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(listDecoration);
        }
        recyclerView.setAdapter(productAdapter);
        productAdapter.setGridMode(gridMode);
        initListeners();
        tagNames = new ArrayList<>();
        filterButton = (TextView) view.findViewById(R.id.filter);
        // Stays hidden until loadTags finds at least one tag group that holds tags.
        filterButton.setVisibility(View.GONE);
        tagDialog = new SearchFilter(getContext(), true, new SearchFilter.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(int type, ArrayList<String> tags, int max) {
                tagNames.clear();
                if (tags != null) {
                    tagNames.addAll(tags);
                }
                refresh();
            }
        });
        tagDialog.init();
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagDialog.show();
            }
        });
        loadTags();
        loadProducts();
    }


    private void initListeners() {
        // the back-to-top button appears once the list is scrolled past this offset
        scrollThreshold = PriceFormatter.getScreenHeight(context);
        pageIndicator = (TextView) rootView.findViewById(R.id.page);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        backTopButton = (ImageButton) rootView.findViewById(R.id.back_top);
        pageIndicator.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls whichever layout manager is active back to the first item and closes any
                // open load-more footer.
                if (gridMode) {
                    gridLayoutManager.scrollToPosition(0);
                } else {
                    linearLayoutManager.scrollToPosition(0);
                }
                refreshLayout.finishLoadmore();
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // More is fetched only while fewer products are held than the server total: with
                // 30 of 42 the next batch loads, and with 42 of 42 the list is marked as having no
                // more data.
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While scrolling, the page indicator and load-more are turned on only when
                // RecyclerViewUtils.isScrollable reports that the list can scroll; a list that
                // fits on screen has load-more turned off.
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

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastPosition;
                if (gridMode) {
                    lastPosition = gridLayoutManager.findLastVisibleItemPosition();
                } else {
                    lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                }
                // -1 means no item is visible, for example on an empty list, and nothing is
                // updated then.
                if (lastPosition > -1) {
                    RecyclerViewUtils.updatePageIndicator(pageIndicator, lastPosition, totalCount, 15);
                    // The button shows once the scroll offset passes scrollThreshold: with a
                    // threshold of 1920 px, an offset of 2000 shows it and 1500 hides it.
                    if ((recyclerView.computeVerticalScrollOffset() - scrollThreshold) > 0) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void loadTags() {
        CommonRequests.getInstance().getTagGroupList(new ResponseHandler.ResultCallback<MaxResponse<TagGroup>>() {
            @Override
            public void onSuccess(MaxResponse<TagGroup> result) {
                // tagGroups is local and only counts the groups that hold at least one tag.
                ArrayList<TagGroup> tagGroups = new ArrayList<>();
                if (result == null || result.getResults() == null || result.getResults().isEmpty()) {
                    filterButton.setVisibility(View.GONE);
                } else {
                    tagGroups.clear();
                    for (TagGroup group : result.getResults()) {
                        if (group.getProductTagEntities() != null && !group.getProductTagEntities().isEmpty()) {
                            tagGroups.add(group);
                        }
                    }
                    if (tagGroups.size() > 0) {
                        filterButton.setVisibility(View.VISIBLE);
                    } else {
                        filterButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Switches between grid and list by replacing the layout manager and item decoration, setting
     * the adapter on the RecyclerView again and telling the adapter to change its layout; gridMode
     * is also read by the back-to-top and scroll handlers.
     */
    public void switchLayout(boolean gridMode) {
        this.gridMode = gridMode;
        refreshLayout.finishLoadmore();
        if (gridMode) {
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.removeItemDecoration(listDecoration);
            recyclerView.addItemDecoration(gridDecoration);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.removeItemDecoration(gridDecoration);
            recyclerView.addItemDecoration(listDecoration);
        }
        recyclerView.setAdapter(productAdapter);
        productAdapter.switchLayout();

    }

    /**
     * The new order is stored at once; while a request is in flight, the refresh that loads it
     * runs when that request finishes.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        refresh();
    }

    private void loadProducts() {
        if (loading) {
            return;
        }
        loading = true;

        // Asks for 15 products from offset page with the current tags, zone and sort order.
        BusinessApi.getInstance().getPlatProductListByCategoryAndMall(categoryId, tagNames, null, CommonApplication.getInstance().getZone(), page, 15, sortOrder, new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> result) {
                // A response to a refresh or the first load clears the list before adding; a
                // load-more response appends; the header or footer to finish follows the same
                // split.
                totalCount = result.getCount();
                if (!loadingMore) {
                    refreshLayout.finishRefresh(true);
                    products.clear();
                } else {
                    refreshLayout.finishLoadmore(true);
                    loadingMore = false;
                }
                if (result.getResults() != null && result.getResults().size() > 0) {
                    products.addAll(result.getResults());
                    // page moves on only when items arrive, so an empty response leaves the offset
                    // unchanged.
                    page = products.size();
                }

                onProductsLoaded();
            }

            @Override
            public void onError(Throwable e) {
                // On error the list keeps its items, and both the refresh header and the load-more
                // footer close as failed.
                onProductsLoaded();
                refreshLayout.finishLoadmore(false);
                refreshLayout.finishRefresh(false);
            }
        });
    }


    private void onProductsLoaded() {
        // Both flags are cleared before a pending refresh runs, since refresh would otherwise
        // defer itself again.
        loading = false;
        requesting = false;
        productAdapter.notifyDataSetChanged();
        // The empty view follows the list after every response, success or error.
        if (products.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Each sort tap resets all sort buttons to their default look, highlights the tapped one,
        // sets sortOrder and reloads from the first page.
        if (v.getId() == R.id.sort_default) {
            resetSortState();
            sortDefaultView.setSelected(true);
            sortDefaultView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            sortOrder = "priorOrder,-onlineTime";
            refresh();
        } else if (v.getId() == R.id.ll_search_order_price) {
            resetSortState();
            sortPriceView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            // 如果sortOrder为priceAsc，则要变为priceDesc的方式
            if (sortOrder.equals("+currentPrice,priorOrder")) {
                sortOrder = "-currentPrice,priorOrder";
                priceSortView.highlightDownArrow();
            } else {
                sortOrder = "+currentPrice,priorOrder";
                priceSortView.highlightUpArrow();
            }
            sortPriceView.setSelected(true);
            refresh();
        } else if (v.getId() == R.id.ll_search_order_count) {
            resetSortState();
            sortSaleView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            // Sales sort starts descending when coming from any other order, and each further tap
            // flips the direction.
            if (sortOrder.equals("-totalSale,priorOrder")) {
                sortOrder = "+totalSale,priorOrder";
                countSortView.highlightUpArrow();
            } else {
                sortOrder = "-totalSale,priorOrder";
                countSortView.highlightDownArrow();
            }

            sortSaleView.setSelected(true);
            refresh();
        }
    }


    /**
     * Only the look of the buttons is reset here; the caller sets sortOrder.
     */
    private void resetSortState() {
        sortDefaultView.setSelected(false);
        sortPriceView.setSelected(false);
        sortSaleView.setSelected(false);

        sortDefaultView.setTextColor(context.getResources().getColor(R.color.r_color_major));
        sortPriceView.setTextColor(context.getResources().getColor(R.color.r_color_major));
        sortSaleView.setTextColor(context.getResources().getColor(R.color.r_color_major));

        priceSortView.applyDefaultColors();
        countSortView.applyDefaultColors();
    }

    private void refresh() {
        // Deferred until the in-flight request finishes. Otherwise the paging state is reset, so the
        // response is treated as a first page and replaces the list.
        if (requesting || loading) {
            pendingRefresh = true;
            return;
        }
        requesting = true;
        refreshLayout.finishLoadmore();
        refreshing = false;
        // The paging fields are reset so the response replaces the list: offset 0, total 0, not
        // loading more, and load-more no longer marked finished.
        totalCount = 0;
        page = 0;
        loadingMore = false;
        refreshLayout.setLoadmoreFinished(false);
        loadProducts();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while stopped are not
        // delivered then; sticky ones arrive on the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginedEvent(AMEvent.Logined logined) {
        // Reads the current sticky event rather than the argument, and acts only when that
        // instance differs from the last one handled, so each new login leads to one refresh.
        AMEvent.Logined stickyLogined = EventBus.getDefault().getStickyEvent(AMEvent.Logined.class);
        if (stickyLogined != null && stickyLogined != handledLogined) {
            handledLogined = stickyLogined;
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginOutEvent(AMEvent.LoginOut loginOut) {
        // The login handler's rule, applied to logout events.
        AMEvent.LoginOut stickyLoginOut = EventBus.getDefault().getStickyEvent(AMEvent.LoginOut.class);
        if (stickyLoginOut != null && stickyLoginOut != handledLoginOut) {
            handledLoginOut = stickyLoginOut;
            refresh();
        }
    }


}
