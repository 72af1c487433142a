/*
 * Shows the second- and third-level categories for one category id as a pull-to-refresh list. The
 * id arrives through the arguments bundle built by newInstance, and the first load starts from
 * initViews. Both that first load and any swipe refresh go through loadCategories, which rebuilds
 * the shared items list that the adapter reads. hideLoading resets the loading and refreshing
 * flags and the spinners when a request ends, and the empty view is shown whenever the list is
 * empty.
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
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailFragment3 extends BaseFragment {
	private int categoryId;
    private List<MultiplyItem> items = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private MultiplyItemAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private View progressBar;
    private Context context;
    /**
     * True while a request is in flight, so loadCategories never starts a second, overlapping
     * request.
     */
    private boolean loading = false;
    /**
     * Set only by a swipe refresh and cleared in hideLoading, so repeated swipes during one
     * request are ignored.
     */
    private boolean refreshing;

    /**
     * The id is stored under "categoryID", the same key onCreate reads back; with no arguments
     * categoryId stays 0.
     */
    public static CategoryDetailFragment3 newInstance(int categoryID) {
        CategoryDetailFragment3 fragment = new CategoryDetailFragment3();
        Bundle arguments = new Bundle();
        arguments.putInt("categoryID", categoryID);
        fragment.setArguments(arguments);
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
        // The inflated view is kept, so views are looked up and data is loaded only once per
        // fragment instance even when onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mbusiness_fragment_third_category_detail, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
    	refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRequested();
            }
        });

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty);
        progressBar = rootView.findViewById(R.id.progress_bar);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same list object that loadCategories clears and refills, so
        // notifyDataSetChanged is enough to redraw.
        adapter = new MultiplyItemAdapter(context, items);
        recyclerView.setAdapter(adapter);

        // The full-screen progress bar is only for the first load; refreshes show the swipe
        // spinner instead, and hideLoading hides both.
        progressBar.setVisibility(View.VISIBLE);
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
                // Clearing first makes a reload replace the rows instead of appending; if the
                // response has no secondary categories the list stays empty and hideLoading shows
                // the empty view.
                items.clear();
                // A gap row followed by a category row holding the secondary categories
                if(secondCategory != null && secondCategory.getSecondary() != null && secondCategory.getSecondary().size() > 0) {
                    List<SecondCategory> secondCategoryList = secondCategory.getSecondary();
                    MultiplyItem item = new MultiplyItem();
                    item.setItemType(MultiplyItem.TYPE_GAP);
                    items.add(item);

                    MultiplyItem childrenItem = new MultiplyItem();
                    childrenItem.setItemType(MultiplyItem.TYPE_CATEGORY);
                    childrenItem.setChildren(secondCategoryList);
                    items.add(childrenItem);
                }
                adapter.notifyDataSetChanged();
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the items are left as they were, so a failed refresh keeps the rows
                // already on screen.
                hideLoading();
            }
        });
    }

    private void hideLoading() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        refreshing = false;
        refreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onRefreshRequested() {
        // A refresh is dropped while any load is running, including the first one started from
        // initViews.
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        loadCategories();
    }
}
