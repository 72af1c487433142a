/*
 * Shows a two-pane category browser: a list of product types on one side and, for the selected
 * type, a three-column grid fed from the network on the other. Types come from one request and are
 * filtered. Each type then loads its banners, followed by either its second-level categories (when
 * the type reports secondary entries) or its products, fetched in pages of 15 as the user scrolls.
 * Per-type state lives in maps keyed by type id, and `selectedId` picks which entries the views
 * read. A cart listener keeps a toolbar badge in step with the cart contents.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.adapters.CategoryProductAdapter;
import com.ixdelin.mobile.module.business.adapters.ProductTypeAdapter;
import com.ixdelin.mobile.module.business.adapters.SecondCategoryAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.adapters.WrappedAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.tracking.TrackingHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.NavTitleHelper;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.AdapterUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The maps below are created once per fragment instance, so they outlive a rebuilt view. Every
 * lookup assumes `resetState` has already filled the entries for the id being read.
 */
public class TypeModuleFragment extends BaseFragment {

    private Toolbar toolbar;
    private Context context;
    private View rootView;
    private ListView listView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private CategoryProductAdapter productAdapter;
    private SecondCategoryAdapter secondaryAdapter;
    private ProductTypeAdapter typeAdapter;
    private Button cartButton;
    /**
     * Server-reported item count per type id. It is stored from the first successful page only,
     * while the value is still 0.
     */
    private HashMap<Integer, Integer> totalCounts;
    /**
     * Offset for the next page per type id, always set to the number of items already held.
     */
    private HashMap<Integer, Integer> offsets;
    private List<ProductType> productTypes;
    private HashMap<Integer, List<NewBanner>> banners;
    private HashMap<Integer, List<SecondCategory>> secondCategories;
    private HashMap<Integer, List<Product>> products;
    /**
     * Per type id, whether the end-of-list notice has already been shown, so it appears once per
     * load cycle.
     */
    private HashMap<Integer, Boolean> reachedBottomMap;
    /**
     * Per type id, whether a next-page request started by scrolling is in flight. `fetchPage` also
     * uses it to tell an appended page from a first page.
     */
    private HashMap<Integer, Boolean> loadingMap;
    /**
     * -1 means no type is selected yet; `setupTypeList` picks the first type while it still holds
     * this value.
     */
    private int selectedId = -1;
    /**
     * Read at layout and scroll time to choose between second-category mode (`getSecondaryCount()
     * > 0`) and product mode.
     */
    private ProductType currentType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.mbusiness_fragment_type_module, container, false);

        // init views
        initViews(rootView);
        // The listener is registered here and removed in `onDestroy`, so badge updates arrive only
        // while the fragment is alive.
        CartManager2.getInstance(context).addListener(cartListener);
        return rootView;
    }

    private void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        NavTitleHelper.setTitle(context, title
                , R.bool.hidden_nav_title_bcategory, R.string.activity_main_tab_bcategory
                , R.string.activity_main_nav_bcategory);

        cartButton = (Button) rootView.findViewById(R.id.cart_num);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.type_module_types_recyclerview);
        listView = (ListView) rootView.findViewById(R.id.type_module_types_listview);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setText(R.string.pro_empty_view_no_category);

        // `onCreateView` can run again on the same fragment instance. The containers are therefore
        // built only once, and data loaded earlier is kept.
        if (productTypes == null) {
            productTypes = new ArrayList<>();
            secondCategories = new HashMap<>();
            banners = new HashMap<>();
            products = new HashMap<>();
            loadingMap = new HashMap<>();
            reachedBottomMap = new HashMap<>();
            totalCounts = new HashMap<>();
            offsets = new HashMap<>();
        }
        toolbar.findViewById(R.id.cart).setOnClickListener(view->{
            startActivity(new Intent(context, CartActivity.class));
        });
        toolbar.findViewById(R.id.search).setOnClickListener(view->{
            startActivity(new Intent(context, SearchActivity.class));
        });

        // An empty list means the types have not loaded yet, so they are fetched. Otherwise the
        // lists already held are rebound to the new views without a request.
        if (productTypes.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            loadProductTypes();
        } else {
            setupTypeList();
        }
    }

    /**
     * Runs on every cart change and refreshes the badge from the cart contents.
     */
    private CartManager2.CartListener cartListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            updateCartBadge();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on resume as well, so cart changes made on other screens show up
        // even if no callback reached this fragment.
        updateCartBadge();
    }

    /**
     * Sums `getCount()` over every cart entry, so quantities are counted, not distinct products; a
     * null list counts as 0.
     */
    public void updateCartBadge() {
        int count = 0;
        List<ProductData> products = CartManager2.getInstance(context).getProducts();
        if (products != null) {
            for (ProductData data : products) {
                count += data.getCount();
            }
        }

        // At 0 the badge is hidden. Otherwise it bounces on each update and shows the total,
        // capped in text: counts of 60 and 45 give 105, which displays as "99+".
        if (count == 0) {
            cartButton.setVisibility(View.GONE);
        } else {
            cartButton.setVisibility(View.VISIBLE);
            Animation bounce = AnimationUtils.loadAnimation(context, R.anim.scale_bounce);
            cartButton.startAnimation(bounce);
            if (count > 99) {
                cartButton.setText("99+");
            } else {
                cartButton.setText(String.valueOf(count));
            }
        }

    }

    private void setupRecycler() {
        // setup recyclerview adapter
        if (secondaryAdapter == null) {
            // Both adapters are created only once and start with the lists for the current
            // `selectedId`. Later type changes reach them through `setData`, not through new
            // adapters.
            secondaryAdapter = new SecondCategoryAdapter(context, banners.get(selectedId), secondCategories.get(selectedId));
        }

        if (productAdapter == null) {
            productAdapter = new CategoryProductAdapter(context, banners.get(selectedId), products.get(selectedId));
        }

        // set recyclerview layout manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The lookup reads `currentType` at layout time, so it follows later type changes. In
        // second-category mode, view type 0 fills all three spans and other items take one span,
        // giving three per row. In product mode every item fills the row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (currentType.getSecondaryCount() > 0) {
                    return secondaryAdapter.getItemViewType(position) == 0 ? 3 : 1;
                }
                return 3;
            }
        });
        // Second-category mode binds the adapter directly. Product mode binds the wrapped product
        // adapter, which is the type `updateContent` checks for.
        if (currentType.getSecondaryCount() > 0) {
            recyclerView.setAdapter(secondaryAdapter);
        } else {
            recyclerView.setAdapter(AdapterUtils.wrapAdapter(context, productAdapter));
        }

        // Adds spacing: 10dp above the first row, plus column gutters in the three-column grid
        // (6dp on the outer side of the edge columns, 3dp on both sides of the middle one), so the
        // three cells get equal gaps.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (currentType.getSecondaryCount() > 0) {
                    // With banners present, the column arithmetic starts at position 1, so
                    // position 0 is left out of the grid. Positions 1 to 3 form the first row. For
                    // example, position 5 gives (5-1)%3 = 1, the middle column.
                    if (banners.get(selectedId) != null && banners.get(selectedId).size() > 0) {
                        if (parent.getChildAdapterPosition(view) < 4) {
                            outRect.top = PriceFormatter.dpToPx(context, 10);
                        }
                        if (parent.getChildAdapterPosition(view) > 0) {
                            if ((parent.getChildAdapterPosition(view) - 1) % 3 == 0) {
                                outRect.right = PriceFormatter.dpToPx(context, 6);
                            } else if ((parent.getChildAdapterPosition(view) - 1) % 3 == 1) {
                                outRect.left = PriceFormatter.dpToPx(context, 3);
                                outRect.right = PriceFormatter.dpToPx(context, 3);
                            } else {
                                outRect.left = PriceFormatter.dpToPx(context, 6);
                            }
                        }
                    } else {
                        // Without banners, the grid starts at position 0: positions 0 to 2 get the
                        // top margin, and position % 3 picks the column.
                        if (parent.getChildAdapterPosition(view) < 3) {
                            outRect.top = PriceFormatter.dpToPx(context, 10);
                        }
                        if (parent.getChildAdapterPosition(view) % 3 == 0) {
                            outRect.right = PriceFormatter.dpToPx(context, 6);
                        } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                            outRect.left = PriceFormatter.dpToPx(context, 3);
                            outRect.right = PriceFormatter.dpToPx(context, 3);
                        } else {
                            outRect.left = PriceFormatter.dpToPx(context, 6);
                        }
                    }
                } else {
                    // In product mode each item is a full row. With banners, the first two
                    // positions get the top margin; without banners, only position 0 does.
                    if (banners.get(selectedId) != null && banners.get(selectedId).size() > 0) {
                        if (parent.getChildAdapterPosition(view) < 2) {
                            outRect.top = PriceFormatter.dpToPx(context, 10);
                        }
                    } else {
                        if (parent.getChildAdapterPosition(view) < 1) {
                            outRect.top = PriceFormatter.dpToPx(context, 10);
                        }
                    }
                    // A 1-pixel bottom offset separates stacked product rows.
                    outRect.bottom = 1;
                }
            }
        });

        // Paging is driven by scroll state changes. A next page is requested only when the list
        // cannot scroll further down.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // `canScrollVertically(1)` is false once the bottom is reached. Example with a
                // total of 40: pages load at offsets 0, 15 and 30. Then 40 is not greater than 40,
                // so the end notice is shown once instead.
                if (!recyclerView.canScrollVertically(1)) {
                    if (currentType.getSecondaryCount() > 0) {
                        // The `Integer` and `Boolean` values are unboxed here, so this depends on
                        // `resetState` having stored entries for `selectedId`. The loading check
                        // stops repeated scroll events from starting overlapping requests.
                        if (totalCounts.get(selectedId) > secondCategories.get(selectedId).size()
                                && !loadingMap.get(selectedId)) {
                            loadingMap.put(selectedId, true);
                            progressBar.setVisibility(View.VISIBLE);
                            fetchPage(selectedId);
                        } else if (!reachedBottomMap.get(selectedId)) {
                            reachedBottomMap.put(selectedId, true);
                            ToastUtils2.showToast(context, R.string.all_already_reach_bottom);
                        }
                    } else {
                        // Same paging rule as above, with the product list as the loaded count.
                        if (totalCounts.get(selectedId) > products.get(selectedId).size()
                                && !loadingMap.get(selectedId)) {
                            loadingMap.put(selectedId, true);
                            progressBar.setVisibility(View.VISIBLE);
                            fetchPage(selectedId);
                        } else if (!reachedBottomMap.get(selectedId)) {
                            reachedBottomMap.put(selectedId, true);
                            // In product mode the end is shown as text in the footer view. The
                            // footer is found by id and may be absent, hence the null check.
                            TextView footer = (TextView) rootView.findViewById(R.id.load_more_footer);
                            if (footer != null) {
                                footer.setText(R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadProductTypes() {
        // Loads the top-level types in one request. The result feeds `setupTypeList`, which
        // selects the first type and starts its content load.
        BusinessApi.getInstance().getProductTypeList(0, 100, new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> result) {
                for (ProductType productType : result.getResults()) {
                    // Types flagged as all-category or hidden are never shown in the list.
                    if (!(productType.isAllCategory() || productType.isHide())) {
                        productTypes.add(productType);
                    }
                }
                setupTypeList();
                progressBar.setVisibility(View.GONE);
                // With no types left after filtering, the empty message replaces the type list.
                if (productTypes.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.pro_empty_view_no_category);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // On failure, any types kept from earlier stay visible. The empty message appears
                // only when none are held.
                if (productTypes.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.pro_empty_view_no_category);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                showLoadError();
            }
        });
    }

    private void setupTypeList() {
        // On first setup, the first type becomes current and its state is reset before the grid is
        // built. On a rebuilt view, the existing selection is reused.
        if (selectedId == -1) {
            if (productTypes != null && productTypes.size() > 0) {
                selectedId = productTypes.get(0).getId();
                currentType = productTypes.get(0);
                resetState();
                setupRecycler();
            }
        } else {
            setupRecycler();
        }
        // Reuses the type adapter across rebuilt views so the highlighted type is kept. It is
        // still rebound to the new `ListView`.
        if (typeAdapter == null) {
            typeAdapter = new ProductTypeAdapter(context, productTypes, selectedId);
        }
        listView.setAdapter(typeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the type already shown does nothing. Otherwise the outgoing type's lists
                // are emptied in place and pushed to the adapters, so old items do not linger
                // while the new type loads.
                if (productTypes.get(position).getId() != selectedId) {
                    banners.get(selectedId).clear();
                    secondCategories.get(selectedId).clear();
                    products.get(selectedId).clear();
                    if (secondaryAdapter != null) {
                        secondaryAdapter.setData(banners.get(selectedId), secondCategories.get(selectedId));
                    }
                    if (productAdapter != null) {
                        productAdapter.setData(banners.get(selectedId), products.get(selectedId));
                    }
                } else {
                    return;
                }
                // The new type must be set as current before `refreshContent`, because the reset
                // and the loads key on `selectedId` and choose their mode from `currentType`.
                selectedId = productTypes.get(position).getId();
                currentType = productTypes.get(position);
                typeAdapter.setSelectedId(selectedId);
                refreshContent();
                TrackingHelper.track(context, String.valueOf(selectedId), productTypes.get(position).getName(), productTypes.get(position).isRecommend(), productTypes.get(position).isBanner(), 0);
            }
        });
        // Starts the first content load for the selected type, through `resetState`, `loadContent`
        // and `loadBanners`.
        refreshContent();
    }

    /**
     * Loads one page of 15 for `selectedId`, starting at its stored offset. The id is a captured
     * parameter, so a late response writes into the type it was requested for. `updateContent`
     * then reads whichever type is current.
     */
    private void fetchPage(final int selectedId) {
        if (currentType.getSecondaryCount() > 0) {
            BusinessApi.getInstance().getSecondCategoryList(selectedId, offsets.get(selectedId), 15, 0, "+seq", new ResponseHandler.ResultCallback<MaxResponse<SecondCategory>>() {
                @Override
                public void onSuccess(MaxResponse<SecondCategory> result) {
                    // A total of 0 marks the first page since the last reset, so the server count
                    // is taken only then.
                    if (totalCounts.get(selectedId) == 0) {
                        totalCounts.put(selectedId, result.getCount());
                    }
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        // A false loading flag means a first load, not a scroll-triggered page, so
                        // the list is replaced. A true flag means the page is appended and the
                        // flag is cleared. The next offset then equals the new list size.
                        if (!loadingMap.get(selectedId)) {
                            secondCategories.get(selectedId).clear();
                        } else {
                            loadingMap.put(selectedId, false);
                        }
                        secondCategories.get(selectedId).addAll(result.getResults());
                        offsets.put(selectedId, secondCategories.get(selectedId).size());
                    } else {
                        // The empty and error branches keep the items already held and clear the
                        // loading flag of the requested id, as the success branch does.
                        loadingMap.put(selectedId, false);
                    }
                    progressBar.setVisibility(View.GONE);
                    updateContent();
                }

                @Override
                public void onError(Throwable e) {
                    progressBar.setVisibility(View.GONE);
                    loadingMap.put(selectedId, false);
                    updateContent();
                }
            });
        } else {
            // Product mode uses the same paging and flag rules as the second-category branch,
            // adding the current zone from the application and a multi-key sort.
            BusinessApi.getInstance().getPlatProductListByCategory(selectedId, CommonApplication.getInstance().getZone(), offsets.get(selectedId), 15, "-prior,priorNumber,priorOrder,-onlineTime", new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
                @Override
                public void onSuccess(MaxResponse<Product> result) {
                    // As in the other branch, only the first response after a reset records the
                    // total.
                    if (totalCounts.get(selectedId) == 0) {
                        totalCounts.put(selectedId, result.getCount());
                    }
                    if (result.getResults() != null && result.getResults().size() > 0) {
                        if (!loadingMap.get(selectedId)) {
                            products.get(selectedId).clear();
                        } else {
                            loadingMap.put(selectedId, false);
                        }
                        products.get(selectedId).addAll(result.getResults());
                        offsets.put(selectedId, products.get(selectedId).size());
                    } else {
                        loadingMap.put(selectedId, false);
                    }
                    progressBar.setVisibility(View.GONE);
                    updateContent();
                }

                @Override
                public void onError(Throwable e) {
                    progressBar.setVisibility(View.GONE);
                    loadingMap.put(selectedId, false);
                    updateContent();
                }
            });
        }
    }

    private void loadBanners(final int selectedId) {
        BusinessApi.getInstance().getCatalogBannerList(String.valueOf(selectedId), new ResponseHandler.ResultCallback<List<NewBanner>>() {
            @Override
            public void onSuccess(List<NewBanner> result) {
                // Keeps at most the first five banners: 8 returned gives 5 kept, 3 returned keeps
                // all 3. A null result leaves an empty list for the id.
                banners.get(selectedId).clear();
                if (result != null && result.size() >= 5) {
                    banners.get(selectedId).addAll(result.subList(0, 5));
                } else if (result != null) {
                    banners.get(selectedId).addAll(result);
                } else {
                    banners.put(selectedId, new ArrayList<>());
                }
                // Items are requested only after banners have settled, so the first page is shown
                // together with them.
                ensureItems();
            }

            @Override
            public void onError(Throwable e) {
                // A banner failure does not block the items: their load still runs and the banner
                // list stays empty.
                ensureItems();
                ToastUtils2.log("getSecondCategoryBannerList throwable : " + e.getMessage());
            }
        });

    }

    /**
     * Clears all cached data for the current type, so a refresh always refetches banners and the
     * first page from offset 0.
     */
    private void refreshContent() {
        resetState();
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // No type is selected yet, for example while types are still loading, so there is nothing
        // to load.
        if (selectedId != -1)
            loadContent();
    }

    /**
     * Pushes the current type's lists to the adapter for its mode. If the bound adapter belongs to
     * the other mode, it swaps the adapter and installs a fresh three-column layout manager with
     * the same span rule as `setupRecycler`.
     */
    private void updateContent() {
        if (currentType.getSecondaryCount() > 0) {
            // The adapter type shows which mode the grid is in, so the swap happens only when the
            // mode changes between types.
            if (!(recyclerView.getAdapter() instanceof SecondCategoryAdapter)) {
                recyclerView.setAdapter(secondaryAdapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (currentType.getSecondaryCount() > 0) {
                            return secondaryAdapter.getItemViewType(position) == 0 ? 3 : 1;
                        }
                        return 3;
                    }
                });
            }
            secondaryAdapter.setData(banners.get(selectedId), secondCategories.get(selectedId));
            // The empty message appears only when the type has neither banners nor second
            // categories.
            if (banners.get(selectedId).isEmpty() && secondCategories.get(selectedId).isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.pro_empty_view_no_category);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // set recyclerview layout manager

            if (!(recyclerView.getAdapter() instanceof WrappedAdapter)) {
                // Rebinds the wrapped product adapter; the `WrappedAdapter` check above recognises
                // this wrapper on later calls.
                recyclerView.setAdapter(AdapterUtils.wrapAdapter(context, productAdapter));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (currentType.getSecondaryCount() > 0) {
                            return secondaryAdapter.getItemViewType(position) == 0 ? 3 : 1;
                        }
                        return 3;
                    }
                });
            }

            productAdapter.setData(banners.get(selectedId), products.get(selectedId));
            // Product mode uses its own empty text, and it too appears only when neither banners
            // nor products are present.
            if (banners.get(selectedId).isEmpty() && products.get(selectedId).isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.pro_empty_view_no_product);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both branches apply the same rule: cached banners are shown directly, and otherwise banners
     * are loaded, which in turn leads to the items. After `refreshContent` the banner list is
     * always empty, so that call always loads.
     */
    private void loadContent() {
        if (currentType.getSecondaryCount() > 0) {
            if (banners.get(selectedId) != null && !banners.get(selectedId).isEmpty()) {
                updateContent();
            } else {
                loadBanners(selectedId);
            }
        } else {
            if (banners.get(selectedId) != null && !banners.get(selectedId).isEmpty()) {
                updateContent();
            } else {
                loadBanners(selectedId);
            }
        }
    }

    /**
     * Shows the held items if there are any. Otherwise it fetches the first page with the spinner
     * visible. Either way `updateContent` runs once the data is in place.
     */
    private void ensureItems() {
        if (currentType.getSecondaryCount() > 0) {
            if (secondCategories.get(selectedId) != null && !secondCategories.get(selectedId).isEmpty()) {
                updateContent();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                fetchPage(selectedId);
            }
        } else {
            if (products.get(selectedId) != null && !products.get(selectedId).isEmpty()) {
                updateContent();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                fetchPage(selectedId);
            }
        }
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        if (visible && errorShown) {
            if (productTypes.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                loadProductTypes();
            }
        }
    }

    /**
     * Gives `selectedId` new empty lists and zeroed counters, offsets and flags. Later code calls
     * `get` and unboxes these entries, so they must exist before any load or scroll touches this
     * id.
     */
    private void resetState() {
        banners.put(selectedId, new ArrayList<>());
        secondCategories.put(selectedId, new ArrayList<>());
        banners.put(selectedId, new ArrayList<>());
        products.put(selectedId, new ArrayList<>());
        totalCounts.put(selectedId, 0);
        offsets.put(selectedId, 0);
        loadingMap.put(selectedId, false);
        reachedBottomMap.put(selectedId, false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in `onCreateView`, so the cart manager no longer calls
        // into this fragment.
        CartManager2.getInstance(context).removeListener(cartListener);
    }
}
