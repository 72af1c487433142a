/*
 * Shows one order, fetched by id for the signed-in member, and lets the user act on it. fetchOrder
 * loads it into the shared order field and calls showOrder, which fills the header, price footer,
 * delivery, receipt and custom-field views and labels up to four action buttons by status. A tap
 * sends the button's label text to handleAction, which matches it against string resources. Status
 * changes are applied locally, sent to the server, then re-rendered and re-fetched. A binding
 * reservation panel books against the order, and statuses 10 and 11 show an AMap view of rider,
 * shop and receiver.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapters.OrderProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductArea;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReFetchOrderDataEvent;
import com.ixdelin.mobile.module.business.utils.DisplayUtils;
import com.ixdelin.mobile.module.business.utils.LimitBuyUtil;
import com.ixdelin.mobile.module.business.utils.MapBitmapUtil;
import com.ixdelin.mobile.module.business.utils.OrderExpressUtils;
import com.ixdelin.mobile.module.business.utils.ProductAreaBinder;
import com.ixdelin.mobile.module.common.activities.ExpressWebActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.PreSell;
import com.ixdelin.mobile.module.common.models.Prize;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.utils.CustomFieldsHelper;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ExpressNameUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.OrderConfirmUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ServerTimeUtils;
import com.ixdelin.mobile.module.common.utils.SingleClickListener;
import com.ixdelin.mobile.module.common.utils.SpanUtils;
import com.ixdelin.mobile.module.common.utils.ToastHelper;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;
import com.ixdelin.mobile.module.reverse.activities.DateChooseActivity;
import com.ixdelin.mobile.module.reverse.activities.DateDurationChooseActivity;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends BusinessBaseActivity implements View.OnClickListener {
    /**
     * The loaded order. It is null until the first fetch succeeds, which is why the remark,
     * QR-code and service handlers return early or skip when it is null. showOrder, handleAction
     * and the reservation code read it without checks, so they must only run after a fetch. Local
     * status changes made to it (optimistic updates, auto-cancel, delete) are what finish()
     * reports back to the caller.
     */
    private Order order;
    private String memberId;
    private TextView orderNoText;
    private TextView orderStateText;
    private TextView expressOrderTitle;
    private TextView expressOrderTime;
    private TextView transferPriceLabel, transferPriceData, totalPriceLabel;
    private TextView totalPriceData;
    private TextView voucherData, shoppingCardData, merchantData, integralData, balanceData, payMoney, payMoneyLabel, offPriceData, depositPrice, depositPriceLabel,
            depositPriceExpandLabel, restPrice, restPriceLabel, restPayTime, restTimerLabel;
    private View voucherLayout, shoppingCardLayout, integralLayout, balanceLayout, merchantLayout, offPriceDataLayout,
            preSellPriceLayout, restPayTimer, deliverSelfLayout, remarkLayout, customFieldEditLayout, receiptLayout, receiptDivider, receiptNumberDivider;
    private TextView remarksText, freightType;
    private TextView diffRemarkData;
    private View diffRemarkLayout;
    private TextView priceDiffData;
    private View priceDiffLayout, manjianLayout;
    private TextView manjianData;
    private TextView additionFeeName, additionFeePrice;
    private View additionFeeLayout;
    private TextView deliverSelfName;
    private TextView deliverSelfAddress;
    private TextView deliverSelfTime;
    private TextView payTypeText;
    private RecyclerView productList;
    private ProgressBar progressBar;
    private Dialog loadingDialog;
    private TextView headerRemarkText;
    private TextView memberNameText, memberPhoneText;

    private LinearLayout memberNameLayout, customFieldLayout, memberPhoneLayout;

    private Button actionButton1;
    private Button actionButton2;
    private Button actionButton3;
    private Button actionButton4;

    /**
     * Rebuilt on every showOrder so it always wraps the current order; the remark result replaces
     * the items in place and only notifies this adapter.
     */
    private OrderProductAdapter productAdapter;

    /**
     * Order id from the "id" extra, sent unchanged to getOrder or getCommunityOrder on every
     * fetch.
     */
    private String orderId;
    /**
     * Paging offset for the recommendation area. After each non-empty page it is set to the number
     * of recommended products held, and only refresh() resets it to 0; fetchOrder asks for
     * recommendations only while it is 0.
     */
    private int productOffset;
    /**
     * Holds the first non-empty recommendation result; later pages are merged into its product
     * list rather than replacing the object.
     */
    private ProductArea productArea;
    /**
     * When true, the next recommendation page is appended to productArea, otherwise it replaces
     * the list. It is cleared after any page that reaches the merge step and on any load error.
     */
    private boolean appendMode;
    /**
     * Set once a page comes back empty or with fewer than 10 products; refresh() clears it.
     */
    private boolean noMoreProducts = false;
    private ProductAreaBinder productRecommendPanel;

    /**
     * From the "check_by_leader" extra. It selects the community order endpoint, hides the QR-code
     * entry and makes showOrder hide every action button and the confirm area.
     */
    private boolean checkByLeader;
    private Toolbar toolbar;
    /**
     * Read from the supplyChain boolean resource. It hides the QR-code, mall and service entries,
     * makes the after-sale screens use the first item's order id, mall id and bill number, and
     * keeps the refund-progress shortcut from being chosen.
     */
    private boolean supplyChainFlag = false;

    private ImageButton backTopButton;
    private TextView pageText;
    private int screenWidth;

    private View timerLayout;
    private CountdownView timerCountdown;
    private TextView timerDay;
    private AMap map;
    /**
     * Marker positions built in drawMapMarkers and handed to the full map screen by openBigMap, so
     * the map must be drawn before it can be opened.
     */
    private LatLng riderPosition, receivePosition, shopPosition;
    private MapView mapView;
    private View telView;
    /**
     * Built on the first tap of the phone button and then reused for the rest of the activity.
     */
    private BottomSheetDialog phoneDialog;
    private TextView shipInfo;
    private TextView mallTitle;
    private View shopGetLayout;
    private TextView shopGetPhone;
    private TextView receiverName, receiverPhone, receiverAddress, orderTime;

    private TextView customEdit, customEditDone;
    /**
     * Created in showOrder only when custom attributes apply; the edit, save and activity-result
     * paths use it afterwards.
     */
    private CustomFieldsHelper customFieldHelper;
    /**
     * Attribute list from CustomAttrUtils with each attribute's value filled from the order's
     * stored custom fields; it is rendered again by the edit and save handlers.
     */
    private ArrayList<ProductOrderCustomAttr> customAttrs;

    private View bottomDivider, hotArea;

    // 绑定预约相关
    private RelativeLayout bindingReserveEnterLayout;
    private ImageView reserveImage;
    private TextView reserveTitle, reserveCountText, reserveButton, reserveRecordButton;
    /**
     * Reservation item bound to the order. showOrder sets it only when the order has a positive
     * mall reservation id and a binding item and its status is not 1, 6 or 7; the date check, time
     * check and createReserveOrder all read it.
     */
    private ReserveItem bindingReserveItem = null;
    /**
     * Reservations left. initBindingReserve seeds it from the first item's consume count and each
     * created reservation decrements it; at 0 updateReserveCount disables the reserve button.
     */
    private int reserveRemaining;
    /**
     * Set to this activity in onCreate and cleared in onDestroy; the progress dialog methods and
     * the reservation panel in showOrder do nothing once it is null.
     */
    private Context activityContext;
    private LoadingDialog progressDialog;

    /**
     * True when the order has exactly one item whose product type is 2. fetchOrder sets it before
     * showOrder, which uses it to hide reorder, after-sale, freight and QR-code views and to show
     * the balance fee as the paid amount.
     */
    private boolean virtualOrder;

    private TextView receiptHeading, receiptNumber, receiptType, receiptContent;

    private CountdownView restTimerCountdown;
    private RelativeLayout commodityLayout;
    private TextView commodityCode;
    private Button copyButton;
    /**
     * Set when the receive countdown ends; the next successful fetch then shows a status of 17 as
     * 7 once and clears the flag.
     */
    private boolean autoCancelFlag;

    /**
     * From the "intent_order_community" extra. With the community purchase resource on it shows
     * the member name and phone rows, and in status 14 it hides the pickup code.
     */
    private boolean communityOrderFlag;

    private TextView expressDetailTitle, expressDetail;
    private LinearLayout expressLayout;
    private View expressDetailLayout;

    /**
     * Weekday numbers parsed once from the reservation item's comma-separated validDate and reused
     * for every later date pick; 1 is Monday and 7 is Sunday, matching the conversion in
     * onDateSet.
     */
    private ArrayList<String> validDates;
    /**
     * Date from the date dialog, written as year, month and day joined by dashes without zero
     * padding, so month 3 and day 7 end in "-3-7".
     */
    private String reserveDate;
    private String reserveTime;
    /**
     * Text used as the reservation time: reserveDate, a space and reserveTime for the picker flow,
     * durationDate and durationTime for requests 11 and 16, or a single date or a range for
     * request 13.
     */
    private String reserveDateTime;
    /**
     * Set from the results of requests 11, 13 and 16. Whenever it is non-empty, createReserveOrder
     * sends durationDate, durationKey and durationTime instead of parsing reserveDateTime.
     */
    private String durationDate;
    private String durationKey;
    private String durationTime;

    /**
     * Inflates the layout, then initData builds every view and starts the first fetch.
     * mapView.onCreate must follow initData because mapView is only assigned inside initViews;
     * AMap's MapView needs this call, and the lifecycle calls forwarded further down, to display.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_order_detail);
        activityContext = this;
        initData();
        mapView.onCreate(savedInstanceState);
    }

    /**
     * Reads the member id, the supply-chain flag and the launch extras before any view is built,
     * because initViews reads checkByLeader and supplyChainFlag while wiring views and fetchOrder
     * sends memberId and orderId. An empty member id shows the login toast and calls finish().
     */
    private void initData() {
        supplyChainFlag = getResources().getBoolean(R.bool.supplyChain);

        memberId = UserManager.getInstance().getMemberId(this);
        if (TextUtils.isEmpty(memberId)) {
            ToastHelper.show(this, R.string.toast_please_login_first);
            finish();
        }
        orderId = getIntent().getStringExtra("id");
        checkByLeader = getIntent().getBooleanExtra("check_by_leader", false);
        communityOrderFlag = getIntent().getBooleanExtra("intent_order_community", false);

        initToolbar();
        initViews();
    }

    /**
     * Sets the toolbar title, the remark entry (hidden until showOrder decides) and the phone
     * button. Back navigation goes through finish() so that the order status result is set.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(R.string.activity_order_detail_title);
        headerRemarkText = (TextView) toolbar.findViewById(R.id.txt);
        headerRemarkText.setText(R.string.remarks_dialog_title);
        headerRemarkText.setVisibility(View.GONE);
        headerRemarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                Intent intent = new Intent(OrderDetailActivity.this, OrderRemarkActivity.class);
                intent.putExtra("intent_key_product_list", order.getItems());
                // Request 22: on RESULT_OK the order's items are replaced by the edited list
                // returned under the same key and the product adapter is notified.
                startActivityForResult(intent, 22);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        telView = findViewById(R.id.tel);
        findViewById(R.id.tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet is built once on the first tap and reused, so its two phone
                // entries reflect the order loaded at that moment. It reads order.getDistInfo()
                // without a null check; showOrder only makes the phone button visible when
                // distInfo is non-null.
                if (phoneDialog == null) {
                    phoneDialog = new BottomSheetDialog(OrderDetailActivity.this);
                    View timeView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.mbusiness_order_detail_bottom_sheet, null, false);
                    phoneDialog.setContentView(timeView);
                    TextView shopPhone = (TextView) timeView.findViewById(R.id.shop_phone);
                    TextView shipPhone = (TextView) timeView.findViewById(R.id.ship_phone);

                    // Each entry appears only when its phone is non-empty, and a tap dials that
                    // number through dial().
                    if (!TextUtils.isEmpty(order.getDistInfo().getShipperPhone())) {
                        shipPhone.setText(String.format(getString(R.string.bbc_activity_order_bottom_sheet_ship), order.getDistInfo().getShipperPhone()));
                        shipPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial(order.getDistInfo().getShipperPhone());
                            }
                        });
                    } else {
                        shipPhone.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(order.getDistInfo().getMallPhone())) {
                        shopPhone.setText(String.format(getString(R.string.bbc_activity_order_bottom_sheet_shop), order.getDistInfo().getMallPhone()));
                        shopPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial(order.getDistInfo().getMallPhone());
                            }
                        });
                    } else {
                        shopPhone.setVisibility(View.GONE);
                    }
                }
                phoneDialog.show();
            }
        });
    }

    /**
     * When an order has been loaded, returns RESULT_OK with its current status under
     * "intent_order_state_key" so the caller can update its list; local changes such as 20 after
     * delete or 7 after auto-cancel are what it reports. With no order loaded no result is set.
     */
    @Override
    public void finish() {
        if (order != null) {
            Intent intent = new Intent();
            intent.putExtra("intent_order_state_key", order.getOrderStatus());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Looks up all header, footer, pre-sale, reservation and button views and attaches listeners,
     * then runs initBackTop and finally fetchOrder; the fetch comes last because its callback
     * writes into these views. All four action buttons, the state text and the express row share
     * this activity's onClick.
     */
    private void initViews() {
        loadingDialog = ToastUtils.createLoadingDialog(this);
        progressBar = (ProgressBar) findViewById(R.id.order_detail_progress);

        actionButton1 = (Button) findViewById(R.id.order_detail_btn1);
        actionButton2 = (Button) findViewById(R.id.order_detail_btn2);
        actionButton3 = (Button) findViewById(R.id.order_detail_btn3);
        actionButton4 = (Button) findViewById(R.id.order_detail_btn4);

        actionButton1.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        actionButton3.setOnClickListener(this);
        actionButton4.setOnClickListener(this);

        productList = (RecyclerView) findViewById(R.id.order_detail_products);
        productList.setLayoutManager(new LinearLayoutManager(this));

        View headView = findViewById(R.id.head);
        mallTitle = (TextView) headView.findViewById(R.id.mall_title);

        // Opens the QR-code screen with the order id and bill number; the entry is hidden for
        // leader checks and supply-chain builds.
        headView.findViewById(R.id.order_qrcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order == null) {
                    return;
                }
                Intent intent = new Intent(OrderDetailActivity.this, QrCodeActivity.class);
                intent.putExtra("order_id", order.getId());
                intent.putExtra("bill_num", order.getBillNum());
                startActivity(intent);
            }
        });
        if (checkByLeader) {
            headView.findViewById(R.id.order_qrcode_layout).setVisibility(View.GONE);
        }

        headView.findViewById(R.id.mall_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getMallIntent gets the order's mall id; any exception, including one from
                    // order still being null, is caught and printed.
                    startActivity(IntentUtils.getMallIntent(OrderDetailActivity.this, order.getMallId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (supplyChainFlag) {
            headView.findViewById(R.id.order_qrcode_layout).setVisibility(View.GONE);
            headView.findViewById(R.id.mall_layout).setVisibility(View.GONE);
            headView.findViewById(R.id.mall_divider).setVisibility(View.VISIBLE);
        }

        timerLayout = headView.findViewById(R.id.timer_layout);
        timerCountdown = (CountdownView) headView.findViewById(R.id.timer_countdown);
        timerDay = (TextView) headView.findViewById(R.id.timer_day);

        timerLayout.setVisibility(View.GONE);

        orderStateText = (TextView) headView.findViewById(R.id.order_detail_state);
        orderStateText.setOnClickListener(this);

        expressLayout = (LinearLayout) headView.findViewById(R.id.order_express_layout);

        expressDetailLayout = headView.findViewById(R.id.order_express_detail_layout);
        expressDetailLayout.setOnClickListener(this);

        expressDetail = (TextView) headView.findViewById(R.id.order_express_detail);
        expressDetailTitle = (TextView) headView.findViewById(R.id.order_express_detail_title);
        expressOrderTime = (TextView) headView.findViewById(R.id.order_express_order_time);
        expressOrderTitle = (TextView) headView.findViewById(R.id.order_express_order_title);

        shopGetLayout = headView.findViewById(R.id.order_shop_get_layout);
        shopGetPhone = (TextView) headView.findViewById(R.id.order_shop_get_phone);

        receiverName = (TextView) headView.findViewById(R.id.order_receive_user);
        receiverPhone = (TextView) headView.findViewById(R.id.order_receive_user_phone);
        receiverAddress = (TextView) headView.findViewById(R.id.order_receive_address);

        mapView = (MapView) headView.findViewById(R.id.map);

        View footerView = findViewById(R.id.footer);

        // The service entry is clickable only when the support integer resource is below 1001;
        // otherwise, and in supply-chain builds, it is hidden.
        if (getResources().getInteger(R.integer.support) < 1001) {
            footerView.findViewById(R.id.order_service_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (order != null) {
                            startActivity(IntentUtils.getServiceIntent(OrderDetailActivity.this, order.getMallId()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            footerView.findViewById(R.id.order_service_layout).setVisibility(View.GONE);
        }
        if (supplyChainFlag) {
            footerView.findViewById(R.id.order_service_layout).setVisibility(View.GONE);
        }

        orderNoText = (TextView) footerView.findViewById(R.id.order_detail_no);
        totalPriceLabel = (TextView) footerView.findViewById(R.id.order_total_price_label);
        totalPriceData = (TextView) footerView.findViewById(R.id.order_total_price_data);

        transferPriceLabel = (TextView) footerView.findViewById(R.id.order_transfer_price_label);
        transferPriceData = (TextView) footerView.findViewById(R.id.order_transfer_price_data);
        offPriceData = (TextView) footerView.findViewById(R.id.order_off_price_data);

        additionFeeLayout = footerView.findViewById(R.id.addition_fee_layout);
        additionFeeName = (TextView) footerView.findViewById(R.id.order_addition_fee_name);
        additionFeePrice = (TextView) footerView.findViewById(R.id.order_addition_fee_price);

        voucherData = (TextView) footerView.findViewById(R.id.order_off_voucher_data);
        shoppingCardData = (TextView) footerView.findViewById(R.id.order_off_shopping_card_data);
        merchantData = (TextView) footerView.findViewById(R.id.merchant_data);
        integralData = (TextView) footerView.findViewById(R.id.order_off_integral_data);
        balanceData = (TextView) footerView.findViewById(R.id.order_off_balance_data);
        offPriceDataLayout = footerView.findViewById(R.id.order_off_price_data_layout);
        voucherLayout = footerView.findViewById(R.id.voucher_layout);
        shoppingCardLayout = footerView.findViewById(R.id.shopping_card_layout);
        manjianLayout = footerView.findViewById(R.id.manjian_layout);
        manjianData = (TextView) footerView.findViewById(R.id.manjian_data);
        merchantLayout = footerView.findViewById(R.id.merchant_layout);
        integralLayout = footerView.findViewById(R.id.integral_layout);
        balanceLayout = footerView.findViewById(R.id.balance_layout);
        payMoney = (TextView) footerView.findViewById(R.id.order_pay_money);
        payMoneyLabel = (TextView) footerView.findViewById(R.id.order_pay_money_label);
        orderTime = (TextView) footerView.findViewById(R.id.order_detail_time);
        memberNameLayout = (LinearLayout) footerView.findViewById(R.id.layout_member_name);
        memberPhoneLayout = (LinearLayout) footerView.findViewById(R.id.layout_member_phone);
        memberNameText = (TextView) footerView.findViewById(R.id.order_detail_pay_member_name);
        memberPhoneText = (TextView) footerView.findViewById(R.id.order_detail_pay__member_phone);
        payTypeText = (TextView) footerView.findViewById(R.id.order_detail_pay_type);

        preSellPriceLayout = findViewById(R.id.pre_sell_price_layout);
        depositPrice = (TextView) findViewById(R.id.deposit_price);
        depositPriceLabel = (TextView) findViewById(R.id.deposit_price_label);
        depositPriceExpandLabel = (TextView) findViewById(R.id.deposit_price_expand_label);
        restPrice = (TextView) findViewById(R.id.rest_price);
        restPriceLabel = (TextView) findViewById(R.id.rest_price_label);
        restPayTime = (TextView) findViewById(R.id.rest_pay_time);
        restPayTimer = findViewById(R.id.rest_pay_timer);
        restTimerLabel = (TextView) findViewById(R.id.rest_timer_label);
        restTimerCountdown = (CountdownView) findViewById(R.id.rest_timer_countdown);

        commodityLayout = (RelativeLayout) findViewById(R.id.commodity_layout);
        commodityCode = (TextView) findViewById(R.id.tv_commodity_code);
        copyButton = (Button) findViewById(R.id.btn_copy);

        freightType = (TextView) footerView.findViewById(R.id.order_detail_freight_type);
        deliverSelfLayout = footerView.findViewById(R.id.order_detail_deliver_self_layout);
        deliverSelfName = (TextView) footerView.findViewById(R.id.order_detail_deliver_self_name);
        deliverSelfAddress = (TextView) footerView.findViewById(R.id.order_detail_deliver_self_address);
        deliverSelfTime = (TextView) footerView.findViewById(R.id.order_detail_deliver_self_time);
        remarksText = (TextView) footerView.findViewById(R.id.order_detail_remarks);
        remarkLayout = footerView.findViewById(R.id.remark_layout);

        customFieldLayout = (LinearLayout) footerView.findViewById(R.id.ll_custom_field);
        customFieldEditLayout = footerView.findViewById(R.id.rl_custom_field_edit);
        customEdit = (TextView) footerView.findViewById(R.id.tv_custom_edit);
        customEditDone = (TextView) footerView.findViewById(R.id.tv_custom_edit_done);
        customFieldEditLayout.setVisibility(View.GONE);
        // Switches the custom fields into editing by rendering with mode 0, while showOrder and a
        // successful save render with mode 1, and swaps the edit link for the done link.
        customEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFieldHelper.render(customFieldLayout, customAttrs, 0, true, true);
                customEdit.setVisibility(View.GONE);
                customEditDone.setVisibility(View.VISIBLE);
            }
        });
        customEditDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCustomFields();
            }
        });

        diffRemarkData = (TextView) footerView.findViewById(R.id.diff_remark_data);
        diffRemarkLayout = footerView.findViewById(R.id.diff_remark_layout);

        priceDiffData = (TextView) footerView.findViewById(R.id.price_diff_data);
        priceDiffLayout = footerView.findViewById(R.id.price_diff_layout);

        shipInfo = (TextView) footerView.findViewById(R.id.order_detail_ship_info);

        receiptLayout = footerView.findViewById(R.id.receipt_layout);
        receiptDivider = footerView.findViewById(R.id.receipt_divider);
        receiptNumberDivider = footerView.findViewById(R.id.receipt_number_divider);

        receiptHeading = (TextView) footerView.findViewById(R.id.order_detail_receipt_heading);
        receiptNumber = (TextView) footerView.findViewById(R.id.order_detail_receipt_number);
        receiptType = (TextView) footerView.findViewById(R.id.order_detail_receipt_type);
        receiptContent = (TextView) footerView.findViewById(R.id.order_detail_receipt_content);

        // Copies the bill number to the clipboard as plain text, using it as both the clip label
        // and the content.
        footerView.findViewById(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(order.getBillNum(), order.getBillNum());
                clipboard.setPrimaryClip(clip);
                ToastHelper.show(OrderDetailActivity.this, R.string.activity_order_detail_copy_success);
            }
        });

        bottomDivider = footerView.findViewById(R.id.bottom_divider);
        hotArea = footerView.findViewById(R.id.hot_area);
        // The recommendation area starts hidden; loadRecommendProducts shows it only when a page
        // returns products.
        hotArea.setVisibility(View.GONE);

        // 绑定预约相关按钮
        bindingReserveEnterLayout = (RelativeLayout) findViewById(R.id.binding_reserve_enter_layout);
        reserveImage = (ImageView) findViewById(R.id.binding_enter_reserve_img);
        reserveTitle = (TextView) findViewById(R.id.binding_enter_reserve_title);
        reserveCountText = (TextView) findViewById(R.id.binding_enter_reserve_count_can);
        reserveButton = (TextView) findViewById(R.id.binding_enter_reserve_btn);
        reserveRecordButton = (TextView) findViewById(R.id.binding_reserve_record_btn);

        initBackTop();
        fetchOrder();
    }

    /**
     * Hides the page indicator and back-to-top button; the button scrolls the product list back to
     * position 0. screenWidth is read once here.
     */
    private void initBackTop() {

        screenWidth = PriceFormatter.getScreenWidth(this);

        pageText = (TextView) findViewById(R.id.page);
        backTopButton = (ImageButton) findViewById(R.id.back_top);
        pageText.setVisibility(View.GONE);
        backTopButton.setVisibility(View.GONE);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productList.scrollToPosition(0);
            }
        });
    }

    /**
     * validate() must pass before anything is sent. A bare Order carrying only the bill number and
     * the helper's values goes to updateCustomAttr. Only on success are the fields re-rendered in
     * mode 1 and the edit link restored; on error the fields stay editable and the error is shown
     * as a toast.
     */
    private void saveCustomFields() {
        if (!customFieldHelper.validate(this)) {
            return;
        }
        Order order = new Order();
        order.setBillNum(this.order.getBillNum());
        order.setCustomFields(customFieldHelper.getValues());
        BusinessApi.getInstance().updateCustomAttr(order, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                customFieldHelper.render(customFieldLayout, customAttrs, 1, true, true);
                customEdit.setVisibility(View.VISIBLE);
                customEditDone.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.show(OrderDetailActivity.this, e);
            }
        });
    }

    /**
     * Loads one page of up to 10 products from the "order_over" area starting at productOffset and
     * merges it into productArea. Example: a first page of 10 sets productOffset to 10; a next
     * page of 4 in append mode makes 14 products, sets productOffset to 14 and, being under 10,
     * sets noMoreProducts.
     */
    private void loadRecommendProducts() {
        BusinessApi.getInstance().getProductArea("order_over", productOffset, 10,
                new ResponseHandler.ResultCallback<ProductArea>() {
                    @Override
                    public void onSuccess(final ProductArea result) {
                        if (result == null || result.getProducts() == null || result.getProducts().isEmpty()) {
                            noMoreProducts = true;
                            // An empty page at offset 0 means there is nothing to recommend, so
                            // the area is hidden and the plain divider shown; an empty later page
                            // leaves what is already shown.
                            if (productOffset == 0) {
                                hotArea.setVisibility(View.GONE);
                                bottomDivider.setVisibility(View.VISIBLE);
                            }
                        } else {
                            hotArea.setVisibility(View.VISIBLE);
                            bottomDivider.setVisibility(View.GONE);
                            // The first non-empty result becomes productArea itself; later results
                            // are copied into its product list.
                            if (productArea == null) {
                                productArea = result;
                            } else {
                                if (appendMode) {
                                    productArea.getProducts().addAll(result.getProducts());
                                } else {
                                    productArea.getProducts().clear();
                                    productArea.getProducts().addAll(result.getProducts());
                                }
                                appendMode = false;
                            }
                            if (productRecommendPanel == null) {
                                // The binder is created once with 5dp spacing and binds the same
                                // productArea again on each page.
                                productRecommendPanel = new ProductAreaBinder(DisplayUtils.dpToPx(OrderDetailActivity.this, 5))
                                        .setShowHeader(true);
                            }
                            productRecommendPanel.bind(hotArea, productArea);

                            if (result.getProducts().size() < 10) {
                                noMoreProducts = true;
                            }
                            productOffset = productArea.getProducts().size();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure hides the area and clears appendMode, so the next load
                        // replaces rather than appends.
                        appendMode = false;
                        hotArea.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Sets the map up once: zoom controls off, scrolling on, any tap opens the full map, and
     * markers are drawn. Later calls do nothing because map is already set, so the markers reflect
     * the order at the first call.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    openBigMap();
                }
            });
            drawMapMarkers();
        }
    }

    /**
     * Renders the current order into every view. It runs after each fetch and again after local
     * status changes, so each part either sets both its visible and gone states or relies on the
     * button reset before the status switch. It reads order.getItems().get(0) in several places
     * and therefore needs at least one item.
     */
    private void showOrder() {
        // Express types other than 3 and 6 take the first branch: type 7 shows a pickup time,
        // otherwise tracking info when any exists. Types 3 and 6 take the delivery branch with
        // phone button, rider info, map and estimated delivery time.
        if (order.getExpress() != 3 && order.getExpress() != 6) {
            if (order.getExpress() == 7) {
                expressLayout.setVisibility(View.VISIBLE);
                expressOrderTitle.setText(R.string.shop_get_time);
                shopGetLayout.setVisibility(View.VISIBLE);
                shopGetPhone.setText(order.getPickupPhone());
                expressDetailLayout.setVisibility(View.GONE);
                long thisTime = System.currentTimeMillis();
                // Delivery times take priority; a value of 0 falls back to the pickup time for the
                // same end.
                long startTime = order.getDeliveryStartTime() == 0 ? order.getPickupStartTime() : order.getDeliveryStartTime();
                long endTime = order.getDeliveryEndTime() == 0 ? order.getPickupEndTime() : order.getDeliveryEndTime();
                SimpleDateFormat sf = new SimpleDateFormat(getString(R.string.format_date_show_type).concat(" HH:mm"));
                // A single point in time (end equal to start, or no end) uses the "today" pattern
                // when its day of month, month and year match now's.
                if (startTime == endTime || endTime == 0) {
                    Date thisDate = new Date(thisTime);
                    Date startDate = new Date(startTime);
                    if (thisDate.getDate() == startDate.getDate() && thisDate.getMonth() == startDate.getMonth() && thisDate.getYear() == startDate.getYear()) {
                        sf = new SimpleDateFormat(getString(R.string.activity_distribute_time_today).concat(" HH:mm"));
                    } else {
                        sf = new SimpleDateFormat(getString(R.string.format_date_show_type).concat(" HH:mm"));
                    }
                }
                // A real range prints start and end: start 10:00 and end 12:00 give the date
                // pattern with "10:00" followed by "-12:00". A single point prints only the start.
                SimpleDateFormat sfEnd = new SimpleDateFormat("-HH:mm");
                if (startTime != endTime && endTime != 0) {
                    expressOrderTime.setText(sf.format(new Date(startTime)).concat(sfEnd.format(new Date(endTime))));
                } else {
                    expressOrderTime.setText(sf.format(new Date(startTime)));
                }
            } else if (OrderExpressUtils.hasExpressInfo(order)) {
                // The tracking row replaces the time row; its summary is filled only for split
                // type 0, while split type 1 opens the per-package view when tapped.
                expressDetailLayout.setVisibility(View.VISIBLE);
                expressLayout.setVisibility(View.GONE);
                expressDetailTitle.setText(R.string.activity_order_detail_express);
                if (order.getOrderSplitType() == 0) {
                    expressDetail.setText(OrderExpressUtils.getExpressSummary(order));
                }
            }
        } else {
            // Delivery branch for express 3 and 6. The remark entry is hidden here and may be
            // shown again near the end of showOrder for status 4 or 5.
            headerRemarkText.setVisibility(View.GONE);
            if (order.getDistInfo() != null) {
                // The phone button appears for any status other than 1, 6 and 7 when either the
                // mall phone or the shipper phone is set.
                if (order.getOrderStatus() != 1 && order.getOrderStatus() != 6 && order.getOrderStatus() != 7
                        && (!TextUtils.isEmpty(order.getDistInfo().getMallPhone()) || !TextUtils.isEmpty(order.getDistInfo().getShipperPhone()))) {
                    telView.setVisibility(View.VISIBLE);
                }

                if (order.getDistInfo().getShipperName() != null) {
                    // Shown only once a shipper name exists; the shipper phone is appended after a
                    // space.
                    shipInfo.setVisibility(View.VISIBLE);
                    shipInfo.setText(String.format(getString(R.string.bbc_activity_order_ship_info), order.getDistInfo().getShipperName().concat(" ").concat(order.getDistInfo().getShipperPhone())));
                }
            }

            // The map is shown and set up only in statuses 10 and 11.
            if (order.getOrderStatus() == 11 || order.getOrderStatus() == 10) {
                mapView.setVisibility(View.VISIBLE);
                initMap();
            }
            expressLayout.setVisibility(View.VISIBLE);
            // These statuses hide the time row; the rest show either a delivery window or an
            // estimated arrival.
            if (order.getOrderStatus() == 12 || order.getOrderStatus() == 5 || order.getOrderStatus() == 6
                    || order.getOrderStatus() == 8 || order.getOrderStatus() == 9 || order.getOrderStatus() == 7) {
                expressLayout.setVisibility(View.GONE);
            } else {
                expressLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat sf = new SimpleDateFormat(getString(R.string.format_date_show_type).concat(" HH:mm"));
                long startTime = order.getDeliveryStartTime() == 0 ? order.getPickupStartTime() : order.getDeliveryStartTime();
                long endTime = order.getDeliveryEndTime() == 0 ? order.getPickupEndTime() : order.getDeliveryEndTime();
                // Shipping type 2 only changes the title; the time itself is filled in below.
                if (order.getShippingType() == 2) {
                    expressOrderTitle.setText(R.string.bbc_activity_order_confirm_self_fetch);
                }
                // Group orders, and any order with an end time, show the window itself rather than
                // an estimate.
                if (order.getItems().get(0).getGroupId() > 0 || endTime != 0) {
                    SimpleDateFormat sfTemp = new SimpleDateFormat(getString(R.string.format_date_show_type).concat(" HH:mm"));
                    SimpleDateFormat sfEndTemp = new SimpleDateFormat("-HH:mm");
                    if (startTime != endTime && endTime != 0) {
                        expressOrderTime.setText(sfTemp.format(new Date(startTime)).concat(sfEndTemp.format(new Date(endTime))));

                    } else {
                        expressOrderTime.setText(sfTemp.format(new Date(startTime)));
                    }
                } else {
                    // Without a start time the estimate is based on now for status 1, otherwise on
                    // the pay time, or on the creation time when no pay time is recorded.
                    if (startTime == 0) {
                        long time = 0;
                        if (order.getOrderStatus() == 1) {
                            time = System.currentTimeMillis();
                        } else {
                            time = order.getPayTime() != 0 ? order.getPayTime() : order.getCreatedAt();
                        }
                        startTime = time;
                    }
                    // Until a shipper has grabbed the order the estimate is the base time plus the
                    // expected delivery minutes times 60,000 ms; 30 minutes adds 1,800,000 ms.
                    if (order.getShipperGrabTime() == 0) {
                        expressOrderTime.setText(String.format(getString(R.string.bbc_activity_order_about_shipped_time), sf.format(startTime + order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000)));
                    } else {
                        long thisTime = System.currentTimeMillis();
                        String timeContent = String.format(getString(R.string.bbc_activity_order_about_shipped_time), sf.format(order.getShipperGrabTime() + order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000));
                        // After the grab the estimate counts from the grab time. Shipping type 2
                        // and group orders only show it; others also show the minutes left or the
                        // minutes late.
                        if (order.getShippingType() == 2 || order.getItems().get(0).getGroupId() > 0) {
                            expressOrderTime.setText(timeContent);
                        } else {
                            if (thisTime - order.getShipperGrabTime() < order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000) {
                                long leftTime = order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000 + order.getShipperGrabTime() - thisTime;
                                // Minutes are rounded up: 150,000 ms left is 2 whole minutes plus
                                // a 30,000 ms remainder, so 3 is shown.
                                long leftTimeInMinute = leftTime / (60 * 1000) + (leftTime % (60 * 1000) > 0 ? 1 : 0);
                                SpannableStringBuilder textSB = new SpannableStringBuilder(timeContent);
                                String targetStr = String.format(getString(R.string.bbc_activity_order_remain_shipped_time), leftTimeInMinute);
                                // The highlight covers the first place the number's digits occur
                                // in the formatted text.
                                int start = targetStr.indexOf(String.valueOf(leftTimeInMinute));
                                int end = start + String.valueOf(leftTimeInMinute).length();

                                textSB.append("，").append(SpanUtils.highlight(this, targetStr, R.color.text_color_high_light, start, end));
                                expressOrderTime.setText(textSB);
                            } else {

                                // Late case: the time past grab time plus expected time, rounded
                                // up to whole minutes in the same way.
                                long leftTime = thisTime - order.getShipperGrabTime() - order.getDistInfo().getExpectedDeliveryTime() * 60 * 1000;
                                long leftTimeInMinute = leftTime / (60 * 1000) + (leftTime % (60 * 1000) > 0 ? 1 : 0);

                                SpannableStringBuilder textSB = new SpannableStringBuilder(timeContent);
                                String targetStr = String.format(getString(R.string.bbc_activity_order_over_shipped_time), leftTimeInMinute);
                                int start = targetStr.indexOf(String.valueOf(leftTimeInMinute));
                                int end = start + String.valueOf(leftTimeInMinute).length();

                                textSB.append("，").append(SpanUtils.highlight(this, targetStr, R.color.text_color_high_light, start, end));
                                expressOrderTime.setText(textSB);
                            }
                        }
                    }

                }
            }

            // Shipping type 4 shows the pickup window for non-group orders, and for group orders
            // outside statuses 8, 1 and 9, overriding the time set above; otherwise the express
            // info row is shown with its title.
            if (order.getShippingType() == 4 && (order.getItems().get(0).getGroupId() == 0 || order.getItems().get(0).getGroupId() > 0 && order.getOrderStatus() != 8 && order.getOrderStatus() != 1 && order.getOrderStatus() != 9)) {
                expressLayout.setVisibility(View.VISIBLE);
                expressOrderTitle.setText(R.string.shop_get_time);
                shopGetLayout.setVisibility(View.VISIBLE);
                shopGetPhone.setText(order.getPickupPhone());
                expressDetailLayout.setVisibility(View.GONE);
                long thisTime = System.currentTimeMillis();
                long startTime = order.getDeliveryStartTime() == 0 ? order.getPickupStartTime() : order.getDeliveryStartTime();
                long endTime = order.getDeliveryEndTime() == 0 ? order.getPickupEndTime() : order.getDeliveryEndTime();
                SimpleDateFormat sf = new SimpleDateFormat(getString(R.string.format_date_show_type).concat(" HH:mm"));
                if (startTime == endTime || endTime == 0) {
                    Date thisDate = new Date(thisTime);
                    Date startDate = new Date(startTime);
                    if (thisDate.getDate() == startDate.getDate() && thisDate.getMonth() == startDate.getMonth() && thisDate.getYear() == startDate.getYear()) {
                        sf = new SimpleDateFormat(getString(R.string.activity_distribute_time_today).concat(" HH:mm"));
                    } else {
                        sf = new SimpleDateFormat(getString(R.string.format_date_show_type).concat(" HH:mm"));
                    }
                }
                SimpleDateFormat sfEnd = new SimpleDateFormat("-HH:mm");
                if (startTime != endTime && endTime != 0) {
                    expressOrderTime.setText(sf.format(new Date(startTime)).concat(sfEnd.format(new Date(endTime))));
                } else {
                    expressOrderTime.setText(sf.format(new Date(startTime)));
                }
            } else {
                expressDetailLayout.setVisibility(View.VISIBLE);
                expressDetailTitle.setText(R.string.bbc_activity_express_order_info);
            }
        }

        // Statuses 8, 9, 6 and 7 never show the tracking row, whatever the branches above chose.
        if (order.getOrderStatus() == 8 || order.getOrderStatus() == 9
                || order.getOrderStatus() == 6 || order.getOrderStatus() == 7) {
            expressDetailLayout.setVisibility(View.GONE);
        }

        // The reservation panel needs a live activity context, a positive mall reservation id, a
        // binding item and a status other than 1, 6 or 7. When any of these fail, the panel keeps
        // its previous visibility.
        boolean showReserve = order.getOrderStatus() != 1 && order.getOrderStatus() != 6 && order.getOrderStatus() != 7;
        if (activityContext != null && order.getMallReserveId() > 0 && order.getBindingReserveItem() != null && showReserve) {
            bindingReserveEnterLayout.setVisibility(View.VISIBLE);
            bindingReserveItem = order.getBindingReserveItem();
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.def_item_details)
                    .error(R.mipmap.def_item_details)
                    .fitCenter()
                    .dontAnimate();
            // Glide loads the item picture with the default image as both placeholder and error
            // image, fitted to centre and without animation.
            Glide.with(this)
                    .load(ImageUrlUtils.buildImageUrl(bindingReserveItem.getPic()))
                    .apply(requestOptions)
                    .into(reserveImage);
            reserveTitle.setText(bindingReserveItem.getName());
            initBindingReserve();
        }

        orderNoText.setText(String.format(getString(R.string.activity_my_order_no), order.getBillNum()));
        mallTitle.setText(order.getMallTitle());

        actionButton1.setVisibility(View.VISIBLE);
        actionButton2.setVisibility(View.GONE);
        order.getCustomFields();

        // All four buttons, the receive timer and the pickup-code row are reset first, so a
        // re-render after a status change starts clean; each case below only hides or relabels
        // what it needs.
        actionButton1.setVisibility(View.VISIBLE);
        actionButton2.setVisibility(View.VISIBLE);
        actionButton3.setVisibility(View.VISIBLE);
        actionButton4.setVisibility(View.VISIBLE);
        timerLayout.setVisibility(View.GONE);
        commodityLayout.setVisibility(View.GONE);

        // Each status sets the state text and the button labels. handleAction later matches these
        // exact label strings, so the label chosen here decides what a tap does. Statuses without
        // a case keep all four buttons visible with whatever labels they already had.
        switch (order.getOrderStatus()) {
            // Status 1: deposit payment when presell type is 2, normal payment otherwise; a
            // payment still waiting for confirmation changes the text and hides the confirm area.
            // Button 1 cancels.
            case 1:
                if (order.getPresellType() == 2) {
                    orderStateText.setText(R.string.morder_activity_my_order_state_need_pay_deposit);

                    actionButton3.setText(R.string.pre_sell_reserve_pay);
                    actionButton4.setVisibility(View.GONE);

                } else {
                    orderStateText.setText(R.string.activity_my_order_state_need_pay);
                    if (OrderConfirmUtils.isWaitingConfirm(order.getId())) {
                        orderStateText.setText(R.string.activity_order_wait_confirm_pay);
                        findViewById(R.id.order_detail_confirm_area).setVisibility(View.GONE);
                    }
                    actionButton3.setText(R.string.pay_button_title);
                    actionButton4.setVisibility(View.GONE);
                }
                actionButton1.setText(R.string.morder_cancel_order);
                actionButton2.setVisibility(View.GONE);
                break;
            case 2:
            case 17:
                // Status 17 always enters this branch; status 2 does too unless express is 7 or
                // shipping type is 4, which leads to the wait-for-pickup text further down.
                if ((order.getExpress() != 7 && order.getShippingType() != 4) || order.getOrderStatus() != 2) {
                    if (order.getExpress() != 3 && order.getExpress() != 6) {
                        orderStateText.setText(R.string.activity_my_order_state_deliver);
                        // After-sale or refund is offered only to orders whose first item has
                        // group id 0 or less, whose after-sale status is at most 3 or after-sale
                        // state non-zero, and whose shipping type is not 4. Pay method 1 gets the
                        // after-sale label, others the refund label; after-sale state 1 or refund
                        // status 1 or 2 switches to the in-progress label.
                        if (order.getItems().get(0).getGroupId() <= 0
                                && (order.getAfterSaleStatus() <= 3 || order.getAfterSaleState() != 0)
                                && order.getShippingType() != 4) {
                            if (order.getPayMethod() == 1) {
                                actionButton1.setText(getString(R.string.morder_apply_after_sale));
                            } else {
                                actionButton1.setText(getString(R.string.morder_apply_return_money));
                            }
                            if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1
                                    || order.getRefundStatus() == 2) {
                                actionButton1.setText(getString(R.string.morder_applying_after_sale));
                            }
                        } else {
                            actionButton1.setVisibility(View.GONE);
                        }
                        actionButton2.setVisibility(View.GONE);
                    } else {
                        // Express 3 or 6 in status 17 can be cancelled and runs the receive
                        // countdown, which may later auto-cancel the order.
                        if (order.getOrderStatus() == 17) {
                            orderStateText.setText(R.string.bbc_order_wait_merchant_receive);
                            actionButton1.setText(getString(R.string.morder_cancel_order));
                            startReceiveTimer();
                        } else {
                            orderStateText.setText(R.string.bbc_activity_order_detail_state_2);
                            if (order.getItems().get(0).getGroupId() > 0) {
                                actionButton1.setVisibility(View.GONE);
                            } else {
                                if (order.getPayMethod() == 1) {
                                    actionButton1.setText(getString(R.string.morder_apply_after_sale));
                                } else {
                                    actionButton1.setText(getString(R.string.morder_apply_return_money));
                                }
                            }

                            if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1
                                    || order.getRefundStatus() == 2) {
                                actionButton1.setText(getString(R.string.morder_applying_after_sale));
                            }
                        }
                        actionButton2.setText(R.string.bbc_activity_order_detail_shop_contact);
                    }
                } else {
                    orderStateText.setText(R.string.bbc_activity_order_detail_wait_shop_get);
                    actionButton1.setVisibility(View.GONE);
                    actionButton2.setText(R.string.bbc_activity_order_detail_shop_contact);
                }

                // The pickup-code row is only for status 2 here, and only when a code exists; the
                // copy button then copies it.
                if (order.getOrderStatus() == 2) {
                    if (TextUtils.isEmpty(order.getPickUpCode())) {
                        commodityLayout.setVisibility(View.GONE);
                    } else {
                        commodityLayout.setVisibility(View.VISIBLE);
                        commodityCode.setText(String.format(getString(
                                R.string.bbc_activity_order_community_qrcode), order.getPickUpCode()));
                        copyButton.setOnClickListener(this);
                    }
                }

                actionButton3.setText(R.string.morder_buy_again);
                actionButton4.setVisibility(View.GONE);
                break;
            // Status 3: after-sale is hidden for group orders, shipping type 4, after-sale status
            // above 3 with state 0, and community express-5 orders. Community express-5 orders
            // show only reorder on button 3; others get reorder on button 2 and receipt
            // confirmation on button 3.
            case 3:
                if (order.getShippingType() == 4) {
                    orderStateText.setText(R.string.bbc_activity_order_detail_wait_shop_got);
                } else {
                    orderStateText.setText(R.string.activity_my_order_state_delivered);
                }
                if (order.getItems().get(0).getGroupId() > 0 || order.getShippingType() == 4 ||
                        (order.getAfterSaleStatus() > 3 && order.getAfterSaleState() == 0)
                        || (order.isCommunityOrderFlag() && order.getExpress() == 5)) {
                    actionButton1.setVisibility(View.GONE);
                } else {
                    actionButton1.setText(getString(R.string.morder_apply_after_sale));
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4
                            || order.getAfterSaleStatus() == 5) {
                        actionButton1.setText(getString(R.string.morder_applying_after_sale));
                    }
                }
                if (order.getExpress() == 5 && order.isCommunityOrderFlag()) {
                    actionButton2.setVisibility(View.GONE);
                    actionButton3.setText(R.string.morder_buy_again);
                    actionButton3.setVisibility(View.VISIBLE);
                } else {
                    actionButton2.setText(R.string.morder_buy_again);
                    actionButton3.setText(R.string.morder_received_confirm);
                    actionButton3.setVisibility(View.VISIBLE);
                }
                actionButton4.setVisibility(View.GONE);
                break;
            // Status 4: delete, reorder, optional review and after-sale, with extra rules for
            // sales channel 4, order source 3 and weighed items. The review button appears only
            // when the comment resource is 1.
            case 4:
                orderStateText.setText(R.string.activity_my_order_state_done);
                actionButton1.setText(R.string.morder_delete_order);

                // 如果正在申请售后或者以及申请了退款，则不展示【删除订单】按钮
                if (order.getAfterSaleState() == 1 ||
                        order.getRefundStatus() == 1 || order.getSalesChannelsType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                }

                if (virtualOrder || order.getSalesChannelsType() == 4) {
                    actionButton3.setVisibility(View.GONE);
                } else {
                    actionButton3.setText(R.string.morder_buy_again);
                }
                if (getResources().getInteger(R.integer.business_order_is_comment_available) == 1) {
                    actionButton4.setText(R.string.morder_review_order);
                } else {
                    actionButton4.setVisibility(View.GONE);
                }

                if (order.getItems().get(0).getGroupId() > 0 || (order.getAfterSaleStatus() > 3
                        && order.getAfterSaleState() == 0) || order.getShippingType() == 4 || virtualOrder) {
                    actionButton2.setVisibility(View.GONE);
                } else {
                    // Sales channel 4 offers the refund only when the first item's consumed count
                    // equals its maximum consume count.
                    if (order.getSalesChannelsType() == 4) {
                        actionButton2.setText(getString(R.string.morder_apply_return_money));
                        if (order.getItems().get(0).getMaxConsumeNum() == order.getItems().get(0).getConsumeNum()) {
                            actionButton2.setVisibility(View.VISIBLE);
                        } else {
                            actionButton2.setVisibility(View.GONE);
                        }
                    } else {
                        actionButton2.setText(R.string.morder_apply_after_sale);
                    }
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4
                            || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(R.string.morder_applying_after_sale));
                        actionButton2.setVisibility(View.VISIBLE);
                    }
                }

                // For sales channel 4 with every button hidden the confirm area is removed;
                // otherwise it is shown again, which undoes a hide from an earlier render.
                if (order.getSalesChannelsType() == 4 && actionButton1.getVisibility() == View.GONE
                        && actionButton2.getVisibility() == View.GONE && actionButton3.getVisibility() == View.GONE
                        && actionButton4.getVisibility() == View.GONE) {
                    findViewById(R.id.order_detail_confirm_area).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.order_detail_confirm_area).setVisibility(View.VISIBLE);
                }

                if (order.getOrderSource() == 3) {
                    actionButton2.setVisibility(View.GONE);
                }
                // Any item with the cashier-weigh switch hides buttons 1 to 3, leaving at most
                // button 4.
                for (Item item : order.getItems()) {
                    if (item.isCashierWeighSwitch()) {
                        actionButton1.setVisibility(View.GONE);
                        actionButton2.setVisibility(View.GONE);
                        actionButton3.setVisibility(View.GONE);
                    }
                }
                break;
            // Status 5 follows status 4 without the review button; here a weighed item hides the
            // whole confirm area rather than single buttons.
            case 5:
                orderStateText.setText(R.string.activity_my_order_state_done);
                actionButton1.setText(R.string.morder_delete_order);

                // 如果正在申请售后或者已经申请了退款，则不展示【删除订单】按钮
                if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1 || order.getSalesChannelsType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                }
                if (order.getItems().get(0).getGroupId() > 0 || (order.getAfterSaleStatus() > 3
                        && order.getAfterSaleState() == 0)
                        || order.getShippingType() == 4 || virtualOrder) {
                    actionButton2.setVisibility(View.GONE);

                } else {
                    if (order.getSalesChannelsType() == 4) {
                        actionButton2.setText(getString(R.string.morder_apply_return_money));
                        if (order.getItems().get(0).getMaxConsumeNum() == order.getItems().get(0).getConsumeNum()) {
                            actionButton2.setVisibility(View.VISIBLE);
                        } else {
                            actionButton2.setVisibility(View.GONE);
                        }
                    } else {
                        actionButton2.setText(R.string.morder_apply_after_sale);
                    }
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4
                            || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(R.string.morder_applying_after_sale));
                    }
                }
                if (virtualOrder || order.getSalesChannelsType() == 4) {
                    actionButton3.setVisibility(View.GONE);
                } else {
                    actionButton3.setText(R.string.morder_buy_again);
                }
                actionButton4.setVisibility(View.GONE);
                if (order.getSalesChannelsType() == 4 && actionButton1.getVisibility() == View.GONE
                        && actionButton2.getVisibility() == View.GONE && actionButton3.getVisibility() == View.GONE
                        && actionButton4.getVisibility() == View.GONE) {
                    findViewById(R.id.order_detail_confirm_area).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.order_detail_confirm_area).setVisibility(View.VISIBLE);
                }


                for (Item item : order.getItems()) {
                    if (item.isCashierWeighSwitch()) {
                        findViewById(R.id.order_detail_confirm_area).setVisibility(View.GONE);
                    }
                }

                break;
            // Statuses 6 and 7: delete is hidden while after-sale state is 1 or refund status 1.
            // After-sale or refund is offered for non-group, non-virtual orders with shipping type
            // other than 4, after-sale status at most 3 or at least 8 or state non-zero, and a pay
            // time above 0 or pay method 8 or 1.
            case 6:
            case 7:
                orderStateText.setText(R.string.morder_activity_my_order_state_canceled_self);
                actionButton1.setText(R.string.morder_delete_order);
                if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1) {
                    actionButton1.setVisibility(View.GONE);
                }
                if (order.getItems().get(0).getGroupId() <= 0
                        && (order.getAfterSaleStatus() <= 3 || order.getAfterSaleStatus() >= 8 || order.getAfterSaleState() != 0)
                        && order.getShippingType() != 4 && !virtualOrder
                        && (order.getPayTime() > 0 || order.getPayMethod() == 8 || order.getPayMethod() == 1)) {
                    // Status 6 with a pay method other than 1 is labelled as a refund; every other
                    // case here is labelled as after-sale.
                    if (order.getPayMethod() != 1 && order.getOrderStatus() == 6) {
                        actionButton2.setText(getString(R.string.morder_apply_return_money));
                    } else {
                        actionButton2.setText(getString(R.string.morder_apply_after_sale));
                    }
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4
                            || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(R.string.morder_applying_after_sale));
                    }
                } else {
                    actionButton2.setVisibility(View.GONE);
                }
                actionButton4.setVisibility(View.GONE);
                if (order.getSalesChannelsType() == 4) {
                    actionButton3.setVisibility(View.GONE);
                    actionButton1.setVisibility(View.GONE);
                } else {
                    actionButton3.setText(R.string.morder_buy_again);
                }
                if (order.getSalesChannelsType() == 4 && actionButton1.getVisibility() == View.GONE
                        && actionButton2.getVisibility() == View.GONE && actionButton3.getVisibility() == View.GONE
                        && actionButton4.getVisibility() == View.GONE) {
                    findViewById(R.id.order_detail_confirm_area).setVisibility(View.GONE);
                }
                break;
            // Status 8 shows only the invite button on button 3.
            case 8:
                orderStateText.setText(R.string.morder_activity_my_order_state_wait_group);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setText(R.string.morder_group_invite);
                actionButton4.setVisibility(View.GONE);
                break;
            // Status 9 offers delete on button 1 and a group rejoin on button 3.
            case 9:
                orderStateText.setText(R.string.morder_activity_my_order_state_canceled);
                actionButton1.setText(R.string.morder_delete_order);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setText(R.string.morder_group_join_again);
                actionButton4.setVisibility(View.GONE);
                break;
            // Statuses 10 and 11 offer a call to the shipper and a reorder.
            case 10:
                orderStateText.setText(R.string.bbc_activity_order_detail_state_10);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setText(R.string.bbc_activity_order_detail_ship_contact);
                actionButton3.setText(R.string.morder_buy_again);
                actionButton4.setVisibility(View.GONE);
                break;
            case 11:
                orderStateText.setText(R.string.bbc_activity_order_detail_state_11);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setText(R.string.bbc_activity_order_detail_ship_contact);
                actionButton3.setText(R.string.morder_buy_again);
                actionButton4.setVisibility(View.GONE);
                break;
            // Status 12: delete is hidden during after-sale state 1, refund status 1 or shipping
            // type 4; after-sale is hidden for group orders or after-sale status above 3 with
            // state 0; review depends on the comment resource.
            case 12:
                orderStateText.setText(R.string.bbc_activity_order_detail_state_12);
                actionButton1.setText(R.string.morder_delete_order);
                // 如果正在申请售后或者以及申请了退款
                if (order.getAfterSaleState() == 1 || order.getRefundStatus() == 1 || order.getShippingType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                }
                if (order.getItems().get(0).getGroupId() > 0 || (order.getAfterSaleStatus() > 3
                        && order.getAfterSaleState() == 0)) {
                    actionButton2.setVisibility(View.GONE);
                } else {
                    actionButton2.setText(getString(R.string.morder_apply_after_sale));
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4
                            || order.getAfterSaleStatus() == 5) {
                        actionButton2.setText(getString(R.string.morder_applying_after_sale));
                    }
                }
                actionButton3.setText(R.string.morder_buy_again);
                if (getResources().getInteger(R.integer.business_order_is_comment_available) == 1) {
                    actionButton4.setText(R.string.morder_review_order);
                } else {
                    actionButton4.setVisibility(View.GONE);
                }
                break;
            case 13:
                orderStateText.setText(R.string.morder_activity_my_order_state_half_shipped);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setText(R.string.morder_buy_again);
                actionButton4.setVisibility(View.GONE);
                break;
            // Status 14 offers reorder and after-sale; the pickup code is hidden for community
            // orders and when empty.
            case 14:
                orderStateText.setText(R.string.community_order_tab_title_wait_fetch);
                actionButton3.setText(R.string.morder_buy_again);
                actionButton2.setVisibility(View.GONE);
                if (order.getItems().get(0).getGroupId() > 0 || (order.getAfterSaleStatus() > 3
                        && order.getAfterSaleState() == 0)
                        || order.getShippingType() == 4) {
                    actionButton1.setVisibility(View.GONE);
                } else {
                    actionButton1.setText(getString(R.string.morder_apply_after_sale));
                    if (order.getAfterSaleState() == 1 || order.getAfterSaleStatus() == 4
                            || order.getAfterSaleStatus() == 5) {
                        actionButton1.setText(getString(R.string.morder_applying_after_sale));
                    }
                }

                if (TextUtils.isEmpty(order.getPickUpCode()) || communityOrderFlag) {
                    commodityLayout.setVisibility(View.GONE);
                } else {
                    commodityLayout.setVisibility(View.VISIBLE);
                    commodityCode.setText(String.format(getString(R.string.bbc_activity_order_community_qrcode), order.getPickUpCode()));
                    copyButton.setOnClickListener(this);
                }

                actionButton4.setVisibility(View.GONE);
                break;
            case 16:
                orderStateText.setText(R.string.community_order_tab_title_wait_admin_confirm);
                actionButton3.setText(R.string.morder_buy_again);
                actionButton2.setVisibility(View.GONE);
                actionButton1.setVisibility(View.GONE);
                actionButton4.setVisibility(View.GONE);
                break;
            // Statuses 18 and 19 offer only the balance payment on button 3.
            case 18:
            case 19:
                orderStateText.setText(R.string.morder_activity_my_order_state_need_pay_rest);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setText(R.string.pre_sell_rest_pay);
                actionButton4.setVisibility(View.GONE);
                break;
            default:
                break;
        }


        // Button 3 takes the plain style when button 4 is also visible, otherwise the highlighted
        // style; the pre-sale block below may restyle it again.
        if (actionButton3.getVisibility() == View.VISIBLE && actionButton4.getVisibility() == View.VISIBLE) {
            actionButton3.setTextColor(getResources().getColor(R.color.text_color_black));
            actionButton3.setBackgroundResource(R.drawable.btn_order_normal);
        } else {
            actionButton3.setTextColor(getResources().getColor(R.color.bg_btn));
            actionButton3.setBackgroundResource(R.drawable.btn_order_normal_light);
        }

        // A leader viewing the order gets no actions at all.
        if (checkByLeader) {
            actionButton1.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
            actionButton4.setVisibility(View.GONE);
            findViewById(R.id.order_detail_confirm_area).setVisibility(View.GONE);
            if (order.getOrderStatus() != 3) {
                order.getOrderStatus();
            }
        }

        totalPriceLabel.setText(R.string.bbc_activity_my_order_total_label);
        // The goods total excludes freight and the additional fee: total 5000, freight 500 and
        // additional 200 give 4300, formatted by PriceFormatter.
        long totalPrice = order.getTotal() - order.getFreightFee() - order.getAdditionalFee();
        totalPriceData.setText(String.format(getString(R.string.activity_my_order_total),
                PriceFormatter.format(totalPrice)));
        int integralTotal = 0;
        boolean promotionAvailable = false;
        // Integral amounts are summed per item only for integral-shop orders; the flag is
        // order-wide, so either every item counts or none does.
        for (Item item : order.getItems()) {
            if (order.isIntegralShopFlag()) {
                integralTotal += item.getIntegralShopAmount();
                promotionAvailable = true;
            }
        }
        PriceFormatter.showTotalWithIntegral(totalPriceData, R.color.r_color_major,
                promotionAvailable, integralTotal, totalPrice);

        if (order.getExpress() == 3) {
            transferPriceLabel.setText(R.string.activity_my_order_freight_label_delivery);
            // Freight is divided by 100: for express 3 with one decimal place, so 350 shows "+
            // ¥3.5"; otherwise with two, "+ ¥3.50".
            transferPriceData.setText(String.format("+ ¥%1$.1f", ((float) order.getFreightFee()) / 100));
        } else {
            transferPriceLabel.setText(R.string.activity_my_order_freight_label);
            transferPriceData.setText(String.format("+ ¥%1$.2f", ((float) order.getFreightFee()) / 100));
        }
        PriceFormatter.stylePrice(transferPriceData);

        manjianData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getSpecialOfferFee())));
        PriceFormatter.stylePrice(manjianData);

        voucherData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getVoucherFee())));
        PriceFormatter.stylePrice(voucherData);

        shoppingCardData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getGiftCardPrice())));
        PriceFormatter.stylePrice(shoppingCardData);

        // The additional-fee row shows its alias and amount only for a positive fee.
        if (order.getAdditionalFee() > 0) {
            additionFeeLayout.setVisibility(View.VISIBLE);
            additionFeeName.setText(order.getAdditionalFeeAlias());
            additionFeePrice.setText(String.format(getString(R.string.product_price), PriceFormatter.format(order.getAdditionalFee())));
            PriceFormatter.styleSecondaryPrice(additionFeePrice);
        } else {
            additionFeeLayout.setVisibility(View.GONE);
        }

        integralData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getIntegralActualFee())));
        PriceFormatter.stylePrice(integralData);

        balanceData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getBalanceFee())));
        PriceFormatter.stylePrice(balanceData);

        // A zero discount hides the whole parent row of the discount text.
        if (order.getDiscountFee() == 0) {
            ((View) offPriceData.getParent()).setVisibility(View.GONE);
        } else {
            offPriceData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getDiscountFee())));
            PriceFormatter.stylePrice(offPriceData);
        }
        merchantData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getMerchantDiscountFee())));
        PriceFormatter.stylePrice(merchantData);

        payMoney.setText(String.format(getString(R.string.activity_my_order_total), PriceFormatter.format(order
                .getPayPrice())));
        PriceFormatter.stylePrice(payMoney);

        // Only a non-zero floating fee that applies before payment is shown: a positive fee uses
        // the same format as the deductions, a negative one the plus format with its absolute
        // value, so -150 is shown as 150 in the plus text.
        if (order.isFloatingIsBeforeThePayed() && order.getFloatingFee() != 0) {
            priceDiffLayout.setVisibility(View.VISIBLE);

            if (order.getFloatingFee() > 0) {
                priceDiffData.setText(String.format(getString(R.string.activity_my_order_vip), PriceFormatter.format(order.getFloatingFee())));
            } else {
                priceDiffData.setText(String.format(getString(R.string.activity_my_order_plus), PriceFormatter.format(Math.abs(order.getFloatingFee()))));
            }
            PriceFormatter.stylePrice(priceDiffData);
        } else {
            priceDiffLayout.setVisibility(View.GONE);
        }

        // Each deduction row whose amount is zero is hidden.
        if (order.getIntegralActualFee() == 0) {
            integralLayout.setVisibility(View.GONE);
        }
        if (order.getBalanceFee() == 0) {
            balanceLayout.setVisibility(View.GONE);
        }

        if (order.getVoucherFee() == 0) {
            voucherLayout.setVisibility(View.GONE);
        }

        if (order.getGiftCardPrice() == 0) {
            shoppingCardLayout.setVisibility(View.GONE);
        }

        if (order.getSpecialOfferFee() == 0) {
            manjianLayout.setVisibility(View.GONE);
        }

        if (order.getMerchantDiscountFee() == 0) {
            merchantLayout.setVisibility(View.GONE);
        }

        restPayTimer.setVisibility(View.GONE);

        // Presell type 2 shows the deposit and balance block. Until a final-payment offset time
        // exists, every deduction and fee row is hidden.
        if (order.getPresellType() == 2) {

            preSellPriceLayout.setVisibility(View.VISIBLE);


            if (order.getOffsetFinalPaymentAt() <= 0) {
                priceDiffLayout.setVisibility(View.GONE);
                integralLayout.setVisibility(View.GONE);
                balanceLayout.setVisibility(View.GONE);
                voucherLayout.setVisibility(View.GONE);
                offPriceDataLayout.setVisibility(View.GONE);
                shoppingCardLayout.setVisibility(View.GONE);
                manjianLayout.setVisibility(View.GONE);
                merchantLayout.setVisibility(View.GONE);
                additionFeeLayout.setVisibility(View.GONE);
            }

            // A deposit deduction adds the expand label with its amount; otherwise the label keeps
            // its space as INVISIBLE.
            if (order.getDepositDeductionPrice() > 0) {
                depositPriceExpandLabel.setVisibility(View.VISIBLE);
                depositPriceExpandLabel.setText(String.format(getString(R.string.morder_activity_my_order_expand_label), PriceFormatter.format(order.getDepositDeductionPrice())));
                PriceFormatter.styleSecondaryPrice(depositPrice);
            } else {
                depositPriceExpandLabel.setVisibility(View.INVISIBLE);
            }
            depositPrice.setText(String.format(getString(R.string.activity_my_order_product_price), PriceFormatter.format(order.getDepositPrice())));
            PriceFormatter.stylePrice(depositPrice);

            restPrice.setText(String.format(getString(R.string.activity_my_order_product_price), PriceFormatter.format(order.getFinalPaymentPrice())));
            PriceFormatter.stylePrice(restPrice);

            // The balance start time is read from the first item's pre-sale data.
            restPayTime.setText(new SimpleDateFormat(getString(R.string.pre_sell_rest_pay_time)).format(new Date(order.getItems().get(0).getPresell().getFinalPaymentStartAt())));
            // With no deposit paid, the deposit is highlighted and the paid amount is the deposit.
            // With the deposit paid but no final payment, the balance is highlighted and the paid
            // amount is the actual pay price once an offset time exists, else the final payment
            // price.
            if (order.getDepositPayTime() == 0) {
                depositPrice.setTextColor(getResources().getColor(R.color.text_color_high_light));
                depositPriceLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
                depositPriceExpandLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
                restPrice.setTextColor(getResources().getColor(R.color.r_color_major));
                restPriceLabel.setTextColor(getResources().getColor(R.color.r_color_major));
                payMoneyLabel.setText(R.string.morder_activity_my_order_deposit_label);
                payMoney.setText(String.format(getString(R.string.activity_my_order_total), PriceFormatter.format(order.getDepositPrice())));
                PriceFormatter.stylePrice(payMoney);
            } else if (order.getPayTime() <= 0) {
                depositPrice.setTextColor(getResources().getColor(R.color.text_color_black));
                depositPriceLabel.setTextColor(getResources().getColor(R.color.text_color_black));
                depositPriceExpandLabel.setTextColor(getResources().getColor(R.color.normal_hint_color));
                restPrice.setTextColor(getResources().getColor(R.color.text_color_high_light));
                restPriceLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
                if (order.getOffsetFinalPaymentAt() > 0) {
                    payMoneyLabel.setText(R.string.activity_order_actual_pay);
                    payMoney.setText(String.format(getString(R.string.activity_my_order_total), PriceFormatter.format(order.getPayPrice())));
                } else {
                    payMoneyLabel.setText(R.string.morder_activity_my_order_rest_label);
                    payMoney.setText(String.format(getString(R.string.activity_my_order_total), PriceFormatter.format(order.getFinalPaymentPrice())));
                }
                PriceFormatter.stylePrice(payMoney);

                //tricky 只用第一个Item里面的pre-sell
                final PreSell presell = order.getItems().get(0).getPresell();
                // Button 3 is disabled with the plain style first and re-enabled by whichever
                // window applies. The windows, checked in order: more than a day before balance
                // start, within a day of it, more than a day before balance end, within a day of
                // it, and after it.
                if (presell != null) {
                    restPayTimer.setVisibility(View.VISIBLE);

                    actionButton3.setEnabled(false);
                    actionButton3.setBackgroundResource(R.drawable.btn_order_normal);
                    actionButton3.setTextColor(getResources().getColor(R.color.r_color_assist_2));
                    //尾款开始时间大于一天
                    if (presell.getFinalPaymentStartAt() - System.currentTimeMillis() > 24 * 60 * 60 * 1000L) {
                        // Whole days are rounded up: 1.5 days to the start shows 2.
                        int days = (int) Math.ceil((presell.getFinalPaymentStartAt() - System.currentTimeMillis()) / (double) (24 * 60 * 60 * 1000L));
                        String content = String.format(getString(R.string.morder_pre_sell_rest_pay_to_begin), days);
                        int start = content.indexOf(String.valueOf(days));
                        int end = start + String.valueOf(days).length();
                        restTimerLabel.setText(SpanUtils.highlight(this, content, R.color.panic_color, start, end));
                        restTimerCountdown.setVisibility(View.GONE);
                    }
                    //尾款开始时间小于一天
                    else if (presell.getFinalPaymentStartAt() - System.currentTimeMillis() >= 0) {
                        restTimerLabel.setText(R.string.morder_pre_sell_rest_pay_to_begin_hour);
                        restTimerCountdown.setVisibility(View.VISIBLE);
                        restTimerCountdown.start((presell.getFinalPaymentStartAt() - System.currentTimeMillis()));
                        // When the start countdown ends the button is enabled and the same logic
                        // runs against the balance end; if that end is within a day, a second
                        // countdown disables the button and hides the timer when it expires.
                        restTimerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {

                                actionButton3.setEnabled(true);
                                actionButton3.setBackgroundResource(R.drawable.btn_order_normal_light);
                                actionButton3.setTextColor(getResources().getColor(R.color.bg_btn));

                                if (presell.getFinalPaymentEndAt() - System.currentTimeMillis() > 24 * 60 * 60 * 1000L) {
                                    actionButton3.setEnabled(true);
                                    int days = (int) Math.ceil((presell.getFinalPaymentEndAt() - System.currentTimeMillis()) / (double) (24 * 60 * 60 * 1000L));
                                    String content = String.format(getString(R.string.morder_pre_sell_rest_pay_to_end), days);
                                    int start = content.indexOf(String.valueOf(days));
                                    int end = start + String.valueOf(days).length();
                                    restTimerLabel.setText(SpanUtils.highlight(OrderDetailActivity.this, content, R.color.panic_color, start, end));
                                    restTimerCountdown.setVisibility(View.GONE);
                                } else if (presell.getFinalPaymentEndAt() - System.currentTimeMillis() >= 0) {
                                    actionButton3.setEnabled(true);
                                    restTimerLabel.setText(R.string.morder_pre_sell_rest_pay_to_end_hour);
                                    restTimerCountdown.setVisibility(View.VISIBLE);
                                    restTimerCountdown.start((presell.getFinalPaymentEndAt() - System.currentTimeMillis()));
                                    restTimerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                        @Override
                                        public void onEnd(CountdownView cv) {
                                            actionButton3.setEnabled(false);
                                            actionButton3.setBackgroundResource(R.drawable.btn_order_normal);
                                            actionButton3.setTextColor(getResources().getColor(R.color.r_color_assist_2));
                                            restPayTimer.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    //尾款结束时间大于一天
                    else if (presell.getFinalPaymentEndAt() - System.currentTimeMillis() > 24 * 60 * 60 * 1000L) {
                        // Balance window open with more than a day left: enabled, showing the
                        // rounded-up days to the end.
                        actionButton3.setEnabled(true);
                        actionButton3.setBackgroundResource(R.drawable.btn_order_normal_light);
                        actionButton3.setTextColor(getResources().getColor(R.color.bg_btn));
                        int days = (int) Math.ceil((presell.getFinalPaymentEndAt() - System.currentTimeMillis()) / (double) (24 * 60 * 60 * 1000L));
                        String content = String.format(getString(R.string.morder_pre_sell_rest_pay_to_end), days);
                        int start = content.indexOf(String.valueOf(days));
                        int end = start + String.valueOf(days).length();
                        restTimerLabel.setText(SpanUtils.highlight(this, content, R.color.panic_color, start, end));
                        restTimerCountdown.setVisibility(View.GONE);
                    }
                    //尾款结束时间小于一天
                    else if (presell.getFinalPaymentEndAt() - System.currentTimeMillis() >= 0) {
                        // Less than a day left: a countdown to the end that, on expiry, disables
                        // the button, hides the timer and sets the cancelled state text without a
                        // refetch.
                        actionButton3.setEnabled(true);
                        actionButton3.setBackgroundResource(R.drawable.btn_order_normal_light);
                        actionButton3.setTextColor(getResources().getColor(R.color.bg_btn));
                        restTimerLabel.setText(R.string.morder_pre_sell_rest_pay_to_end_hour);
                        restTimerCountdown.setVisibility(View.VISIBLE);
                        restTimerCountdown.start((presell.getFinalPaymentEndAt() - System.currentTimeMillis()));
                        restTimerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                actionButton3.setEnabled(false);
                                actionButton3.setBackgroundResource(R.drawable.btn_order_normal);
                                actionButton3.setTextColor(getResources().getColor(R.color.r_color_assist_2));

                                restPayTimer.setVisibility(View.GONE);
                                //状态修改为支付超时
                                orderStateText.setText(R.string.morder_activity_my_order_state_canceled_self);
                            }
                        });
                    } else {
                        // Past the balance end the button stays enabled and the timer is hidden.
                        actionButton3.setEnabled(true);
                        actionButton3.setBackgroundResource(R.drawable.btn_order_normal_light);
                        actionButton3.setTextColor(getResources().getColor(R.color.bg_btn));
                        restPayTimer.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The receiver block is shown for any order with a non-zero zone code, except community
        // express-5 orders when the hidden-address resource is on.
        if (order.getZoneCode() != 0 && (!order.isCommunityOrderFlag() || order.getExpress() != 5
                || !getResources().getBoolean(R.bool.bbc_hidden_address))) {
            findViewById(R.id.receiver_layout).setVisibility(View.VISIBLE);
            receiverName.setText(String.format(getString(R.string.activity_order_detail_receive_user), order.getName()));
            receiverPhone.setText(order.getTel());
            String address = order.getStreet();
            receiverAddress.setText(String.format(getString(R.string.activity_order_detail_receive_address), address));
        } else {
            findViewById(R.id.receiver_layout).setVisibility(View.GONE);
        }

        // Shipping type 4 reuses the receiver block for the mall address, with the mall icon and
        // underscores removed from the address.
        if (order.getShippingType() == 4) {
            findViewById(R.id.receiver_layout).setVisibility(View.VISIBLE);
            receiverName.setVisibility(View.GONE);
            receiverPhone.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.address_label)).setImageResource(R.mipmap.ic_mall_label);
            receiverAddress.setVisibility(View.GONE);
            TextView mallAddress = (TextView) findViewById(R.id.order_mall_address);
            mallAddress.setVisibility(View.VISIBLE);
            mallAddress.setText(order.getDistInfo().getMallAddress().replaceAll("_", ""));
        }

        // DateFormat.format accepts the creation time as a number of milliseconds as well as a
        // Date.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        orderTime.setText(String.format(getString(R.string.activity_order_detail_order_time),
                sf.format(order.getCreatedAt())));

        // Pay methods 1 to 6 and 8 have labels; any other method leaves the label empty.
        String payMethod = "";
        if (order.getPayMethod() == 1) {
            payMethod = getString(R.string.activity_order_detail_pay_type_0);
        } else if (order.getPayMethod() == 2) {
            payMethod = getString(R.string.activity_order_detail_pay_type_1);
        } else if (order.getPayMethod() == 3) {
            payMethod = getString(R.string.activity_order_detail_pay_type_2);
        } else if (order.getPayMethod() == 4) {
            payMethod = getString(R.string.activity_order_detail_pay_online);
        } else if (order.getPayMethod() == 6) {
            payMethod = getString(R.string.pro_activity_order_detail_pay_pal);
        } else if (order.getPayMethod() == 5) {
            payMethod = getString(R.string.union_pay_type);
        } else if (order.getPayMethod() == 8) {
            payMethod = getString(R.string.cash_pay_type);
        }
        payTypeText.setText(String.format(getString(R.string.activity_order_detail_pay_type), payMethod
        ));

        // An express of -10 is looked up as 0. Later lines override this text in turn: express 3
        // by shipping type (2 gives 5, 4 gives 7, others 4), express 6 as 6, a non-null express
        // alias from distInfo, and finally order source 3.
        String expressName = ExpressNameUtils.getExpressName(this, order.getExpress() == -10 ? 0 : order.getExpress());
        freightType.setText(String.format(getString(R.string.activity_order_detail_delivery_type), expressName));
        if (order.getExpress() == 3) {
            if (order.getShippingType() == 2) {
                freightType.setText(String.format(getString(R.string.activity_order_detail_delivery_type),
                        ExpressNameUtils.getExpressName(this, 5)));
            } else if (order.getShippingType() == 4) {
                freightType.setText(String.format(getString(R.string.activity_order_detail_delivery_type),
                        ExpressNameUtils.getExpressName(this, 7)));
            } else {
                freightType.setText(String.format(getString(R.string.activity_order_detail_delivery_type),
                        ExpressNameUtils.getExpressName(this, 4)));
            }
        } else if (order.getExpress() == 6) {
            freightType.setText(String.format(getString(R.string.activity_order_detail_delivery_type),
                    ExpressNameUtils.getExpressName(this, 6)));
        }

        if (order.getDistInfo() != null) {
            if (order.getDistInfo().getExpressAlias() != null) {
                freightType.setText(String.format(getString(R.string.activity_order_detail_delivery_type), order.getDistInfo().getExpressAlias()));
            }
            // The pickup point block is shown for express 5, for express 3 with shipping type 2,
            // and for community orders, but only when a delivery point id exists.
            if ((order.getExpress() == 5 || (order.getExpress() == 3 && order.getShippingType() == 2) || order.isCommunityOrderFlag())
                    && !TextUtils.isEmpty(order.getDistInfo().getDeliveryPointId())) {
                deliverSelfLayout.setVisibility(View.VISIBLE);
                deliverSelfName.setText(String.format(getString(R.string.activity_order_detail_delivery_point_name), order.getDistInfo().getDeliveryPointName()));
                deliverSelfAddress.setText(String.format(getString(R.string.activity_delivery_point_address), order.getDistInfo().getDeliveryPointAddress()));
                deliverSelfTime.setText(String.format(getString(R.string.activity_delivery_point_time), order.getDistInfo().getDeliveryPointServerTime()));
            } else {
                deliverSelfLayout.setVisibility(View.GONE);
            }
        }

        // 团长下单 在订单详情显示客户信息
        if (getResources().getBoolean(R.bool.bbc_community_purchase_model) && communityOrderFlag) {
            // Member name and phone rows appear only in community purchase builds opened with the
            // "intent_order_community" extra.
            memberNameLayout.setVisibility(View.VISIBLE);
            memberPhoneLayout.setVisibility(View.VISIBLE);
            memberNameText.setText(String.format(getString(R.string.activity_order_detail_member_name), order.getMemberNickName()));
            memberPhoneText.setText(String.format(getString(R.string.activity_order_detail_member_phone), order.getMemberPhone()));
        } else {
            memberNameLayout.setVisibility(View.GONE);
            memberPhoneLayout.setVisibility(View.GONE);
        }

        // Empty remarks fall back to the no-value text, and the row is then hidden.
        remarksText.setText(String.format(getString(R.string.activity_order_detail_remarks),
                TextUtils.isEmpty(order.getRemarks()) ? getString(R.string.activity_order_detail_no_string) : order.getRemarks()));
        if (TextUtils.isEmpty(order.getRemarks())) {
            remarkLayout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(order.getFloatingRemarks())) {
            diffRemarkLayout.setVisibility(View.GONE);
        } else {
            diffRemarkLayout.setVisibility(View.VISIBLE);
            diffRemarkData.setText(order.getFloatingRemarks());
        }

        // The receipt block appears only when a heading exists; type and content fall back to the
        // no-value text, and a missing receipt number hides its row and divider.
        if (TextUtils.isEmpty(order.getReceiptHeading())) {
            receiptLayout.setVisibility(View.GONE);
            receiptDivider.setVisibility(View.GONE);
        } else {
            receiptHeading.setText(String.format(getString(R.string.activity_order_detail_receipt_heading),
                    TextUtils.isEmpty(order.getReceiptHeading())
                            ? getString(R.string.activity_order_detail_no_string)
                            : order.getReceiptHeading()));
            if (!TextUtils.isEmpty(order.getReceiptNumber())) {
                receiptNumber.setText(String.format(getString(R.string.activity_order_detail_receipt_number),
                        order.getReceiptNumber()));
            } else {
                receiptNumber.setVisibility(View.GONE);
                receiptNumberDivider.setVisibility(View.GONE);
            }

            receiptType.setText(String.format(getString(R.string.activity_order_detail_receipt_type),
                    TextUtils.isEmpty(order.getReceiptType())
                            ? getString(R.string.activity_order_detail_no_string)
                            : order.getReceiptType()));
            receiptContent.setText(String.format(getString(R.string.activity_order_detail_receipt_content),
                    TextUtils.isEmpty(order.getReceiptContent())
                            ? getString(R.string.activity_order_detail_no_string)
                            : order.getReceiptContent()));
        }

        productAdapter = new OrderProductAdapter(this, order);
        productList.setAdapter(productAdapter);

        // The toolbar remark entry appears for statuses 4 and 5 when the remark resource is 1.
        if (1 == getResources().getInteger(R.integer.bbc_order_is_remark_available)
                && (order.getOrderStatus() == 4 || order.getOrderStatus() == 5)) {
            headerRemarkText.setVisibility(View.VISIBLE);
        }

        LinkedHashMap<String, String> fields = order.getCustomFields();
        customAttrs = CustomAttrUtils.getOrderCustomAttrs(this);
        // Custom attributes are shown only for orders with presell type 0 and a non-empty
        // attribute list.
        if (customAttrs != null && customAttrs.size() > 0 && order.getPresellType() == 0) {
            customFieldHelper = new CustomFieldsHelper(this);
            boolean canEdit = false;
            for (ProductOrderCustomAttr customAttr : customAttrs) {
                if (fields != null && fields.containsKey(customAttr.getKey())) {
                    String value = fields.get(customAttr.getKey());
                    // A stored value wrapped in brackets is read as a JSON string array, so
                    // ["a","b"] becomes a two-item list; any other value becomes a one-item list.
                    if (value.startsWith("[") && value.endsWith("]")) {
                        customAttr.setValue(new Gson().fromJson(value, new TypeToken<ArrayList<String>>() {
                        }.getType()));
                    } else {
                        customAttr.setValue(Arrays.asList(value));
                    }
                }
                // Editing is offered when at least one attribute is user-editable and not
                // console-only, and only in statuses 1, 2 and 17.
                if (!customAttr.isOnlyConsoleFillInSwitch() && customAttr.isAllowUserEdit()) {
                    canEdit = true;
                }
            }
            customFieldHelper.render(customFieldLayout, customAttrs, 1, true, true);
            if (canEdit && (order.getOrderStatus() == 1
                    || order.getOrderStatus() == 2
                    || order.getOrderStatus() == 17)) {
                customFieldEditLayout.setVisibility(View.VISIBLE);
                customEdit.setVisibility(View.VISIBLE);
                customEditDone.setVisibility(View.GONE);
            } else {
                customFieldEditLayout.setVisibility(View.GONE);
            }
        } else {
            customFieldEditLayout.setVisibility(View.GONE);
            customFieldLayout.setVisibility(View.GONE);
        }

        // Order source 3 always shows the delivery type looked up for -2, overriding every choice
        // above.
        if (order.getOrderSource() == 3) {
            freightType.setVisibility(View.VISIBLE);
            freightType.setText(String.format(getString(R.string.activity_order_detail_delivery_type),
                    ExpressNameUtils.getExpressName(this, -2)));
        }
        // Virtual orders drop the freight, QR-code and transfer rows and show the balance fee as
        // the paid amount.
        if (virtualOrder) {
            freightType.setVisibility(View.GONE);
            findViewById(R.id.order_detail_freight_type_divide).setVisibility(View.GONE);
            findViewById(R.id.order_qrcode_layout).setVisibility(View.GONE);
            ((View) transferPriceLabel.getParent()).setVisibility(View.GONE);
            payMoney.setText(String.format(getString(R.string.activity_my_order_total), PriceFormatter.format(order.getBalanceFee())));
            PriceFormatter.stylePrice(payMoney);
        }

        // Sales channel 4 drops the same freight, QR-code and transfer rows.
        if (order.getSalesChannelsType() == 4) {
            freightType.setVisibility(View.GONE);
            findViewById(R.id.order_detail_freight_type_divide).setVisibility(View.GONE);
            findViewById(R.id.order_qrcode_layout).setVisibility(View.GONE);
            ((View) transferPriceLabel.getParent()).setVisibility(View.GONE);
        }

    }

    /**
     * Points ReserveApi2 at the item's mall, seeds the remaining count from the first item's
     * consume count and wires the reserve and record buttons. The reserve button picks one flow
     * from the item's data, in this order: status 0 refused, duration slots (request 11), a day
     * range (request 13), a day-time range (request 16), otherwise the date and time pickers.
     */
    public void initBindingReserve() {
        if (bindingReserveItem != null) {
            ReserveApi2.getInstance().setMallId(bindingReserveItem.getMallId());
            reserveRemaining = order.getItems().get(0).getConsumeNum();
            reserveButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (bindingReserveItem.getStatus() == 0) {
                        Toast.makeText(
                                OrderDetailActivity.this,
                                OrderDetailActivity.this.getResources().getString(R.string.activity_order_remind_disable)
                                , Toast.LENGTH_SHORT
                        ).show();
                        return;
                    }
                    // 区间预约
                    if (bindingReserveItem.getReserveDuration() != null && bindingReserveItem.getReserveDuration().size() > 0) {
                        Intent intent = new Intent(OrderDetailActivity.this, DateChooseActivity.class);
                        intent.putExtra("intent_key_reserve_id", bindingReserveItem.getId());
                        intent.putExtra("intent_key_current_range", 1);
                        intent.putExtra("intent_key_reserve_type", bindingReserveItem.getType());
                        intent.putExtra("is_from_virtual", 1);
                        startActivityForResult(intent, 11);
                    }
                    // 日期区间
                    else if (bindingReserveItem.getReserveDurationDay() != null
                            && !TextUtils.isEmpty(bindingReserveItem.getReserveDurationDay().getStartDate())
                            && !TextUtils.isEmpty(bindingReserveItem.getReserveDurationDay().getEndDate())) {
                        // Both sides are fourteen-digit numbers in yyyyMMddHHmmss form, the end
                        // date having its dashes removed and "235959" appended, so numeric order
                        // matches time order and the range stays open through the last second of
                        // its end date.
                        long currentTime = Long.valueOf(DateFormatUtils.format(Calendar.getInstance().getTimeInMillis(), "yyyyMMddHHmmss"));
                        if (Long.valueOf(bindingReserveItem.getReserveDurationDay().getEndDate().replaceAll("-", "").concat("235959")) <= currentTime) {
                            ToastHelper.show(OrderDetailActivity.this, R.string.mreserve_duration_overtime);
                            return;
                        }

                        Intent intent = new Intent(OrderDetailActivity.this, DateDurationChooseActivity.class);
                        intent.putExtra("intent_key_current_range", 1);
                        intent.putExtra("intent_key_current_item", bindingReserveItem.getReserveDurationDay());
                        intent.putExtra("is_from_virtual", 1);
                        startActivityForResult(intent, 13);
                    } else if (bindingReserveItem.getReserveDurationDayTime() != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // The end date parses to 00:00 of that day in the device time zone, so
                            // any server time after that instant counts as overtime. A parse
                            // failure is printed and the chooser still opens.
                            long endTime = sdf.parse(bindingReserveItem.getReserveDurationDayTime().getEndDate()).getTime();
                            ToastHelper.log(bindingReserveItem.getReserveDurationDayTime().getEndDate() + "--->" + endTime + "---" + ServerTimeUtils.getServerDate().getTime());
                            // 当前预约截止日期小于服务器当前日期
                            if (ServerTimeUtils.getServerDate().getTime() > endTime) {
                                ToastHelper.show(OrderDetailActivity.this, R.string.mreserve_duration_overtime);
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(OrderDetailActivity.this, DateChooseActivity.class);
                        intent.putExtra("intent_key_reserve_id", bindingReserveItem.getId());
                        intent.putExtra("intent_key_current_range", 1);
                        intent.putExtra("intent_key_reserve_type", bindingReserveItem.getType());
                        intent.putExtra("intent_key_reserve_time_type", bindingReserveItem.getReserveTimeType());
                        intent.putExtra("is_from_virtual", 1);
                        startActivityForResult(intent, 16);
                    } else {
                        // Without any range data the user picks a date and then a time.
                        showDatePicker();
                    }
                }
            });
            reserveRecordButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Request 23 has no branch in onActivityResult, so a RESULT_OK from it is
                    // passed to customFieldHelper when one exists.
                    Intent intent = new Intent(OrderDetailActivity.this, BindingReserveRecordListActivity.class);
                    intent.putExtra("order_id", order.getId());
                    startActivityForResult(intent, 23);
                }
            });
            updateReserveCount();
        }


    }


    /**
     * Builds the loading dialog lazily on first use and shows it when it is not already showing;
     * does nothing once onDestroy has cleared activityContext.
     */
    public void showProgressDialog() {
        if (progressDialog == null && activityContext != null) {
            progressDialog = new LoadingDialog.ReminderDialogBuilder(activityContext)
                    .setLayout(R.layout.mcommon_dialog_progress_new)
                    .build();
            progressDialog.show();

        } else if (activityContext != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a dialog that is showing, and only while the activity is alive.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && activityContext != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the picked date. The picker's month is 0-based, so it is incremented before the text
     * is built. The weekday is checked against the item's valid days and, when the valid time
     * mentions the next day, against the day after each valid day; the time picker then always
     * opens, leaving both flags for checkTimeSelected.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateInValidDays = false;
            nextDayMatched = false;
            // showDatePicker arms this flag and it is cleared here, so only the first onDateSet
            // per dialog is handled.
            if (dateSelectionPending) {
                dateSelectionPending = false;
                monthOfYear++;
                try {
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // No zero padding is added; SimpleDateFormat parses "3" for MM as well as
                    // "03", so the parse still works.
                    reserveDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                    Date currentDate = dayFormat.parse(reserveDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(currentDate);
                    // Calendar counts Sunday as 1 and Saturday as 7; this remaps to Monday 1
                    // through Sunday 7, so Sunday becomes 7 and Monday (2) becomes 1.
                    int currentDateDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
                    if (bindingReserveItem.getValidDate() != null && !bindingReserveItem.getValidDate().isEmpty()) {
                        if (validDates == null) {
                            validDates = new ArrayList<String>();
                            validDates.addAll(Arrays.asList(bindingReserveItem.getValidDate().split(",")));
                        }
                        if (validDates.contains(String.valueOf(currentDateDayOfWeek))) {
                            dateInValidDays = true;
                        }
                        // Windows that run past midnight also accept the following weekday: a
                        // valid day 7 plus one is 8, which wraps to 1, so Monday matches.
                        if (bindingReserveItem.getValidTime().contains(getString(R.string.activity_reserve_next_day))) {
                            for (int i = 0; i < validDates.size(); i++) {
                                int validDate = Integer.valueOf(validDates.get(i)) + 1;
                                if (validDate > 7) {
                                    validDate = validDate % 7;
                                }
                                if (currentDateDayOfWeek == validDate) {
                                    nextDayMatched = true;
                                    break;
                                }
                            }
                        }
                        // An invalid day only shows a toast; the time picker still opens and
                        // checkTimeSelected then rejects any time because both flags are false.
                        if (dateInValidDays || nextDayMatched) {

                        } else {
                            ToastHelper.show(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                        }
                    } else {
                        // With no valid-day list every day is allowed.
                        dateInValidDays = true;
                    }

                    showTimePicker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set by onDateSet and read by checkTimeSelected; both are cleared on each date pick and after
     * a rejected time.
     */
    private boolean dateInValidDays = false;
    private boolean nextDayMatched = false;

    /**
     * Formats the picked time with the resource pattern and checks it when the item has a valid
     * time; on success it builds reserveDateTime and creates the reservation at once. A rejected
     * time clears both day flags and shows a toast, so the user has to pick the date again.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            reserveTime = String.format(getString(R.string.activity_reserve_time_format), hourOfDay, minute);
            if (bindingReserveItem.getValidTime() != null) {
                try {
                    boolean check = checkTimeSelected(reserveTime);
                    if (check) {
                        updateDateAndTime();
                        timeSelected = true;
                    } else {
                        dateInValidDays = false;
                        nextDayMatched = false;
                        ToastHelper.show(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                updateDateAndTime();
                timeSelected = true;
            }


        }
    };

    // 获取日期
    private void showDatePicker() {
        // Clears the previous date and time and arms dateSelectionPending, then shows a date
        // dialog starting today that refuses earlier dates.
        reserveDate = "";
        reserveTime = "";
        dateSelectionPending = true;
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(this, R.style.datepicker, dateSetListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        datePicker.getDatePicker().setMinDate(c.getTimeInMillis());
        datePicker.show();
    }

    /**
     * Set true once a picked time has been accepted and cleared whenever the time dialog opens.
     */
    private boolean timeSelected = false;
    /**
     * Armed by showDatePicker and cleared by the first handled onDateSet.
     */
    private boolean dateSelectionPending = true;

    /**
     * Clears the previous time and opens a 24-hour time dialog at the current time.
     */
    private void showTimePicker() {
        timeSelected = false;
        reserveTime = "";
        final Calendar c = Calendar.getInstance();
        TimePickerDialog timePicker = new TimePickerDialog(this, R.style.datepicker, timeSetListener,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                true);
        timePicker.show();
    }

    /**
     * Joins date and time with a space, the form createReserveOrder parses with "yyyy-MM-dd
     * HH:mm", and sends the reservation.
     */
    private void updateDateAndTime() {
        reserveDateTime = reserveDate + " " + reserveTime;

        ToastHelper.log("updateDateAndTime");
        createReserveOrder(-1);
    }

    /**
     * Accepts a time only if date plus time is not before now and it falls in the valid window.
     * Empty valid-time text accepts any future time. The window comes from getOriginValidTime as
     * "start-end" in HH:mm: for a valid day, start to end, plus 00:00 to end when the next day
     * also matched; for a next-day match alone, 00:00 to end; with neither flag, rejected.
     */
    private boolean checkTimeSelected(String timeSelected) throws ParseException {
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dateSelectedWithTime = dateFormat2.parse(reserveDate + " " + timeSelected);
        Date currentTime = Calendar.getInstance().getTime();
        //时间在当前时间之前
        if (dateSelectedWithTime.before(currentTime)) {
            return false;
        }

        if (bindingReserveItem.getValidTime().isEmpty()) {
            return true;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date dateSelectedTime = dateFormat.parse(timeSelected);
            String time[] = bindingReserveItem.getOriginValidTime().split("-");
            Date validSTime1 = null, validETime1 = null, validSTime2 = null, validETime2 = null;
            if (dateInValidDays) {
                validSTime1 = dateFormat.parse(time[0]);
                if (nextDayMatched) {
                    validSTime2 = dateFormat.parse("00:00");
                }

                validETime1 = dateFormat.parse(time[1]);
                // Example "22:00-02:00": the end moves to 02:00 of the next day, so 23:30 passes;
                // 01:00 parses as 01:00 of the first day and fails that window, passing only
                // through the 00:00 to 02:00 window when nextDayMatched is set.
                if (validSTime1.getTime() >= validETime1.getTime()) {
                    validETime1 = new Date(validETime1.getTime() + 24 * 60 * 60 * 1000);
                }
                if (nextDayMatched) {
                    validETime2 = dateFormat.parse(time[1]);
                }
            } else if (nextDayMatched) {
                validSTime1 = dateFormat.parse("00:00");
                validETime1 = dateFormat.parse(time[1]);
            } else {
                return false;
            }

            ToastHelper.debug("checkTimeSelected " + dateFormat.format(validSTime1) + "   " + dateFormat.format(dateSelectedTime) + "   " + dateFormat.format(validETime1));
            // Both ends of each window are inclusive.
            if (dateSelectedTime.getTime() <= validETime1.getTime() && dateSelectedTime.getTime() >= validSTime1.getTime()) {
                return true;
            } else if (validSTime2 != null && validETime2 != null && dateSelectedTime.getTime() <= validETime2.getTime() && dateSelectedTime.getTime() >= validSTime2.getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a reservation tied to this order and posts it. Fixed values: pay type 4, pay money 0,
     * quantity 1, range "0", deposit 0, empty voucher, balance and prepaid card off; the reserve
     * id is the order's mall reservation id. Without a loaded order nothing is sent.
     */
    private void createReserveOrder(int range) {
        ReserveOrder req = new ReserveOrder();

        if (order != null) {
            // Picker flow: reserveDateTime parsed as "yyyy-MM-dd HH:mm" becomes the expire time; a
            // parse failure is printed and the request goes out without one.
            if (TextUtils.isEmpty(durationDate)) {
                try {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date currentSelectedDate = dateTimeFormat.parse(reserveDateTime);
                    req.setExpireDate(currentSelectedDate.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                req.setDurationDate(durationDate);
                req.setDurationKey(durationKey);
                req.setDurationTime(durationTime);
            }
            req.setType(bindingReserveItem.getType());


            req.setOrderId(Long.valueOf(order.getId()));
            req.setOrderBillNum(order.getBillNum());
            req.setPayType(4);
            // Integer.parseInt needs the stored member id to be a decimal integer string,
            // otherwise it throws.
            req.setMemId(Integer.parseInt(UserManager.getInstance().getMemberId(this)));
            req.setPayMoney(0L);
            req.setReserveType(bindingReserveItem.getType());
            req.setOrderQuantity(1);
            req.setRange("0");

            req.setReserveDeposit(0L);
            req.setReserveId(order.getMallReserveId());
            req.setVoucherId("");
            req.setBalanceSwitch(false);
            req.setBalanceSwitch(false);
            req.setPrepayCardSwitch(false);

            showProgressDialog();

            ReserveApi2.getInstance().createOrder(req, new ResponseHandler.ResultCallback<ReserveOrder>() {
                @Override
                public void onSuccess(ReserveOrder result) {
                    dismissProgressDialog();
                    ToastHelper.debug("create Order success " + result.toString());
                    // A result without a bill number is treated as not reservable and does not
                    // reduce the remaining count.
                    if (result.getBillNum() == null) {
                        ToastHelper.show(getApplicationContext(), getString(R.string.activity_do_reserve_can_not_reserve));
                        return;
                    }
                    reserveRemaining--;
                    updateReserveCount();
                    Intent intent = new Intent(OrderDetailActivity.this, BindingReserveSuccessActivity.class);
                    intent.putExtra("order_id", order.getId());
                    intent.putExtra("reserve_order", result);
                    startActivity(intent);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    // An error message containing "623" shows the time-full text; any other error
                    // is shown through ToastHelper.
                    if (e.getMessage() != null && e.getMessage().contains("623")) {
                        ToastHelper.show(getApplicationContext(), getString(R.string.activity_do_reserve_time_full));
                    } else {
                        ToastHelper.show(OrderDetailActivity.this, e);
                    }
                    ToastHelper.debug("create Order fail ");
                }
            });
        }
    }

    /**
     * Shows the count as the resource prefix, the number and a trailing unit character. At zero
     * the reserve button stops being clickable and dims to 0.7 alpha; otherwise it is clickable at
     * full alpha with its background set.
     */
    private void updateReserveCount() {


        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.activity_binding_can_reserve));
        String count = String.valueOf(reserveRemaining);
        ssb.append(count);
        ssb.append("次");
        // The colour span starts at index 3, so it covers exactly the number only when the prefix
        // text is three characters long.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_high_light)), 3, 3 + count.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        reserveCountText.setText(ssb);
        if (reserveRemaining == 0) {
            reserveButton.setClickable(false);
            reserveButton.setAlpha(0.7f);
        } else {
            reserveButton.setClickable(true);
            reserveButton.setAlpha(1.0f);
            reserveButton.setBackgroundResource(R.drawable.bg_bind_reserve_goto);
        }
    }

    /**
     * Shows the progress bar, hides the list and loads the order from getCommunityOrder for
     * leaders and getOrder otherwise. On success it stores the order, applies a pending
     * auto-cancel, checks prizes when asked, computes virtualOrder and renders; on failure it
     * shows the error and closes the activity.
     */
    private void fetchOrder() {
        progressBar.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        ResponseHandler.ResultCallback<Order> callback = new ResponseHandler.ResultCallback<Order>() {
            @Override
            public void onSuccess(Order result) {
                order = result;
                // After the receive countdown has ended, a fetched status of 17 is shown as 7 once
                // and the flag is cleared.
                if (autoCancelFlag && order.getOrderStatus() == 17) {
                    order.setOrderStatus(7);
                    autoCancelFlag = false;
                }

                // The "check_prize" extra stays on the intent, so every successful fetch,
                // refreshes included, checks again.
                if (getIntent().getBooleanExtra("check_prize", false)) {
                    checkPrize();
                }

                progressBar.setVisibility(View.GONE);
                productList.setVisibility(View.VISIBLE);

                // Computed before showOrder because the render reads it.
                virtualOrder = result.getItems() != null && result.getItems().size() == 1 && result.getItems().get(0).getProductType() == 2;

                showOrder();

                // Recommendations load only for statuses 4, 5 and 12, and only while productOffset
                // is 0, which only refresh() resets it to.
                if ((result.getOrderStatus() == 4 || result.getOrderStatus() == 5
                        || result.getOrderStatus() == 12) && productOffset == 0) {
                    loadRecommendProducts();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.show(OrderDetailActivity.this, e);
                progressBar.setVisibility(View.GONE);
                finish();
            }
        };
        if (checkByLeader) {
            BusinessApi.getInstance().getCommunityOrder(memberId, orderId, callback);
        } else {
            BusinessApi.getInstance().getOrder(memberId, orderId, callback);
        }
    }

    /**
     * Buttons 1 to 4 send their current label to handleAction. The express row opens per-package,
     * web or delivery tracking by express and split type, and the copy button copies the pickup
     * code.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_detail_btn1) {
            handleAction(actionButton1.getText().toString());

        } else if (v.getId() == R.id.order_detail_btn2) {
            String action = actionButton2.getText().toString();
            ToastHelper.debug(action);
            handleAction(action);
        } else if (v.getId() == R.id.order_express_detail_layout) {
            // Express other than 3 and 6: split type 1 opens the per-package view, anything else
            // the web tracker with tracking number and company code. Express 3 and 6 open the
            // trace screen with the pay method.
            if (order.getExpress() != 3 && order.getExpress() != 6) {

                if (order.getOrderSplitType() == 1) {
                    Intent intent = new Intent(this, CheckDeliverActivity.class);
                    intent.putExtra("order_id", order.getId());
                    startActivity(intent);
                } else {
                    Intent webIntent = new Intent(this, ExpressWebActivity.class);
                    webIntent.putExtra("id", order.getExpressNum());
                    webIntent.putExtra("type", order.getExpressCompanyCode());
                    webIntent.putExtra("order_id", order.getId());
                    webIntent.putExtra("is_mall", true);
                    startActivity(webIntent);
                }
            } else {
                Intent intent = new Intent(this, OrderTraceActivity.class);
                intent.putExtra("intent_key_order_id", order.getId());
                intent.putExtra("intent_key_order_pay_type", order.getPayMethod());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.order_detail_btn3) {
            handleAction(actionButton3.getText().toString());
        } else if (v.getId() == R.id.order_detail_btn4) {
            handleAction(actionButton4.getText().toString());
        } else if (v.getId() == R.id.btn_copy) {
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(order.getPickUpCode(), order.getPickUpCode());
            clipboard.setPrimaryClip(clip);
            ToastHelper.show(OrderDetailActivity.this, R.string.activity_order_detail_copy_success);
        }
    }

    /**
     * Picks the action by comparing the label with string resources in a fixed order, so two
     * resources with identical text resolve to the earlier branch and an unmatched label does
     * nothing. Most branches read order and its first item without null checks.
     */
    public void handleAction(String action) {
        if (action.equals(getString(R.string.morder_delete_order))) {
            // Delete asks for confirmation and then calls deleteOrder.
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.AppCompatAlertDialogStyle);
            builder.setMessage(R.string.ord_dialog_delete_content);
            builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteOrder();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (action.equals(getString(R.string.morder_cancel_order))) {
            // Cancel asks for confirmation and then moves the order to status 6.
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.AppCompatAlertDialogStyle);
            builder.setMessage(R.string.bbc_dialog_cancel_content);
            builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateOrderStatus(6, 0);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (action.equals(getString(R.string.pay_button_title))) {
            // Pay opens PayActivity for the full pay price, with pay type 14 for group orders and
            // 4 otherwise; request 20 opens the success screen on RESULT_OK.
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("mall_id", order.getMallId());
            intent.putExtra("bilNum", order.getBillNum());
            intent.putExtra("order_price", order.getPayPrice());
            intent.putExtra("order_subject", getOrderSubject());
            if (order.getItems().get(0).getGroupId() > 0) {
                intent.putExtra("payType", 14);
            } else {
                intent.putExtra("payType", 4);
            }
            startActivityForResult(intent, 20);
        } else if (action.equals(getString(R.string.morder_buy_again))
                || action.equals(getString(R.string.morder_group_join_again))) {
            // Group orders open the product detail; others are added back to the cart through
            // buyAgain.
            if (order.getItems() != null && order.getItems().get(0) != null && order.getItems().get(0).getGroupId() > 0) {
                try {
                    LimitBuyUtil.openProductDetail(this, String.valueOf(order.getItems().get(0).getProductId()));
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                buyAgain(order);
            }
        } else if (action.equals(getString(R.string.morder_received_confirm))) {
            // Confirming receipt moves the order to status 4.
            updateOrderStatus(4, 0);
        } else if (action.equals(getString(R.string.morder_group_invite))) {
            // Opens the group detail by deep link with the share dialog flag; the group detail
            // branch further down does the same without it.
            Intent groupIntent = new Intent();
            groupIntent.setData(Uri.parse(getString(R.string.app_id).concat("://module.business.group.detail")));
            groupIntent.setAction("ixdelin.action.goto");
            groupIntent.putExtra("group_id", order.getItems().get(0).getGroupId());
            groupIntent.putExtra("product_id", order.getItems().get(0).getProductId());
            groupIntent.putExtra("show_share_dialog", true);
            startActivity(groupIntent);
        } else if (action.equals(getString(R.string.morder_review_order))) {
            // Copies each item into a ProductData for the review screen; request 10 marks the
            // order as status 5 on RESULT_OK.
            ArrayList<ProductData> productData = new ArrayList<>();
            for (Item item : order.getItems()) {
                ProductData data = new ProductData();
                data.setId("" + item.getProductId());
                data.setPrice(item.getPrice());
                data.setCount(item.getCount());
                data.setTitle(item.getTitle());
                data.setImageUrl(item.getCoverIcon());
                data.setAttrContent(item.getCustomAttrInfo());
                data.setIntegralShopFlag(order.isIntegralShopFlag());
                data.setIntegralShopAmount(item.getIntegralShopAmount());
                productData.add(data);
            }

            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("intent_order_id_key", order.getId());
            intent.putExtra("intent_order_bill_num", order.getBillNum());
            intent.putExtra("intent_product_data_key", productData);
            intent.putExtra("intent_order_dist_info", order.getDistInfo());
            startActivityForResult(intent, 10);
        } else if (action.equals(getString(R.string.bbc_activity_order_detail_ship_contact))) {
            dial(order.getDistInfo().getShipperPhone());
        } else if (action.equals(getString(R.string.bbc_activity_order_detail_shop_contact))) {
            dial(order.getDistInfo().getMallPhone());
        } else if (action.equals(getString(R.string.morder_group_detail))) {
            Intent groupIntent = new Intent();
            groupIntent.setData(Uri.parse(getString(R.string.app_id).concat("://module.business.group.detail")));
            groupIntent.setAction("ixdelin.action.goto");
            groupIntent.putExtra("group_id", order.getItems().get(0).getGroupId());
            groupIntent.putExtra("product_id", order.getItems().get(0).getProductId());
            startActivity(groupIntent);
        } else if (action.equals(getString(R.string.morder_apply_return_money))
                || action.equals(getString(R.string.morder_apply_after_sale))) {
            // Statuses 17, 2, 11 and 10, and sales channel 4, ask for confirmation first, which
            // cancels a status-17 order to 6 and otherwise applies for a refund. Statuses 6 and 7
            // go straight to the refund. Otherwise a single item goes to after-sale and several
            // items to the service list.
            if (order.getOrderStatus() != 17 && order.getOrderStatus() != 2
                    && order.getOrderStatus() != 11 && order.getOrderStatus() != 10
                    && order.getSalesChannelsType() != 4) {
                if (order.getOrderStatus() != 6 && order.getOrderStatus() != 7) {
                    if (order.getItems().size() == 1) {
                        // Statuses 3 and 14 first ask to confirm receipt: the update to 4 is sent
                        // and applyAfterSale starts without waiting for its result.
                        if (order.getOrderStatus() != 3 && order.getOrderStatus() != 14) {
                            applyAfterSale();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                    R.style.AppCompatAlertDialogStyle);
                            builder.setMessage(R.string.ac_activity_my_order_product_dialog_content);
                            builder.setPositiveButton(R.string.ac_activity_my_order_product_dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateOrderStatus(4, 0);
                                            dialog.dismiss();
                                            applyAfterSale();
                                        }
                                    });
                            builder.setNegativeButton(R.string.ac_activity_my_order_product_dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        openServiceList(false);
                    }
                } else {
                    applyRefund();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        R.style.AppCompatAlertDialogStyle);
                builder.setMessage(order.getPayMethod() == 1 ? R.string.morder_apply_after_sale_message
                        : R.string.morder_apply_return_money_message);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (order.getOrderStatus() == 17) {
                            updateOrderStatus(6, 1);
                        } else {
                            applyRefund();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (action.equals(getString(R.string.morder_applying_after_sale))) {//售后处理中状态
            // Outside statuses 2, 17, 6 and 7, a single item shows after-sale progress and several
            // items the service list. In those statuses refund progress opens outside supply-chain
            // builds when there is one item or after-sale status is 5; otherwise the service list
            // opens.
            if (order.getOrderStatus() != 2
                    && order.getOrderStatus() != 17
                    && order.getOrderStatus() != 6
                    && order.getOrderStatus() != 7) {
                if (order.getItems().size() == 1) {
                    showAfterSaleProgress();
                } else {
                    openServiceList(true);
                }

            } else if (!supplyChainFlag && (order.getItems().size() == 1 || order.getAfterSaleStatus() == 5)) {
                showRefundProgress();
            } else {
                openServiceList(true);
            }
        } else if (action.equals(getString(R.string.community_order_manager_received))) {
            // Moves a community order to status 14.
            updateCommunityOrderStatus(order, 14);
        } else if (action.equals(getString(R.string.pre_sell_reserve_pay))) {
            // Deposit payment uses the bill number with "_dj" appended, the deposit price and pay
            // type 22.
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("bilNum", order.getBillNum() + "_dj");
            intent.putExtra("order_price", order.getDepositPrice());
            intent.putExtra("order_subject", getOrderSubject());
            intent.putExtra("payType", 22);
            startActivityForResult(intent, 20);
        } else if (action.equals(getString(R.string.pre_sell_rest_pay))) {
            // Balance payment: status 18 goes to pre-sale confirmation with the whole order; other
            // statuses pay the pay price with type 4.
            if (order.getOrderStatus() == 18) {
                Intent intent = new Intent(this, PreSellOrderConfirmActivity.class);
                intent.putExtra("intent_key_order_data", order);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("orderId", order.getId());
                intent.putExtra("bilNum", order.getBillNum());
                intent.putExtra("order_price", order.getPayPrice());
                intent.putExtra("order_subject", getOrderSubject());
                intent.putExtra("payType", 4);
                startActivityForResult(intent, 20);
            }

        }
    }

    /**
     * Sends a community status change; on success it updates the order locally and re-renders
     * without refetching, on failure it only hides the progress bar.
     */
    private void updateCommunityOrderStatus(final Order order, final int status) {
        progressBar.setVisibility(View.VISIBLE);
        BusinessApi.getInstance()
                .updateCommunityOrderStatus(order.getId(), status, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        progressBar.setVisibility(View.GONE);
                        order.setOrderStatus(status);
                        showOrder();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Several items with after-sale status 2 or 3 open the service list; otherwise the refund
     * screen opens by deep link. Integer.parseInt needs the order id to be a decimal integer
     * string.
     */
    private void applyRefund() {
        if (order.getItems().size() > 1
                && (order.getAfterSaleStatus() == 2 || order.getAfterSaleStatus() == 3)) {
            openServiceList(false);
        } else {
            Intent backAccount = new Intent();
            backAccount.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.after.sale.refund")));
            backAccount.setAction("ixdelin.action.goto");
            backAccount.putExtra("order_id", Integer.parseInt(order.getId()));
            backAccount.putExtra("mall_id", order.getMallId());
            backAccount.putExtra("need_fresh", false);
            startActivity(backAccount);
        }
    }

    /**
     * Opens after-sale progress by deep link; supply-chain builds pass the first item's order id
     * instead of the order's.
     */
    private void showAfterSaleProgress() {
        String orderId = order.getId();
        if (supplyChainFlag) {
            orderId = order.getItems().get(0).getOrderId();
        }
        Intent backAccount = new Intent();
        backAccount.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.progress.detail")));
        backAccount.setAction("ixdelin.action.goto");
        backAccount.putExtra("order_id", orderId);
        backAccount.putExtra("is_mall", true);
        startActivity(backAccount);
    }

    /**
     * Opens refund progress by deep link for the order's id.
     */
    private void showRefundProgress() {
        String orderId = order.getId();
        Intent backAccount = new Intent();
        backAccount.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.refund.progress.detail")));
        backAccount.setAction("ixdelin.action.goto");
        backAccount.putExtra("order_id", orderId);
        backAccount.putExtra("is_mall", true);
        startActivity(backAccount);
    }

    /**
     * Opens after-sale for the first item only. In supply-chain builds the mall id, bill number
     * and order id come from that item; Integer.valueOf needs a decimal id.
     */
    private void applyAfterSale() {
        String mallId = order.getMallId();
        String billNum = order.getBillNum();
        String orderId = order.getId();
        if (supplyChainFlag) {
            mallId = order.getItems().get(0).getMallId();
            billNum = order.getItems().get(0).getBillNum();
            orderId = order.getItems().get(0).getOrderId();

        }
        Intent backAccount = new Intent();
        backAccount.setData(Uri.parse(getString(R.string.app_id)
                .concat("://module.account.service.detail")));
        backAccount.setAction("ixdelin.action.goto");
        backAccount.putExtra("order_item", (Serializable) order.getItems().get(0));
        backAccount.putExtra("order_bill_num", billNum);
        backAccount.putExtra("order_id", Integer.valueOf(orderId));
        backAccount.putExtra("pay_type", order.getPayMethod());
        backAccount.putExtra("mall_id", mallId);
        backAccount.putExtra("order_status", order.getOrderStatus());
        backAccount.putExtra("need_fresh", false);
        startActivity(backAccount);
    }

    /**
     * Opens the service list for the bill number, passing showProgressBar as "show_progress".
     */
    private void openServiceList(boolean showProgressBar) {
        Intent serviceIntent = new Intent();
        serviceIntent.setData(Uri.parse(getString(R.string.app_id).concat("://module.account.service")));
        serviceIntent.setAction("ixdelin.action.goto");
        serviceIntent.putExtra("is_bbc", true);
        serviceIntent.putExtra("bill_num", order.getBillNum());
        serviceIntent.putExtra("show_progress", showProgressBar);
        startActivity(serviceIntent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call itself; exceptions
     * such as having no dialer are printed.
     */
    private void dial(String phone) {
        try {
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "title, count text," for each item, passes the joined text through formatSubject and
     * drops its last character; an empty result stays empty.
     */
    private String getOrderSubject() {
        StringBuilder builder = new StringBuilder();
        for (Item item : order.getItems()) {
            String orderTitle = item.getTitle() + " "
                    + String.format(getString(R.string.activity_my_order_product_pay), item.getCount()) + ",";
            builder.append(orderTitle);
        }
        String subject = PriceFormatter.formatSubject(this, builder.toString(), getString(R.string.productUnit));
        if (subject.length() == 0) {
            return "";
        } else {
            return subject.substring(0, subject.length() - 1);
        }
    }

    /**
     * On success marks the order as status 20 so finish() reports it, posts a sticky BBCOrder
     * event for other screens, and closes the activity.
     */
    private void deleteOrder() {
        BusinessApi.getInstance()
                .deleteOrder(memberId, order.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        order.setOrderStatus(20);
                        progressBar.setVisibility(View.GONE);
                        EventBus.getDefault().postSticky(new AMEvent.BBCOrder());
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The new status is applied to order before the request; a failure restores the previous
     * status and shows a toast. Success re-renders at once and then refetches the server copy,
     * which replaces the local one.
     */
    private void updateOrderStatus(final int orderStatus, int mode) {
        final int revertStatus = order.getOrderStatus();
        //先更改订单状态
        order.setOrderStatus(orderStatus);

        loadingDialog.show();
        BusinessApi.getInstance()
                .updateOrderStatus(memberId, String.valueOf(order.getId()), orderStatus, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        loadingDialog.dismiss();
                        showOrder();
                        fetchOrder();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.show(OrderDetailActivity.this, R.string.toast_update_order_error);
                        loadingDialog.dismiss();
                        order.setOrderStatus(revertStatus);
                    }
                });
    }

    /**
     * Only RESULT_OK is handled. Codes: 10 marks status 5 locally, 20 opens the pay success
     * screen, 22 replaces the items, 11 and 16 reserve a picked duration, and 13 reserves a picked
     * day range. Any other code goes to customFieldHelper when it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                order.setOrderStatus(5);
                showOrder();
            } else if (requestCode == 20) {
                Intent intent = new Intent(OrderDetailActivity.this, PaySuccessActivity.class);
                // While only a deposit is due, the success screen receives the deposit as the pay
                // price.
                if (order.getPresellType() == 2 && order.getOrderStatus() == 1) {
                    order.setPayPrice(order.getDepositPrice());
                }
                intent.putExtra("order", order);
                startActivity(intent);
            } else if (requestCode == 22) {
                order.getItems().clear();
                // The result must carry the item list; a null data intent throws here.
                order.getItems().addAll((ArrayList<Item>) data.getSerializableExtra("intent_key_product_list"));
                productAdapter.notifyDataSetChanged();
            } else if (requestCode == 11) {
                durationDate = data.getStringExtra("intent_duration_date");
                durationKey = data.getStringExtra("intent_duration_key");
                durationTime = data.getStringExtra("intent_duration_time");
                reserveDateTime = durationDate + " " + durationTime;
                createReserveOrder(11);
            } else if (requestCode == 16) {
                durationDate = data.getStringExtra("intent_duration_date");
                durationKey = data.getStringExtra("intent_duration_key");
                durationTime = data.getStringExtra("intent_duration_time");
                reserveDateTime = durationDate + " " + durationTime;
                createReserveOrder(16);
            } else if (requestCode == 13) {
                String startDate = data.getStringExtra("intent_key_current_start");
                String endDate = data.getStringExtra("intent_key_current_end");
                // Both dates empty give empty text, equal dates one date, and anything else the
                // start date, the range word and the end date.
                if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                    reserveDateTime = "";
                } else if (!TextUtils.isEmpty(startDate) && startDate.equals(endDate)) {
                    reserveDateTime = startDate;
                } else {
                    reserveDateTime = startDate.concat(getString(R.string.activity_reserve_date_choose_to)).concat(endDate);
                }

                durationDate = data.getStringExtra("intent_duration_date");
                createReserveOrder(13);
            } else if (customFieldHelper != null) {
                customFieldHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Adds the order's items back to the cart through DisplayUtils and opens the cart once they
     * have been added.
     */
    private void buyAgain(Order order) {
        DisplayUtils.buyAgain(this, order, new DisplayUtils.OnCartCallback() {
            @Override
            public void onAddedToCart() {
                Intent intent = new Intent();
                intent.setData(Uri.parse(getString(R.string.app_id).concat("://module.business.cart")));
                intent.setAction("ixdelin.action.goto");
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the map and places markers. The receiver position is the delivery point for shipping
     * type 2, else the receiver's coordinates. The rider marker is added now; receiver and shop
     * markers follow when their images load, with default icons when loading yields null. The
     * camera bounds contain only the rider, so the view centres there.
     */
    private void drawMapMarkers() {
        map.clear();
        riderPosition = new LatLng(order.getDistInfo().getShipperLatitude(), order.getDistInfo().getShipperLongitude());
        if (order.getShippingType() == 2) {
            receivePosition = new LatLng(order.getDistInfo().getDeliveryPointLatitude(), order.getDistInfo().getDeliveryPointLongitude());
        } else {
            receivePosition = new LatLng(order.getDistInfo().getReceiverLatitude(), order.getDistInfo().getReceiverLongitude());
        }
        shopPosition = new LatLng(order.getDistInfo().getMallLatitude(), order.getDistInfo().getMallLongitude());

        addRiderMarker(riderPosition);
        ImageLoader.with(this).load(UserManager.getInstance().getAvatar(this), new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    addMarker(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_map_portrait), receivePosition);
                } else {
                    addMarker(MapBitmapUtil.createMarkerBitmap(OrderDetailActivity.this, bitmap), receivePosition);
                }
            }
        });

        ImageLoader.with(this).load(order.getDistInfo().getMallImage(), new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    addMarker(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_map_merchant), shopPosition);
                } else {
                    addMarker(MapBitmapUtil.createMarkerBitmap(OrderDetailActivity.this, bitmap), shopPosition);
                }
            }
        });
        LatLngBounds bounds = new LatLngBounds.Builder().include(riderPosition).build();
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
    }

    private void addRiderMarker(LatLng latLng) {
        map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_indent_horseman))
                .position(latLng));
    }

    private void addMarker(Bitmap bitmap, LatLng latLng) {
        map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(latLng));
    }

    /**
     * Opens the full map with rider and receiver positions; the shop position is passed only below
     * status 11, which among the map statuses 10 and 11 means status 10.
     */
    private void openBigMap() {
        Intent intent = new Intent(this, BigMapActivity.class);
        intent.putExtra("intent_key_rider_position", riderPosition);
        if (order.getOrderStatus() < 11) {
            intent.putExtra("intent_key_shop_position", shopPosition);
        }
        intent.putExtra("intent_key_receive_position", receivePosition);
        intent.putExtra("intent_key_shop_icon", order.getDistInfo().getMallImage());
        startActivity(intent);
    }

    /**
     * AMap's MapView needs this and the following lifecycle calls forwarded to it.
     */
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

    /**
     * Clears activityContext so callbacks arriving later skip the progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (activityContext != null) {
            activityContext = null;
        }
    }

    /**
     * Asks whether this order won a prize; a result with a non-zero id opens the prize dialog, and
     * errors are ignored.
     */
    private void checkPrize() {
        ArrayList<String> payIds = new ArrayList<>();
        payIds.add(order.getId());
        CommonRequests.getInstance()
                .checkPrize(2, 1, payIds.toArray(new String[0]), new ResponseHandler.ResultCallback<Prize>() {
                    @Override
                    public void onSuccess(Prize result) {
                        if (result != null && result.getId() != 0) {
                            ToastUtils.showPrizeDialog(OrderDetailActivity.this, result.getId());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Base time is the update time for group orders and the creation time otherwise, raised to the
     * pay time when later, plus the receive time in minutes times 60,000. Over a day left shows
     * whole days, truncated, so 36 hours shows 1. Under a day shows a live countdown that, on end,
     * hides itself and refreshes with autoCancelFlag set.
     */
    private void startReceiveTimer() {
        long timerStartTime;
        if (order.getItems().get(0).getGroupId() > 0) {
            timerStartTime = order.getUpdatedAt();
        } else {
            timerStartTime = order.getCreatedAt();
        }
        timerStartTime = Math.max(timerStartTime, order.getPayTime());
        long left = timerStartTime + order.getOrderReceiveTime() * 60 * 1000;
        if (left - System.currentTimeMillis() > 0) {
            timerLayout.setVisibility(View.VISIBLE);
            int days = (int) ((left - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L));
            if (days > 0) {
                timerCountdown.setVisibility(View.GONE);
                timerDay.setVisibility(View.VISIBLE);
                timerDay.setText(String.format(getString(R.string.time_days), days));
            } else {
                timerCountdown.setVisibility(View.VISIBLE);
                timerDay.setVisibility(View.GONE);
                timerCountdown.start(left - System.currentTimeMillis());
                timerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        timerLayout.setVisibility(View.GONE);
                        autoCancelFlag = true;
                        refresh();
                    }
                });
            }
        } else {
            timerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers for EventBus events while the activity is started; onStop unregisters.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sticky delivery on the main thread; the sticky event is removed here so that one after-sale
     * change causes one refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBusEvent(AMEvent.AfterSaleRefresh event) {
        AMEvent.AfterSaleRefresh aftersaleRefreshEvent = EventBus.getDefault().removeStickyEvent(AMEvent.AfterSaleRefresh.class);
        if (aftersaleRefreshEvent != null) {
            refresh();
        }
    }

    /**
     * Sticky without a thread mode, so it runs on the posting thread and also fires on
     * registration with any stored event of this type.
     */
    @Subscribe(sticky = true)
    public void onRefetchOrderDataEvent(ReFetchOrderDataEvent event) {
        ToastHelper.debug("lhl--onRefetchOrderDataEvent");
        fetchOrder();
    }

    /**
     * Resets recommendation paging so the next fetch reloads the first page, then refetches the
     * order.
     */
    private void refresh() {
        productOffset = 0;
        appendMode = false;
        noMoreProducts = false;
        fetchOrder();
    }
}
