/*
 * Shows the content of one category either as a sub-category block or as a paged product list, and
 * the hasSecondary argument from newInstance picks which to request first. onCreateView builds the
 * views once, and initView starts loadData, which asks for sub-categories or for the first product
 * page; an empty sub-category answer falls through to products. Every request fills the items list
 * that MultiplyItemAdapter shares, is guarded by the loading flag and ends in finishLoading, which
 * resets the flags and the empty view. The scroll listener drives paging by comparing loadedCount
 * with the server's totalCount, and refresh clears items and the offset before calling loadData
 * again.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.adapters.MultiplyItemAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class ThirdCategoryDetailFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private View progressBar;

    /**
     * Passed to both requests; the product request parses it with Integer.parseInt, so it must be
     * a numeric string or that call throws NumberFormatException.
     */
    private String categoryId;
    /**
     * Starts as the newInstance argument and picks the first request in loadData; a successful
     * product page sets it false, which enables scroll paging and makes later refreshes ask for
     * products directly.
     */
    private boolean hasSecondary;
    /**
     * Shared by reference with MultiplyItemAdapter, so every add or clear here must be followed by
     * a notify call on the adapter.
     */
    private List<MultiplyItem> items = new ArrayList<>();

    private MultiplyItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private Context context;

    /**
     * Total product count from the last product response; paging continues while loadedCount is
     * below it.
     */
    private int totalCount;
    /**
     * Number of products appended so far, used as the offset of the next 20-item page and reset to
     * 0 by refresh.
     */
    private int loadedCount = 0;
    /**
     * Set while a request is in flight so the scroll listener, loadData and refresh cannot start a
     * second one.
     */
    private boolean loading = false;
    private boolean hasProducts = false;
    /**
     * True during a pull-to-refresh so the centre progress bar stays hidden while the swipe
     * indicator shows.
     */
    private boolean refreshing;

    public static ThirdCategoryDetailFragment newInstance(String categoryID, boolean hasSecondary) {
        ThirdCategoryDetailFragment fragment = new ThirdCategoryDetailFragment();
        Bundle args = new Bundle();
        args.putString("categoryID", categoryID);
        args.putBoolean("hasSecondary", hasSecondary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryID");
            hasSecondary = getArguments().getBoolean("hasSecondary");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The view is inflated once and kept, so a recreated view reuses the same list and
        // initView, with its first load, runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_third_category_detail, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty);
        progressBar = rootView.findViewById(R.id.progress_bar);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiplyItemAdapter(context, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the list rests at its end
                if (!hasSecondary && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = ThirdCategoryDetailFragment.this.recyclerView.getLayoutManager().getItemCount();

                    // Example: with 20 rows and row 19 visible, 19 + 1 >= 20 holds, so the next
                    // page loads unless all totalCount products are already in.
                    if (lastVisibleItem + 1 >= totalItemCount) {
                        if (loadedCount < totalCount) {
                            loadProducts();
                        }
                    }
                }
            }
        });
        // The first load starts only after every view and the adapter exist, because its callbacks
        // touch progressBar, emptyView and the adapter.
        loadData();
    }

    private void loadData() {
        if (hasSecondary) {
            loadSecondCategory();
        } else {
            loadProducts();
        }
    }

    private void loadSecondCategory() {
        if (loading) {
            return;
        }
        loading = true;
        if (!refreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
        CommonRequests.getInstance().getBbcSimpleCategory(categoryId, new ResponseHandler.ResultCallback<SecondCategory>() {
            @Override
            public void onSuccess(SecondCategory result) {
                // A missing or empty sub-category list is not shown; finishLoading must run first
                // to clear loading, or loadProducts would return at once on its own guard.
                if (result == null || result.getChildren() == null || result.getChildren().size() <= 0) {
                    finishLoading();
                    loadProducts();
                    return;
                }
                // A gap row followed by one category row that holds all children; hasSecondary
                // stays true, so the scroll listener requests no product pages.
                MultiplyItem item = new MultiplyItem();
                item.setItemType(MultiplyItem.TYPE_GAP);
                items.add(item);
                item = new MultiplyItem();
                item.setItemType(MultiplyItem.TYPE_CATEGORY);
                item.setChildren(result.getChildren());
                items.add(item);
                hasSecondary = true;
                adapter.notifyDataSetChanged();
                finishLoading();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(getContext(), e);
                finishLoading();
            }
        });
    }

    private void loadProducts() {
        if (loading) {
            return;
        }
        loading = true;
        if (!refreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Requests 20 products from offset loadedCount for the current zone, ordered by the given
        // sort list.
        BusinessApi.getInstance().getPlatProductListByCategory(
                Integer.parseInt(categoryId),
                CommonApplication.getInstance().getZone(),
                loadedCount,
                20,
                "-prior,priorNumber,priorOrder,-onlineTime",
                new ResponseHandler.ResultCallback<MaxResponse<Product>>() {
                    @Override
                    public void onSuccess(MaxResponse<Product> response) {
                        totalCount = response.getCount();
                        final List<Product> products = response.getResults();
                        if (products != null && products.size() > 0) {
                            for (Product product : products) {
                                MultiplyItem item = new MultiplyItem();
                                item.setItemType(MultiplyItem.TYPE_PRODUCT);
                                item.setProduct(product);
                                items.add(item);
                            }
                            // Example with totalCount 45: pages at offsets 0, 20 and 40 bring
                            // loadedCount to 20, 40 and 45, and only after the third does it equal
                            // totalCount.
                            loadedCount += products.size();
                            hasProducts = true;
                            hasSecondary = false;
                        }
                        // The end marker needs all products loaded and at least one product
                        // received, so a category with no products gets no footer.
                        if (hasProducts && totalCount == loadedCount) {
                            addEndItem();
                        }
                        adapter.notifyDataSetChanged();
                        finishLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showError(getContext(), e);
                        finishLoading();
                    }
                }
        );
    }

    private void addEndItem() {
        // The 600 ms delay lets the list lay out the new rows first; the footer is then added only
        // if the content can scroll, so a short list shows no end marker.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RecyclerViewUtils.isScrollable(recyclerView)) {
                    MultiplyItem item = new MultiplyItem();
                    item.setItemType(MultiplyItem.TYPE_PRODUCT_END);
                    items.add(item);
                    adapter.notifyItemInserted(items.size() - 1);
                }
            }
        }, 600);
    }

    /**
     * Common exit for every success and error path: clears loading and refreshing, hides both
     * indicators and shows the empty view only when no rows exist.
     */
    private void finishLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        refreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void refresh() {
        // Ignored while any request runs, so a refresh never overlaps a page load.
        if (refreshing || loading) {
            return;
        }
        refreshing = true;

        // Rows are cleared before the new request, so the list stays empty meanwhile; totalCount
        // and hasProducts keep their old values until the next product response.
        items.clear();
        adapter.notifyDataSetChanged();

        loadedCount = 0;

        loadData();
    }
}
