/*
 * Shows the details of one reservable item inside ReserveDetailActivity and collects the user's
 * choices before checkout. onCreate reads the item, its id and the comment flag from the host
 * activity. onCreateView inflates the layout once, and initViews binds the widgets, fills them
 * through bindReserveItem, sets up the map and the description WebView, and starts loading
 * comments and vouchers. The quantity, date and time, duration slot, hotel dates, store and waiter
 * come back from dialogs and chooser activities into fields such as quantity, maxNum,
 * selectedPrice, durationPrice and durationDate, and each quantity or price change is pushed to
 * the activity through updatePrice. confirmOrder checks these fields, builds a ReserveOrder and
 * opens the confirm screen with it.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.activities.StoreMapActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.fragment.BaseFragment;
import com.ixdelin.mobile.module.common.bridge.AndroidBridge;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.AddressParser;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.FragmentWebChromeClient;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ServerTime;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.HtmlFormatter;
import com.ixdelin.mobile.module.common.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.IndicatorUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.reverse.adapter.PictureAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.reverse.activities.ChooseWaiterActivity;
import com.ixdelin.mobile.module.reverse.activities.DateChooseActivity;
import com.ixdelin.mobile.module.reverse.activities.DateDurationChooseActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveConfirmActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.activities.ReserveStoreActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.ixdelin.mobile.module.reverse.model.SimpleShop;
import com.ixdelin.mobile.module.reverse.model.Waiter;
import com.ixdelin.mobile.module.reverse.ui.ReserveStatusHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single onClick method serves every view registered in initViews and dispatches on the view id,
 * so any new clickable view needs both a setOnClickListener call there and a branch in onClick.
 */
public class ReserveDetailInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only when the host is a ReserveDetailActivity, but the price updates and bindReserveItem
     * call it directly, so the fragment needs that host.
     */
    private ReserveDetailActivity detailActivity;
    /**
     * Taken from getActivity() in onCreateView and again in initWebView, so it is null before the
     * view is created.
     */
    private Context context;

    /**
     * Cached across view recreation: onCreateView inflates only while this is null, so initViews
     * and the loads it starts run once per fragment instance.
     */
    private View rootView;
    private ViewPager viewPager;
    private NumberIndicator indicator;

    private TextView titleView;
    private TextView subtitleView;
    private TextView priceView;
    private TextView subInfo;
    private TextView timeDisplay;
    private RelativeLayout subLayout;

    private EditText numEdit;
    private TextView reserveNumLabel;
    private TextView reserveUnit;
    private View reserveNumLayout;

    //Extra info
    private LinearLayout extraInfoLayout;

    //canMinusVoucherVoucher
    private RelativeLayout reserveVoucherLayout;
    private LinearLayout canMinusVoucherLayout;

    //map
    private View ll_map_location;
    private FrameLayout ff_map;
    private RelativeLayout rl_map;
    private MapView mapview;
    private AMap aMap;

    //waiter
    private RelativeLayout waiterLayout;
    private TextView waiterLabel;
    private TextView waiterName;
    private ImageView waiterIcon;

    //time duration part
    private View timeLayout;
    private View openTimeLayout;
    private TextView openTimeInfo;

    //Hotel time duration part
    private View hotelTimeLayout;
    private TextView hotelTimeStart;
    private TextView hotelTimeEnd;
    private TextView hotelTimeView;

    private TextView reserveNoticeTime;
    private TextView reserveNotice;

    private AutoNextLineLayout reserveTagLayout;

    private RecyclerView commentRecyclerView;

    private ImageButton minusButton;
    private ImageButton plusButton;
    /**
     * Upper bound for quantity. 99999 is also the hard ceiling in the text watcher, so it works as
     * the no-limit value. bindReserveItem derives it from the item's range, and the duration
     * choosers may replace it with the range they return.
     */
    private int maxNum = 99999;
    /**
     * Kept at 1 or more: the text watcher raises lower input to 1 and decreaseQuantity stops at 1.
     */
    private int quantity = 1;
    /**
     * Becomes true only when onTimeSet accepts a time. confirmOrder demands it unless a
     * durationDate came back from a chooser.
     */
    private boolean timeSelected = false;
    /**
     * dateInValidDays and nextDayValid are worked out in onDateSet for the picked weekday, reset
     * when a time is rejected, and read by isTimeAvailable to choose its time windows.
     */
    private boolean dateInValidDays = false;
    private boolean nextDayValid = false;  //下一个周期日包含当前周几
    /**
     * Set true when the date dialog opens and false after the first onDateSet, so a second date
     * callback from the same dialog is ignored.
     */
    private boolean dateSelectPending = true;
    /**
     * Built in onDateSet as year-month-day with no zero padding, then joined with selectedTime for
     * display and for the past-time check in isTimeAvailable.
     */
    private String selectedDate;
    private String selectedTime;

    /**
     * reserveId comes from the host activity; storeId and storeName stay null until a store is
     * chosen in ReserveStoreActivity.
     */
    private String reserveId;
    private String storeId;
    private String storeName;

    /**
     * Parsed from the item's comma-separated validDate on the first date pick and reused after
     * that.
     */
    private ArrayList<String> validDays;
    private List<Comment> comments = new ArrayList<>();
    private List<Voucher> vouchers = new ArrayList<>();

    private ReserveItem reserveItem;
    private CommentAdapter commentAdapter;
    private VoucherAdapter voucherAdapter;
    private PictureAdapter pictureAdapter;

    /**
     * Filled from the duration and date choosers. A non-empty durationDate makes confirmOrder skip
     * the time check and send duration fields in place of an expire date.
     */
    private String durationDate, durationKey, durationTime;
    private boolean showComments;
    /**
     * Unit prices from choosers. Every price update uses selectedPrice first, then durationPrice,
     * then the item's deposit.
     */
    private long durationPrice;
    private int selectedPrice;
    /**
     * Stays null until ChooseWaiterActivity returns a waiter. When set, its id goes back to that
     * activity as the current choice and into the order.
     */
    private Waiter selectedWaiter;

    //web
    private FragmentWebChromeClient chromeClient;
    /**
     * Passed to HtmlFormatter in initWebView; if that returns empty content, the item's
     * description is shown.
     */
    private String htmlKey;
    private String desc;
    private WebView webView;

    //酒店住宿天数
    private int hotelDays;

    /**
     * Takes no arguments: all item data is read from the host activity in onCreate.
     */
    public static ReserveDetailInfoFragment newInstance() {
        return new ReserveDetailInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other host leaves reserveItem and detailActivity null, and the view setup that
        // follows depends on both.
        if (getActivity() instanceof ReserveDetailActivity) {
            detailActivity = (ReserveDetailActivity) getActivity();
            reserveItem = detailActivity.getReserveItem();
            desc = reserveItem.getDesc();
            // A null or blank description is replaced by the shared empty string, so the WebView
            // always has something to render.
            if (desc == null || desc.trim().isEmpty()) {
                desc = getString(com.ixdelin.mobile.module.common.R.string.empty);
            }
            reserveId = detailActivity.getReserveId();
            // Read once here; initViews and loadComments rely on it to decide whether comments are
            // set up and fetched.
            showComments = detailActivity.showComment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflates and binds only on the first call. Later calls return the same view tree with
        // its current state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mreserve_fragment_reserve_detail_info, container, false);
            initViews(savedInstanceState);
        }
        return rootView;
    }

    /**
     * Only valid after rootView is inflated in onCreateView.
     */
    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Order matters: every widget is bound before bindReserveItem writes to them, mapview.onCreate
     * runs before the map is used in loadMapLocation, and the WebView exists before any HTML is
     * loaded.
     */
    private void initViews(Bundle savedInstanceState) {
        viewPager = (ViewPager) findView(R.id.view_pager);
        // The pager is given a height of 0.675 of the screen width; for a 1080 px wide screen that
        // is 729 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.675 * PriceFormatter.getScreenWidth(context)));
        viewPager.setLayoutParams(params);
        indicator = (NumberIndicator) findView(R.id.indicator);
        titleView = (TextView) findView(R.id.title);
        subtitleView = (TextView) findView(R.id.subtitle);
        priceView = (TextView) findView(R.id.tv_price);
        timeLayout = findView(R.id.time_layout);
        reserveNumLayout = findView(R.id.rl_reserve_num);

        hotelTimeLayout = rootView.findViewById(R.id.hotel_time_layout);
        hotelTimeStart = (TextView) rootView.findViewById(R.id.hotel_time_start);
        hotelTimeEnd = (TextView) rootView.findViewById(R.id.hotel_time_end);
        hotelTimeView = (TextView) rootView.findViewById(R.id.hotel_time);
        // hotelDays is still 0 here, so the label shows 0 until a hotel stay is chosen.
        hotelTimeView.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), hotelDays));

        minusButton = (ImageButton) findView(R.id.minus);
        plusButton = (ImageButton) findView(R.id.plus);
        numEdit = (EditText) findView(R.id.num);

        subLayout = (RelativeLayout) findView(R.id.sub_layout);
        waiterLayout = (RelativeLayout) findView(R.id.waiter_layout);
        reserveVoucherLayout = (RelativeLayout) findView(R.id.reserve_voucher_layout);
        canMinusVoucherLayout = (LinearLayout) findView(R.id.can_minus_layout);

        extraInfoLayout = (LinearLayout) findView(R.id.ll_extra_info);
        timeDisplay = (TextView) findView(R.id.time_display);
        reserveNumLabel = (TextView) findView(R.id.reserve_num_label);
        subInfo = (TextView) findView(R.id.sub_info);
        waiterLabel = (TextView) findView(R.id.tv_waiter);
        waiterName = (TextView) findView(R.id.tv_waiter_name);
        waiterIcon = (ImageView) findView(R.id.iv_waiter_icon);

        openTimeLayout = findView(R.id.rl_open_time);
        openTimeInfo = (TextView) findView(R.id.open_time_info);
        reserveNoticeTime = (TextView) findView(R.id.reserve_notice_time);
        reserveNotice = (TextView) findView(R.id.reserve_notice);
        reserveTagLayout = (AutoNextLineLayout) findView(R.id.reserve_tag);
        reserveUnit = (TextView) findView(R.id.reserve_unit);

        ll_map_location = findView(R.id.ll_map_location);
        ff_map = (FrameLayout) findView(R.id.ff_map);
        rl_map = (RelativeLayout) findView(R.id.rl_map);
        mapview = (MapView) findView(R.id.mapview);
        // The map box is the screen width less 20 dp, with half that as its height; at 1080 px and
        // a 3x density that gives 1020 px wide and 510 px high.
        int width = PriceFormatter.getScreenWidth(context) - IndicatorUtils.dp2px(context, 20.0);
        LinearLayout.LayoutParams mapParams = (LinearLayout.LayoutParams) ff_map.getLayoutParams();
        mapParams.height = (int) (width * 0.5);
        ff_map.setLayoutParams(mapParams);
        mapview.setFocusable(false);
        mapview.setFocusableInTouchMode(false);
        // Starts the MapView lifecycle. The later onResume, onPause, onSaveInstanceState and
        // onDestroy methods pass the matching calls to it.
        mapview.onCreate(savedInstanceState);

        // Voucher rows stay hidden until loadVouchers gets at least one voucher, and the waiter
        // row until bindReserveItem decides to show it.
        reserveVoucherLayout.setVisibility(View.GONE);
        waiterLayout.setVisibility(View.GONE);
        canMinusVoucherLayout.setVisibility(View.GONE);
        rl_map.setOnClickListener(this);
        reserveVoucherLayout.setOnClickListener(this);
        canMinusVoucherLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        subLayout.setOnClickListener(this);
        waiterLayout.setOnClickListener(this);
        // This looks up the same view as hotelTimeLayout; its clicks reach the hotel branch of
        // onClick.
        rootView.findViewById(R.id.hotel_time_layout).setOnClickListener(this);

        // Shares the vouchers list with loadVouchers, which refills that list in place and
        // notifies this adapter.
        voucherAdapter = new VoucherAdapter(vouchers);
        // Clamps typed input and keeps quantity and the shown price in step. Typing 0 becomes 1.
        // With maxNum 50, typing 120 becomes 50 and shows the max toast. With maxNum 99999 the
        // clamp happens without a toast. setText calls this watcher again with the clamped value,
        // which then passes both checks. Empty text changes nothing, so quantity keeps its last
        // value.
        numEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    int num = Integer.valueOf(s.toString());
                    if (num < 1) {
                        num = 1;
                        numEdit.setText(String.valueOf(1));
                        numEdit.setSelection(String.valueOf(1).length());
                    } else if (num > Math.min(maxNum, 99999)) {
                        num = Math.min(maxNum, 99999);
                        numEdit.setText(String.valueOf(num));
                        numEdit.setSelection(String.valueOf(num).length());
                        if (maxNum < 99999) {
                            ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_toast_max_num));
                        }
                    }
                    // Price order is selectedPrice, then durationPrice, then deposit. For example,
                    // a selectedPrice of 5000 with quantity 3 sends 15000 and 3 to the activity.
                    quantity = num;
                    if (selectedPrice > 0) {
                        detailActivity.updatePrice(selectedPrice * quantity, quantity);
                    } else if (durationPrice > 0) {
                        detailActivity.updatePrice(durationPrice * quantity, quantity);
                    } else {
                        detailActivity.updatePrice(reserveItem.getDeposit() * quantity, quantity);
                    }
                }
            }
        });
        // The cursor appears once the field is touched; returning false leaves normal touch
        // handling in place.
        numEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numEdit.setCursorVisible(true);
                return false;
            }
        });

        // Done hides the cursor again; returning false still lets the keyboard carry out its
        // default action.
        numEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    numEdit.setCursorVisible(false);
                }
                return false;
            }
        });
        // The cursor starts hidden; the plus and minus buttons hide it again.
        numEdit.setCursorVisible(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager position starts at 0 and the indicator at 1, so the first picture
                // shows as 1.
                indicator.setIndex(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        commentRecyclerView = (RecyclerView) findView(R.id.comment_recyclerview);
        // With comments off, commentAdapter is never created, and loadComments returns early, so
        // the adapter is never used.
        if (showComments) {
            // Nested scrolling is off and the size is not fixed, so the list grows with its
            // content inside the outer scrolling layout.
            commentRecyclerView.setNestedScrollingEnabled(false);
            commentRecyclerView.setHasFixedSize(false);
            commentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            commentAdapter = new CommentAdapter(comments, reserveId, 0, context);
            commentRecyclerView.setAdapter(commentAdapter);
        } else {
            commentRecyclerView.setVisibility(View.GONE);
        }
        // Runs before loadMapLocation and loadData, because both read fields of reserveItem that
        // this binding also relies on.
        bindReserveItem(reserveItem);
        loadMapLocation();

        initWebView(rootView);
        loadData();
    }

    /**
     * Builds the description WebView in code and adds it to webview_container. onDestroy removes
     * and destroys it again.
     */
    private void initWebView(View view) {
        context = getActivity();
        FrameLayout webViewContainer = (FrameLayout) view.findViewById(R.id.webview_container);
        String content = HtmlFormatter.getInstance(context).toHtml(htmlKey);
        // Built on the application context, not the activity.
        webView = new WebView(context.getApplicationContext());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Scripts in the loaded page can call the AndroidBridge object under the name
        // android_bridge.
        webView.addJavascriptInterface(new AndroidBridge(context), "android_bridge");
        webViewContainer.addView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ToastUtils2.logInfo("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UrlRouter.route(context, url, "");
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage(context.getString(R.string.ssl_error));
                builder.setPositiveButton(context.getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                builder.create().show();
            }
        });
        initWebChromeClient();
        // The description is wrapped in the adapter template string. It is used only when
        // HtmlFormatter returns empty content for htmlKey.
        String descHtml = String.format(getString(R.string.com_web_mobile_adapter), AndroidBridge.formatContent(desc));
        if (TextUtils.isEmpty(content)) {
            loadHtml(descHtml);
        } else {
            loadHtml(content);
        }
    }

    /**
     * Loads the HTML with an empty base URL as UTF-8 text/html. Links inside it still go through
     * shouldOverrideUrlLoading.
     */
    public void loadHtml(String html) {
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }

    private void initWebChromeClient() {
        chromeClient = new FragmentWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * The map section is hidden first and shown only by showMapLocation. That happens only when
     * location is available, the item's address type is 0, and the API holds a token.
     */
    private void loadMapLocation() {
        ll_map_location.setVisibility(View.GONE);
        if (!GeoUtils.isLocationAvailable(context)) {
            return;
        }
        if (reserveItem.getAddressType() != 0) {
            return;
        }
        if (TextUtils.isEmpty(ReserveApi2.getInstance().getToken())) {
            return;
        }
        double latitude = reserveItem.getLatitude();
        double longitude = reserveItem.getLongitude();
        // A latitude or longitude of exactly 0 counts as missing, so the shop's coordinates are
        // fetched by mall id instead.
        if (latitude != 0 && longitude != 0) {
            String city = AddressParser.getCity(reserveItem.getAddress());
            String road = AddressParser.getRoad(reserveItem.getAddress());
            showMapLocation(latitude, longitude, city, road);
        } else {
            loadShopLocation();
        }
    }

    /**
     * The coordinates and address parts are kept in fields so that a click on rl_map can open
     * StoreMapActivity for the same spot.
     */
    private void showMapLocation(double latitude, double longitude, String city, String road) {
        ll_map_location.setVisibility(View.VISIBLE);
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.road = road;
        // The map is set up once; with all gestures off, it is a still preview that the rl_map
        // click opens in full.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setZoomGesturesEnabled(false);
            aMap.getUiSettings().setAllGesturesEnabled(false);
        }
        LatLng mapCenter = new LatLng(latitude, longitude);
        // Each call adds a new marker and does not remove earlier ones.
        aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(mapCenter)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_reservation_location))).showInfoWindow();
        // The CameraPosition arguments are target, zoom 18, tilt 0 and bearing 30.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(mapCenter, 18, 0, 30)));
        TextView cityText = (TextView) findView(R.id.tv_city);
        TextView roadText = (TextView) findView(R.id.tv_road);
        if (!TextUtils.isEmpty(city)) {
            cityText.setText(city);
        } else {
            cityText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(road)) {
            roadText.setText(road);
        } else {
            roadText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the mall's shop for its coordinates. A null shop, zero coordinates or an error leave
     * the map section hidden.
     */
    private void loadShopLocation() {
        ReserveApi2.getInstance().getSimpleShop(reserveItem.getMallId(), new ResultCallback<SimpleShop>() {
            @Override
            public void onSuccess(SimpleShop simpleShop) {
                if (simpleShop != null) {
                    double latitude = simpleShop.getLatitude();
                    double longitude = simpleShop.getLongitude();
                    if (latitude != 0 && longitude != 0) {
                        String city = AddressParser.getCity(simpleShop.getAddressOrigin());
                        String road = AddressParser.getRoad(simpleShop.getAddressOrigin());
                        showMapLocation(latitude, longitude, city, road);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Uses the detail picture list when it has entries. Otherwise it uses one picture: the
     * rectangle picture if set, or else the plain one.
     */
    private void showPictures(ReserveItem reserveItem) {
        ArrayList<String> pics = new ArrayList<>();
        if (reserveItem.getDetailPics() != null && reserveItem.getDetailPics().size() > 0) {
            pics.addAll(reserveItem.getDetailPics());
        } else {
            pics.add(TextUtils.isEmpty(reserveItem.getRectanglePic()) ? reserveItem.getPic() : reserveItem.getRectanglePic());
        }
        pictureAdapter = new PictureAdapter(context, pics, null);
        viewPager.setAdapter(pictureAdapter);
        indicator.setItemCount(pics.size());
        // The indicator is reset to 1 to match the pager's first page.
        indicator.setIndex(1);
    }

    /**
     * Fills every item-based widget and sets maxNum from the item. A null item leaves the layout
     * as inflated.
     */
    private void bindReserveItem(final ReserveItem reserveItem) {
        if (reserveItem == null) {
            return;
        }
        titleView.setText(reserveItem.getName());
        subtitleView.setText(reserveItem.getSubTitle());
        showPictures(reserveItem);
        String priceText = context.getString(R.string.activity_reserve_money);
        // The deposit is divided by 100 for display, so a deposit of 1250 is shown as 12.5 through
        // the money format.
        priceText = String.format(priceText, reserveItem.getDeposit() / 100.0);
        priceView.setText(priceText);
        PriceFormatter.applyStyle(priceView);

        // Sends the bare deposit with quantity 1, while the watcher on numEdit will apply the
        // current quantity on later changes.
        detailActivity.updatePrice(reserveItem.getDeposit(), 1);

        List<Map<String, String>> definedInfoList = reserveItem.getSelfDefinedInfo();
        boolean hasExtraInfo = false;
        if (definedInfoList != null && !definedInfoList.isEmpty()) {
            // Each map adds at most one row, built from its first entry. Maps that are empty, or
            // whose key or value is empty, add nothing.
            for (Map<String, String> map : definedInfoList) {
                Set<Map.Entry<String, String>> entry = map.entrySet();
                if (entry.isEmpty()) {
                    continue;
                }
                // Only the first entry of each map is shown
                Iterator<Map.Entry<String, String>> iterator = entry.iterator();
                if (!iterator.hasNext()) {
                    continue;
                }
                Map.Entry<String, String> stringEntry = iterator.next();
                String key = stringEntry.getKey();
                String value = stringEntry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                hasExtraInfo = true;
                // Inflated with no parent; the row gets its layout params when added to
                // extraInfoLayout.
                View extraView = getLayoutInflater().inflate(R.layout.mreserve_view_business_self_defind, null);
                TextView keyText = (TextView) extraView.findViewById(R.id.tv_key);
                TextView valueText = (TextView) extraView.findViewById(R.id.tv_value);
                keyText.setText(key);
                valueText.setText(value);
                extraInfoLayout.addView(extraView);
            }
            if (hasExtraInfo) {
                extraInfoLayout.setVisibility(View.VISIBLE);
            }
        }
        // The extra section stays hidden when the list is null, empty or has no usable entry.
        if (!hasExtraInfo) {
            extraInfoLayout.setVisibility(View.GONE);
        }

        // Duration-based items ignore the range and stay at 99999. Otherwise the last part after
        // "-" is the limit, so "1-20" gives 20 and "15" gives 15. A value of 0, or text that is
        // not a number, gives 99999, and an empty range keeps the current maxNum.
        String rangeStr = reserveItem.getRange();
        // Setting the text calls the quantity watcher, which pushes the price for the current
        // quantity.
        numEdit.setText(String.valueOf(quantity));
        if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
            maxNum = 99999;
        } else if (reserveItem.getReserveDurationDay() != null
                && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate())
                && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
            maxNum = 99999;
        } else {
            if (!TextUtils.isEmpty(rangeStr)) {
                if (rangeStr.contains("-")) {
                    String[] ranges = rangeStr.split("-");
                    String maxStr = ranges[ranges.length - 1];
                    try {
                        maxNum = Integer.parseInt(maxStr);
                    } catch (Exception e) {
                        maxNum = 99999;
                    }
                } else {
                    try {
                        maxNum = Integer.parseInt(rangeStr);
                        if (maxNum == 0) {
                            maxNum = 99999;
                        }
                    } catch (Exception e) {
                        maxNum = 99999;
                    }
                }
                if (maxNum == 0) {
                    maxNum = 99999;
                }
            }
        }

        // The unit label is shown only for items whose type is not 1 and that have a quantity
        // unit.
        reserveUnit.setVisibility(View.GONE);
        if (reserveItem.getType() == 1) {
            reserveNumLabel.setText(R.string.activity_reserve_detail_reserve_product);
        } else {
            reserveNumLabel.setText(R.string.activity_reserve_detail_count);
            if (TextUtils.isEmpty(reserveItem.getQuantityUnit())) {
                reserveUnit.setVisibility(View.GONE);
            } else {
                reserveUnit.setVisibility(View.VISIBLE);
                reserveUnit.setText(String.format(getString(R.string.text_reserve_unit), reserveItem.getQuantityUnit()));
            }
        }
        // Type 2 swaps the date row for the hotel date row; with sub type 1 the quantity row is
        // hidden as well.
        if (reserveItem.getType() == 2) {
            if (reserveItem.getSubType() == 1) {
                reserveNumLayout.setVisibility(View.GONE);
            }
            timeLayout.setVisibility(View.GONE);
            hotelTimeLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(reserveItem.getAliasForDeposit())) {
        }
        // The store row is hidden when the item is not for all stores and has no store list, and
        // confirmOrder skips the store check for a hidden row.
        if (!reserveItem.isSupportAllStore() && (reserveItem.getAmaStore() == null ||
                (reserveItem.getAmaStore() != null && reserveItem.getAmaStore().size() == 0))) {
            subLayout.setVisibility(View.GONE);
        }
        // The store list is refilled in place from getStores, so a later click on the store row
        // sends the updated list. It runs only when the item already has a list, and a failed or
        // empty response keeps the old list.
        if (reserveItem.isSupportAllStore() && reserveItem.getAmaStore() != null) {
            ReserveApi2.getInstance().getStores(new ResultCallback<MaxResponse<ReserveStore>>() {
                @Override
                public void onSuccess(MaxResponse<ReserveStore> reserveStoreMaxResponse) {
                    if (reserveStoreMaxResponse != null && reserveStoreMaxResponse.getResults() != null && !reserveStoreMaxResponse.getResults().isEmpty()) {
                        reserveItem.getAmaStore().clear();
                        reserveItem.getAmaStore().addAll(reserveStoreMaxResponse.getResults());
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
        // validDate holds weekday numbers 1 to 7. "1,3,5" becomes the first, third and fifth names
        // of the week array. The trailing ", " becomes "; " and the valid time is added after it.
        // Parts that fail to parse are skipped.
        if (reserveItem.getValidDate() != null && !reserveItem.getValidDate().isEmpty()) {
            String[] weekArr = getResources().getStringArray(R.array.week);
            StringBuilder validInfo = new StringBuilder();
            ToastUtils2.logInfo(reserveItem.getValidDate());
            String[] dateParts = reserveItem.getValidDate().split(",");
            if (dateParts != null && dateParts.length > 0) {
                for (String str : dateParts) {
                    try {
                        validInfo.append(weekArr[Integer.parseInt(str) - 1] + ", ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            validInfo.replace(validInfo.length() - 2, validInfo.length(), "; ");
            validInfo.append(reserveItem.getValidTime());
            openTimeInfo.setText(validInfo.toString());
            openTimeLayout.setVisibility(View.VISIBLE);
        } else {
            openTimeLayout.setVisibility(View.GONE);
        }

        // The cancel notice is built from the item's pay type and duration and its time type and
        // duration.
        reserveNoticeTime.setText(ReserveStatusHelper.getCancelText(context, reserveItem.getImmutablePayType(), reserveItem.getImmutablePayDuration(), reserveItem.getImmutableTimeType(), reserveItem.getImmutableTimeDuration()));
        if (!TextUtils.isEmpty(reserveItem.getNotice())) {
            reserveNotice.setVisibility(View.VISIBLE);
            reserveNotice.setText(reserveItem.getNotice());
        } else {
            reserveNotice.setVisibility(View.GONE);
        }

        // Tags are rebuilt from scratch each time, so binding again does not repeat them.
        final ArrayList<String> tags = reserveItem.getTags();
        if (tags != null && !tags.isEmpty()) {
            reserveTagLayout.setVisibility(View.VISIBLE);
            reserveTagLayout.removeAllViews();
            for (String tag : tags) {
                TextView textView = new TextView(context);
                textView.setText(tag);
                textView.setTextSize(10f);
                textView.setBackgroundResource(R.drawable.bg_reserve_tag);
                textView.setTextColor(getResources().getColor(R.color.text_color_high_light));
                reserveTagLayout.addView(textView);
            }
        } else {
            reserveTagLayout.setVisibility(View.GONE);
            reserveTagLayout.removeAllViews();
        }

        //判断内容和服务员信息
        if (reserveItem.getType() == 1 && reserveItem.isSupportContend()) {
            waiterLayout.setVisibility(View.GONE);
        } else if (reserveItem.isVisualizeServer()) {
            waiterLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(reserveItem.getServerAlias())) {
                waiterLabel.setText(String.format(getString(R.string.choose_reserve_by_alias), reserveItem.getServerAlias()));
            } else {
                waiterLabel.setText(getString(R.string.choose_reserve_waiter));
            }
        } else {
            waiterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Both loads run at once, and each one returns early when the item does not need it.
        loadComments();
        loadVouchers();
    }

    /**
     * Replaces the comment list only when the response has results, so an empty response leaves
     * the list as it was.
     */
    private void loadComments() {
        if (!showComments) {
            return;
        }
        ReserveApi2.getInstance().loadComments(reserveId, new ResultCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> response) {
                if (response != null && response.getResults() != null && response.getResults().size() > 0) {
                    comments.clear();
                    comments.addAll(response.getResults());
                    commentAdapter.setTotalCount(response.getCount());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the adapter only redraws its current list.
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Ignores every click while no item is bound.
     */
    @Override
    public void onClick(View v) {
        if (reserveItem == null) {
            return;
        }
        if (v.getId() == R.id.time_layout) {
            // The date row opens one of four pickers, in this order: the slot chooser for items
            // with duration slots, the range chooser for a start and end day, the slot chooser
            // with a time type for day-time durations, or else the system date picker and then the
            // time picker.
            if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
                Intent intent = new Intent(context, DateChooseActivity.class);
                intent.putExtra("intent_key_reserve_id", reserveItem.getId());
                intent.putExtra("intent_key_current_range", quantity);
                intent.putExtra("intent_key_reserve_type", reserveItem.getType());
                startActivityForResult(intent, 11);
            } else if (reserveItem.getReserveDurationDay() != null
                    && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate())
                    && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
                // Both sides are 14-digit yyyyMMddHHmmss numbers, and the end date gets "235959"
                // added, so the whole last day still counts. A duration that ended before now
                // shows the overtime toast instead of the chooser.
                long now = Long.valueOf(DateFormatUtils.formatTime(Calendar.getInstance().getTimeInMillis(), "yyyyMMddHHmmss"));
                if ((Long.valueOf(reserveItem.getReserveDurationDay().getEndDate().replaceAll("-", "").concat("235959"))) <= now) {
                    ToastUtils2.showToast(context, R.string.mreserve_duration_overtime);
                    return;
                }
                Intent intent = new Intent(context, DateDurationChooseActivity.class);
                intent.putExtra("intent_key_current_range", quantity);
                intent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
                startActivityForResult(intent, 13);
            } else if (reserveItem.getReserveDurationDayTime() != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The end date is parsed to the start of that day and compared with server
                    // time. A parse failure skips the check and opens the chooser anyway.
                    long endTime = simpleDateFormat.parse(reserveItem.getReserveDurationDayTime().getEndDate()).getTime();
                    ToastUtils2.logDebug(reserveItem.getReserveDurationDayTime().getEndDate() + "--->" + endTime + "---" + ServerTime.now().getTime());
                    if (ServerTime.now().getTime() > endTime) {
                        ToastUtils2.showToast(context, R.string.mreserve_duration_overtime);
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, DateChooseActivity.class);
                intent.putExtra("intent_key_reserve_id", reserveItem.getId());
                intent.putExtra("intent_key_current_range", quantity);
                intent.putExtra("intent_key_reserve_type", reserveItem.getType());
                intent.putExtra("intent_key_reserve_time_type", reserveItem.getReserveTimeType());
                // The result comes back under request code 16, which also carries a per-unit
                // duration price.
                startActivityForResult(intent, 16);
            } else {
                showDatePicker();
            }
        } else if (v.getId() == R.id.hotel_time_layout) {
            Calendar calendar = Calendar.getInstance();
            // Today becomes a yyyyMMdd number: year times 10000, plus the 1-based month times 100,
            // plus the day; month index 2 and day 7 add 307. The stay must end after today.
            int hotelToday = calendar.get(Calendar.YEAR) * 10000 + (1 + calendar.get(Calendar.MONTH)) * 100 + calendar.get(Calendar.DATE);
            if (Integer.valueOf(reserveItem.getReserveDurationDay().getEndDate().replaceAll("-", "")) <= hotelToday) {
                ToastUtils2.showToast(context, R.string.mreserve_duration_overtime);
                return;
            }
            Intent intent = new Intent(context, DateDurationChooseActivity.class);
            intent.putExtra("intent_key_reserve_type", reserveItem.getType());
            intent.putExtra("intent_key_current_range", quantity);
            intent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
            // A stay that was already chosen is passed back in, so the chooser can show it as the
            // current selection.
            if (!hotelTimeStart.getText().toString().isEmpty()
                    && !hotelTimeEnd.getText().toString().isEmpty()) {
                intent.putExtra("intent_key_current_start", hotelTimeStart.getText());
                intent.putExtra("intent_key_current_end", hotelTimeEnd.getText());
            }
            startActivityForResult(intent, 15);
        } else if (v.getId() == R.id.minus) {
            numEdit.setCursorVisible(false);
            decreaseQuantity();
        } else if (v.getId() == R.id.plus) {
            numEdit.setCursorVisible(false);
            increaseQuantity();
        } else if (v.getId() == R.id.sub_layout) {
            ArrayList<ReserveStore> stores = reserveItem.getAmaStore();
            Intent intent = new Intent(context, ReserveStoreActivity.class);
            // The index returned under request code 10 points into this same list, which the
            // result handler reads.
            intent.putExtra("stores", stores);
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.waiter_layout) {
            Intent intent = new Intent(context, ChooseWaiterActivity.class);
            intent.putExtra("reserve_id", reserveId);
            if (!TextUtils.isEmpty(reserveItem.getServerAlias())) {
                intent.putExtra("waiter_alias", reserveItem.getServerAlias());
            } else {
                // Without a server alias, the chooser gets the default waiter label.
                intent.putExtra("waiter_alias", getString(R.string.reserve_waiter));
            }
            if (selectedWaiter != null) {
                intent.putExtra("waiter_id", selectedWaiter.getId());
            }
            startActivityForResult(intent, 14);
        } else if (v.getId() == R.id.reserve_voucher_layout
                || v.getId() == R.id.can_minus_layout) {
            showVoucherSheet();
        } else if (v.getId() == R.id.rl_map) {
            Intent intent = new Intent(context, StoreMapActivity.class);
            intent.putExtra("intent_key_name", getString(R.string.text_item_location));
            // City and road are joined with no separator to make the address.
            intent.putExtra("intent_key_address", city + road);
            intent.putExtra("intent_key_latitude", latitude);
            intent.putExtra("intent_key_longitude", longitude);
            intent.putExtra("intent_key_show_address", true);
            startActivity(intent);
        }
    }

    /**
     * Builds a new bottom sheet on each open but reuses the shared voucherAdapter, which already
     * holds the loaded vouchers.
     */
    private void showVoucherSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.mreserve_detail_bottom_sheet_voucher, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.addItemDecoration((new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(context, 8), 0)));
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Runs only when the item reports a usable voucher; results are sorted by sort ascending and
     * then by creation time, newest first.
     */
    private void loadVouchers() {
        if (!reserveItem.isExistsUsableVoucher()) {
            return;
        }
        ReserveApi2.getInstance().getVouchers(reserveId, "+sort,-createdAt", new ResultCallback<MaxResponse<Voucher>>() {
            @Override
            public void onSuccess(MaxResponse<Voucher> response) {
                // The voucher rows are shown only when at least one voucher arrives; an empty
                // response leaves them hidden.
                if (response.getResults() != null && response.getResults().size() > 0) {
                    vouchers.clear();
                    vouchers.addAll(response.getResults());
                    reserveVoucherLayout.setVisibility(View.VISIBLE);
                    canMinusVoucherLayout.setVisibility(View.VISIBLE);
                    showVoucherDiscounts();
                    voucherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.logInfo("fetchVoucherData throwable : " + throwable.getMessage());
                reserveVoucherLayout.setVisibility(View.GONE);
                canMinusVoucherLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Walks the vouchers in order and fills up to three slots, can_minus_1 to can_minus_3, with
     * man-jian vouchers of type 0 (face value) or type 1 (discount). Other vouchers are skipped
     * and do not use a slot. For [type 0 man-jian, type 2, type 1 man-jian], slots 1 and 2 are
     * filled and slot 3 stays as inflated.
     */
    private void showVoucherDiscounts() {
        int i = 0;
        int j = 0;
        while (i < vouchers.size()) {
            Voucher voucher = vouchers.get(i);
            if (j < 3 && voucher.getVoucherType() == 0 && voucher.isManJian()) {
                if (j == 0) {
                    TextView view = (TextView) canMinusVoucherLayout.findViewById(R.id.can_minus_1);
                    showFaceValueVoucher(view, voucher.getManJianMoney(), voucher.getFaceValue());
                } else if (j == 1) {
                    TextView view = (TextView) canMinusVoucherLayout.findViewById(R.id.can_minus_2);
                    showFaceValueVoucher(view, voucher.getManJianMoney(), voucher.getFaceValue());
                } else if (j == 2) {
                    TextView view = (TextView) canMinusVoucherLayout.findViewById(R.id.can_minus_3);
                    showFaceValueVoucher(view, voucher.getManJianMoney(), voucher.getFaceValue());
                }
                j++;
            } else if (j < 3 && voucher.getVoucherType() == 1 && voucher.isManJian()) {
                if (j == 0) {
                    TextView view = (TextView) canMinusVoucherLayout.findViewById(R.id.can_minus_1);
                    showDiscountVoucher(view, voucher.getManJianMoney(), voucher.getDiscountStr());
                } else if (j == 1) {
                    TextView view = (TextView) canMinusVoucherLayout.findViewById(R.id.can_minus_2);
                    showDiscountVoucher(view, voucher.getManJianMoney(), voucher.getDiscountStr());
                } else if (j == 2) {
                    TextView view = (TextView) canMinusVoucherLayout.findViewById(R.id.can_minus_3);
                    showDiscountVoucher(view, voucher.getManJianMoney(), voucher.getDiscountStr());
                }
                j++;
            }
            i++;
        }
    }

    /**
     * Both amounts are divided by 100, and each ".00" is removed from the formatted text, so 10000
     * and 1500 read as whole amounts, 100 and 15, where the format shows two decimals.
     */
    private void showFaceValueVoucher(TextView promoTextView, long price, long discount) {
        promoTextView.setVisibility(View.VISIBLE);
        promoTextView.setText(String.format(context.getString(R.string.activity_reserve_voucher_manjian_strip), price / 100.0f, discount / 100.0f).replace(".00", ""));
    }

    /**
     * The threshold is divided by 100 and formatted with the discount text, and ".00" is removed
     * the same way.
     */
    private void showDiscountVoucher(TextView promoTextView, long price, String discount) {
        promoTextView.setVisibility(View.VISIBLE);
        promoTextView.setText(StringFormatUtil.format(context, R.string.text_voucher_limit_by_discount, price / 100.0f, discount).replace(".00", ""));
    }

    /**
     * Does nothing at 1. setText calls the watcher, which updates the price.
     */
    private void decreaseQuantity() {
        if (quantity > 1) {
            quantity--;
            numEdit.setText(String.valueOf(quantity));
        }
    }

    /**
     * Refuses to pass maxNum and shows the max toast. On success, setText calls the watcher, which
     * updates the price.
     */
    private void increaseQuantity() {
        if (quantity + 1 <= maxNum) {
            quantity++;
            numEdit.setText(String.valueOf(quantity));
        } else {
            ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_toast_max_num));
        }
    }

    /**
     * Clears the earlier date and time and opens the dialog at today, with past days blocked.
     * onDateSet then opens the time picker.
     */
    private void showDatePicker() {
        selectedDate = "";
        selectedTime = "";
        dateSelectPending = true;
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.datepicker,
                dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Clears the time and timeSelected, so a cancelled dialog leaves confirmOrder asking for a
     * time. The dialog opens at the current time in 24-hour mode.
     */
    private void showTimePicker() {
        timeSelected = false;
        selectedTime = "";
        final Calendar c = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, R.style.datepicker, timeSetListener, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Checks the picked weekday against the item's valid days before the time picker opens. A
     * rejected day shows a toast and stops, so no time picker appears.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateInValidDays = false;
            nextDayValid = false;
            if (!dateSelectPending) {
                return;
            }
            dateSelectPending = false;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The picker's month is 0-based, so it is raised by one before the date string is
                // built.
                selectedDate = year + "-" + (++monthOfYear) + "-" + dayOfMonth;

                Date date = sdf.parse(selectedDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                dayOfWeek = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;   // Monday is 1, Sunday is 7

                if (reserveItem.getValidDate() != null && !reserveItem.getValidDate().isEmpty()) {
                    // Parsed only once; later picks reuse the cached list.
                    if (validDays == null) {
                        validDays = new ArrayList<>();
                        validDays.addAll(Arrays.asList(reserveItem.getValidDate().split(",")));
                    }

                    if (validDays.contains(String.valueOf(dayOfWeek))) {
                        dateInValidDays = true;
                    }

                    // When the valid time includes the next-day marker, the day after each valid
                    // day also counts. With valid days 5 and 7, a Monday pick (1) matches because
                    // 7 + 1 = 8 wraps to 1.
                    if (reserveItem.getValidTime().contains(getString(R.string.activity_reserve_next_day))) {
                        for (int i = 0; i < validDays.size(); i++) {
                            int nextDay = Integer.valueOf(validDays.get(i)) + 1;
                            nextDay = nextDay > 7 ? nextDay - 7 : nextDay;
                            if (dayOfWeek == nextDay) {
                                nextDayValid = true;
                                break;
                            }
                        }
                    }

                    if (!dateInValidDays && !nextDayValid) {
                        ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_ensure_time_in_range));
                        return;
                    }
                } else {
                    // An item with no valid days accepts every date.
                    dateInValidDays = true;
                }
                updateTimeDisplay();
                showTimePicker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Formats the hour and minute with the time format string. With a validTime set, it accepts
     * the time only if isTimeAvailable passes. A rejected time clears both day flags, which forces
     * a new date pick before isTimeAvailable can run again.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            selectedTime = String.format(getString(R.string.activity_reserve_time_format), hourOfDay, minute);
            if (reserveItem.getValidTime() != null) {
                try {
                    // A ParseException is logged and leaves timeSelected false, so the order still
                    // asks for a time.
                    if (isTimeAvailable(selectedTime)) {
                        updateTimeDisplay();
                        timeSelected = true;
                    } else {
                        dateInValidDays = false;
                        nextDayValid = false;
                        ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_ensure_time_in_range));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                updateTimeDisplay();
                timeSelected = true;
            }
        }
    };

    /**
     * Rejects any date and time already past. An empty validTime accepts the rest. Otherwise the
     * time is checked against originValidTime, split on "-" as "HH:mm-HH:mm". Both ends are parsed
     * on the same base day, so only the clock times are compared.
     */
    private boolean isTimeAvailable(String time) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (simpleDateFormat.parse(selectedDate + " " + time).before(Calendar.getInstance().getTime())) {
            return false;
        }
        if (reserveItem.getValidTime().isEmpty()) {
            return true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date selectedTimeDate = sdf.parse(time);
        String[] timeArr = reserveItem.getOriginValidTime().split("-");

        Date startTimeDate = null, nextDayStartTimeDate = null;
        // A valid day opens a window from the range start. A next-day match opens a window from
        // midnight, either as a second window or as the only one.
        if (dateInValidDays) {
            startTimeDate = sdf.parse(timeArr[0]);
            if (nextDayValid) {
                nextDayStartTimeDate = sdf.parse("00:00");
            }
        } else if (nextDayValid) {
            startTimeDate = sdf.parse("00:00");
        }

        Date endTimeDate = null, nextDayEndTimeDate = null;


        if (dateInValidDays) {
            endTimeDate = sdf.parse(timeArr[1]);
            // A range that crosses midnight has its end moved one day later. For 18:00-02:00 on a
            // valid day, 20:00 falls in 18:00 to 26:00 and is accepted, while 01:00 is rejected
            // unless the next-day window 00:00 to 02:00 also applies.
            if (startTimeDate.getTime() >= endTimeDate.getTime()) {
                endTimeDate = new Date(endTimeDate.getTime() + 24 * 60 * 60 * 1000);
            }
            if (nextDayValid) {
                nextDayEndTimeDate = sdf.parse(timeArr[1]);
            }
        } else if (nextDayValid) {
            endTimeDate = sdf.parse(timeArr[1]);
        }

        ToastUtils2.logInfo("checkTimeSelected " + sdf.format(startTimeDate) + "   " + sdf.format(selectedTimeDate) + "   " + sdf.format(endTimeDate));

        if (selectedTimeDate.getTime() <= endTimeDate.getTime() && selectedTimeDate.getTime() >= startTimeDate.getTime()) {
            return true;
        }

        // The second window exists only when the day is both a valid day and the day after one.
        if (nextDayStartTimeDate != null && nextDayEndTimeDate != null) {
            if (selectedTimeDate.getTime() <= nextDayEndTimeDate.getTime() && selectedTimeDate.getTime() >= nextDayStartTimeDate.getTime()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the current date and time into the date row; before a time is chosen, only the date
     * and a space show.
     */
    private void updateTimeDisplay() {
        timeDisplay.setText(selectedDate + " " + selectedTime);
    }

    /**
     * Checks run in this order: date chosen, time chosen unless a duration was picked, quantity
     * within maxNum, store chosen when its row shows, then network. The first failure shows its
     * toast and stops.
     */
    public void confirmOrder() {
        if ((timeLayout.getVisibility() == View.VISIBLE && timeDisplay.getText().toString().trim().isEmpty()) ||
                (hotelTimeLayout.getVisibility() == View.VISIBLE && (hotelTimeStart.getText().toString().isEmpty() || hotelTimeEnd.getText().toString().isEmpty()))) {
            ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_chose_date_please));
            return;
        }

        if (!timeSelected && TextUtils.isEmpty(durationDate)) {
            ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_chose_time_please));
            return;
        }

        if (quantity > maxNum) {
            ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_toast_max_num));
            return;
        }

        if (subLayout.getVisibility() == View.VISIBLE && subInfo.getText().toString().isEmpty()) {
            ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_chose_store_please));
            return;
        }

        if (!checkNetwork()) {
            errorShown = false;
            return;
        }

        ReserveOrder order = new ReserveOrder();
        // Without a duration, the expire date is parsed from the shown "date time" text. A parse
        // failure is logged and the order goes on without an expire date.
        if (TextUtils.isEmpty(durationDate)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                order.setExpireDate(simpleDateFormat.parse(timeDisplay.getText().toString()).getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            order.setDurationDate(durationDate);
            order.setDurationKey(durationKey);
            order.setDurationTime(durationTime);
            order.setDurationMax(maxNum);
        }

        // Type 1 sends the quantity as the range. Other types send it as orderQuantity with the
        // range "0".
        if (reserveItem.getType() == 1) {
            order.setRange(String.valueOf(quantity));
        } else {
            order.setOrderQuantity(quantity);
            order.setRange("0");
        }
        order.setStoreId(storeId);
        order.setStoreName(storeName);
        order.setType(reserveItem.getType());

        // Every order gets pay type 4; a zero deposit also sets status 2.
        if (reserveItem.getDeposit() == 0) {
            order.setPayType(4);
            order.setStatus(2);
        } else {
            order.setPayType(4);
        }

        // The stored user id must be numeric, since Integer.parseInt throws otherwise.
        order.setMemId(Integer.parseInt(UserManager.getInstance().getUserId(context)));
        // Uses the same price order as the quantity watcher, so the amount paid matches the last
        // price shown.
        if (selectedPrice > 0) {
            order.setPayMoney(selectedPrice * quantity);
        } else if (durationPrice > 0) {
            order.setPayMoney(durationPrice * quantity);
        } else {
            order.setPayMoney(reserveItem.getDeposit() * quantity);
        }
        order.setReserveType(reserveItem.getType());
        order.setReserveDeposit(reserveItem.getDeposit());
        order.setReserveId(Integer.parseInt(reserveItem.getId()));

        Intent intent = new Intent(context, ReserveConfirmActivity.class);
        intent.putExtra("order", order);
        // The whole item goes along as a Gson JSON string, not as a Parcelable.
        intent.putExtra("reserveItem", new Gson().toJson(reserveItem));
        if (selectedWaiter != null) {
            order.setServerId(selectedWaiter.getId());
            if (selectedWaiter.getUsername() != null) {
                order.setServerName(selectedWaiter.getUsername());
            }
            intent.putExtra("waiterInfo", selectedWaiter);
        }
        startActivity(intent);
    }

    /**
     * Each branch needs both its request code and RESULT_OK, so a cancelled chooser falls through
     * to the last else branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The returned index reads from the item's current store list; if the extra is
            // missing, it defaults to the first store.
            int index = data.getIntExtra("store", 0);
            ToastUtils2.logInfo("success return " + data.getIntExtra("store", 0));
            storeId = reserveItem.getAmaStore().get(index).getId();
            storeName = reserveItem.getAmaStore().get(index).getName();
            subInfo.setText(storeName);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            durationDate = data.getStringExtra("intent_duration_date");
            durationKey = data.getStringExtra("intent_duration_key");
            durationTime = data.getStringExtra("intent_duration_time");
            // A missing range extra keeps the current maxNum.
            maxNum = data.getIntExtra("intent_duration_range", maxNum);
            timeDisplay.setText(durationDate + " " + durationTime);
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            durationDate = data.getStringExtra("intent_duration_date");
            durationKey = data.getStringExtra("intent_duration_key");
            durationTime = data.getStringExtra("intent_duration_time");
            maxNum = data.getIntExtra("intent_duration_range", maxNum);
            timeDisplay.setText(durationDate + " " + durationTime);
            // The duration price is per unit and replaces the shown price right away;
            // selectedPrice still takes priority if it was set earlier.
            durationPrice = data.getLongExtra("duration_money", 0);
            detailActivity.updatePrice(durationPrice * quantity, quantity);
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            int price = data.getIntExtra("intent_key_price", 0);
            // A zero or missing price falls back to the item's deposit.
            price = price == 0 ? reserveItem.getDeposit() : price;
            selectedPrice = price;
            detailActivity.updatePrice(selectedPrice * quantity, quantity);
            String startDate = data.getStringExtra("intent_key_current_start");
            String endDate = data.getStringExtra("intent_key_current_end");
            // With no dates the row is cleared, with one day it shows that day, and otherwise it
            // shows start, the "to" text and end. Unlike request 15, this branch does not leave
            // the row unchanged when one date is missing.
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                timeDisplay.setText("");
            } else if (!TextUtils.isEmpty(startDate) && startDate.equals(endDate)) {
                timeDisplay.setText(startDate);
            } else {
                timeDisplay.setText(startDate.concat(getString(R.string.activity_reserve_date_choose_to)).concat(endDate));
            }
            durationDate = data.getStringExtra("intent_duration_date");
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            // A null waiter clears the name and icon, and confirmOrder then sends no server
            // fields.
            selectedWaiter = (Waiter) data.getSerializableExtra("waiter");
            if (selectedWaiter != null) {
                waiterName.setText(selectedWaiter.getUsername());
                ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, selectedWaiter.getAccountImage(), 32, 32)).placeholder(R.mipmap.ic_timeline_head).error(R.mipmap.ic_timeline_head).circleCrop().into(waiterIcon);
            } else {
                waiterName.setText("");
                waiterIcon.setImageResource(0);
            }
        } else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            int price = data.getIntExtra("intent_key_price", 0);
            price = price == 0 ? reserveItem.getDeposit() : price;
            selectedPrice = price;
            detailActivity.updatePrice(selectedPrice * quantity, quantity);
            String startDate = data.getStringExtra("intent_key_current_start");
            String endDate = data.getStringExtra("intent_key_current_end");
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                hotelTimeStart.setText(startDate);
                hotelTimeEnd.setText(endDate);
            }
            durationDate = data.getStringExtra("intent_duration_date");
            // The stay length is the number of "_" separators in durationDate: "a_b_c" gives 2,
            // and a value without "_" gives 0, which is raised to 1.
            hotelDays = durationDate.split("_").length - 1;
            if (hotelDays == 0) hotelDays = 1;
            hotelTimeView.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), hotelDays));
        } else {
            // Any other request code, or any cancelled chooser, is passed to the chrome client.
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Written by showMapLocation and read when rl_map is clicked; they stay at their defaults
     * while no location has been shown.
     */
    private double latitude;
    private double longitude;
    private String city, road;

    /**
     * Passes the lifecycle calls on to the MapView, which needs them to show and pause its map.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        // The WebView is removed from its container before destroy and the field is then cleared,
        // so the destroyed view is not used again.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
