/*
 * Shows a shop's products in a grid that can be sorted and narrowed to a category, with
 * pull-to-refresh and load-more handled by SmartRefreshLayout. onCreateView builds the views and
 * refresh handling, then starts the product and category requests independently. Tapping the sort
 * or category header toggles a drop-down panel. Choosing an entry stores sortRule or
 * selectedCategoryId, closes both panels and reloads from offset 0. loadProducts is the single
 * fetch path: offset, loadingMore and totalCount decide whether a response replaces or extends the
 * list and whether load-more has anything left, while selectedCategoryId picks between a category
 * query and a shop query.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.CategoryAdapter;
import com.ixdelin.mobile.module.business.adapters.ProductAdapter;
import com.ixdelin.mobile.module.business.adapters.SortAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopProductFragment extends Fragment implements View.OnClickListener{

    private String shopId;
    private Context context;
    /**
     * When true, the next successful response is appended and ends the load-more indicator instead
     * of the refresh indicator.
     */
    private boolean loadingMore;
    private RecyclerView productList;
    private List<Product> products;
    private View emptyView;
    /**
     * Total the server reports for the current query; load-more compares products.size() against
     * it.
     */
    private int totalCount;
    /**
     * Set to products.size() after each successful response and reset to 0 by reloadProducts; it
     * is sent as the request offset.
     */
    private int offset;
    private ProductAdapter productAdapter;
    /**
     * Value 2 gives two products per row; any other value gives one per row.
     */
    private int layoutType;
    private RecyclerView sortList;
    private SortAdapter sortAdapter;
    /**
     * Default sort sent with every request until an entry is picked from the sort list.
     */
    private String sortRule = "-prior,priorNumber,priorOrder,-onlineTime";
    private TextView sortHeader;
    private TextView categoryHeader;
    private LinearLayout sortLayout;
    private LinearLayout categoryLayout;
    private RecyclerView categoryList;
    private ArrayList<ProductType> categories;
    private CategoryAdapter categoryAdapter;
    /**
     * 0 means no category is selected, so loadProducts uses the shop-wide query.
     */
    private int selectedCategoryId;
    private SmartRefreshLayout refreshLayout;


    /**
     * The layout type is stored as an int, and onCreate turns a stored 0 into 2.
     */
    public static ShopProductFragment newInstance(String shopId, int layoutType) {
        ShopProductFragment fragment = new ShopProductFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        args.putInt("layoutType", layoutType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString("shopId");
            layoutType = getArguments().getInt("layoutType");
            // getInt returns 0 when the key is missing, so both an absent and a zero layout type
            // become the two-column layout 2.
            if(layoutType == 0)
                layoutType = 2;
        }
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mbusiness_fragment_shop, container, false);
        initViews(view);
        // The two requests are independent; the product list does not wait for categories.
        loadProducts();
        loadCategories();
        return view;
    }

    private void loadCategories() {
        // Offset 0 and limit 1000 fetch the category list in a single request.
        BusinessApi.getInstance().getFirstAndSecondaryCategoryList(shopId, 0, 1000, new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> max) {
                // The list is rebuilt with the same synthetic, preselected leading entry that
                // initViews adds. The adapter is created only here, so until the first successful
                // response the category list has no adapter.
                if (max != null && max.getResults() != null) {
                    categories.clear();
                    ProductType category = new ProductType();
                    category.setName(context.getString(R.string.bbc_shop_head_category));
                    category.setSecondary(new ArrayList<>());
                    category.setSelected(true);
                    categories.add(category);
                    categories.addAll(max.getResults());
                    categoryAdapter = new CategoryAdapter(context, categories);
                    categoryList.setAdapter(categoryAdapter);
                    categoryAdapter.setOnCategorySelectedListener(categoryListener);
                }
            }

            // Failures are ignored, so the category panel can stay without an adapter.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.empty);
        productList = (RecyclerView) view.findViewById(R.id.recycler_view);
        sortList = (RecyclerView) view.findViewById(R.id.recycler_view_sort);
        categoryList = (RecyclerView) view.findViewById(R.id.recycler_view_category);
        sortHeader = (TextView) view.findViewById(R.id.head_sort);
        categoryHeader = (TextView) view.findViewById(R.id.head_category);
        sortLayout = (LinearLayout) view.findViewById(R.id.sort_layout);
        categoryLayout = (LinearLayout) view.findViewById(R.id.category_layout);
        sortHeader.setOnClickListener(this);
        categoryHeader.setOnClickListener(this);
        sortAdapter = new SortAdapter(context);
        sortList.setAdapter(sortAdapter);
        sortList.setLayoutManager(new LinearLayoutManager(context));
        // The sort decoration is added only when the list has none, so the 1dp gap is not applied
        // twice; the category and product decorations are added unconditionally.
        if (sortList.getItemDecorationCount() == 0) {
            sortList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = 0;
                    outRect.bottom = PriceFormatter.dpToPx(context, 1);
                    outRect.top = 0;
                    outRect.right = 0;
                }
            });
        }
        sortAdapter.setOnSortSelectedListener(sortListener);
        // Placeholder list holding only the synthetic leading entry; loadCategories clears and
        // refills it when categories arrive.
        categories = new ArrayList<>();

        ProductType category = new ProductType();
        category.setName(context.getString(R.string.bbc_shop_head_category));
        category.setSecondary(new ArrayList<>());
        category.setSelected(true);
        categories.add(category);
        categoryList.setLayoutManager(new LinearLayoutManager(context));
        categoryList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.bottom = PriceFormatter.dpToPx(context, 1);
                outRect.top = 0;
                outRect.right = 0;
            }
        });
        // Both panels start hidden and are opened by onClick.
        sortLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);

        if(products == null)
            products = new ArrayList<>();

        productList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.bottom = PriceFormatter.dpToPx(context, 1);
                outRect.top = 0;

                // In two-column mode each cell gets a 1dp right gap, which acts as the column
                // separator.
                if(layoutType == 2)
                    outRect.right = PriceFormatter.dpToPx(context, 1);
                else
                    outRect.right = 0;
            }
        });
        // The grid always has 2 spans. A span size of 1 fits two items per row, and a span size of
        // 2 fills the row with one item.
        GridLayoutManager  layoutManager = new GridLayoutManager(context, 2);
        productList.setLayoutManager(layoutManager);
        // Layout type 2 shows two products per row, otherwise one per row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(layoutType == 2)
                    return 1;
                else
                    return 2;
            }
        });
        productList.setLayoutManager(layoutManager);
        initRefresh(view);
    }


    private void initRefresh(View parent) {
        refreshLayout = (SmartRefreshLayout) parent.findViewById(R.id.refresh_layout);
        // Starts the refresh animation as soon as the layout is bound; the listeners below are set
        // after this call.
        refreshLayout.autoRefresh();

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reloadProducts();
            }
        });

        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refresh) {
                // Example: with 30 products loaded and totalCount 45, the next page is fetched at
                // offset 30; once 45 are loaded, the footer is marked as having no more data.
                if (products.size() < totalCount) {
                    loadingMore = true;
                    loadProducts();
                } else {
                    refresh.setNoMoreData(true);
                    refresh.finishLoadmoreWithNoMoreData();
                }
            }

        });

        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is enabled only while RecyclerViewUtils.isAtBottom reports the list at
                // its end and is disabled again otherwise.
                if (RecyclerViewUtils.isAtBottom(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }

            }
        });
    }

    /**
     * Ends any pending load-more, clears the no-more-data state set by the load-more listener, and
     * resets the counters so the next request starts at offset 0 and replaces the list. The old
     * products stay visible until that response clears them.
     */
    private void reloadProducts(){
        refreshLayout.finishLoadmore();
        refreshLayout.setLoadmoreFinished(false);
        loadingMore = false;
        totalCount = 0;
        offset = 0;
        loadProducts();
    }

    private void loadProducts() {
        ResponseHandler.ResultCallback<MaxResponse<Product>> callback = new ResponseHandler.ResultCallback<MaxResponse<Product>>(){

            @Override
            public void onSuccess(MaxResponse<Product> maxResponse) {
                // A null response or null results stops both indicators and leaves the list as it
                // was; the empty-view check below still runs.
                if(maxResponse == null || maxResponse.getResults() == null){
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadmore(true);
                }else{
                    totalCount = maxResponse.getCount();

                    // A refresh or reload ends the refresh indicator and clears the list, while a
                    // load-more ends the footer and resets the flag, so one response never affects
                    // both paths.
                    if(!loadingMore){
                        refreshLayout.finishRefresh(true);
                        products.clear();
                    }else{
                        refreshLayout.finishLoadmore(true);
                        loadingMore = false;
                    }
                    products.addAll(maxResponse.getResults());
                    // Example: 15 after the first page and 30 after the second, because the page
                    // size is 15.
                    offset = products.size();
                }
                // The empty view depends only on the accumulated list, so a failed or empty page
                // keeps earlier products on screen.
                if(products.size() > 0)
                   emptyView.setVisibility(View.GONE);
                else
                   emptyView.setVisibility(View.VISIBLE);

                // The adapter is created on the first response and shares the products list, so
                // later responses only need a notify, plus attaching it to a recreated list view.
                if(productAdapter == null){
                    productAdapter = new ProductAdapter(context, products, layoutType);
                    productList.setAdapter(productAdapter);
                }else{
                    if(productList.getAdapter() != productAdapter)
                        productList.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadmore(true);
                if(products.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);
            }
        };

        // Builds the shop query filter {"valid":true} and URI-encodes it while leaving ':'
        // unescaped; only the shop-wide request uses it.
        JSONObject valid = new JSONObject();
        try {
            valid.put("valid", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String filter = Uri.encode(valid.toString(), ":");
        // A positive category id uses the category endpoint with an empty string argument and the
        // flag true, and sets the adapter's loading flag to false. The shop query sets that flag
        // to true. Before the first response the adapter is null, so neither flag is set.
        if (selectedCategoryId > 0) {
            BusinessApi.getInstance().getProductListByCategory(selectedCategoryId, "", offset, 15, sortRule, true, callback);
            if(productAdapter != null)
                productAdapter.setLoading(false);
        } else {
            BusinessApi.getInstance().getShopProducts(shopId, offset, 15, filter, sortRule, callback);
            if(productAdapter != null)
                productAdapter.setLoading(true);
        }

    }

    /**
     * Updates the header text, closes both panels, stores the chosen id and reloads from the first
     * page.
     */
    private CategoryAdapter.OnCategorySelectedListener categoryListener = new CategoryAdapter.OnCategorySelectedListener() {
        @Override
        public void onCategorySelected(int id, String name) {
            categoryHeader.setText(name);
            resetFilterHeaders();
            selectedCategoryId = id;

            reloadProducts();
        }
    };

    /**
     * Same flow as the category listener, but stores the chosen sort rule instead of a category
     * id.
     */
    private SortAdapter.OnSortSelectedListener sortListener = new SortAdapter.OnSortSelectedListener() {
        @Override
        public void onSortSelected(String rule, String name) {
            sortHeader.setText(name);
            resetFilterHeaders();
            sortRule = rule;

            reloadProducts();
        }
    };

    /**
     * Each header closes the other panel and points the other header's arrow down, then toggles
     * its own panel, showing the up arrow only while that panel is open.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.head_sort){
            categoryLayout.setVisibility(View.GONE);
            Drawable downDrawable = context.getResources().getDrawable(R.drawable.ic_v_down);
            categoryHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
            if(sortLayout.getVisibility() == View.VISIBLE){
                sortLayout.setVisibility(View.GONE);
                sortHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
            }else{
                sortLayout.setVisibility(View.VISIBLE);
                Drawable upDrawable = context.getResources().getDrawable(R.drawable.ic_v_up);
                sortHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
            }
        }else if(id == R.id.head_category){
            sortLayout.setVisibility(View.GONE);
            Drawable downDrawable = context.getResources().getDrawable(R.drawable.ic_v_down);
            sortHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
            if(categoryLayout.getVisibility() == View.VISIBLE){
                categoryLayout.setVisibility(View.GONE);
                categoryHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
            }else{
                categoryLayout.setVisibility(View.VISIBLE);
                Drawable upDrawable = context.getResources().getDrawable(R.drawable.ic_v_up);
                categoryHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
            }
        }
    }

    /**
     * Used after any selection, so both panels end up closed and both arrows point down regardless
     * of which panel was open.
     */
    private void resetFilterHeaders() {
        categoryLayout.setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);
        Drawable downDrawable = context.getResources().getDrawable(R.drawable.ic_v_down);
        sortHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
        categoryHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
    }

}
