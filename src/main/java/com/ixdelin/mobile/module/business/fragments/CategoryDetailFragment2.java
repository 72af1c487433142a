/*
 * Shows a category page in two steps: it fetches up to five banners for the category id, then the
 * category's second-level categories, lists those in a tab list and puts a child fragment for the
 * chosen one in the container. One loading flag makes the two requests run one after the other,
 * since the banner callback clears it just before it starts the category request. When both calls
 * yield nothing an empty view is shown, and tapping it runs the chain again through retryLoad
 * without the progress bar.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdelin.mobile.module.business.adapters.CategoryTabAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.helper.BannerController;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailFragment2 extends BaseFragment {
        /**
         * Read from the "categoryID" argument in onCreate and sent as a string to both requests;
         * stays 0 when no arguments were set.
         */
        private int categoryId;

        private Context context;
        private View rootView;
        private RecyclerView recyclerView;
        private CategoryTabAdapter productTypeAdapter;
        private List<SecondCategory> secondCategories;
        /**
         * Shared by the banner and category requests: true from the start of either request until
         * its callback runs, and checked by retryLoad.
         */
        private boolean loading = false;
        /**
         * Set by retryLoad so the reload does not show the progress bar; cleared when the category
         * request finishes.
         */
        private boolean retrying;
        private View contentView;
        private View emptyView;
        private View progressBar;
        private RelativeLayout bannerLayout;
        private ViewPager bannerPager;
        BannerController controller;
        private Indicator indicator;

        /**
         * Holds at most five banners and is cleared on every banner response, success or error.
         */
        private List<NewBanner> banners = new ArrayList<>();
        /**
         * Backing list of the tab adapter, filled from secondCategories once the categories
         * arrive.
         */
        private List<ProductType> productTypes = new ArrayList<>();

    public static CategoryDetailFragment2 newInstance(int categoryId) {
        CategoryDetailFragment2 fragment = new CategoryDetailFragment2();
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
        // The view is inflated and set up once per fragment instance; when the view is asked for
        // again, the cached hierarchy is returned and no new requests start.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_category_detail_style3, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        contentView = rootView.findViewById(R.id.ll_content);
        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.banner_layout);
        bannerPager = (ViewPager) rootView.findViewById(R.id.head_view_pager);
        indicator = (Indicator) rootView.findViewById(R.id.head_indicator_layout);

        // Banner height is 45% of the screen width less 26dp; e.g. if the screen is 1080 px wide
        // and 26dp converts to 78 px, height is (1080 - 78) * 0.45 = 450.9, truncated to 450.
        int height = (int) ((PriceFormatter.getScreenWidth(context) - PriceFormatter.dpToPx(context, 26)) * 0.45f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.height = height;
        bannerLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        layoutParams1.height = height;
        bannerPager.setLayoutParams(layoutParams1);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // The adapter is given the productTypes list itself, so adding to that list and calling
        // notifyDataSetChanged updates the tabs.
        productTypeAdapter = new CategoryTabAdapter(getActivity(), productTypes, 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(productTypeAdapter);
        productTypeAdapter.setOnCategoryClickListener(new CategoryTabAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int positon) {
                showCategoryFragment(positon);

            }
        });
        controller = new BannerController(context, bannerPager, indicator);
        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        progressBar = rootView.findViewById(R.id.progress_bar);
        // Starts the banner request, whose callback in turn starts the category request.
        loadBanners();
    }

    /**
     * Returns without change when the fragment is detached or no categories have loaded, so taps
     * before loading do nothing.
     */
    private void showCategoryFragment(int position) {
        if (!isAdded()) {
            return;
        }
        if (secondCategories == null || secondCategories.size() <= 0) {
            return;
        }

        BaseFragment fragment;
        // A second category that carries products opens CategoryDetailFragment, and one without
        // products opens CategoryDetailFragment3; both get the category's id.
        if (secondCategories.get(position).getProducts() != null && secondCategories.get(position).getProducts().size() > 0) {
            fragment = CategoryDetailFragment.newInstance(secondCategories.get(position).getId(), false, true);
        } else {
            fragment = CategoryDetailFragment3.newInstance(secondCategories.get(position).getId());
        }
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, where a plain commit would throw.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }


    private void updateBannerVisibility() {
        if (banners.isEmpty()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            controller.setBanners(banners);
        }
    }

    private void loadBanners() {
        if (loading) {
            return;
        }
        loading = true;
        if (!retrying) {
            progressBar.setVisibility(View.VISIBLE);
        }

        BusinessApi.getInstance().getCatalogBannerList(String.valueOf(categoryId), new ResponseHandler.ResultCallback<List<NewBanner>>() {
            @Override
            public void onSuccess(List<NewBanner> result) {
                banners.clear();
                // Only the first five banners are kept: a list of 8 gives items 0 to 4, and a list
                // of 3 is kept whole.
                if (result != null && !result.isEmpty()) {

                    if (result.size() >= 5) {
                        banners.addAll(result.subList(0, 5));
                    } else {
                        banners.addAll(result);
                    }
                }

                onBannersLoaded();
            }

            @Override
            public void onError(Throwable e) {
                banners.clear();
                onBannersLoaded();
            }
        });
    }

    private void onBannersLoaded() {
        // loading must be cleared first, because loadCategories returns at once while the flag is
        // set.
        loading = false;
        updateBannerVisibility();
        loadCategories();
    }

    private void loadCategories() {
        if (loading) {
            return;
        }
        loading = true;
        BusinessApi.getInstance().getSecondaryAndThird(String.valueOf(categoryId), new ResponseHandler.ResultCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory secondCategory) {
                // A null response leaves secondCategories as it was.
                if (secondCategory != null) {
                    secondCategories = secondCategory.getSecondary();
                }

                onCategoriesLoaded();
            }

            @Override
            public void onError(Throwable e) {
                onCategoriesLoaded();
            }
        });
    }

    private void onCategoriesLoaded() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        retrying = false;
        // The empty view is shown only when both banners and categories are missing; with banners
        // but no categories the method stops at the next check and the views keep their current
        // visibility.
        if (banners.isEmpty() && (secondCategories == null || secondCategories.isEmpty())) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        if (secondCategories == null || secondCategories.size() <= 0) {
            return;
        }
        contentView.setVisibility(View.VISIBLE);

        emptyView.setVisibility(View.GONE);
        // Each second category becomes a tab entry with its name and id; the product count is set
        // only when the category has products.
        for (SecondCategory category : secondCategories) {
            ProductType productType = new ProductType();
            productType.setName(category.getName());
            productType.setId(category.getId());
            productTypes.add(productType);
            if (category.getProducts() != null && category.getProducts().size() > 0) {
                productType.setProdCount(category.getProducts().size());
            }

        }
        productTypeAdapter.notifyDataSetChanged();
        // The first category's content is opened by default.
        if (secondCategories.size() > 0) {
            showCategoryFragment(0);
        }
    }

    private void retryLoad() {
        // Ignores taps while a reload or any request is running, so only one chain runs at a time.
        if (retrying || loading) {
            return;
        }
        retrying = true;
        loadBanners();
    }

}
