/*
 * Shows posts near the device's location in a two-column staggered grid with pull-to-refresh and
 * load-more, fifteen per request. refresh is the entry point for a new load. When location
 * services are off it shows a prompt to open system settings; otherwise it resets paging and
 * either fetches posts with the stored coordinates or first asks for location permission and takes
 * a one-shot location fix. loading guards against overlapping refreshes and is cleared when a
 * response is handled or when the permission or location step reports an error. refreshingAll
 * marks a load-more so that the response is appended rather than replacing the list.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.RecyclerViewUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapters.PostAdapter;
import com.ixdelin.mobile.module.feed.api.FeedService;
import com.ixdelin.mobile.module.feed.models.Post;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class FeedNearbyFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    public FeedNearbyFragment() {
    }

    private Context context;
    private View rootView;

    private RecyclerView recyclerView;
    private PostAdapter adapter;
    private View emptyView;
    private View locationClosedView;
    /**
     * True from refresh until the response, or an error in the permission or location step, is
     * handled; a second refresh in the meantime does nothing.
     */
    private boolean loading;
    /**
     * Passed as the first paging argument and set to the number of posts held after each
     * successful page.
     */
    private int page;
    /**
     * Set by load-more so that the callback appends; false means the response replaces the list.
     */
    private boolean refreshingAll;
    private boolean noMore = false;
    private ArrayList<Post> posts = new ArrayList<>();   //附近的

    /**
     * 经度
     */
    private double longitude = 0.0;
    /**
     * 纬度
     */
    private double latitude = 0.0;

    // pull refresh
    private SmartRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mfeed_fragment_find_list, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    public void refresh() {
        // With location services off, the list and empty view are hidden and the posts dropped,
        // leaving only the settings prompt.
        if (!GeoUtils.isLocationEnabled(context)) {
            locationClosedView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            posts.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        if (loading) {
            return;
        }
        locationClosedView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        loading = true;
        refreshingAll = false;
        noMore = false;
        page = 0;
        // A coordinate of exactly 0.0 on either axis counts as no fix yet; once a fix is stored,
        // later refreshes reuse it instead of locating again.
        if (latitude == 0.0 || longitude == 0.0) {
            requestLocationPermission();
        } else {
            loadPosts();
        }
    }

    public void initViews(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration((new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = PriceFormatter.dpToPx(context, 4);
                outRect.top = 0;
                outRect.right = PriceFormatter.dpToPx(context, 4);
                outRect.bottom = PriceFormatter.dpToPx(context, 8);
            }
        }));

        emptyView = rootView.findViewById(R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(refreshLayout);
            }
        });

        // The adapter is given the same list object that loadPosts fills, so notifyDataSetChanged
        // is enough to show changes.
        adapter = new PostAdapter(context, posts, 2);
        recyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        initRefresh(rootView);

        locationClosedView = rootView.findViewById(R.id.ll_location_closed);
        rootView.findViewById(R.id.tv_go_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the general system settings screen; a failure to start it is only
                    // logged.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs last because refresh touches the refresh layout, the adapter, the empty view and
        // the settings prompt, all of which are assigned above.
        refresh();
    }

    private void initRefresh(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load-more reuses the stored coordinates and the page value left by the last
                // response.
                if (!noMore) {
                    refreshingAll = true;
                    loadPosts();
                } else {
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerViewUtils.isAtEnd(recyclerView)) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refresh();
    }

    /**
     * 定位权限验证
     */
    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // On denial the refresh finishes as failed and loading is cleared, so a
                        // later pull can try again.
                        if (granted) {
                            startLocation();
                        } else {
                            ToastUtils2.showToast(context, com.ixdelin.mobile.module.common.R.string.mcommon_location_failed);
                            loading = false;
                            refreshLayout.finishRefresh(false);
                        }
                    }
                });
    }

    private void startLocation() {

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // Asks for a single, most recent fix, without address lookup.
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        // 设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(false);

        final AMapLocationClient locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The client is stopped and destroyed on its first callback, so each location
                // request creates a new client.
                locationClient.stopLocation();
                locationClient.onDestroy();
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // The fix is stored, so later refreshes skip the permission and location
                        // steps.
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                        loadPosts();
                    } else {
                        ToastUtils2.log("location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        // The location library's error text is shown to the user, and the refresh
                        // finishes as failed.
                        ToastUtils.showToast(getActivity(), aMapLocation.getErrorInfo());
                        loading = false;
                        refreshLayout.finishRefresh(false);
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    private void loadPosts() {
        // Hidden while the request runs; updateEmptyView decides again when it returns.
        emptyView.setVisibility(View.GONE);
        FeedService.getInstance().loadNearbyFeeds(page, 15, "-createdAt", latitude, longitude, new ResponseHandler.ResultCallback<MaxResponse<Post>>() {
            @Override
            public void onSuccess(MaxResponse<Post> result) {
                if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {
                    // Load-more appends; a refresh clears the list and puts in the first page.
                    if (refreshingAll) {
                        refreshLayout.finishLoadmore(true);
                        posts.addAll(result.getResults());
                    } else {
                        refreshLayout.finishRefresh(true);
                        posts.clear();
                        posts.addAll(result.getResults());
                    }
                    refreshingAll = false;
                    // Fewer than 15 results marks the last page; for example, 9 results stop any
                    // further load-more.
                    if (result.getResults().size() < 15) {
                        noMore = true;
                    }
                    page = posts.size();
                    adapter.notifyDataSetChanged();
                } else {
                    // Both finish calls are made because this branch does not check whether a
                    // refresh or a load-more is pending.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadmore(true);
                    noMore = true;
                }
                updateEmptyView();
            }

            @Override
            public void onError(Throwable e) {
                // A failure keeps the posts already shown.
                updateEmptyView();
                refreshingAll = false;
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadmore(false);
            }
        });
    }

    private void updateEmptyView() {
        if (posts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Every response, success or failure, releases the loading guard here.
        loading = false;
    }

}
