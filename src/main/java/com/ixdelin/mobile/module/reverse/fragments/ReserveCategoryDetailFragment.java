/*
 * Shows a row of sort headers above a child list fragment for one reservation category, and
 * rebuilds that list each time the sort changes. A tap goes through onClick to selectSort, which
 * resets every header, highlights the chosen one and calls setSortType. setSortType turns the
 * numeric sort code into the string kept in sortOrder, then either opens the list or, in distance
 * mode, asks for location permission first. A granted permission starts a single location fix, and
 * its callback opens the list with the coordinates. The direction fields and lastSortKind persist
 * between taps, so a repeated tap flips direction and returning to a header restores its last
 * direction.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import io.reactivex.functions.Consumer;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.ixdelin.mobile.module.reverse.R;

/**
 * 预约类目下对应二级类目
 */
public class ReserveCategoryDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Refreshed from getActivity on every onCreateView; used for the distance config check, toasts
     * and the location client.
     */
    private Context context;
    /**
     * Inflated only once and kept, so a view recreated from the back stack reuses the same headers
     * and sort state instead of rebuilding them.
     */
    private View rootView;

    // sort selector
    public LinearLayout sortLayout;
    public LinearLayout defaultLayout;
    public LinearLayout priceLayout;
    public LinearLayout hotLayout;
    public LinearLayout countLayout;

    /**
     * True only when the BBC module flag, the showDistanceField resource and GeoUtils all allow
     * distance sorting. It makes setSortType wait for a location fix, and a refused permission
     * clears it.
     */
    private boolean distanceEnabled = false;
    public LinearLayout popLayout;
    private TextView defaultSortText;//综合排序
    private TextView distanceText;//距离

    private ImageView defaultArrow;
    private TextView priceText;
    private ArrowSortView priceArrow;
    private TextView hotText;
    private ArrowSortView hotArrow;
    /**
     * The sort string handed to the list fragment; setSortType sets it from sortType, and an
     * unknown code leaves the previous value in place.
     */
    public String sortOrder;
    private int sortType = 0;// 0:默认, 1:创建时间升序, 2:价格升序, 3:价格降序, 4:热门降序, 5:热门升序, 6:销量降序, 7:销量升序, 8:距离

    private TextView countText;
    private ArrowSortView countArrow;


    // location
    public ReserveListFragment resultFragment;
    /**
     * Both stay 0 until a successful fix; setSortType treats only positive values as a fix.
     */
    private double latitude;
    private double longitude;
    /**
     * Created on the first startLocation and reused after that; onDestroy stops and releases it.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    // 记录二次离开时的排列顺序
    private int priceSortState = 0;// 0：升序，1：降序
    private int countSortState = 1;// 0：升序，1：降序
    private int hotSortState = 1;// 0：升序，1：降序
    // 记录二次离开时的按键状态
    private int lastSortKind = 0;// 0:默认, 1:价格, 2:热门, 3:销量, 4:距离

    private TextView popDefaultText;
    private TextView popSaleText;
    private ImageView popDefaultTag;
    private ImageView popSaleTag;
    private View popDefaultView;
    private View popSaleView;


    /**
     * Copied from the arguments and forwarded unchanged to every list fragment.
     */
    private String category;
    private boolean bbcModule;
    private boolean itemLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // The null check makes readArguments and initViews, and with them the first list load, run
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mreserve_category_detail_fragment, container, false);
            readArguments();
        }
        return rootView;
    }

    protected void readArguments() {
        // Arguments are required; a fragment created without them fails on the first getString.
        Bundle bundle = getArguments();
        category = bundle.getString("category");
        bbcModule = bundle.getBoolean("bbc_module", false);
        itemLayout = bundle.getBoolean("itemLayout", false);

        initViews();
    }

    protected void initViews() {
        // sort selector
        sortLayout = (LinearLayout) rootView.findViewById(R.id.ll_reserve_sort);
        defaultLayout = (LinearLayout) rootView.findViewById(R.id.ll_reserve_def);
        defaultSortText = (TextView) rootView.findViewById(R.id.tv_reserve_def);
        defaultArrow = (ImageView) rootView.findViewById(R.id.iv_def);
        distanceText = (TextView) rootView.findViewById(R.id.tv_reserve_distance);


        distanceText = (TextView) rootView.findViewById(R.id.tv_reserve_distance);
        priceText = (TextView) rootView.findViewById(R.id.tv_reserve_price);
        priceLayout = (LinearLayout) rootView.findViewById(R.id.ll_reserve_price);
        priceArrow = (ArrowSortView) rootView.findViewById(R.id.asv_reserve_price);
        hotText = (TextView) rootView.findViewById(R.id.tv_reserve_hot);
        hotLayout = (LinearLayout) rootView.findViewById(R.id.ll_reserve_hot);
        hotArrow = (ArrowSortView) rootView.findViewById(R.id.asv_reserve_hot);
        countText = (TextView) rootView.findViewById(R.id.tv_reserve_count);
        countLayout = (LinearLayout) rootView.findViewById(R.id.ll_reserve_count);
        countArrow = (ArrowSortView) rootView.findViewById(R.id.asv_reserve_count);

        popLayout = (LinearLayout) rootView.findViewById(R.id.ll_pop);
        popDefaultView = rootView.findViewById(R.id.rl_pop_def);
        popSaleView = rootView.findViewById(R.id.rl_pop_sale);
        popDefaultText = (TextView) rootView.findViewById(R.id.tv_pop_def);
        popSaleText = (TextView) rootView.findViewById(R.id.tv_pop_sale);
        popDefaultTag = (ImageView) rootView.findViewById(R.id.iv_pop_def_tag);
        popSaleTag = (ImageView) rootView.findViewById(R.id.iv_pop_sale_tag);

        //pop隐藏
        popLayout.setVisibility(View.GONE);

        defaultLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
        countLayout.setOnClickListener(this);

        // All three checks must pass for distance mode. In that mode the distance header takes the
        // sales header's place, and the default header gets a down arrow and opens a popup
        // offering default or sales order instead of sorting directly.
        if (bbcModule && getResources().getBoolean(R.bool.showDistanceField) && GeoUtils.isDistanceSortEnabled(context)) {
            distanceEnabled = true;
            popLayout.setOnClickListener(this);
            popDefaultView.setOnClickListener(this);
            popSaleView.setOnClickListener(this);
            //BBC模式下显示距离排序
            distanceText.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.GONE);
            distanceText.setOnClickListener(this);
            defaultArrow.setVisibility(View.VISIBLE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.GONE);
            defaultArrow.setVisibility(View.GONE);
        }

        // Triggers the first load. Outside distance mode the list opens at once; in distance mode
        // the coordinates are still 0, so the call goes through the permission request and waits
        // for a fix.
        selectSort(0);
    }

    private void hidePopup() {
        popLayout.setVisibility(View.GONE);
    }

    private void showPopup() {
        // Every popup entry is drawn plain first, then only the one matching sortType is
        // highlighted and the header label follows it. Code 6 highlights the sales entry; any code
        // other than 0 or 6, such as 2 after a price tap, falls back to selectSort(0), which
        // reloads the list in default order.
        popLayout.setVisibility(View.VISIBLE);
        popDefaultText.setTextColor(getResources().getColor(R.color.r_color_major));
        popDefaultTag.setVisibility(View.GONE);
        popSaleText.setTextColor(getResources().getColor(R.color.r_color_major));
        popSaleTag.setVisibility(View.GONE);
        if (sortType == 0) {
            defaultSortText.setText(getResources().getString(R.string.activity_reserve_category_sort_default));
            popDefaultText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            popDefaultTag.setVisibility(View.VISIBLE);
        } else if (sortType == 6) {
            defaultSortText.setText(getResources().getString(R.string.activity_reserve_category_sort_count));
            popSaleText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            popSaleTag.setVisibility(View.VISIBLE);
        } else {
            selectSort(0);
            defaultSortText.setText(getResources().getString(R.string.activity_reserve_category_sort_default));
            popDefaultText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            popDefaultTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the default header can return early, when it toggles the popup. Every other branch,
        // including an id with no match, ends at hidePopup.
        if (id == R.id.ll_reserve_def) {
            if (getResources().getBoolean(R.bool.showDistanceField) && GeoUtils.isDistanceSortEnabled(context)) {
                if (popLayout.getVisibility() == View.VISIBLE) {
                    hidePopup();
                } else {
                    showPopup();
                }
                return;
            } else {
                selectSort(0);
            }
        } else if (id == R.id.ll_reserve_hot) {
            selectSort(2);
        } else if (id == R.id.ll_reserve_price) {
            selectSort(1);
        } else if (id == R.id.ll_reserve_count) {
            selectSort(3);
        } else if (id == R.id.tv_reserve_distance) {
            // Code 8 has an empty sort string, so in distance mode setSortType never opens the
            // list itself; the list arrives through the location callback once permission is
            // granted.
            selectSort(4);
            requestLocationPermission();
        } else if (id == R.id.rl_pop_def) {
            // The popup entries reset the headers and set the code straight through setSortType,
            // bypassing selectSort's direction logic, so choosing sales here always means
            // descending order, code 6.
            resetSortViews();
            defaultSortText.setText(getString(R.string.activity_reserve_category_sort_default));
            defaultSortText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            setSortType(0);
            updateSortIcon(true);

        } else if (id == R.id.rl_pop_sale) {
            resetSortViews();
            defaultSortText.setText(getString(R.string.activity_reserve_category_sort_count));
            defaultSortText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            setSortType(6);
            updateSortIcon(true);
        }
        hidePopup();

    }

    @SuppressLint("CheckResult")
    protected void requestLocationPermission() {
        // The callback receives true only when every requested permission is granted.
        new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            startLocation();
                        } else {
                            ToastUtils2.showToast(context, R.string.text_please_open_location_service);
                            // Without the permission there is no fix to wait for, so the default
                            // sort loads at once instead of asking again.
                            distanceEnabled = false;
                            selectSort(0);
                        }
                    }
                });
    }

    private void startLocation() {
        // The client and its options are built once, and later calls only restart it.
        // Once-location mode asks for a single fix per start.
        if (locationClient == null) {
            locationOption = new AMapLocationClientOption();
            // 设置定位参数
            locationOption.setOnceLocation(true);
            locationOption.setOnceLocationLatest(true);
            locationOption.setNeedAddress(true);
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override//定位回调
                public void onLocationChanged(AMapLocation location) {
                    ToastUtils2.log("onLocationChanged : " + location);
                    // A null location is ignored and opens no list.
                    if (location != null) {
                        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                            // The coordinates are stored before openResultFragment reads them.
                            // From then on setSortType sees positive values and loads the list
                            // directly.
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            openResultFragment();
                        } else {
                            //定位失败
                            openResultFragment();
                            // The list has already been opened with the coordinates held so far,
                            // which are 0 before any fix; the error is then logged and its text
                            // shown to the user.
                            ToastUtils2.log("location Error, ErrCode:"
                                    + location.getErrorCode() + ", errInfo:"
                                    + location.getErrorInfo());
                            ToastUtils.showToast(getActivity(), location.getErrorInfo());
                        }
                    }
                }
            });

        }
        locationClient.startLocation();
    }

    protected void selectSort(int kind) {
        // Clearing every header first leaves exactly one header highlighted after each call.
        resetSortViews();
        if (kind == 0) {
            defaultSortText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            updateSortIcon(true);
            setSortType(0);

        } else if (kind == 1) {
            priceText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Worked example with priceSortState starting at 0: the first tap from another header
            // shows the up arrow and sets code 2 (+deposit). A second tap flips to down, state 1,
            // code 3, and a third flips back to code 2. Leaving the header and returning reuses
            // the stored state without flipping.
            if (lastSortKind == kind) {
                if (priceSortState == 0) {
                    priceArrow.highlightDownArrow();
                    priceSortState = 1;
                    setSortType(3);// descending order
                } else {
                    priceArrow.highlightUpArrow();
                    priceSortState = 0;
                    setSortType(2);// ascending order
                }
            } else {
                if (priceSortState == 1) {
                    priceArrow.highlightDownArrow();
                    setSortType(3);// descending order
                } else {
                    priceArrow.highlightUpArrow();
                    setSortType(2);// ascending order
                }
            }

        } else if (kind == 2) {
            hotText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Hot follows the same pattern with codes 4 and 5, and starts descending because
            // hotSortState starts at 1.
            if (lastSortKind == kind) {
                if (hotSortState == 0) {
                    hotArrow.highlightDownArrow();
                    hotSortState = 1;
                    setSortType(4);// descending order
                } else {
                    hotArrow.highlightUpArrow();
                    hotSortState = 0;
                    setSortType(5);// ascending order
                }
            } else {
                if (hotSortState == 0) {
                    hotArrow.highlightUpArrow();
                    setSortType(5);// ascending order
                } else {
                    hotArrow.highlightDownArrow();
                    setSortType(4);// descending order
                }
            }

        } else if (kind == 3) {
            countText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            // Sales uses codes 6 and 7 the same way and also starts descending.
            if (lastSortKind == kind) {
                if (countSortState == 0) {
                    countArrow.highlightDownArrow();
                    countSortState = 1;
                    setSortType(6);// descending order
                } else {
                    countArrow.highlightUpArrow();
                    countSortState = 0;
                    setSortType(7);// ascending order
                }
            } else {
                if (countSortState == 0) {
                    countArrow.highlightUpArrow();
                    setSortType(7);// ascending order
                } else {
                    countArrow.highlightDownArrow();
                    setSortType(6);// descending order
                }
            }
        } else if (kind == 4) {
            distanceText.setTextColor(getResources().getColor(R.color.text_color_high_light));
            setSortType(8);
        }

        // Recorded after the branch so the next call can spot a repeated tap. A kind outside 0 to
        // 4 only resets the views, but it is still recorded.
        lastSortKind = kind;
    }

    private void resetSortViews() {
        // set text content color to normal
        defaultSortText.setText(getString(R.string.activity_reserve_category_sort_default));
        defaultSortText.setTextColor(getResources().getColor(R.color.r_color_major));

        distanceText.setTextColor(getResources().getColor(R.color.r_color_major));
        priceText.setTextColor(getResources().getColor(R.color.r_color_major));
        hotText.setTextColor(getResources().getColor(R.color.r_color_major));
        countText.setTextColor(getResources().getColor(R.color.r_color_major));

        // reset sort arrows
        priceArrow.applyDefaultColors();
        hotArrow.applyDefaultColors();
        countArrow.applyDefaultColors();


        updateSortIcon(false);
    }

    private void updateSortIcon(boolean selected) {
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same icon.
        Drawable downArrow = getResources().getDrawable(
                com.ixdelin.mobile.module.common.R.drawable.ic_list_down).mutate();
        if (selected)
            downArrow.setColorFilter(
                    getResources().getColor(
                            com.ixdelin.mobile.module.common.R.color.text_color_high_light),
                    PorterDuff.Mode.SRC_ATOP);
        else
            downArrow.setColorFilter(
                    getResources().getColor(com.ixdelin.mobile.module.common.R.color.r_color_major),
                    PorterDuff.Mode.SRC_ATOP);
        defaultArrow.setImageDrawable(downArrow);
    }

    protected void setSortType(int kind) {
        sortType = kind;
        // A leading + or - on a field name marks direction, and every non-empty string includes
        // priorOrder.
        switch (sortType) {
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
            default:
                break;
        }
        // In distance mode the list loads directly only with positive coordinates and a non-empty
        // order. For example, before any fix latitude is 0, so a tap asks for permission and the
        // list comes from the location callback; after a fix at 31.2, 121.5 the next tap opens the
        // list at once. Code 8 always takes the permission path.
        if (distanceEnabled) {
            if (latitude > 0 && longitude > 0 && !TextUtils.isEmpty(sortOrder)) {
                openResultFragment();
            } else {
                requestLocationPermission();
            }
        } else {
            openResultFragment();
        }


    }

    /**
     * Builds a new list fragment on each call and replaces the one in the container, passing the
     * sort and current coordinates, which are 0 before any fix. A location fix can call this
     * after the state is saved; commitAllowingStateLoss lets the swap run then, and a restored
     * screen loads its list anew.
     */
    protected void openResultFragment() {
        resultFragment = new ReserveListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("sort", sortOrder);
        bundle.putBoolean("bbc_module", bbcModule);
        bundle.putBoolean("itemLayout", itemLayout);
        bundle.putDouble("location_la", latitude);
        bundle.putDouble("location_lo", longitude);
        resultFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, resultFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Stops any pending fix and releases the client; nulling it lets a later startLocation
        // build a fresh one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }
}
