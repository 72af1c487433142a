/*
 * Shows one reservation category as a list that a row of sort tabs can re-sort, with an optional
 * distance sort that needs a location fix. onCreate reads the launching intent's extras, wires the
 * views and starts on the default sort. Each tab tap goes from selectSort to applySort to
 * loadSort, which picks a sort string and either shows the list at once or asks for location
 * permission first. A granted permission starts a one-shot AMap location request whose callback
 * stores the coordinates and shows the list; a refusal drops distance mode and returns to the
 * default sort.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.fragments.ReserveListFragment;

public class ReserveCategoryDetailActivity extends ReserveBaseActivity implements View.OnClickListener {
    /**
     * Category id from the "id" extra; applySort passes it to loadSort, which copies it into
     * category.
     */
    public String categoryId;
    public String categoryTitle;
    /**
     * The category last loaded; the location callback and onLocationFailed reuse it when they
     * rebuild the list.
     */
    protected String category;
    /**
     * When true, loadSort waits for a usable location before showing the list; set in initViews
     * and cleared when permission is refused.
     */
    protected boolean showDistance = false;
    /**
     * Stays 0.0 until a successful fix; loadSort treats only values above zero as a fix.
     */
    private double latitude;
    private double longitude;
    /**
     * Created lazily on the first startLocation and reused after that; released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    public ReserveListFragment categoryFragment;
    protected TextView titleView;
    public FrameLayout barLayout;
    public LinearLayout priceLayout;
    public LinearLayout hotLayout;
    public LinearLayout countLayout;
    private TextView defaultSortView;
    private TextView distanceView;
    private TextView priceView;
    private ArrowSortView priceArrowView;
    private TextView hotView;
    private ArrowSortView hotArrowView;
    private TextView countView;
    private ArrowSortView countArrowView;
    public LinearLayout sortLayout;
    private ImageButton searchButton;
    /**
     * True when the "mallId" extra is non-empty; together with fromSecondCategoryHome it feeds the
     * "bbc_module" argument.
     */
    private boolean hasMallId;
    public boolean fromSecondCategoryHome;
    private String boutiqueId;
    public int bbcHomeType;
    /**
     * Direction of the price tab: 0 sorts ascending with the up arrow, 1 descending with the down
     * arrow. Hot and count use the same encoding but start at 1, so their first tap sorts
     * descending.
     */
    private int priceSortState = 0;
    private int countSortState = 1;
    private int hotSortState = 1;
    /**
     * Sort string chosen by loadSort and handed to the list fragment as "sort".
     */
    public String sortOrder;
    /**
     * Tab chosen by the last selectSort; only a repeat tap on the same tab flips a direction.
     */
    private int lastSortType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_category_detail_activity);
        initData();
    }

    /**
     * Reads the extras before initViews because initToolbar shows categoryTitle and initViews uses
     * fromSecondCategoryHome and bbcHomeType.
     */
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // With no extras the activity closes at once and no views are wired.
        if (extras == null) {
            finish();
            return;
        }
        categoryId = extras.getString("id");
        categoryTitle = extras.getString("title");
        fromSecondCategoryHome = extras.getBoolean("second_category_form_home", false);
        String mallId = extras.getString("mallId", "");
        if (!TextUtils.isEmpty(mallId))
            hasMallId = true;
        bbcHomeType = extras.getInt("reserve_second_category_from_bbc_home_type", 0);
        boutiqueId = extras.getString("boutique_id");
        // Views must exist before selectSort, which recolors them.
        initViews();
        selectSort(0);
    }

    protected void initViews() {
        initToolbar();
        barLayout = (FrameLayout) findViewById(R.id.fl_bar);
        sortLayout = (LinearLayout) findViewById(R.id.ll_reserve_sort);
        defaultSortView = (TextView) findViewById(R.id.tv_reserve_def);
        distanceView = (TextView) findViewById(R.id.tv_reserve_distance);
        priceView = (TextView) findViewById(R.id.tv_reserve_price);
        priceLayout = (LinearLayout) findViewById(R.id.ll_reserve_price);
        priceArrowView = (ArrowSortView) findViewById(R.id.asv_reserve_price);
        hotView = (TextView) findViewById(R.id.tv_reserve_hot);
        hotLayout = (LinearLayout) findViewById(R.id.ll_reserve_hot);
        hotArrowView = (ArrowSortView) findViewById(R.id.asv_reserve_hot);
        countView = (TextView) findViewById(R.id.tv_reserve_count);
        countLayout = (LinearLayout) findViewById(R.id.ll_reserve_count);
        countArrowView = (ArrowSortView) findViewById(R.id.asv_reserve_count);
        searchButton = (ImageButton) findViewById(R.id.search);
        // The bar is shown first, then hidden again below when the screen was opened from the
        // second-category home, which also hides the sort row.
        barLayout.setVisibility(View.VISIBLE);
        if (fromSecondCategoryHome) {
            searchButton.setVisibility(View.VISIBLE);
            sortLayout.setVisibility(View.GONE);
            barLayout.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
            //初始化排序
            sortLayout.setVisibility(View.VISIBLE);
        }
        // A positive bbc home type hides search whichever branch ran above.
        if (bbcHomeType > 0) {
            searchButton.setVisibility(View.GONE);
        }
        defaultSortView.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
        countLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The distance tab appears only when the resource flag is set and GeoUtils reports
        // location available; otherwise showDistance stays false and no location is required.
        if (getResources().getBoolean(R.bool.showDistanceField) && GeoUtils.isLocationAvailable(this)) {
            showDistance = true;
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setOnClickListener(this);
        } else {
            distanceView.setVisibility(View.GONE);
        }

    }

    @SuppressLint("CheckResult")
    protected void requestLocation() {
        RxPermissions rxPermissions = new RxPermissions(this);

        // Asks for both location permissions and receives one Boolean that is true only if both
        // were granted.
        rxPermissions.request("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startLocation();
                        } else {
                            // permission denied
                            ToastUtils2.showToast(ReserveCategoryDetailActivity.this, R.string.text_please_open_location_service);
                            // On denial the list falls back to the default sort instead of staying
                            // on the distance tab, and sorts no longer wait for a location fix.
                            showDistance = false;
                            reloadCategory();
                        }
                    }
                });

    }

    /**
     * Builds the client once for a single, latest, address-bearing fix, then starts it; a later
     * call just starts the existing client again.
     */
    private void startLocation() {
        if (locationClient == null) {
            //初始化定位
            locationOption = new AMapLocationClientOption();
            locationOption.setOnceLocation(true);

            locationOption.setOnceLocationLatest(true);
            locationOption.setNeedAddress(true);
            //初始化AMapLocationClient
            locationClient = new AMapLocationClient(getApplicationContext());
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    ToastUtils2.log("onLocationChanged : " + location);
                    // A null result is only logged and leaves the list unchanged.
                    if (null != location) {
                        //解析定位结果
                        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            //定位成功回调信息，设置相关消息
                            latitude = location.getLatitude();
                            // After a fix the list is rebuilt for the stored category with the new
                            // coordinates and the current sort string.
                            longitude = location.getLongitude();
                            showFragment(category);
                        } else {
                            // On an error code the list is still shown, using the coordinates
                            // stored before (0.0 if none), and the error text appears as a toast.
                            onLocationFailed();
                            //显示错误信息
                            ToastUtils2.log("location Error, ErrCode:"
                                    + location.getErrorCode() + ", errInfo:"
                                    + location.getErrorInfo());
                            ToastUtils.showToast(ReserveCategoryDetailActivity.this, location.getErrorInfo());
                        }
                    }
                }
            });
        }
        locationClient.startLocation();
    }

    /**
     * Falls back to the default sort; subclasses with their own sort list reset it too.
     */
    protected void reloadCategory() {
        // Runs the default tab through selectSort so tab colors, lastSortType and the list all
        // update together.
        selectSort(0);
    }

    /**
     * Subclasses can override this; here the list just appears without a fresh fix.
     */
    protected void onLocationFailed() {
        showFragment(category);
    }

    @Override
    protected void onNetworkChanged(boolean isNetworkAvailable) {
        super.onNetworkChanged(isNetworkAvailable);
        // The fragment is null until the first showFragment, so the change is passed on only once
        // a list exists.
        if (categoryFragment != null) {
            categoryFragment.onNetworkChanged(isNetworkAvailable);
        }
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        if (!TextUtils.isEmpty(categoryTitle))
            titleView.setText(categoryTitle);
        // Both up navigation and the navigation click close the activity.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_reserve_def) {
            selectSort(0);
        } else if (id == R.id.ll_reserve_hot) {
            selectSort(2);
        } else if (id == R.id.ll_reserve_price) {
            selectSort(1);
        } else if (id == R.id.ll_reserve_count) {
            selectSort(3);
        } else if (id == R.id.tv_reserve_distance) {
            // Permission is requested here and then the distance sort is selected; with
            // showDistance true, loadSort requests location again because the distance sort string
            // is empty.
            requestLocation();
            selectSort(4);
        } else if (id == R.id.search) {
            // The search screen is started by class name, so a missing class surfaces as an
            // exception that is caught and printed.
            try {
                Intent intent = new Intent();
                intent.setClassName(this, "com.ixdelin.mobile.module.business.activities.ReserveSearchActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /*
     * Sort tabs: 0 default, 1 price, 2 hot, 3 count, 4 distance.
     * Tapping the already selected price/hot/count tab flips its direction.
     */
    protected void selectSort(int state) {
        // Every tab is reset first so only the chosen one stays highlighted.
        resetSortViews();
        if (state == 0) {
            defaultSortView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            applySort(0);
        } else if (state == 1) {
            priceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Example: price starts at 0, so the first tap after the default tab shows the up
            // arrow and sorts by +deposit; a second tap finds lastSortType 1, sets the state to 1
            // and sorts by -deposit.
            if (lastSortType == state) {
                if (priceSortState == 0) {
                    priceArrowView.highlightDownArrow();
                    priceSortState = 1;
                    applySort(3);
                } else {
                    priceArrowView.highlightUpArrow();
                    priceSortState = 0;
                    applySort(2);
                }
            } else {
                // Coming from another tab keeps the stored direction without flipping it.
                if (priceSortState == 1) {
                    priceArrowView.highlightDownArrow();
                    applySort(3);
                } else {
                    priceArrowView.highlightUpArrow();
                    applySort(2);
                }
            }

        } else if (state == 2) {
            hotView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            if (lastSortType == state) {
                if (hotSortState == 0) {
                    hotArrowView.highlightDownArrow();
                    hotSortState = 1;
                    applySort(4);
                } else {
                    hotArrowView.highlightUpArrow();
                    hotSortState = 0;
                    applySort(5);
                }
            } else {
                // Hot maps 0 to +score and 1 to -score; since it starts at 1, the first hot tap
                // gives -score.
                if (hotSortState == 0) {
                    hotArrowView.highlightUpArrow();
                    applySort(5);
                } else {
                    hotArrowView.highlightDownArrow();
                    applySort(4);
                }
            }
        } else if (state == 3) {
            countView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            if (lastSortType == state) {
                if (countSortState == 0) {
                    countArrowView.highlightDownArrow();
                    countSortState = 1;
                    applySort(6);
                } else {
                    countArrowView.highlightUpArrow();
                    countSortState = 0;
                    applySort(7);
                }
            } else {
                if (countSortState == 0) {
                    countArrowView.highlightUpArrow();
                    applySort(7);
                } else {
                    countArrowView.highlightDownArrow();
                    applySort(6);
                }
            }
        } else if (state == 4) {
            distanceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            applySort(8);
        }
        // Recorded after the branches so the next call can compare against it.
        lastSortType = state;
    }

    /**
     * Restores the normal text color on all five tabs and the default arrow colors on the three
     * direction tabs.
     */
    private void resetSortViews() {
        defaultSortView.setTextColor(getResources().getColor(R.color.r_color_major));
        distanceView.setTextColor(getResources().getColor(R.color.r_color_major));
        priceView.setTextColor(getResources().getColor(R.color.r_color_major));
        hotView.setTextColor(getResources().getColor(R.color.r_color_major));
        countView.setTextColor(getResources().getColor(R.color.r_color_major));
        priceArrowView.applyDefaultColors();
        hotArrowView.applyDefaultColors();
        countArrowView.applyDefaultColors();
    }

    /**
     * Hook for subclasses; the base version passes the current categoryId.
     */
    protected void applySort(int state) {
        loadSort(state, categoryId);
    }

    /**
     * Maps a sort code to a sort string: 0 default, 2 and 3 deposit up and down, 4 and 5 score
     * down and up, 6 and 7 reservation count down and up, 8 empty for distance; an unknown code
     * keeps the previous string.
     */
    protected void loadSort(int state, String categoryId) {
        category = categoryId;
        switch (state) {
            case 0:
                sortOrder = "priorOrder,-createdAt";
                break;
            case 1:
                sortOrder = "+createdAt,priorOrder";
                break;
            case 2:
                sortOrder = "+deposit,priorOrder";
                break;
            case 3:
                sortOrder = "-deposit,priorOrder";
                break;
            case 4:
                sortOrder = "-score,priorOrder";
                break;
            case 5:
                sortOrder = "+score,priorOrder";
                break;
            case 6:
                sortOrder = "-totalReserveNum,priorOrder";
                break;
            case 7:
                sortOrder = "+totalReserveNum,priorOrder";
                break;
            case 8:
                sortOrder = "";
                break;
        }

        if (showDistance) {
            // The list is shown directly only when both coordinates are above zero and the sort
            // string is non-empty, so distance code 8 always goes through requestLocation and its
            // list then appears from the location callback.
            if (latitude > 0.0 && longitude > 0.0 && !TextUtils.isEmpty(sortOrder))
                showFragment(categoryId);
            else
                requestLocation();
        } else {
            showFragment(categoryId);
        }
    }


    protected void showFragment(String category) {
        // A new fragment replaces the old one in the container each time, so each sort change
        // reloads the list.
        categoryFragment = new ReserveListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("sort", sortOrder);
        // Set when the screen was opened from the second-category home or with a mall id.
        bundle.putBoolean("bbc_module", fromSecondCategoryHome || hasMallId);
        bundle.putInt("bbc_home_module", bbcHomeType);
        bundle.putString("boutique_id", boutiqueId);
        bundle.putDouble("location_la", latitude);
        bundle.putDouble("location_lo", longitude);
        categoryFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved, as can happen with a late location callback.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending fix and frees the client before the activity is torn down.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }
}
