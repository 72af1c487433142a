/*
 * Shows a pull-to-refresh list of reservable items that loads ten at a time as the user scrolls,
 * using one of several ReserveApi2 queries chosen from the fragment arguments. loadData picks the
 * query and shows a spinner. The callbacks add the results, and then resetLoadingState with
 * updateViews, or showError, redraws the list and releases the loading flag. The fields loading,
 * loadingMore, offset and totalCount hold the paging state shared by the scroll listener, reload
 * and both callbacks. A reload asked for while a next-page request is running is held in
 * reloadPending and starts once that request ends.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.utils.AdapterUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.ReserveItemAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表Tab
 */
public class ReserveListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;

    private String category;
    private ReserveItemAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * This list is handed to the adapter and afterwards only changed in place: cleared for a first
     * page, appended to for later pages, never reassigned.
     */
    private List<ReserveItem> reserveItems = new ArrayList<>();
    /**
     * The number of items the server has; the scroll listener asks for another page only while the
     * list is shorter. It comes from the response count, or for boutique items it is inferred from
     * the page size.
     */
    private int totalCount;
    /**
     * True when the running or next request fetches a further page rather than the first. It picks
     * between the bottom progress bar and the refresh spinner, and decides whether results are
     * appended or replace the list.
     */
    private boolean loadingMore;
    /**
     * Start index for the next request, kept equal to the number of items already loaded.
     */
    private int offset;
    /**
     * Stops requests from overlapping: loadData sets it, and only updateViews and showError clear
     * it.
     */
    private boolean loading = false;
    private boolean reloadPending;
    private ProgressBar progressBar;

    /**
     * Kept so that onCreateView inflates and loads only once; later calls return the same view.
     */
    private View rootView;

    private boolean bbcModule;
    private boolean itemLayout;
    private String boutiqueId;
    private String sortOrder;
    private double latitude;
    private double longitude;
    /**
     * Used only when boutique_id is set: 1 loads items, 2 searches, any other value loads
     * reserves.
     */
    private int bbcHomeModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getString("category");

        // Default sort when the caller gives none; it is passed to every query except
        // loadBoutiqueItems.
        sortOrder = getArguments().getString("sort", "priorOrder,-createdAt");
        bbcModule = getArguments().getBoolean("bbc_module", false);
        bbcHomeModule = getArguments().getInt("bbc_home_module", 0);
        itemLayout = getArguments().getBoolean("itemLayout", false);
        boutiqueId = getArguments().getString("boutique_id");

        // Zero is used for both coordinates when no location was given.
        latitude =  getArguments().getDouble("location_la", 0);
        longitude =  getArguments().getDouble("location_lo", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.mreserve_fragment_reserve_pager_list, container, false);
            initViews(rootView);
            setupRecyclerView();

            reload();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setIndeterminate(true);
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReserveItemAdapter(reserveItems, getActivity(), itemLayout);
        recyclerView.setAdapter(AdapterUtils.wrap(getActivity(), adapter));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // One past the last visible position. With rows 0 to 9 and row 9 on screen it
                    // is 10, which meets a count of 10.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;
                    int totalItemCount = ReserveListFragment.this.recyclerView.getLayoutManager().getItemCount();
                    if (lastVisibleItem >= totalItemCount) {
                        // With totalCount 23 and 20 items loaded, another page is requested; with
                        // 23 loaded, the footer says the bottom is reached instead. loadData
                        // ignores the call if a request is still running.
                        if (reserveItems.size() < totalCount) {
                            loadingMore = true; // for next page
                            loadData();
                        } else {
                            // The footer is looked up by id each time and may not be found, so it
                            // is checked for null.
                            View footer = rootView.findViewById(R.id.load_more_footer);
                            if (footer != null) {
                                TextView textView = (TextView) footer;
                                textView.setText(R.string.all_already_reach_bottom);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Both success callbacks call this first. A first-page response stops the refresh spinner and
     * empties the list so the new page replaces the old one. A next-page response only hides the
     * bottom progress bar and keeps earlier items.
     */
    private void resetLoadingState() {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
            reserveItems.clear();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Ends a successful request, then runs any reload queued while the page was loading. loading
     * must be cleared before reload(), or loadData would return at once.
     */
    private void updateViews() {
        if (reserveItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        loading = false;
        if (reloadPending) {
            reloadPending = false;
            reload();
        }
    }

    /**
     * Same cleanup as resetLoadingState and updateViews. A failed first-page load leaves an empty
     * list with the empty view shown, while a failed next-page load keeps the items already shown.
     */
    private void showError(Throwable throwable) {
        if (!loadingMore) {
            refreshLayout.setRefreshing(false);
            reserveItems.clear();
        } else {
            progressBar.setVisibility(View.GONE);
        }
        if (reserveItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // When checkNetwork returns true, the error message is parsed as a JSON object and its
        // errorMessage text is toasted. A message that is not JSON or lacks that key throws
        // JSONException, which is only printed.
        if (this.checkNetwork()) {
            String message = throwable.getMessage();
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String errorMessage = jsonObject.getString("errorMessage");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils2.show(getActivity(), errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.notifyDataSetChanged();
        loading = false;
        if (reloadPending) {
            reloadPending = false;
            reload();
        }
    }

    /**
     * Restarts paging from the first page. While a next-page request runs, the reset waits in
     * reloadPending: clearing loadingMore now would make that page's response empty the list and
     * take the place of the first page. While a first-page request runs, loadData's guard drops
     * the new request.
     */
    private void reload() {
        if (loading && loadingMore) {
            reloadPending = true;
            return;
        }
        loadingMore = false;
        totalCount = 0;
        offset = 0;
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        // Retries when the tab becomes visible again with errorShown set and no items loaded.
        if (visible && errorShown && reserveItems.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Returns at once if a request is running. Otherwise it shows the spinner that matches
     * loadingMore and sends one request for 10 items starting at offset.
     */
    private void loadData() {
        if (loading) return;
        loading = true;
        if (loadingMore) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setRefreshing(true);
        }
        // A boutique id takes precedence over bbc_module and category.
        if(!TextUtils.isEmpty(boutiqueId)){
            if(bbcHomeModule == 1) {
                ReserveApi2.getInstance().loadBoutiqueItems(boutiqueId,
                        CommonApplication.getInstance().getZone(),
                        latitude, longitude,
                        offset, 10, new ResponseHandler.ResultCallback<List<ReserveItem>>() {
                            @Override
                            public void onSuccess(List<ReserveItem> reserveItemList) {
                                resetLoadingState();

                                if (reserveItemList != null && reserveItemList.size() > 0) {
                                    reserveItems.addAll(reserveItemList);
                                    offset = reserveItems.size();
                                    // loadBoutiqueItems returns a plain list with no total, so the
                                    // total is guessed. A full page of 10 sets totalCount to
                                    // Integer.MAX_VALUE so scrolling asks for more; a shorter page
                                    // fixes it at the loaded count. For 25 items, pages of 10, 10
                                    // and 5 end with offset and totalCount both at 25.
                                    if(reserveItemList.size() < 10){
                                        totalCount = offset;
                                    }else{
                                        totalCount = Integer.MAX_VALUE;
                                    }
                                } else {
                                    // An empty page also ends paging, by setting the total to what
                                    // is already loaded.
                                    totalCount = reserveItems.size();
                                }

                                updateViews();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                showError(throwable);
                            }
                        });
            }else if(bbcHomeModule == 2){
                ReserveApi2.getInstance().searchBoutiqueItems(boutiqueId,
                        CommonApplication.getInstance().getZone(),
                        offset, 10, sortOrder,
                        latitude, longitude,
                        reserveCallback);
            }else{
                ReserveApi2.getInstance().loadBoutiqueReserves(boutiqueId,
                        CommonApplication.getInstance().getZone(),
                        offset, 10, sortOrder,
                        latitude, longitude,
                        reserveCallback);
            }
        } else if (bbcModule) {
            ReserveApi2.getInstance().loadBbcItems(category,
                    CommonApplication.getInstance().getZone(),
                    offset, 10, sortOrder,
                    latitude, longitude,
                    reserveCallback);
        } else if (!TextUtils.isEmpty(category) && !"-1".equals(category)) {
            ReserveApi2.getInstance().loadCategoryItems(category,
                    CommonApplication.getInstance().getZone(),
                    offset, 10, sortOrder,
                    latitude, longitude,
                    reserveCallback);
        } else {
            // When the showDistanceField resource is true, the application's current location is
            // sent instead of the coordinates from the arguments.
            if(getActivity().getResources().getBoolean(R.bool.showDistanceField)) {
                ReserveApi2.getInstance().loadItems(CommonApplication.getInstance().getZone(),
                        offset, 10, sortOrder,
                        CommonApplication.getInstance().getLatLng().latitude,
                        CommonApplication.getInstance().getLatLng().longitude,
                        reserveCallback);
            }else{
                ReserveApi2.getInstance().loadItems(CommonApplication.getInstance().getZone(),
                        offset, 10, sortOrder,
                        latitude, longitude,
                        reserveCallback);
            }
        }
    }

    /**
     * Shared callback for every query that returns a MaxResponse page. With a count of 23, pages
     * of 10, 10 and 3 bring offset to 23, and after that scrolling no longer requests more.
     */
    private ResponseHandler.ResultCallback<MaxResponse<ReserveItem>> reserveCallback = new ResponseHandler.ResultCallback<MaxResponse<ReserveItem>>() {
        @Override
        public void onSuccess(MaxResponse<ReserveItem> reservePageResponse) {
            resetLoadingState();

            // The server count is taken from every response, including an empty one.
            totalCount = reservePageResponse.getCount();
            if (reservePageResponse.getResults() != null && reservePageResponse.getResults().size() > 0) {
                reserveItems.addAll(reservePageResponse.getResults());
                offset = reserveItems.size();
            }

            updateViews();
        }

        @Override
        public void onError(Throwable throwable) {
            showError(throwable);
        }
    };


    /**
     * Told by the hosting screen when the network comes and goes; an empty list loads again once
     * it is back.
     */
    public void onNetworkChanged(boolean isNetworkAvailable) {
        // Calls loadData rather than reload, so the current offset and loadingMore are reused
        // unchanged.
        if (isNetworkAvailable && reserveItems.isEmpty() && !loading) {
            loadData();
        }
    }
}
