/*
 * Loads a shop's top-level product types into a vertical list and pairs each type with a
 * ShopProductListFragment page in a pager. Clicking a type switches to the page at the same index.
 * The pages are created in loadProductTypes in productTypes order, which keeps the list index and
 * the page index aligned. A type gets the subcategory view when its secondary count is nonzero.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.ProductTypeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.adapters.FragmentListPagerAdapter;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载主type，指示位置
 */

public class ShopProductTypeFragment extends Fragment {

    private String shopId;
    private boolean shopClosed;
    private RecyclerView typeRecyclerView;
    private ProductTypeAdapter typeAdapter;
    /**
     * Parallel to fragments: entry i here is shown by page i.
     */
    private List<ProductType> productTypes = new ArrayList<>();

    private NoScrollViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentListPagerAdapter pagerAdapter;
    private TextView emptyView;

    private View rootView;

    public static ShopProductTypeFragment newInstance(String shopID,boolean shopClosed){
        ShopProductTypeFragment fragment = new ShopProductTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shopID", shopID);
        bundle.putBoolean("shopClosed",shopClosed);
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
        // The inflated view is cached, so initViews and the first load run once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_simple_product, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view){
        typeRecyclerView = ((RecyclerView) view.findViewById(R.id.simple_type_recycler));
        viewPager = (NoScrollViewPager) view.findViewById(R.id.simple_viewpager);
        // Pages change only through clicks in the type list.
        viewPager.setScroll(false);
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        emptyView = (TextView) view.findViewById(R.id.simple_empty);
        typeAdapter = new ProductTypeAdapter(getActivity(), productTypes);
        typeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        typeRecyclerView.setAdapter(typeAdapter);

        typeAdapter.setOnItemClickListener(new ProductTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Jumps directly to the page without animating through the pages in between.
                viewPager.setCurrentItem(position, false);
            }
        });

        // Loads only when no types are held yet, so the pages are not built twice.
        if (productTypes.isEmpty()){
            loadProductTypes();
        }
    }

    private void loadProductTypes() {
        // Requests up to 1000 types for the shop in a single call.
        BusinessApi.getInstance().getFirstAndSecondaryCategoryList(shopId, 0, 1000, new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> response) {
                // A null response or null results leaves any previous types in place.
                if (response != null && response.getResults() != null) {
                    productTypes.clear();
                    productTypes.addAll(response.getResults());
                }
                if (!productTypes.isEmpty()) {
                    for (ProductType type : productTypes) {
                        int categoryID = type.getId();
                        // A nonzero secondary count switches the page to subcategory mode.
                        boolean hasSecondary = type.getSecondaryCount() != 0;
                        fragments.add(ShopProductListFragment.newInstance(shopId, categoryID,hasSecondary,shopClosed));
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
                typeAdapter.notifyDataSetChanged();
                updateEmptyState();
            }

            @Override
            public void onError(Throwable e) {
                updateEmptyState();
            }
        });
    }

    /**
     * Called after both success and error, so a failed load with no types shows the empty view.
     */
    private void updateEmptyState() {
        if (productTypes.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
