/*
 * Lets the user pick an address either from places near the device's current position or from
 * input tips that match typed text, with both shown in one shared list. On creation, and again
 * whenever the search box becomes empty, checkLocationPermission checks the location service and
 * permissions. startLocation then takes a single fix, stores it in CommonApplication and in city,
 * and searchPoisNearby fills addresses with POIs within 1000 of that point. Typed text instead
 * goes to searchInputTips, limited to the city of the last fix. Both searches clear and refill the
 * same addresses list that addressAdapter renders, so whichever callback arrives last decides what
 * is shown.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.LocationAddressAdapter;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.LocationAddress;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends BaseActivity{
    private EditText searchEditText;


    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * City of the last successful fix, used as the city limit for input tips; it stays null until
     * a fix succeeds.
     */
    private String city;
    private View emptyView;
    /**
     * Shared by reference with addressAdapter, so both search callbacks clear and refill this same
     * list in place rather than replacing it; a new list would not reach the adapter.
     */
    private List<LocationAddress> addresses = new ArrayList<>();
    private Activity activity;
    private LocationAddressAdapter addressAdapter;
    private RecyclerView addressRecyclerView;
    /**
     * Keeps the locating toast to the first startLocation call, because every time the search box
     * becomes empty a new location run starts.
     */
    private boolean locatingToastShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_select_address);
        activity = this;
        setupToolbar();
        initViews();
        // initViews must run before this, because a successful fix refills addresses and
        // notifies addressAdapter, which is created there.
        checkLocationPermission();
    }

    private void initViews(){
        emptyView = findViewById(R.id.tv_no_address);
        addressRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_search);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        addressAdapter = new LocationAddressAdapter(activity, addresses);
        addressRecyclerView.setAdapter(addressAdapter);
        // Tapping the empty view ends the screen with RESULT_OK but a null Intent, so the caller
        // receives no address.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(RESULT_OK, null);
                activity.finish();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText = (EditText) findViewById(R.id.search);
        // Index 0 of getCompoundDrawables is the left drawable, so the layout must give the field
        // one; it is tinted with the hint color and set back as the only compound drawable.
        Drawable prefixDrawable = searchEditText.getCompoundDrawables()[0];
        prefixDrawable.setColorFilter(searchEditText.getResources().getColor(R.color.normal_hint_color),
                PorterDuff.Mode.SRC_ATOP);
        searchEditText.setCompoundDrawables(prefixDrawable, null, null, null);
        final ImageView searchClear = (ImageView) findViewById(R.id.iv_search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves text fires a new tips request. Emptying the field, by
                // typing or by the clear button, wipes the list, hides the keyboard and runs the
                // permission check, fresh fix and nearby search again.
                if(s.length() > 0){
                    searchClear.setVisibility(View.VISIBLE);
                    //进行搜索
                    searchInputTips(s.toString());
                }else{
                    searchClear.setVisibility(View.GONE);
                    addresses.clear();
                    addressAdapter.notifyDataSetChanged();
                    hideKeyboard();
                    checkLocationPermission();
                }
            }
        });
    }

    private void startLocation(){
        // Asks for one fix, the latest available, with address data included, so a successful
        // result carries a city for the tips search.
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        // 初始化定位
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener(){

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                ToastUtils2.log("onLocationChanged : " + aMapLocation.toString());
                if (aMapLocation != null) {
                    // On success the position is stored app-wide, city is kept for tip searches
                    // and a nearby POI search starts. On failure the SDK's error text is logged
                    // and shown, and the list keeps its current contents.
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        double la = aMapLocation.getLatitude();
                        double lo = aMapLocation.getLongitude();
                        LatLng latLng = new LatLng(la, lo);
                        CommonApplication.getInstance().setLatLng(latLng);
                        city = aMapLocation.getCity();
                        searchPoisNearby(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    } else {
                        ToastUtils2.log("location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        ToastUtils.show(SelectAddressActivity.this, aMapLocation.getErrorInfo());
                    }
                }
            }
        });
        locationClient.startLocation();
        if(!locatingToastShown){
            ToastUtils2.show(activity, R.string.mcommon_locating);
            locatingToastShown = true;
        }
    }

    private void searchPoisNearby(double latitude, double longitude){
        // An empty keyword and an empty type, together with a circular bound of radius 1000 around
        // the fix, return nearby POIs of any kind.
        PoiSearch.Query query = new PoiSearch.Query("","");//keyword表示搜索字符串，
        //第二个参数表示POI搜索类型
        PoiSearch poiSearch = new PoiSearch(activity, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude),1000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener(){
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

            }

            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                // A non-success code leaves the list as it was. On success the list is cleared
                // first, so a result with no POIs shows an empty list.
                if(resultCode == AMapException.CODE_AMAP_SUCCESS){
                    addresses.clear();
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    if(poiItems != null && poiItems.size() > 0){
                        for(PoiItem item : poiItems){
                            LocationAddress address = new LocationAddress();
                            // Only items with both a title and a city name are kept. The detail is
                            // the city name followed directly by the snippet, with no separator;
                            // city "A" and snippet "B" give "AB".
                            if(!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(item.getCityName())){
                                address.setName(item.getTitle());
                                address.setDetail(item.getCityName() + item.getSnippet());
                                address.setLa(item.getLatLonPoint().getLatitude());
                                address.setLo(item.getLatLonPoint().getLongitude());
                                address.setCity(item.getCityName());
                                addresses.add(address);
                            }
                        }
                    }
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });
        poiSearch.searchPOIAsyn();
    }

    private void searchInputTips(String keyword){
        // city comes from the last successful fix, and setCityLimit(true) keeps the tips within
        // that city.
        InputtipsQuery inputquery = new InputtipsQuery(keyword, city);
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(activity, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int resultCode) {
                // Same clear-then-refill as the POI callback, so an empty tip list also empties
                // the screen.
                if(resultCode == AMapException.CODE_AMAP_SUCCESS){
                    addresses.clear();
                    if(list != null && list.size() > 0){
                        for(int i = 0; i < list.size(); i ++){
                            Tip tip = list.get(i);
                            // Tips without a name, an address or a point are skipped.
                            if(!TextUtils.isEmpty(tip.getName()) && !TextUtils.isEmpty(tip.getAddress()) && tip.getPoint() != null){
                                LocationAddress address = new LocationAddress();
                                address.setName(tip.getName());
                                address.setDetail(tip.getAddress());
                                address.setLa(tip.getPoint().getLatitude());
                                address.setLo(tip.getPoint().getLongitude());
                                // This path stores the tip's district as the city, while the POI
                                // path stores the city name.
                                address.setCity(tip.getDistrict());
                                addresses.add(address);
                            }

                        }
                    }
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }


    @SuppressLint("CheckResult")
    private void checkLocationPermission() {
        // With the location service off, a dialog is shown and the method returns without
        // requesting permissions. Either button finishes this screen; the positive one first tries
        // to open system settings.
        if (!GeoUtils.isLocationEnabled(this)) {
            new AlertDialog.Builder(this).setMessage(R.string.text_please_open_location_service)
                    .setPositiveButton(R.string.text_go_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Starting settings can throw if no activity handles the action.
                                // The exception is caught so the dialog is still dismissed and the
                                // screen still finishes.
                                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
            return;
        }

        com.tbruyelle.rxpermissions2.RxPermissions permissionRequester = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        // The request emits true only if both coarse and fine location are granted. Only then does
        // startLocation run; otherwise a failure toast is shown and no fix is attempted.
        permissionRequester.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            startLocation();
                        } else {
                            ToastUtils2.show(activity, R.string.mcommon_location_failed);
                        }

                    }
                });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the search field.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the client so it no longer calls back into this activity; null marks
        // it as released.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }
}
