/*
 * Shows a store's products as a category list beside a pager with one `ShopProductListFragment`
 * page per category. `loadProductTypes` fetches the categories, fills the shared `productTypes`
 * list and rebuilds the shared `fragments` list in the same order. Because the order matches, a
 * clicked category position is also its page index. A sticky `RefreshSSPEvent` consumes itself,
 * switches shop and closed state, drops the old child fragments and adapters, and reloads. The
 * fragment subscribes in `onCreateView` after the views exist and unsubscribes in `onDestroy`.
 */
package com.ixdelin.mobile.module.business.fragments.chainstores;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.ProductTypeAdapter;
import com.ixdelin.mobile.module.business.adapters.chainstores.TabPagerAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.fragments.ShopProductListFragment;
import com.ixdelin.mobile.module.business.models.RefreshSSPEvent;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopProductFragment extends Fragment {

    private RecyclerView typeRecycler;
    private NoScrollViewPager viewPager;
    private List<ProductType> productTypes = new ArrayList<>();
    private ProductTypeAdapter typeAdapter;
    private TabPagerAdapter pagerAdapter;
    /**
     * Pages shared with `pagerAdapter`, one per entry of `productTypes` in the same order.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private String shopId;
    /**
     * Passed to every product-list page when the pages are built.
     */
    private boolean shopClosed;
    private View rootView;
    private TextView emptyView;

    public ShopProductFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param shopId shopId.
     * @return A new instance of fragment ShopProductFragment.
     */
    public static ShopProductFragment newInstance(String shopId, boolean isShopClosed) {
        ShopProductFragment fragment = new ShopProductFragment();
        Bundle args = new Bundle();
        args.putString("shopID", shopId);
        // Keys must match those read back in `onCreate`.
        args.putBoolean("shopClosed", isShopClosed);
        fragment.setArguments(args);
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
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_simple_product, container, false);
            initViews(rootView);
        }
        // Registering here rather than in `onAttach` means a sticky event is delivered only after
        // `initViews` has set up the views it touches; the check avoids a second registration when
        // the view is re-created.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        typeRecycler = (RecyclerView) rootView.findViewById(R.id.simple_type_recycler);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.simple_viewpager);
        // Together with the click listener below, pages change only through `setCurrentItem`,
        // which is called with `false` so no scroll animation runs.
        viewPager.setScroll(false);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        emptyView = (TextView) rootView.findViewById(R.id.simple_empty);
        typeAdapter = new ProductTypeAdapter(getActivity(), productTypes);
        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        typeRecycler.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new ProductTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The category's position is its page index because `fragments` is built by
                // iterating `productTypes` in order.
                viewPager.setCurrentItem(position, false);
            }
        });
        // Loads categories only when none are held yet; since `rootView` is cached this method
        // runs once per instance.
        if (productTypes.isEmpty()) {
            loadProductTypes();
        }
    }


    @Subscribe(sticky = true)
    public void onRefreshSSPEvent(RefreshSSPEvent event) {
        try {
            ToastUtils2.log("receive onRefreshSSPEvent");
            // Removing the sticky event stops it being delivered again at a later registration;
            // the removed instance supplies the new shop id and closed flag.
            RefreshSSPEvent event1 = EventBus.getDefault().removeStickyEvent(RefreshSSPEvent.class);
            shopId = event1.getShopID();
            shopClosed = event1.ismShopClosed();

            if (productTypes != null) {
                productTypes.clear();
            }
            // A new adapter and click listener are set up around the same, now emptied, category
            // list.
            typeAdapter = new ProductTypeAdapter(getActivity(), productTypes);
            typeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            typeRecycler.setAdapter(typeAdapter);
            typeAdapter.setOnItemClickListener(new ProductTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    viewPager.setCurrentItem(position, false);
                }
            });
            // Drop the old child fragments before the pages are rebuilt
            if (viewPager.getAdapter() != null) {
                // Every child fragment is removed in one transaction; `commitAllowingStateLoss`
                // lets the commit go through even after the host's state has been saved.
                FragmentManager fmgr = getChildFragmentManager();
                FragmentTransaction transaction = fmgr.beginTransaction();
                List<Fragment> fragments = fmgr.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (int i = 0; i < fragments.size(); i++) {
                        transaction.remove(fragments.get(i));
                    }
                }
                transaction.commitAllowingStateLoss();
            }


            // The page list is emptied and the pager notified before the reload, so no page from
            // the old shop stays in the pager.
            fragments.clear();
            pagerAdapter.notifyDataSetChanged();
            loadProductTypes();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadProductTypes() {
        // Offset 0 with a size of 1000 fetches the categories in a single request.
        BusinessApi.getInstance().getFirstAndSecondaryCategoryList(shopId, 0, 1000, new ResponseHandler.ResultCallback<MaxResponse<ProductType>>() {
            @Override
            public void onSuccess(MaxResponse<ProductType> response) {
                // A null response or result list leaves the previous categories in place; pages
                // are still rebuilt from whatever the list holds.
                if (response != null && response.getResults() != null) {
                    productTypes.clear();
                    productTypes.addAll(response.getResults());
                }

                if (fragments != null) {
                    fragments.clear();
                }
                if (!productTypes.isEmpty()) {
                    for (ProductType productType : productTypes) {
                        int categoryId = productType.getId();
                        // The third argument is true when the category reports a non-zero
                        // secondary count.
                        fragments.add(ShopProductListFragment.newInstance(shopId, categoryId, productType.getSecondaryCount() != 0, shopClosed));
                    }
                    pagerAdapter.setFragments(fragments);
                }
                typeAdapter.notifyDataSetChanged();
                if (fragments.size() > 0) {
                    viewPager.setCurrentItem(0, false);
                }
                updateEmptyView();

            }

            @Override
            public void onError(Throwable e) {
                // On failure the empty text shows only if no categories are held, so earlier
                // categories stay visible.
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // Visibility depends only on whether categories are held, not on whether the request
        // succeeded.
        if (productTypes.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
