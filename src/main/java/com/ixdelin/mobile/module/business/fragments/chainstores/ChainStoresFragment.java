/*
 * Finds the device's position once, asks the server for shops sorted by distance from it, and
 * shows the nearest one. The shop's products, reviews and info appear in three tabs, with a
 * promotions banner and a cart badge above them. On first inflation, location permission is
 * requested; a granted request leads to startLocation, then checkGeoArea, an optional
 * requestGeoArea, loadShop and shopCallback. After a membership-level check the shop goes to
 * bindShop, which loads activities and refreshes the badge. A store chosen on another screen
 * arrives as a sticky OnStoreItemClickEvent and goes through the same check into bindShop. The
 * EventBus registration made in onCreate and the cart listener added in onAttach are both removed
 * in onDestroy.
 */
package com.ixdelin.mobile.module.business.fragments.chainstores;

import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.Subscribe;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.activities.chainstores.StoreListActivity;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.business.adapters.chainstores.TabPagerAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.ActiveHelper;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.fragments.ShopSimpleInfoFragment;
import com.ixdelin.mobile.module.business.models.Active;
import com.ixdelin.mobile.module.business.models.GeoArea;
import com.ixdelin.mobile.module.business.models.MallActive;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.RefreshCommentEvent;
import com.ixdelin.mobile.module.business.models.RefreshSSPEvent;
import com.ixdelin.mobile.module.business.models.ShopActiveContent;
import com.ixdelin.mobile.module.business.models.chainstores.OnStoreItemClickEvent;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.StatusBarUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.ClickGuard;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Promotion;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class ChainStoresFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDestroy; showProgress and dismissProgress check it for null
     * before touching dialogs.
     */
    public  AppCompatActivity activity;

    /**
     * Object id of the currently bound store, taken from shopCallback or from the store-click
     * event; bindShop passes it to the child fragments and loadActivities sends it to the server.
     */
    private String shopId;
    private String token;
    private BusinessShop shop;
    private LoadingDialog progressDialog;
    private Button cartNumButton;
    private View activeLayout;
    private TextView activeLabel;
    private TextView activeText;
    private TextView activeCountView;
    /**
     * Number of promotion groups counted in bindActiveBanner: one per special offer, plus one if
     * any man-jian voucher exists, plus one if any other voucher exists.
     */
    private int activeTotal;

    /**
     * Replaced with a new empty list on every bindShop, filled by loadActivities, then read by
     * bindActiveBanner and showActiveDialog.
     */
    private ArrayList<Voucher> vouchers;
    private VoucherAdapter voucherAdapter;
    private ActiveHelper activeHelper;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private AMapLocationClientOption locationOption;//定位参数信息
    private AMapLocationClient locationClient;

    private List<MallActive.MallSpecialOffer> specialOffers;
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private RelativeLayout storeInfoArea;
    private TextView storeNameView;
    private TextView storeLocationView;
    /**
     * Chooses what a tap on the store area does: open the store list when true, ask for location
     * permission again when false.
     */
    private boolean locationEnabled;
    private Location location;
    /**
     * Set true only after a successful location fix; loadShop checks it and clears it, so each fix
     * leads to at most one nearest-shop request.
     */
    private boolean shouldLoadShop;
    private String adCode;
    private double latitude;
    private double longitude;
    /**
     * Kept across view recreation, so onCreateView inflates the layout and starts the location
     * flow only once.
     */
    private View rootView = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        this.activity = (AppCompatActivity) context;
        token = UserManager.getInstance().getSessionToken(activity);
        // Paired with removeListener in onDestroy, so cart changes refresh the badge for the whole
        // attached lifetime.
        CartManager2.getInstance(activity).addListener(cartChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the sticky subscribers below receive the most recently posted
        // sticky events immediately, not just later posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds the loading dialog on the first call and reuses it afterwards; when activity is null,
     * nothing is shown.
     */
    public void showProgress() {
        if (progressDialog == null && activity != null) {
            progressDialog = new LoadingDialog.ReminderDialogBuilder(activity).setLayout(R.layout.mchainstores_dialog_progress).build();
            progressDialog.show();
        } else {
            if (activity != null) {
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            int layoutId;
            layoutId = R.layout.mchainstores_fragment_shop_type_simple;
            rootView = inflater.inflate(layoutId, container, false);
            initViews(rootView);
            // The location and shop-loading chain starts here, and only on the first inflation
            // because of the rootView guard.
            requestLocationPermission();
        }
        // Runs on every onCreateView, including when the cached rootView is returned, so the
        // status bar colour is reapplied each time.
        StatusBarUtils.setColor(activity, 255, getResources().getColor(R.color.color_primary), null);
        return rootView;
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        StatusBarUtils.setColor(activity, 255, getResources().getColor(R.color.color_primary), null);
    }

    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        // RxPermissions emits a single Boolean that is true only when both coarse and fine
        // location are granted.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // Denial sends the user to this app's system settings page; nothing
                            // retries automatically, but a tap on the store area calls this method
                            // again.
                            startLocation();
                        } else {
                            //拒绝权限，直接进入设置界面
                            Uri packageURI = Uri.fromParts("package", getActivity().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /*定位判定*/
    private void startLocation() {
        // The client and its option are created once and reused when permission is requested again
        // from the store area.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(activity);
        }
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            // Once-location mode makes the listener fire for a single fix rather than
            // continuously.
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        locationClient.setLocationOption(locationOption);
        // A new listener is set on every call, replacing the previous one on the shared client.
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                ToastUtils2.logTrace("locate log shop list  onLocationChanged : " + aMapLocation.toString());
                if (aMapLocation != null) {
                    // Only LOCATION_SUCCESS counts as a fix; any other error code takes the
                    // failure branch below.
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        try {
                            // 解析定位结果
                            if (TextUtils.isEmpty(aMapLocation.getAoiName()) && TextUtils.isEmpty(aMapLocation.getStreet())) {
                                // 没有有效地址信息，视为定位失败
                                storeNameView.setText(R.string.mcommon_locate_fail);
                                locationEnabled = false;
                                storeLocationView.setVisibility(View.GONE);
                                dismissProgress();
                            }
                            // The coordinates are also published to the application as a LatLng,
                            // and loadShop reads them from there.
                            location = aMapLocation;
                            latitude = aMapLocation.getLatitude();
                            longitude = aMapLocation.getLongitude();
                            adCode = aMapLocation.getAdCode();
                            // Arms loadShop for the checkGeoArea call made at the end of this
                            // listener.
                            shouldLoadShop = true;
                            locationEnabled = true;
                            storeInfoArea.setClickable(true);
                            LatLng latLng = new LatLng(latitude, longitude);
                            CommonApplication.getInstance().setLatLng(latLng);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 定位失败
                        dismissProgress();
                        ToastUtils2.logTrace( "locate log shop list location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        ToastUtils.show(getActivity(), aMapLocation.getErrorInfo());
                        storeNameView.setText(R.string.mcommon_locate_fail);
                        locationEnabled = false;
                        storeLocationView.setVisibility(View.GONE);
                        //判断是否因为未开启系统定位服务导致的定位失败
                        if (!GeoUtils.isLocationEnabled(activity)) {
                            storeNameView.setText(R.string.mcommon_locate_not_enalbe);
                            locationEnabled = false;
                            storeLocationView.setVisibility(View.GONE);
                        }
                    }
                }
                //不管定位是否成功都会继续加载门店
                checkGeoArea();
            }
        });
        locationClient.startLocation();
    }

    /**
     * Hides the loading dialog only when it exists, the fragment still has an activity, and it is
     * currently showing.
     */
    public void dismissProgress() {
        if (progressDialog != null && activity != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void checkGeoArea() {
        Resources res = activity.getResources();
        //根据配置项决定是否先获取网点区域
        boolean needZone = res.getBoolean(R.bool.zoneSupport);

        boolean shouldLoadGeoArea = needZone &&TextUtils.isEmpty(CommonApplication.getInstance().getZone());

        if (shouldLoadGeoArea) {
            requestGeoArea();
        } else {
            //定位失败时也会走到这里
            loadShop();
        }
    }

    private void requestGeoArea() {
        // Both success and error continue to loadShop, so the zone lookup never blocks shop
        // loading; a null result leaves the fallback zone unset.
        BusinessApi.getInstance().getGeoArea(latitude, longitude, adCode, new ResponseHandler.ResultCallback<GeoArea>() {
            @Override
            public void onSuccess(GeoArea result) {
                if (result != null) {
                    CommonApplication.getInstance().setFallbackZone(result.getObjectId());
                }
                loadShop();
            }

            @Override
            public void onError(Throwable ex) {
                loadShop();
            }
        });
    }

    private void loadShop() {
        ToastUtils2.log("---");
        // Returns early after a failed fix or a second call, because shouldLoadShop is only true
        // right after a successful fix.
        if (!shouldLoadShop) {
            return;
        }
        showProgress();
        // Cleared before the request is sent, so a repeated call cannot issue a duplicate request
        // while the first is in flight.
        shouldLoadShop = false;
        double lat = CommonApplication.getInstance().getLatLng().latitude;
        double lng = CommonApplication.getInstance().getLatLng().longitude;
        // The response goes to shopCallback, which binds only the first shop of the returned list.
        BusinessApi.getInstance().getAllShopsByDistance(lat, lng, 0, 15, shopCallback);
    }

    //查找view操作
    private View findViewInRoot(int idId){
        return rootView.findViewById(idId);
    }

    private void initViews(View rootView) {
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        activeHelper = new ActiveHelper(activity);

        storeInfoArea = (RelativeLayout) rootView.findViewById(R.id.store_info_area);

        storeInfoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard throttles rapid taps so only one store-list screen or permission
                // request starts per burst.
                if (ClickGuard.isClickAllowed()) {
                    if (locationEnabled) {
                        Intent intent = new Intent(activity, StoreListActivity.class);
                        startActivity(intent);
                    } else {
                        requestLocationPermission();
                    }
                }
            }
        });

        storeNameView = (TextView) rootView.findViewById(R.id.tv_store_name);
        storeLocationView = (TextView) rootView.findViewById(R.id.tv_store_location);
        // INVISIBLE rather than GONE keeps the address line's space until bindShop fills it and
        // makes it visible.
        storeLocationView.setVisibility(View.INVISIBLE);

        activeLayout = rootView.findViewById(R.id.simple_active_layout);
        activeLabel = (TextView) rootView.findViewById(R.id.simple_active_label);
        activeText = (TextView) rootView.findViewById(R.id.simple_active);
        activeCountView = (TextView) findViewInRoot(R.id.simple_active_count);
        tabLayout = (TabLayout) findViewInRoot(R.id.simple_tab_layout);
        viewPager = (ViewPager) findViewInRoot(R.id.simple_view_pager);

        // Must run during view setup because it assigns cartNumButton, which refreshCartBadge uses
        // without a null check.
        initToolbar();
    }

    /**
     * Requires shop and shopId to be set; shopCallback and OnStoreItemClick both assign them
     * before calling here.
     */
    private void bindShop() {
        if (!TextUtils.isEmpty(shop.getName()))
            storeNameView.setText(shop.getName());
        if (!TextUtils.isEmpty(shop.getAddress()))
            storeLocationView.setText(shop.getAddress());

        storeLocationView.setVisibility(View.VISIBLE);
        storeInfoArea.setClickable(true);

        // The first bind creates the product, review and info tabs; later binds keep those
        // fragments and post sticky refresh events so they reload for the new shopId.
        if (fragments.size() == 0) {
            // The product tab gets a flag that is true only when the shop's openUp value equals 1.
            fragments.add(ShopProductFragment.newInstance(shopId, shop.getOpenUp() == 1));
            fragments.add(ShopCommentFragment.newInstance(shopId));
            fragments.add(ShopSimpleInfoFragment.newInstance(shopId));

            if (tabTitles.size() != 0)
                tabTitles.clear();
            tabTitles.add(activity.getString(R.string.bbc_waimai_tab_title_product));
            tabTitles.add(activity.getString(R.string.bbc_waimai_tab_title_review));
            tabTitles.add(activity.getString(R.string.bbc_waimai_tab_title_merchant));

            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
            viewPager.setAdapter(pagerAdapter);
            // A limit of 3 keeps all three tab fragments alive, so switching tabs does not destroy
            // and reload them.
            viewPager.setOffscreenPageLimit(3);
            tabLayout.setupWithViewPager(viewPager);

            pagerAdapter.notifyDataSetChanged();
        } else {
            ToastUtils2.log("postSticky");
            // Posted as sticky so a child fragment that subscribes later still receives the latest
            // shop to load.
            EventBus.getDefault().postSticky(new RefreshSSPEvent(shopId, shop.getOpenUp() == 1));
            EventBus.getDefault().postSticky(new RefreshCommentEvent(shopId));
        }
        // The list is reset before loadActivities refills it, so vouchers from a previously bound
        // shop do not carry over.
        vouchers = new ArrayList<>();
        loadActivities();
        refreshCartBadge();
        dismissProgress();
    }

    private void loadActivities() {
        BusinessApi.getInstance().getShopActiveContent(shopId, new ResponseHandler.ResultCallback<ShopActiveContent>() {
            @Override
            public void onSuccess(ShopActiveContent result) {

                MaxResponse<Voucher> shopActive = result.getFindMsg();
                specialOffers = result.getSpecialOfferEntities();

                // The banner is shown when the response has at least one voucher or at least one
                // special offer; otherwise it is hidden.
                if ((shopActive != null && shopActive.getCount() != 0)
                        || (specialOffers != null && !specialOffers.isEmpty())) {
                    //判断模块是否为供应链模式，若是则不显示
                    Resources resources = activity.getResources();
                    // When the supplyChain config flag is true, the banner stays hidden whatever
                    // promotions exist.
                    boolean isSupplyChain = resources.getBoolean(R.bool.supplyChain);
                    if (isSupplyChain) {
                        activeLayout.setVisibility(View.GONE);
                        return;
                    }
                    activeLayout.setVisibility(View.VISIBLE);
                    vouchers.clear();
                    if (shopActive != null) {
                        vouchers.addAll(shopActive.getResults());
                    }
                    bindActiveBanner();
                } else {
                    activeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex) {
                activeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sums the count of every product in the cart; for example, items with counts 2 and 3 show
     * "5", and a total of 120 shows "99+". The bounce animation replays on every refresh with a
     * nonzero total.
     */
    public void refreshCartBadge() {
        if (isDetached() && activity == null) {
            return;
        }

        List<ProductData> datas = CartManager2.getInstance(activity).getProducts();
        int count = 0;
        if (datas != null) {
            for (ProductData data : datas) {
                count += data.getCount();
            }
        }

        if (count == 0) {
            cartNumButton.setVisibility(View.GONE);
        } else {
            cartNumButton.setVisibility(View.VISIBLE);
            Animation in = AnimationUtils.loadAnimation(activity, R.anim.scale_bounce);
            cartNumButton.startAnimation(in);
            if (count > 99) {
                cartNumButton.setText("99+");
            } else {
                cartNumButton.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Created as a field initializer, so it already exists when onAttach registers it; the same
     * instance is removed in onDestroy.
     */
    private CartManager2.CartListener cartChangeListener = new CartManager2.CartListener() {
        @Override
        public void onCartChanged() {
            refreshCartBadge();
        }
    };

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewInRoot(R.id.toolbar);

        TextView search = (TextView) findViewInRoot(R.id.tv_chain_store_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only after a shop is bound, and it sends that shop's object id
                // under the key "mall_id".
                if (shop != null) {
                    Intent intent = new Intent(activity, SearchActivity.class);
                    intent.putExtra("mall_id", shop.getObjectId());
                    activity.startActivity(intent);
                }
            }
        });

        findViewInRoot(R.id.cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CartActivity.class));

            }
        });

        //隐藏购物车
        boolean cartEnable = activity.getResources().getBoolean(R.bool.hideHomeCart);
        // A true hideHomeCart flag hides the whole cart layout, including the badge button looked
        // up below.
        if (cartEnable) {
            findViewInRoot(R.id.cart_layout).setVisibility(View.GONE);
        }

        cartNumButton = (Button) findViewInRoot(R.id.cart_num);
    }

    /**
     * Receives the distance-sorted shop list requested in loadShop.
     */
    private ResponseHandler.ResultCallback<MaxResponse<BusinessShop>> shopCallback = new ResponseHandler.ResultCallback<MaxResponse<BusinessShop>>() {
        @Override
        public void onSuccess(MaxResponse<BusinessShop> result) {
            if (result != null && result.getCount() > 0) {
                // The first result is taken as the nearest shop; this local variable shadows the
                // field until it is assigned below.
                BusinessShop shop = result.getResults().get(0);
                shopId = shop.getObjectId();
                // A non-empty memberLevelIds list marks the shop as restricted to those member
                // levels.
                if (shop.getMemberLevelIds() != null && shop.getMemberLevelIds().size() > 0) {
                    dismissProgress();
                    // A guest sees a dialog: confirm opens login, cancel finishes the host
                    // activity; the return leaves the shop unbound either way.
                    if (UserManager.getInstance().isNotLoggedIn(activity)) {
                        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.bbc_shop_view_need_login)).setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginNavigator.toLogin(activity);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }).create().show();
                        return;
                    } else {
                        // The user's level id is compared by List.contains, which uses equals, so
                        // its type must match the type of the ids in the list.
                        Object levelId = UserManager.getInstance().getUserValue(activity, "level", "id");
                        if (!shop.getMemberLevelIds().contains(levelId)) {
                            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.bbc_shop_view_need_higher_level)).setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            }).create().show();
                            return;
                        }
                    }
                }
                // Qualified with ChainStoresFragment.this because the local shop shadows the
                // field.
                ChainStoresFragment.this.shop = shop;
                bindShop();
                dismissProgress();

            } else {
                // An empty or null result shows a server-error toast and binds nothing.
                dismissProgress();
                ToastUtils2.showToast(activity, R.string.activity_product_detail_server_error);
            }
        }

        @Override
        public void onError(Throwable ex) {
            // checkNetwork comes from BaseFragment; only when it returns true is the error shown
            // and the host activity finished 800 ms later.
            if (checkNetwork()) {
                ToastUtils2.showError(activity, ex);
                dismissProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 800L);
            }
        }
    };

    /**
     * Shows one summary line, chosen in priority order: the first special offer, then man-jian
     * vouchers, then other vouchers. The count covers all groups; for example, 2 special offers, 3
     * man-jian vouchers and 1 other voucher give activeTotal 2 + 1 + 1 = 4.
     */
    private void bindActiveBanner() {
        activeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActiveDialog();
            }
        });
        activeTotal = 0;
        ArrayList<Voucher> manJianList = new ArrayList<>();
        ArrayList<Voucher> warrantList = new ArrayList<>();
        for (Voucher item : vouchers) {
            if (item.isManJian()) {
                manJianList.add(item);
            } else {
                warrantList.add(item);
            }
        }
        if (specialOffers != null && !specialOffers.isEmpty()) {
            activeTotal += specialOffers.size();
        }
        if (!manJianList.isEmpty()) {
            activeTotal++;
        }
        if (!warrantList.isEmpty()) {
            activeTotal++;
        }
        activeCountView.setText(String.format(activity.getString(R.string.bbc_waimai_active_count), activeTotal));
        //商家活动
        if (specialOffers != null && !specialOffers.isEmpty()) {
            // Only the first special offer's promotions are summarised, using calculateActive with
            // 0L as its second argument.
            List<Promotion> promotions = specialOffers.get(0).getInfo();
            if (promotions != null && !promotions.isEmpty()) {
                Active active = activeHelper.calculateActive(promotions, 0L);
                activeText.setText(active.getTitle());
                activeLabel.setText(active.getLabel());
                activeLabel.setBackgroundResource(R.drawable.bg_shape_shop_manjian);
            }
        } else if (!manJianList.isEmpty()) {
            String desc = "";
            for (Voucher item : manJianList) {
                // Each voucher's text is appended, and every literal ".00" is removed by the
                // regex, so a formatted "5.00" becomes "5".
                desc += String.format(activity.getString(R.string.bbc_shop_list_voucher_jian), PriceFormatter.format(item.getManJianMoney()), PriceFormatter.format(item.getFaceValue())).replaceAll("\\.00", "");
            }
            // Drops the last character of the joined text, which is the final character of the
            // last item's formatted string.
            desc = desc.substring(0, desc.length() - 1);
            activeText.setText(desc);
            activeLabel.setText(R.string.bbc_shop_list_text_voucher);
            activeLabel.setBackgroundResource(R.drawable.bg_shape_shop_sale);
        } else if (!warrantList.isEmpty()) {
            String desc = "";
            for (Voucher item : warrantList) {
                desc += String.format(activity.getString(R.string.bbc_shop_list_voucher), PriceFormatter.format(item.getFaceValue())).replaceAll("\\.00", "");
            }
            desc = desc.substring(0, desc.length() - 1);
            activeText.setText(desc);
            activeLabel.setText(R.string.bbc_shop_list_text_voucher);
            activeLabel.setBackgroundResource(R.drawable.bg_shape_shop_voucher);
        }
    }

    /**
     * Rebuilds the bottom sheet on each tap from the current vouchers and specialOffers. Rows
     * follow the banner's priority order, and the horizontal list below shows every voucher with
     * 10 dp spacing.
     */
    private void showActiveDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_bottom_sheet_waimai_active, null);
        RecyclerView recyclerView = (RecyclerView) sheetView.findViewById(R.id.recycler_view);
        LinearLayout linearLayout = (LinearLayout) sheetView.findViewById(R.id.active_container);
        ArrayList<Voucher> manJianList = new ArrayList<>();
        ArrayList<Voucher> warrantList = new ArrayList<>();
        for (Voucher item : vouchers) {
            if (item.isManJian()) {
                manJianList.add(item);
            } else {
                warrantList.add(item);
            }
        }
        linearLayout.removeAllViews();
        if (specialOffers != null && !specialOffers.isEmpty()) {
            List<Promotion> promotions = specialOffers.get(0).getInfo();
            if (promotions != null && !promotions.isEmpty()) {
                linearLayout.addView(createPromotionView(promotions));
            }
        }
        if (!manJianList.isEmpty()) {
            linearLayout.addView(createVoucherView(manJianList, true));
        }
        if (!warrantList.isEmpty()) {
            linearLayout.addView(createVoucherView(warrantList, false));
        }
        voucherAdapter = new VoucherAdapter(vouchers);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(PriceFormatter.dpToPx(activity, 10), 0, 0, 0));
        dialog.setContentView(sheetView);
        dialog.show();
    }

    /**
     * Joins all given vouchers into one row using the man-jian or plain voucher format and
     * background. The parameter shadows the vouchers field.
     */
    private View createVoucherView(ArrayList<Voucher> vouchers, boolean isManJian) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_shop_dialog_active, null);
        TextView labelView = (TextView) itemView.findViewById(R.id.active_voucher_label);
        TextView contentView = (TextView) itemView.findViewById(R.id.active_voucher_content);
        String desc = "";
        if (isManJian) {
            for (Voucher item : vouchers) {
                desc += String.format(activity.getString(R.string.bbc_shop_list_voucher_jian), PriceFormatter.format(item.getManJianMoney()), PriceFormatter.format(item.getFaceValue())).replaceAll("\\.00", "");
            }
            // As in the banner, the joined text loses its last character, so this assumes a
            // non-empty list; both callers check for that.
            desc = desc.substring(0, desc.length() - 1);
            contentView.setText(desc);
            labelView.setText(R.string.bbc_shop_list_text_voucher);
            labelView.setBackgroundResource(R.drawable.bg_shape_shop_sale);
        } else {
            for (Voucher item : vouchers) {
                desc += String.format(activity.getString(R.string.bbc_shop_list_voucher), PriceFormatter.format(item.getFaceValue())).replaceAll("\\.00", "");
            }
            desc = desc.substring(0, desc.length() - 1);
            contentView.setText(desc);
            labelView.setText(R.string.bbc_shop_list_text_voucher);
            labelView.setBackgroundResource(R.drawable.bg_shape_shop_voucher);
        }
        return itemView;
    }

    /**
     * Builds one row from the promotions via calculateActive with 0L, using the same label and
     * background as the banner's special-offer case.
     */
    private View createPromotionView(List<Promotion> promotions) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_shop_dialog_active, null);
        TextView labelView = (TextView) itemView.findViewById(R.id.active_voucher_label);
        TextView contentView = (TextView) itemView.findViewById(R.id.active_voucher_content);
        Active active = activeHelper.calculateActive(promotions, 0L);
        contentView.setText(active.getTitle());
        labelView.setText(active.getLabel());
        labelView.setBackgroundResource(R.drawable.bg_shape_shop_manjian);
        return itemView;
    }

    /**
     * 更新评价数量
     *
     * @param count 评价数量
     */
    public void updateReviewTitle(int count) {
        ToastUtils2.log("update count");
        // Acts only when the pager has at least three titles, which bindShop's first tab setup
        // provides; index 1 is the review tab.
        if (pagerAdapter != null && pagerAdapter.getTitles().size() > 2) {
            StringBuilder title = new StringBuilder();
            if (count == 0) {
                title.append(activity.getString(R.string.bbc_waimai_tab_title_review));
            } else {
                title.append(activity.getString(R.string.bbc_waimai_tab_title_review));
                title.append("(");
                title.append(count);
                title.append(")");
            }
            // Replaces the review title in place; for example, a count of 12 yields the review
            // title followed by "(12)", and 0 leaves it bare.
            pagerAdapter.getTitles().remove(1);
            pagerAdapter.getTitles().add(1, title.toString());
            pagerAdapter.notifyDataSetChanged();
        }
    }

    ///////////////////event///////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.WaimaiCart waimaiCart) {
        try {
            // Removes the sticky event so it is not delivered again on a later registration; the
            // badge refreshes only if one was actually pending.
            AMEvent.WaimaiCart myWaimaiCart = EventBus.getDefault().removeStickyEvent(AMEvent.WaimaiCart.class);
            if (myWaimaiCart != null) {
                refreshCartBadge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //接收门店点击事件
    @Subscribe(sticky = true)
    public void OnStoreItemClick(OnStoreItemClickEvent event){
        try{
            ToastUtils2.log("OnStoreItemClick");
            // Reads the latest sticky store-click event without removing it, so it is redelivered
            // whenever this fragment registers again.
            OnStoreItemClickEvent businessShopItemClick = EventBus.getDefault().getStickyEvent(OnStoreItemClickEvent.class);
            if(businessShopItemClick!=null && businessShopItemClick.getBusinessShop()!=null){
                // Applies the same membership-level gate as shopCallback before binding the chosen
                // store.
                if (businessShopItemClick.getBusinessShop().getMemberLevelIds() != null && businessShopItemClick.getBusinessShop().getMemberLevelIds().size() > 0) {
                    if (UserManager.getInstance().isNotLoggedIn(activity)) {
                        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.bbc_shop_view_need_login)).setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginNavigator.toLogin(activity);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }).create().show();
                        return;
                    } else {
                        Object levelId = UserManager.getInstance().getUserValue(activity, "level", "id");
                        if (!businessShopItemClick.getBusinessShop().getMemberLevelIds().contains(levelId)) {
                            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.bbc_shop_view_need_higher_level)).setPositiveButton(activity.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            }).create().show();
                            return;
                        }
                    }
                }
                shopId = businessShopItemClick.getBusinessShop().getObjectId();
                shop = businessShopItemClick.getBusinessShop();
                ToastUtils2.log("successful-->shopId"+shopId);
                bindShop();
            }else{
                dismissProgress();
                ToastUtils2.showToast(activity, R.string.activity_product_detail_server_error);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Runs before activity is nulled, because getInstance needs the activity and the listener
        // must be the same instance that was added.
        CartManager2.getInstance(activity).removeListener(cartChangeListener);
        EventBus.getDefault().unregister(this);
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
