/*
 * Lists the user's favorite shops with pull-to-refresh, and loads the next batch automatically
 * when the list is scrolled to its end. The root view, the shop list and the adapter are kept in
 * fields and reused when the view is created again, so initViews and the first load run once per
 * instance. loadShops asks for 10 shops from the current offset and either replaces or extends the
 * shared list depending on loadingMore, marking the end when a batch comes back short. A delayed
 * runnable turns the refresh spinner on only if a load has not finished within 100 ms.
 */
package com.ixdelin.mobile.module.business.fragments;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapters.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import java.util.ArrayList;

public class FavorShopListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Offset of the next request. After each successful load it is set to the number of shops
     * held, not to a page number.
     */
    private int page;
    private boolean loadingMore;
    private boolean endFooterShown;
    /**
     * Set when a batch of fewer than 10 shops, or an empty response, arrives. Scrolling to the end
     * then stops requesting until onRefresh clears it.
     */
    private boolean noMore = false;
    private ArrayList<BusinessShop> shops;
    private ShopListAdapter shopAdapter;
    private String userId;
    /**
     * refreshRunnable is posted with a delay from initViews and removed in both load callbacks.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Inflates and initializes only the first time. Later calls return the same view along
        // with the data it already holds.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.mbusiness_fragment_favor_shop_list, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void loadShops() {
        // Example: batches of 10 and then 4 set the offset to 10 and then 14, and the short batch
        // sets noMore.
        BusinessApi.getInstance().getFavorShopList(userId, page, 10, "", new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> response) {
                if (response != null && response.getResults() != null) {
                    if (loadingMore) {
                        shops.addAll(response.getResults());
                    } else {
                        shops.clear();
                        shops.addAll(response.getResults());
                    }
                    loadingMore = false;
                    if (response.getResults().size() < 10) {
                        noMore = true;
                    }
                    page = shops.size();
                    shopAdapter.notifyDataSetChanged();
                } else {
                    // A null response or null result list empties the list and ends paging.
                    shops.clear();
                    noMore = true;
                    shopAdapter.notifyDataSetChanged();
                }
                updateEmptyView();
                // Removing the pending runnable keeps the spinner from being turned on after this
                // load has already finished.
                handler.removeCallbacks(refreshRunnable);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                updateEmptyView();
                handler.removeCallbacks(refreshRunnable);
                swipeRefresh.setRefreshing(false);
                // Clearing loadingMore lets the next scroll to the end try again. noMore and the
                // held shops are left unchanged.
                loadingMore = false;
            }
        });
    }

    private void initViews(View view) {
        // The user id is read once here and used by every later load from this view.
        userId = UserManager.getInstance().getUserId(context);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = PriceFormatter.dpToPx(context, 4);
                outRect.top = 0;
                outRect.right = PriceFormatter.dpToPx(context, 4);
                outRect.bottom = PriceFormatter.dpToPx(context, 8);
            }
        });
        emptyView = view.findViewById(R.id.empty);

        // The spinner appears after 100 ms unless a load callback removes the runnable first.
        handler.postDelayed(refreshRunnable, 100);

        if (shops == null) {
            shops = new ArrayList<>();
        }
        if (shops.isEmpty()) {
            loadShops();
        }
        if (shopAdapter == null) {
            shopAdapter = new ShopListAdapter(shops, context);
        }
        recyclerView.setAdapter(shopAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list cannot move further down, that is,
                // when it is at its end.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loadingMore && (!noMore)) {
                        loadingMore = true;
                        swipeRefresh.setRefreshing(true);
                        loadShops();
                    } else if (noMore) {
                        endFooterShown = true;
                        // The footer is looked up in the fragment's view. If the layout has none,
                        // nothing changes.
                        View footer = view.findViewById(R.id.load_more_footer);
                        if (footer != null) {
                            ((TextView) footer).setText(R.string.all_already_reach_bottom);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets paging so the response replaces the list from offset 0, and loading can go past
        // an earlier end.
        loadingMore = false;
        noMore = false;
        page = 0;
        endFooterShown = false;
        loadShops();
    }

    private void updateEmptyView() {
        if (shops.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
