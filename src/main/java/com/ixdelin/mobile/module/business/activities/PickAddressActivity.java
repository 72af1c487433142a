/*
 * Lets the user pick an address and hands it back to the caller as an activity result. The choices
 * come from a one-shot AMap location fix, up to three points of interest found around it, and
 * ChooseAddressActivity, opened from the search box or the more row. The user's saved addresses
 * are listed as well. Location starts only after the fine-location permission is granted through
 * RxPermissions. A successful fix stores its coordinates in CommonApplication and starts the
 * nearby search. The location client is kept in a field so that a re-locate or onDestroy can
 * release the previous one.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixdelin.mobile.module.business.adapters.AddressListAdapter;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.AddressList;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

public class PickAddressActivity extends BusinessBaseActivity {

    /**
     * Self reference that listeners use as context and as the activity whose result is set.
     */
    private Activity activity;
    private RecyclerView addressList;
    private TextView searchBox, myAddressLabel, locateAddress, locateAgain;
    private ImageView locateIcon;
    private TextView firstNearby, secondNearby, thirdNearby;
    private RelativeLayout moreLayout;
    private ProgressBar progressBar;
    /**
     * Current location client. It is replaced on each locate and released in onDestroy.
     */
    private AMapLocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_pick_address);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client and drops the reference before the activity is torn down.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        activity = this;
        initToolbar();

        searchBox = (TextView) findViewById(R.id.search_content);
        myAddressLabel = (TextView) findViewById(R.id.my_address_label);
        locateAddress = (TextView) findViewById(R.id.locate_address);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        locateIcon = (ImageView) findViewById(R.id.locate_icon);
        locateAgain = (TextView) findViewById(R.id.locate_again);

        firstNearby = (TextView) findViewById(R.id.near1);
        secondNearby = (TextView) findViewById(R.id.near2);
        thirdNearby = (TextView) findViewById(R.id.near3);

        // Nearby rows stay hidden until the POI search fills them.
        firstNearby.setVisibility(View.GONE);
        secondNearby.setVisibility(View.GONE);
        thirdNearby.setVisibility(View.GONE);

        moreLayout = (RelativeLayout) findViewById(R.id.more_layout);

        addressList = (RecyclerView) findViewById(R.id.address_recycler_view);
        addressList.setLayoutManager(new LinearLayoutManager(activity));
        addressList.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(activity, 1), 0));

        // Starts locating at once. The icon stays hidden while the fix is pending and is shown
        // when the attempt ends.
        requestLocation();
        locateIcon.setVisibility(View.GONE);
        locateAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-locating shows progress and hides the icon again, then repeats the permission
                // request and the fix.
                progressBar.setVisibility(View.VISIBLE);
                locateIcon.setVisibility(View.GONE);
                requestLocation();
            }
        });

        loadAddresses();

        // The search box and the more row both open ChooseAddressActivity with request code 30,
        // which onActivityResult matches.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChooseAddressActivity.class);
                startActivityForResult(intent, 30);
            }
        };
        searchBox.setOnClickListener(listener);
        moreLayout.setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from ChooseAddressActivity is passed straight back to this screen's
        // caller with its data. A cancel leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 30) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    private void loadAddresses() {
        String userId = UserManager.getInstance().getUserId(this);
        CommonRequests.getInstance().getAddressList(userId, new ResponseHandler.ResultCallback<AddressList>() {
            @Override
            public void onSuccess(AddressList result) {
                ToastUtils2.debug("fetchAddressData addressList : " + result);
                // With no saved addresses, or on error, both the list and its label are hidden.
                if (result == null || result.getCount() == 0) {
                    addressList.setVisibility(View.GONE);
                    myAddressLabel.setVisibility(View.GONE);
                } else {
                    AddressListAdapter adapter = new AddressListAdapter(activity, result.getResults());
                    addressList.setAdapter(adapter);
                    // Fixes the list height at 70 dp per address plus 5 dp, so every row shows at
                    // full height; for example, 3 addresses give 215 dp.
                    addressList.getLayoutParams().height = result.getCount() * PriceFormatter.dpToPx(activity, 70) + PriceFormatter.dpToPx(activity, 5);
                }
            }

            @Override
            public void onError(Throwable e) {
                addressList.setVisibility(View.GONE);
                myAddressLabel.setVisibility(View.GONE);
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // title
        toolbar.setTitle(R.string.bbc_pick_address_title);
        setSupportActionBar(toolbar);
        // Up navigation just closes the screen and sets no result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestLocation() {
        new RxPermissions(this)
                .request(new String[]{"android.permission.ACCESS_FINE_LOCATION"})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startLocation();
                        } else {
                            ToastUtils2.showToast(activity, R.string.mcommon_location_failed);
                            progressBar.setVisibility(View.GONE);
                            locateIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void startLocation() {
        // Sets up a one-shot location that asks for the latest fix and for address fields, which
        // the listener reads as the AOI name and the street.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(true);
        //设置定位参数
        mOption.setNeedAddress(true);

        // A re-locate destroys the previous client before creating a new one.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(activity);
        mLocationClient.setLocationOption(mOption);

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation location) {
                ToastUtils2.debug("onLocationChanged : " + location);
                if (location != null) {
                    // Only LOCATION_SUCCESS stores the position and enables picking it. Otherwise the
                    // error info is toasted and the fail text is shown.
                    if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        LatLng latLng = new LatLng(lat, lon);
                        // Stores the position app-wide through CommonApplication.
                        CommonApplication.getInstance().setLatLng(latLng);

                        // The label prefers the AOI name, then the street, and otherwise shows the
                        // fail text.
                        if (!TextUtils.isEmpty(location.getAoiName())) {
                            locateAddress.setText(location.getAoiName());
                        } else if (!TextUtils.isEmpty(location.getStreet())) {
                            locateAddress.setText(location.getStreet());
                        } else {
                            locateAddress.setText(R.string.mcommon_locate_fail);
                        }

                        // Tapping the label returns an Address built from this fix. Its building
                        // is always the AOI name, even when the label shows the street.
                        locateAddress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Address address = new Address();
                                address.setBuilding(location.getAoiName());
                                address.setLatitude(location.getLatitude());
                                address.setLongitude(location.getLongitude());
                                Intent intent = new Intent();
                                intent.putExtra("address", address);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        });

                        // Nearby POIs are searched only after a successful fix.
                        searchNearbyPois(location.getLatitude(), location.getLongitude());

                    } else {
                        ToastUtils2.debug("location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                        ToastUtils.showToast(PickAddressActivity.this, location.getErrorInfo());
                        locateAddress.setText(R.string.mcommon_locate_fail);
                    }
                }
                // Runs for every callback, whether null, failed or successful, to end the progress
                // state.
                progressBar.setVisibility(View.GONE);
                locateIcon.setVisibility(View.VISIBLE);
            }
        });

        mLocationClient.startLocation();
    }

    private void searchNearbyPois(double latitude, double longitude) {
        PoiSearch.Query query = new PoiSearch.Query("", "");
        PoiSearch poiSearch = new PoiSearch(activity, query);
        // Limits the search to a 1000-metre circle around the fix.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // Only a success code fills the rows. The first three POIs are shown, and rows
                // beyond the returned count stay as they were.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult.getPois() != null) {
                        // Each filled row shows the POI snippet and, through bindPoiClick, returns
                        // that POI when tapped.
                        if (poiResult.getPois().size() >= 1) {
                            firstNearby.setVisibility(View.VISIBLE);
                            firstNearby.setText(poiResult.getPois().get(0).getSnippet());
                            PoiItem item = poiResult.getPois().get(0);
                            bindPoiClick(firstNearby, item);
                        }
                        if (poiResult.getPois().size() >= 2) {
                            secondNearby.setVisibility(View.VISIBLE);
                            secondNearby.setText(poiResult.getPois().get(1).getSnippet());
                            PoiItem item = poiResult.getPois().get(1);
                            bindPoiClick(secondNearby, item);
                        }
                        if (poiResult.getPois().size() >= 3) {
                            thirdNearby.setVisibility(View.VISIBLE);
                            thirdNearby.setText(poiResult.getPois().get(2).getSnippet());
                            PoiItem item = poiResult.getPois().get(2);
                            bindPoiClick(thirdNearby, item);
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // The search is asynchronous; results arrive in onPoiSearched.
        poiSearch.searchPOIAsyn();
    }


    /**
     * Makes a row return its POI as an Address, with the building set from the snippet. Latitude
     * and longitude are set only when the POI has a point; otherwise the Address gets no
     * coordinates here.
     */
    private void bindPoiClick(View v, final PoiItem poiItem) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Address address = new Address();
                address.setBuilding(poiItem.getSnippet());
                if (poiItem.getLatLonPoint() != null) {
                    address.setLatitude(poiItem.getLatLonPoint().getLatitude());
                    address.setLongitude(poiItem.getLatLonPoint().getLongitude());
                }
                Intent intent = new Intent();
                intent.putExtra("address", address);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }
}
