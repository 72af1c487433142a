/*
 * Lets the user pick a place on a map, either around their own position or around an address
 * passed in the intent. On start it either asks for location permission and takes one location
 * fix, or moves the map to the given address and reverse-geocodes its city. That city becomes
 * currentCity, which scopes the keyword tips typed in the search box. Every finished camera move
 * searches nearby points of interest into the main list. A city list read from the local database
 * lets the user switch currentCity by hand. MapView must be told of every lifecycle step.
 */
package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.github.promeg.pinyinhelper.Pinyin;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.adapters.DistrictAdapter;
import com.ixdelin.mobile.module.common.adapters.PoiAdapter;
import com.ixdelin.mobile.module.common.adapters.TipAdapter;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.AddressDbHelper;
import com.ixdelin.mobile.module.common.utils.DistrictComparator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.widget.SideBar;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.widget.wheel.model.District;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 地图选择定位
 */
public class ChooseAddressActivity extends BaseActivity {

    /**
     * Holds this screen, so anonymous listeners can pass it as the Context.
     */
    private Activity activity;
    /**
     * When false, the toolbar shows a plain title and the search box is hidden, and location
     * results do not write the city into the title.
     */
    private boolean enableSearch = true;
    /**
     * Address handed in under the "address" extra; when present, the map opens on it instead of
     * locating the user.
     */
    private Address selectedAddress;

    private MapView mapView = null;
    private AMap aMap;
    private AMapLocationClient locationClient = null;

    private RecyclerView recyclerView;
    private RecyclerView searchRecyclerView;
    private EditText searchEdit;

    private View districtHeadView;
    private TextView locateAddressView;
    private TextView locateAgainView;
    private ImageView locateIconView;
    private ProgressBar locateProgressBar;
    private FrameLayout districtLayout;
    private ProgressBar districtProgressBar;
    private ListView districtListView;
    private SideBar sideBar;
    /**
     * City that keyword tips are limited to. Location, reverse geocoding or a tap in the district
     * list sets it. Until then it holds the title text, such as the locating message.
     */
    private String currentCity;
    /**
     * Overlay showing the index letter the side bar is on; it lives in the window, not in this
     * layout.
     */
    private TextView floatingLabel;
    private WindowManager windowManager;
    private AddressDbHelper addressDb;
    private SQLiteDatabase database;
    private TextView titleView;
    private List<District> districtItems = new ArrayList<>();
    private DistrictAdapter districtAdapter;
    /**
     * Set once loading starts, so the districts are queried at most once even while the list is
     * still empty.
     */
    private boolean districtLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mcommon_activity_choose_address);
        activity = this;

        // getExtras() is null when the intent has no extras, so enableSearch then keeps its
        // default of true.
        if (getIntent().getExtras() != null) {
            enableSearch = getIntent().getExtras().getBoolean("enableSearch", true);
        }

        Serializable serializable = getIntent().getSerializableExtra("address");
        // instanceof is false for null or any other type, so a missing or wrong extra leaves
        // selectedAddress null and the screen locates the user instead.
        if (serializable instanceof Address)
            selectedAddress = (Address) serializable;

        mapView = findViewById(R.id.map);
        // MapView must receive onCreate before getMap() and any camera use.
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Installs the camera listener before the camera is moved, so the first move also loads
        // nearby POIs.
        initMap();

        // The toolbar is set up before locating, because both the location and the geocode
        // callbacks write to titleView.
        initToolbar();

        // Both branches only start asynchronous work; their callbacks use header views that
        // initViews creates next.
        if (selectedAddress == null)
            startLocate();
        else
            moveCameraToAddress();

        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        searchRecyclerView = findViewById(R.id.recycler_view_search);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        searchRecyclerView.setVisibility(View.GONE);
        // The same 1 dp spacing goes between items in both lists.
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(activity, 1), 0));
        searchRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(activity, 1), 0));

        districtLayout = findViewById(R.id.district_layout);
        sideBar = findViewById(R.id.sideBar);
        districtListView = findViewById(R.id.district_list_view);
        // Inflated with no parent because it is added to the WindowManager, not to the view tree.
        floatingLabel = (TextView) LayoutInflater.from(activity).inflate(R.layout.mcommon_district_list_position, null);
        floatingLabel.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        districtLayout.setVisibility(View.GONE);

        districtHeadView = getLayoutInflater().inflate(R.layout.mcommon_view_district_list_head, null);
        // The header becomes list position 0, so every district row sits one position after its
        // index in districtItems.
        districtListView.addHeaderView(districtHeadView);
        districtProgressBar = findViewById(R.id.district_progress_bar);

        sideBar.setListView(districtListView);// 设置索引导航栏

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        // Added straight to the window manager, not to the layout, so finish() must remove it,
        // or onDestroy when the screen is destroyed without finishing.
        windowManager.addView(floatingLabel, lp);
        sideBar.setTextView(floatingLabel);

        districtAdapter = new DistrictAdapter(activity, districtItems);
        districtListView.setAdapter(districtAdapter);

        locateAddressView = districtHeadView.findViewById(R.id.locate_address);
        locateAgainView = districtHeadView.findViewById(R.id.locate_again);
        locateProgressBar = districtHeadView.findViewById(R.id.progress_bar);
        locateIconView = districtHeadView.findViewById(R.id.locate_icon);

        // The header starts in its loading state, since a location or geocode request is already
        // under way.
        locateProgressBar.setVisibility(View.VISIBLE);
        locateIconView.setVisibility(View.GONE);
        locateAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner again before re-locating; the location callback hides it
                // whether it succeeds or fails.
                locateProgressBar.setVisibility(View.VISIBLE);
                locateIconView.setVisibility(View.GONE);
                startLocate();
            }
        });

        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, which leaves currentCity unchanged. Position 3, for
                // example, selects districtItems.get(2).
                if (position > 0) {
                    currentCity = districtItems.get(position - 1).name;
                }
                // The list closes even on a header tap, but the title arrow is not switched back
                // here.
                if (enableSearch)
                    titleView.setText(currentCity);
                districtLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = toolbar.findViewById(R.id.title);
        if (enableSearch) {
            // currentCity starts as the locating text shown in the title, so tips requested before
            // a city is known are limited to that text.
            titleView.setText(R.string.mcommon_locating);
            currentCity = titleView.getText().toString();
            final View.OnClickListener listener = new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    // The title acts as a toggle. Opening the district list hides the search
                    // results and shows an up arrow; closing it shows a down arrow.
                    // setCompoundDrawables needs explicit bounds, hence setBounds.
                    if (districtLayout.getVisibility() == View.GONE) {
                        searchRecyclerView.setVisibility(View.GONE);
                        districtLayout.setVisibility(View.VISIBLE);
                        Drawable drawableRight = activity.getResources().getDrawable(R.mipmap.ic_up_white);
                        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                        drawableRight.setColorFilter(activity.getResources().getColor(R.color.navigation_bar_fc), PorterDuff.Mode.SRC_ATOP);
                        titleView.setCompoundDrawables(null, null, drawableRight, null);
                        // The first open loads the districts. districtLoaded stops a second load,
                        // even one started before the first returns.
                        if (districtItems.isEmpty() && !districtLoaded) {
                            Pinyin.init(Pinyin.newConfig()
                                    .with(com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict.getInstance(activity)));
                            addressDb = AddressDbHelper.getInstance(activity);
                            // 打开数据库
                            database = addressDb.openDatabase();
                            // If the database cannot be opened, this returns before districtLoaded
                            // is set, so the next open tries again, with the list left open and no
                            // spinner.
                            if (database == null) return;

                            districtProgressBar.setVisibility(View.VISIBLE);

                            // Set before the async work starts, so a quick second tap does not
                            // begin another load.
                            districtLoaded = true;
                            districtItems.clear();
                            // The query and sort run on an io thread, and the sorted list is
                            // appended on the main thread, where the adapter may be touched.
                            Observable.create(new ObservableOnSubscribe<List<District>>() {
                                @Override
                                public void subscribe(ObservableEmitter<List<District>> e) throws Exception {
                                    List<District> list = addressDb.getDistricts(database);
                                    Collections.sort(list, new DistrictComparator());
                                    e.onNext(list);
                                    e.onComplete();
                                }
                            })
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<List<District>>() {
                                        @Override
                                        public void accept(List<District> list) throws Exception {
                                            districtItems.addAll(list);
                                            districtProgressBar.setVisibility(View.GONE);
                                            districtAdapter.notifyDataSetChanged();
                                        }
                                    });
                        }
                    } else {
                        districtLayout.setVisibility(View.GONE);
                        Drawable drawableRight = activity.getResources().getDrawable(R.mipmap.ic_down_white);
                        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                        drawableRight.setColorFilter(activity.getResources().getColor(R.color.navigation_bar_fc), PorterDuff.Mode.SRC_ATOP);
                        titleView.setCompoundDrawables(null, null, drawableRight, null);
                    }
                }
            };
            titleView.setOnClickListener(listener);

            searchEdit = findViewById(R.id.search);
            // Index 0 is the left drawable. It already has bounds from the layout, so it can be
            // re-set after tinting.
            Drawable drawable = searchEdit.getCompoundDrawables()[0];
            drawable.setColorFilter(searchEdit.getResources().getColor(R.color.normal_hint_color), PorterDuff.Mode.SRC_ATOP);
            searchEdit.setCompoundDrawables(drawable, null, null, null);

            ImageView clearView = findViewById(R.id.iv_search_clear);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText("");
                }
            });
            searchEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke sends a new tip request, but only while the district list is
                    // closed. Clearing the text hides the results and the keyboard.
                    if (s.length() > 0) {
                        clearView.setVisibility(View.VISIBLE);
                        if (districtLayout.getVisibility() == View.GONE) {
                            searchRecyclerView.setVisibility(View.VISIBLE);
                            searchInputTips(s.toString());
                        }
                    } else {
                        clearView.setVisibility(View.GONE);
                        searchRecyclerView.setVisibility(View.GONE);
                        hideKeyboard();
                    }
                }
            });
        } else {
            // Without search, the title is a fixed label with no toggle arrow and no click
            // listener, so the district list is never opened.
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTextColor(getResources().getColor(R.color.navigation_bar_fc));
            titleView.setText(getString(R.string.activity_dialog_title));
            findViewById(R.id.search).setVisibility(View.GONE);
            findViewById(R.id.iv_search_clear).setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through finish(), which also removes the floating label.
                finish();
            }
        });
    }

    private void searchInputTips(String keyword) {
        InputtipsQuery inputTipsQuery;
        String city = currentCity;
        // A city name containing "城区" is queried with that part replaced by "市". Empty or null
        // currentCity is passed through unchanged.
        if (!TextUtils.isEmpty(city) && city.contains("城区")) {
            city = city.replace("城区", "市");
        }
        inputTipsQuery = new InputtipsQuery(keyword, city);
        // Tips outside the city are dropped by the service.
        inputTipsQuery.setCityLimit(true);//限制在当前城市
        com.amap.api.services.help.Inputtips inputTips = new com.amap.api.services.help.Inputtips(activity, inputTipsQuery);
        inputTips.setInputtipsListener(new com.amap.api.services.help.Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
                    // Tips with no coordinates are removed, since there is no point to show for
                    // them. Removing through the iterator avoids a
                    // ConcurrentModificationException.
                    Iterator<Tip> it = list.iterator();// 使用迭代器删除元素
                    while (it.hasNext()) {
                        Tip tip = it.next();
                        if (tip.getPoint() == null) {
                            it.remove();
                        }
                    }
                    // Only a successful reply replaces the adapter; a failed one leaves the
                    // previous tips showing.
                    searchRecyclerView.setAdapter(new TipAdapter(activity, list));
                }
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    private void searchPoi(final double latitude, final double longitude) {
        // An empty keyword and type with a bound returns any kind of POI within 1000 m of the
        // given point.
        PoiSearch.Query query = new PoiSearch.Query("", "");
        PoiSearch poiSearch = new PoiSearch(activity, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    // The main list is rebuilt from the new result each time; failures keep the
                    // last list.
                    recyclerView.setAdapter(new PoiAdapter(activity, result.getPois()));
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the label only when the screen is not finishing; finish() has already removed it
        // otherwise.
        if (!isFinishing()) windowManager.removeView(floatingLabel);
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // searchEdit is assigned only when search is on, and this is called only from the search
        // text watcher, which exists only then.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Removes the floating label added in initViews. Every path out through finish() takes it
     * off the window.
     */
    @Override
    public void finish() {
        windowManager.removeView(floatingLabel);
        super.finish();
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The built-in zoom buttons are turned off.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // The locate-back button asks for permission and a fix again, just like the header's
        // locate-again link.
        findViewById(R.id.locate_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocate();
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Every finished move or pan reloads the POI list around the new map centre.
                searchPoi(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });
    }

    /**
     * 地图加载后移动到传入的地址，并反查所在城市
     */
    private void moveCameraToAddress() {
        // The camera is moved only after the map reports it has loaded, at zoom 18.
        ToastUtils2.trace("moveMapCamera mAddress : " + selectedAddress);
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                LatLng latLng = new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
                LatLonPoint latLonPoint = new LatLonPoint(selectedAddress.getLatitude(), selectedAddress.getLongitude());
                GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                            // Unlike a location result, this sets the title even when search is
                            // off. A null result or address leaves both the city and the title
                            // unchanged.
                            currentCity = regeocodeResult.getRegeocodeAddress().getCity();
                            titleView.setText(currentCity);
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                    }
                });
                // Reverse-geocodes within 200 metres of the point, using the AMAP coordinate type.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void startLocate() {
        ToastUtils2.trace("startLocate");
        // Fine location permission is asked for each time locating starts.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted)
                            requestLocationUpdates();
                        else {
                            // On denial the screen tells the user, posts LocateFail on the
                            // EventBus for other listeners, then finishes.
                            ToastUtils2.showToast(activity, R.string.mcommon_location_failed);
                            EventBus.getDefault().post(new AMEvent.LocateFail());
                            finish();
                        }
                    }
                });
    }

    /**
     * A new client is made on every call, set for a single, most recent fix that includes the
     * address.
     */
    private void requestLocationUpdates() {
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //只获取一次定位结果，并返回地址信息
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationClient.setLocationOption(mLocationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                ToastUtils2.log("onLocationChanged : " + amapLocation);
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        double latitude = amapLocation.getLatitude();
                        double longitude = amapLocation.getLongitude();
                        LatLng target = new LatLng(latitude, longitude);
                        // The fix is also stored on the application object, where other code can
                        // reach it.
                        CommonApplication.getInstance().setLatLng(target);
                        currentCity = amapLocation.getCity();
                        if (enableSearch)
                            titleView.setText(amapLocation.getCity());
                        locateAddressView.setText(amapLocation.getCity());
                        // The nearby POI list is loaded for the fix straight away, then the camera
                        // moves to it at zoom 18.
                        searchPoi(amapLocation.getLatitude(), amapLocation.getLongitude());
                        CameraUpdate update = CameraUpdateFactory
                                .newCameraPosition(new CameraPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()),
                                        18f, 0, 0));
                        aMap.moveCamera(update);

                    } else {
                        ToastUtils2.log("location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        // The error text from the service is shown to the user, and the title and
                        // header show the fail text.
                        ToastUtils.showMessage(ChooseAddressActivity.this, amapLocation.getErrorInfo(), true);
                        if (enableSearch)
                            titleView.setText(R.string.mcommon_locate_fail);
                        locateAddressView.setText(R.string.mcommon_locate_fail);
                        // currentCity copies the title: the fail text when search is on, or the
                        // unchanged title otherwise.
                        currentCity = titleView.getText().toString();
                    }
                }
                // Runs for success, failure and a null location alike, so the header always leaves
                // its loading state.
                locateProgressBar.setVisibility(View.GONE);
                locateIconView.setVisibility(View.VISIBLE);
            }
        });
        //启动定位
        locationClient.startLocation();
    }
}
