/*
 * Shows a shop's products as two linked lists: categories on one side, and on the other all
 * products flattened into one list with sticky category headers drawn by a SectionDecoration.
 * loadCategories fetches every category with its products in one request, drops empty categories,
 * flattens the rest into products and records in sectionOffsets where each category starts. The
 * category, product and section adapters share the categories and products lists, so these are
 * refilled in place and the adapters notified. Tapping a category scrolls the product list to its
 * offset, and scrolling the product list moves the category highlight back, both through
 * sectionOffsets.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.waimai.WaimaiCategoryAdapter;
import com.ixdelin.mobile.module.business.adapters.waimai.WaimaiProductAdapter;
import com.ixdelin.mobile.module.business.adapters.waimai.WaimaiSectionAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.decoration.SectionDecoration;
import com.ixdelin.mobile.module.common.widget.decoration.SectionDecorationBuilder;

import java.util.ArrayList;
import java.util.List;

public class WaimaiProductFragment extends Fragment {

    private RecyclerView typeRecyclerView;
    private RecyclerView productRecyclerView;
    private TextView emptyView;
    private ProgressBar progressBar;

    private WaimaiCategoryAdapter categoryAdapter;
    private WaimaiProductAdapter productAdapter;
    private WaimaiSectionAdapter sectionAdapter;
    /**
     * Kept so it can be removed before a new decoration is added once data arrives; with both
     * attached, headers would be drawn twice.
     */
    private SectionDecoration headerDecoration;

    private List<WaimaiProductCategory> categories = new ArrayList<>();
    private List<Product> products = new ArrayList<>();

    // position of the first product of each category in the product list
    private List<Integer> sectionOffsets = new ArrayList<>();

    private LinearLayoutManager productLayoutManager;

    private String shopId;
    private int selectedIndex;
    /**
     * Passed to the product adapter when it is created.
     */
    private boolean shopClosed;

    public static WaimaiProductFragment newInstance(String shopId, boolean closed) {
        WaimaiProductFragment fragment = new WaimaiProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shopID", shopId);
        bundle.putBoolean("shopClosed", closed);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shopId = getArguments().getString("shopID");
            shopClosed = getArguments().getBoolean("shopClosed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This view is inflated on every onCreateView, so initView and setupRecyclers build fresh
        // adapters each time, while the lists held in fields survive.
        View view = inflater.inflate(R.layout.mbusiness_fragment_waimai_product, container, false);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        typeRecyclerView = (RecyclerView) rootView.findViewById(R.id.waimai_type_recycler);
        productRecyclerView = (RecyclerView) rootView.findViewById(R.id.waimai_product_recycler);
        emptyView = (TextView) rootView.findViewById(R.id.waimai_empty);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);

        if (products == null) {
            products = new ArrayList<>();
            categories = new ArrayList<>();
        }
        ToastUtils2.log("mProductList size : " + products.size());

        // Data is requested only while no products are held; loadCategories only starts the
        // request, and its callback uses the adapters that setupRecyclers creates just below.
        if (products.isEmpty()) {
            loadCategories();
        }
        setupRecyclers();
    }

    private void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApi.getInstance().getWaimaiAllProducts(shopId, new ResponseHandler.ResultCallback<MaxResponse<WaimaiProductCategory>>() {
            @Override
            public void onSuccess(MaxResponse<WaimaiProductCategory> result) {
                if (result != null && result.getResults() != null) {
                    emptyView.setVisibility(View.GONE);
                    categories.clear();
                    products.clear();
                    sectionOffsets.clear();

                    for (WaimaiProductCategory category : result.getResults()) {
                        // Categories without products are dropped, so each kept category has a
                        // first product, and sectionOffsets keeps the same length and order as
                        // categories.
                        if (category.getProducts() != null && category.getProducts().size() > 0) {
                            categories.add(category);
                        }
                    }

                    // If no category remains, the empty view shows and the loops below add
                    // nothing.
                    if (categories.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // Example: category A with 3 products and B with 2 give sectionOffsets [0, 3],
                    // head indexes 0, 0, 0, 1, 1 and five products.
                    int groupCount = 0;
                    int itemCount = 0;
                    for (WaimaiProductCategory category : categories) {
                        boolean first = true;
                        for (Product product : category.getProducts()) {
                            if (first) {
                                sectionOffsets.add(itemCount);
                                first = false;
                            }
                            itemCount++;
                            // The head index ties each product to its category's position, for the
                            // section headers.
                            product.setHeadIndex(groupCount);
                            products.add(product);
                        }
                        groupCount++;
                    }
                    // The old decoration is replaced by one built over a new section adapter on
                    // the same lists.
                    productRecyclerView.removeItemDecoration(headerDecoration);
                    sectionAdapter = new WaimaiSectionAdapter(getActivity(), products, categories);
                    headerDecoration = new SectionDecorationBuilder()
                            .setAdapter(productAdapter)
                            .setRecyclerView(productRecyclerView)
                            .setHeaderAdapter(sectionAdapter)
                            .build();
                    productRecyclerView.addItemDecoration(headerDecoration);
                    productAdapter.notifyDataSetChanged();
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupRecyclers() {
        categoryAdapter = new WaimaiCategoryAdapter(categories, getActivity());
        typeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        typeRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(new WaimaiCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Brings the category's first product to the top; position indexes sectionOffsets,
                // which matches categories only because empty categories were dropped.
                productLayoutManager.scrollToPositionWithOffset(sectionOffsets.get(position), 0);
                // The highlight is posted so it runs after this click handler returns, following
                // the scroll request.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        categoryAdapter.setSelectedPosition(position);
                        selectedIndex = position;
                    }
                });
            }
        });
        productLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        productRecyclerView.setLayoutManager(productLayoutManager);
        productAdapter = new WaimaiProductAdapter(products, categories, shopClosed);
        sectionAdapter = new WaimaiSectionAdapter(getActivity(), products, categories);
        headerDecoration = new SectionDecorationBuilder().setAdapter(productAdapter).setRecyclerView(productRecyclerView).setHeaderAdapter(sectionAdapter).build();
        productRecyclerView.addItemDecoration(headerDecoration);
        productRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildLayoutPosition(view);
                // extra space below the last product
                if (position == products.size() - 1) {
                    outRect.bottom = PriceFormatter.dpToPx(getActivity(), 30);
                }
            }

        });
        productRecyclerView.setAdapter(productAdapter);
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // highlight the category of the first visible product
                for (int j = 0; j < sectionOffsets.size(); j++) {
                    // Offsets ascend, so each category starting at or before the first visible row
                    // is selected in turn and the last match wins; with offsets [0, 3, 7] and row
                    // 4 first, 0 and then 1 is selected.
                    if (productLayoutManager.findFirstVisibleItemPosition() >= sectionOffsets.get(j)) {
                        categoryAdapter.setSelectedPosition(j);
                        selectedIndex = j;
                    }
                }
            }
        });
    }

    /**
     * Redraws the product rows on request from outside; it does nothing before setupRecyclers has
     * created productAdapter.
     */
    public void notifyProductDataChanged() {
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }
}
