/*
 * Shows one reservation order and lets the user act on it: cancel, pay the order or its remaining
 * balance, delete, reserve again, comment, request a deposit refund, edit custom attributes, or
 * contact the server or mall. initData takes the order or only its id from the intent. fetchOrder
 * loads the current order through ReserveApi2, and showOrder redraws every view from the shared
 * order field, with updateStatus choosing the visible action row from the status code and setupMap
 * optionally drawing a small map. One click listener dispatches the action buttons by view id, and
 * server calls that change the order set orderUpdated, which finish turns into RESULT_OK or
 * RESULT_CANCELED. A sticky RefreshEvent on EventBus can reload a different order id or close the
 * screen.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ReserveRouter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UrlRouter;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.widget.magicindicator.buildins.UIUtil;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.ui.ReserveCustomAttrHelper;
import com.ixdelin.mobile.module.reverse.ui.ReserveStatusHelper;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomAttr;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomUpdate;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * All screen state lives in fields of this activity. order is replaced whole on each successful
 * fetch, and every view is redrawn from it by showOrder, so code that changes the order locally
 * must also call the matching redraw step.
 */
public class ReserveOrderDetailActivity extends ReserveBaseActivity {
    /**
     * Request codes matched in onActivityResult. Results for any other request code are forwarded
     * to customAttrHelper, so codes the helper uses must not collide with these two.
     */
    private static final int REQUEST_PAY = 20;
    private static final int REQUEST_COMMENT = 22;

    /**
     * Shared listener that bindViews attaches to every action button, branching on the clicked
     * view's id. Each branch reads the order field; the buttons sit inside reserveContentLayout,
     * which initData and fetchOrder make visible only when an order is held.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            // Both cancel buttons lead to the same confirmation dialog. Only the positive button
            // sends the request; cancelOrder receives the order id even though its parameter is
            // named billNum.
            if (resId == R.id.tv_cancel_order //取消资格（预约中状态的取消订单）
                    || resId == R.id.tv_re_cancel) {//取消资格
                AlertDialog.Builder builder = new AlertDialog.Builder(ReserveOrderDetailActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_cancel_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancelOrder only starts an asynchronous request, so the dialog closes at
                        // once while the loading bar shows progress.
                        cancelOrder(order.getId());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (resId == R.id.tv_go_pay) {//去付款
                // false selects the full-order payment path in openPayPage, which uses the final
                // amount and a token-dependent payType.
                openPayPage(false);
            } else if (resId == R.id.tv_delete_order) {//删除订单
                AlertDialog.Builder builder = new AlertDialog.Builder(ReserveOrderDetailActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setMessage(R.string.ord_dialog_delete_content);
                builder.setPositiveButton(R.string.ord_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrder(order.getId());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ord_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (resId == R.id.tv_rebuy || resId == R.id.tv_re_reserve) {//重新预约
                // Starts a new reservation for the same reserve id and mall. This screen stays
                // open underneath, and orderUpdated is not changed.
                ReserveRouter.openReserve(ReserveOrderDetailActivity.this, String.valueOf(order.getReserveId()), order.getMallId(), null);
            } else if (resId == R.id.tv_re_review) {//我要评论
                // The comment page receives the whole order as a serializable extra. A RESULT_OK
                // reply to REQUEST_COMMENT makes onActivityResult refetch the order.
                Intent intent = new Intent(ReserveOrderDetailActivity.this, CommentActivity.class);
                intent.putExtra("intent_data_key", order);
                startActivityForResult(intent, REQUEST_COMMENT);
            } else if (resId == R.id.tv_edit_custom_attr) {
                // Saves a JSON snapshot of the attributes before switching the list into edit
                // mode. saveCustomAttrs serializes the list again and compares, so an edit that
                // changes nothing skips the server call.
                customAttrSnapshot = new Gson().toJson(order.getCustomAttr());
                // Rebinds with the arguments 0, true, true. The read-only display after a save or
                // an unchanged edit uses 1, false, true instead.
                customAttrHelper.bindAttrs(customAttrLayout, order.getCustomAttr(), 0, true, true);
                editCustomAttrText.setVisibility(View.GONE);
                customEditDoneText.setVisibility(View.VISIBLE);
            } else if (resId == R.id.btn_custom_edit_done) {
                // A failed validation returns here, leaving the form in edit mode and sending
                // nothing.
                if (!customAttrHelper.validate()) return;
                saveCustomAttrs();
            } else if (resId == R.id.tv_deposit_return || resId == R.id.tv_deposit_return2) {
                // The same two buttons either open the refund progress page or ask to start a
                // refund. The choice follows isDepositReturned, which requestDepositReturn sets to
                // true after a successful request.
                if (order.isDepositReturned()) {//已发起退款申请，查看退款进度
                    Intent intent = new Intent(ReserveOrderDetailActivity.this, DepositReturnProgressActivity.class);
                    intent.putExtra("orderId", order.getId());
                    startActivity(intent);
                } else {//未发起退款请求
                    confirmDepositReturn();
                }
            } else if (resId == R.id.tv_re_contact) {//联系服务员/客服
                // Status 10 dials the server's phone with ACTION_DIAL, which only opens the dialer
                // with the number filled in. The catch covers a device with no app that handles
                // the intent; the failure is only printed.
                if (order.getStatus() == 10) {//拨打服务员电话
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri dataPhone = Uri.parse("tel:" + order.getServerPhone());
                        intent.setData(dataPhone);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//联系客服
                    // For every other status, opens the mall's support page in UrlRouter. The
                    // address is built by appending the mall id and a support path, and the mall
                    // name is passed as the title.
                    UrlRouter.open(ReserveOrderDetailActivity.this, "http://www.test.com/maxh5/mall/".concat(order.getMallId()).concat("/support"), order.getMallName());
                }
            } else if (resId == R.id.tv_reserve_pay_retainage) {//支付尾款
                // true selects the remaining-balance path in openPayPage, which sends payType 24
                // and the retainage amount.
                openPayPage(true);
            }
        }
    };
    /**
     * map is fetched from mapView lazily in setupMap and stays null until then. showMapMarkers
     * calls map.clear, so it must only run after setupMap has filled this field.
     */
    private MapView mapView;
    private AMap map;

    private LinearLayout reserveContentLayout;
    private TextView orderNoText;
    private TextView orderStateText;
    private ImageView orderIcon;
    private TextView titleText;
    private TextView addressText;
    private TextView timeText;
    private TextView itemMoneyText;
    private TextView rangeText;
    private TextView storeText;
    private TextView contactNameText;
    private TextView contactTelText;
    private TextView contactRemarkText;
    private TextView contactAddressText;
    private TextView priceText;
    private TextView noteText;
    private LinearLayout payExtraInfoLayout;
    private TextView discountFeeText;
    private TextView prePayCardFeeText;
    private TextView balanceFeeText;
    private TextView voucherFeeText;
    private TextView depositReturnFeeText;
    private TextView integralFeeText;
    private TextView cancelOrderText;
    private TextView waiterText;
    private TextView waiterNameText;
    private ImageView waiterIcon;
    private TextView goPayText;
    private TextView deleteOrderText;
    private TextView rebuyText;
    private TextView reReserveText, reCancelText, reContactText;
    private TextView reReviewText;
    private TextView depositReturnText, depositReturn2Text;
    private TextView retainageFeeText, payRetainageText;
    private ProgressBar loadingBar;
    private RelativeLayout discountLayout, prePayCardLayout, balanceLayout, voucherLayout, depositReturnLayout, integralLayout, retainageLayout;
    private LinearLayout cancelPayLayout, deleteRebuyLayout, reserveLayout, customAttrLayout;
    private RelativeLayout customAttrContainer, qrCodeLayout;

    private String orderId;
    private ReserveOrder order;
    private View topGapView;
    private FrameLayout mapContainer;
    /**
     * Filled by showMapMarkers: the store fields hold the position and icon returned by
     * getMemberLocation, and the member fields hold the order's member position and the user's
     * icon. openOrderMap forwards all six to the full map screen.
     */
    private double storeLatitude;
    private double storeLongitude;
    private String storeIcon;
    private double memberLatitude;
    private double memberLongitude;
    private String memberIcon;

    private TextView editCustomAttrText, customEditDoneText;
    private ReserveCustomAttrHelper customAttrHelper;
    private View orderDetailView;
    // 订单是否有变化，决定返回结果
    private boolean orderUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_reserve_order_detail);
        // Registration happens before bindViews and initData. A sticky RefreshEvent left from an
        // earlier post belongs to another screen, so it is removed before registering.
        EventBus.getDefault().removeStickyEvent(RefreshEvent.class);
        EventBus.getDefault().register(this);//注册该Activity感兴趣的消息。
        setupToolbar();
        bindViews();
        // The MapView must receive the saved state here. onResume, onPause, onSaveInstanceState
        // and onDestroy below forward the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // The mall id is stored on the shared ReserveApi2 instance before fetchOrder issues its
        // first request.
        if (getIntent().hasExtra("mallId")) {
            ReserveApi2.getInstance().setMallId(getIntent().getStringExtra("mallId"));
        }
        // An order passed in the intent takes precedence over the plain "id" extra for choosing
        // which order to fetch.
        order = (ReserveOrder) getIntent().getSerializableExtra("reserve_order_intent_key");
        orderId = order == null ? getIntent().getStringExtra("id") : order.getId();
        // Without an id there is nothing to load, so the screen closes. The visibility lines below
        // still run, because finish does not return early.
        if (TextUtils.isEmpty(orderId)) {
            finish();
        } else {
            fetchOrder();
        }
        // An order passed in the intent is not drawn here. Only the content area is shown, and its
        // views are filled once fetchOrder's response replaces order and calls showOrder.
        if (null != order) {
            reserveContentLayout.setVisibility(View.VISIBLE);
        } else {
            reserveContentLayout.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without drawing when no order is held. Otherwise it fills the views in a fixed
     * order: header, status and actions, time, quantity and remarks, fees, waiter, final price,
     * custom attributes, and finally the map.
     */
    private void showOrder() {
        if (order == null) {
            return;
        }
        orderNoText.setText(String.format(getString(R.string.re_fragment_reserve_order_number), order.getBillNum()));
        updateStatus();
        // The product image is requested at 86 by 86, with the same default picture used as
        // placeholder and error image.
        ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, order.getReservePic(), 86, 86)).placeholder(R.mipmap.def_item).error(R.mipmap.def_item).centerCrop(true).into(orderIcon);
        titleText.setText(order.getReserveName());
        addressText.setText(order.getReserveSubTitle());
        // With no duration date, the time line shows expireDate, read as milliseconds and
        // formatted with the device's default time zone.
        if (TextUtils.isEmpty(order.getDurationDate())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            setTimeText(getString(R.string.activity_reserve_order_time) + sdf.format(new Date(order.getExpireDate())));
        } else {
            // A duration date without a duration time makes the detail row tappable. The row opens
            // the date detail page with the date, the reserve type and a count, where the count is
            // the range string parsed as an integer for type 1 and the order quantity otherwise.
            if (TextUtils.isEmpty(order.getDurationTime())) { //终止时间为空，显示详情，计算时间
                orderDetailView.setVisibility(View.VISIBLE);
                orderDetailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ReserveOrderDetailActivity.this, OrderDateDetailActivity.class)
                                .putExtra("intent_key_date", order.getDurationDate())
                                .putExtra("intent_key_reserve_type", order.getReserveType())
                                .putExtra("intent_key_reserve_count", order.getReserveType() == 1 ? Integer.parseInt(order.getRange()) : order.getOrderQuantity()));
                    }
                });
                setTimeText(String.format(getString(R.string.re_fragment_reserve_order_time), order.getFormattedDurationDate(this)));
            } else {
                // With both date and time present, the two are joined with a single space into the
                // time line.
                setTimeText(String.format(getString(R.string.re_fragment_reserve_order_time), order.getDurationDate().concat(" ").concat(order.getDurationTime())));
            }
        }

        // A missing unit becomes an empty string, so the quantity is shown without a suffix
        // instead of with "null".
        String unit = TextUtils.isEmpty(order.getQuantityUnit()) ? "" : order.getQuantityUnit();
        // Reserve type 1 shows the range as its quantity, puts remark on the address line, and
        // uses remarkSub as the remark. Other types show orderQuantity and use remark directly.
        // Both paths fall back to the no-remark text when the chosen remark is empty.
        if (order.getReserveType() == 1) {
            rangeText.setText(getString(R.string.activity_reserve_order_range_1) + order.getRange() + unit);
            contactAddressText.setVisibility(View.VISIBLE);
            contactAddressText.setText(getString(R.string.activity_reserve_order_contact_remark_1) + order.getRemark());
            if (!TextUtils.isEmpty(order.getRemarkSub())) {
                contactRemarkText.setText(getString(R.string.activity_reserve_order_contact_remark_0) + order.getRemarkSub());
            } else {
                contactRemarkText.setText(getString(R.string.activity_reserve_order_contact_remark_0) + getString(R.string.activity_reserve_order_detail_no_remark));
            }
        } else {
            rangeText.setText(getString(R.string.activity_reserve_order_range_1) + order.getOrderQuantity() + unit);
            if (!TextUtils.isEmpty(order.getRemark())) {
                contactRemarkText.setText(getString(R.string.activity_reserve_order_contact_remark_0) + order.getRemark());
            } else {
                contactRemarkText.setText(getString(R.string.activity_reserve_order_contact_remark_0) + getString(R.string.activity_reserve_order_detail_no_remark));
            }
        }
        contactNameText.setText(getString(R.string.activity_reserve_order_contact_name) + order.getContactName());
        contactTelText.setText(getString(R.string.activity_reserve_order_contact_tel) + order.getPhone());
        // The store line is shown only when a store name exists. Its label depends on whether the
        // order carries a mall id.
        if (!TextUtils.isEmpty(order.getStoreName())) {
            storeText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(order.getMallId())) {//预约单没有mallid，显示服务门店
                storeText.setText(getString(R.string.activity_reserve_order_store).concat(order.getStoreName()));
            } else {//预约单含有mallid，显示所属商城
                storeText.setText(getString(R.string.activity_reserve_order_mall_store).concat(order.getStoreName()));
            }
        }
        // Each fee row below is visible only when its amount is above zero and is explicitly
        // hidden otherwise, so a refetch can remove rows that an earlier draw showed.
        payExtraInfoLayout.setVisibility(View.VISIBLE);
        itemMoneyText.setText(String.format(getString(R.string.activity_reserve_voucher_value), PriceFormatter.format(order.getPayMoney())));
        PriceFormatter.highlight(itemMoneyText);

        if (order.getMemberDiscountFee() > 0) {//会员折扣
            discountFeeText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), PriceFormatter.format(order.getMemberDiscountFee())));
            discountLayout.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(discountFeeText);
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        if (order.getPrecardAmount() > 0) {//使用预付卡金额
            prePayCardFeeText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), PriceFormatter.format(order.getPrecardAmount())));
            prePayCardLayout.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(prePayCardFeeText);
        } else {
            prePayCardLayout.setVisibility(View.GONE);
        }
        // The points row is gated on the points used but displays getIntegralAmount, the money
        // value of those points.
        if (order.getIntegralUsed() > 0) {
            integralFeeText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), PriceFormatter.format(order.getIntegralAmount())));
            integralLayout.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(integralFeeText);
        } else {
            integralLayout.setVisibility(View.GONE);
        }
        if (order.getBalanceAmount() > 0) {//使用余额金额
            balanceFeeText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), PriceFormatter.format(order.getBalanceAmount())));
            balanceLayout.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(balanceFeeText);
        } else {
            balanceLayout.setVisibility(View.GONE);
        }
        if (order.getVoucherAmount() > 0) {//使用代金券金额
            voucherFeeText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), PriceFormatter.format(order.getVoucherAmount())));
            voucherLayout.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(voucherFeeText);
        } else {
            voucherLayout.setVisibility(View.GONE);
        }
        // The retained-deposit row uses the same format string as the item price, not the format
        // shared by the discount rows above.
        if (order.getDepositWillReturn() > 0) {//订金留存金额
            depositReturnFeeText.setText(String.format(getString(R.string.activity_reserve_voucher_value), PriceFormatter.format(order.getDepositWillReturn())));
            depositReturnLayout.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(depositReturnFeeText);
        } else {
            depositReturnLayout.setVisibility(View.GONE);
        }

        //指定服务员
        if (order.getServerId() > 0 && order.getServerName() != null) {
            waiterLayout.setVisibility(View.VISIBLE);
            waiterNameText.setText(order.getServerName());
            String serverAlias = order.getServerAlias();
            if (!TextUtils.isEmpty(serverAlias)) {
                waiterText.setText(String.format(getString(R.string.choosed_reserve_by_alias), serverAlias));
            } else {
                waiterText.setText(R.string.choosed_reserve_waiter);
            }
            // The waiter avatar is requested at 32 by 32 and drawn as a circle, with the timeline
            // head image as fallback.
            ImageLoader2.with(this).load(ImageUrlUtils.getResizedUrl(this, order.getServerImage(), 32, 32))
                    .error(R.mipmap.ic_timeline_head)
                    .placeholder(R.mipmap.ic_timeline_head)
                    .circle()
                    .into(waiterIcon);
        }

        showFinalPrice(order.getFinalAmount());
        showCustomAttrs();
        // setupMap runs last, after the status and action rows are drawn, and decides on its own
        // whether the map appears.
        setupMap();
    }

    /**
     * The map appears only when every check passes: reserve type 1, a non-empty mall id,
     * serverSource 1, status 10, 18 or 19, the order not hiding the detail map, and location
     * services enabled on the device. If any check fails, the map container keeps its hidden state
     * from bindViews.
     */
    private void setupMap() {
        if (order.getReserveType() == 1 && !TextUtils.isEmpty(order.getMallId())) {//上门服务预约
            int status = order.getStatus();
            if (order.getServerSource() == 1
                    && (status == 10 || status == 18 || status == 19)
                    && !order.isHideDetailMapSwitch()) { //不屏蔽订单详情页地图
                if (!GeoUtils.isLocationEnabled(this)) return;
                // The map is configured once. Zoom controls and all gestures are off, so it works
                // as a static preview, and a tap opens the full map screen.
                if (map == null) {
                    map = mapView.getMap();
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setZoomGesturesEnabled(false);
                    map.getUiSettings().setAllGesturesEnabled(false);
                    map.setOnMapClickListener(new AMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            openOrderMap();
                        }
                    });

                    map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                        @Override
                        public void onMapLoaded() {
                        }
                    });
                }
                // Runs on every showOrder that passes the checks, so each refetch requests the
                // location again and redraws the markers.
                loadMapLocation();
            }
        }
    }

    /**
     * Requests a location for the order and reads latitude, longitude and icon from the JSON body.
     * optDouble returns NaN for a missing key, and NaN fails the greater-than-zero check in
     * showMapMarkers, so that marker is skipped. A failed request or parse leaves the map as it
     * was.
     */
    private void loadMapLocation() {
        //获取服务员位置信息
        ReserveApi2.getInstance().getMemberLocation(order.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody msg) {
                try {
                    String serverLocationMsg = msg.string();
                    JSONObject jsonObject = new JSONObject(serverLocationMsg);
                    double latitude = jsonObject.optDouble("latitude");
                    double longitude = jsonObject.optDouble("longitude");
                    String icon = jsonObject.optString("icon");//服务员头像
                    showMapMarkers(latitude, longitude, icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }

    /**
     * Receives the location from loadMapLocation in parameters named for the store, and stores
     * them together with the order's member position. The container is made visible and the top
     * gap hidden before any marker is drawn.
     */
    private void showMapMarkers(double storeLatitude, double storeLongitude, String storeIcon) {

        mapContainer.setVisibility(View.VISIBLE);
        topGapView.setVisibility(View.GONE);
        this.storeLatitude = storeLatitude;
        this.storeLongitude = storeLongitude;
        this.storeIcon = storeIcon;
        this.memberLatitude = order.getMemberLatitude();
        this.memberLongitude = order.getMemberLongitude();

        // Clears markers from an earlier draw, since this runs again after each refetch.
        map.clear();
        LatLng userCenter = null;
        List<LatLng> latLngs = new ArrayList<>();
        // A marker is drawn only when both coordinates are strictly positive. For example, a
        // latitude of 0.0 or NaN skips the marker and leaves it out of the camera bounds.
        if (memberLatitude > 0 && memberLongitude > 0) {
            View userMarkerView = getLayoutInflater().inflate(R.layout.view_reserve_order_map_user2, null);
            ImageView iv = (ImageView) userMarkerView.findViewById(R.id.iv);
            // The member avatar comes from the logged-in user's stored "icon" value, not from the
            // order.
            memberIcon = (String) UserManager.getInstance().getValue(this, "icon");//用户头像
            ImageLoader2.getInstance().load(ImageUrlUtils.getUrl(memberIcon)).circle().placeholder(R.mipmap.ic_user).into(iv);
            userCenter = new LatLng(memberLatitude, memberLongitude);
            Marker userMarker = map.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(userCenter)
                    .icon(BitmapDescriptorFactory.fromView(userMarkerView)));
            ReserveOrderMapActivity.redrawWhenLoaded(this, ImageUrlUtils.getUrl(memberIcon), userMarkerView, iv, userMarker);
            latLngs.add(userCenter);
        }

        if (storeLatitude > 0 && storeLongitude > 0) {
            LatLng storeCenter = new LatLng(storeLatitude, storeLongitude);
            View storeMarkerView = getLayoutInflater().inflate(R.layout.view_reserve_order_map_user, null);
            ImageView iv = (ImageView) storeMarkerView.findViewById(R.id.iv);
            TextView tv = (TextView) storeMarkerView.findViewById(R.id.tv);
            // The distance label needs the user marker's position. calculateLineDistance returns
            // metres, and dividing by 1000f gives kilometres: 2500 m becomes 2.5 in
            // text_distance_to_user.
            if (userCenter != null) { // 只有用户位置有效时，才显示距离
                tv.setText(String.format(getString(R.string.text_distance_to_user), AMapUtils.calculateLineDistance(userCenter, storeCenter) / 1000f));
            } else {
                tv.setVisibility(View.GONE);
            }
            ImageLoader2.getInstance().load(storeIcon).circle().placeholder(R.mipmap.ic_user).into(iv);
            Marker marker = map.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(storeCenter)
                    .icon(BitmapDescriptorFactory.fromView(storeMarkerView)));
            marker.setVisible(true);
            ReserveOrderMapActivity.redrawWhenLoaded(this, storeIcon, storeMarkerView, iv, marker);
            latLngs.add(storeCenter);
        }

        // The camera fits the one or two drawn points with 50 pixels of padding on each side.
        LatLngBounds latLngBounds = buildBounds(latLngs);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
    }

    /**
     * Folds every point into one LatLngBounds builder.
     */
    private LatLngBounds buildBounds(List<LatLng> latLngs) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < latLngs.size(); i++) {
            builder.include(latLngs.get(i));
        }
        return builder.build();
    }

    /**
     * Forwards the six values stored by the last showMapMarkers call. Before that call they keep
     * their defaults of 0.0 and null.
     */
    private void openOrderMap() {
        ReserveOrderMapActivity.start(this, storeLatitude, storeLongitude, storeIcon, memberLatitude, memberLongitude, memberIcon);
    }

    // 是否显示自定义属性
    private void showCustomAttrs() {
        // The section is shown only for a non-empty list. The edit link appears when at least one
        // attribute is user-modifiable and the status is 1, 2 or 9.
        List<ReserveCustomAttr> customAttrs = order.getCustomAttr();
        if (customAttrs != null && !customAttrs.isEmpty()) {
            customAttrContainer.setVisibility(View.VISIBLE);
            boolean modifiable = false;
            for (ReserveCustomAttr attr : customAttrs) {
                if (attr.isUserModifiable()) {
                    modifiable = true;
                }
            }
            if (modifiable && (order.getStatus() == 1 || order.getStatus() == 2 || order.getStatus() == 9)) {
                editCustomAttrText.setVisibility(View.VISIBLE);
            } else {
                editCustomAttrText.setVisibility(View.GONE);
            }
            customAttrHelper.bindAttrs(customAttrLayout, customAttrs, 1, false, true);
        } else {
            customAttrContainer.setVisibility(View.GONE);
        }
    }

    private void showFinalPrice(long price) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Formats the amount with the money-unit string and passes the result through
        // PriceFormatter.format again before it is appended after the label.
        String amountString = PriceFormatter.format(this, String.format(getString(R.string.re_fragment_reserve_money_unit), PriceFormatter.format(price)));
        String leftString = getString(R.string.activity_reserve_order_real_pay);
        String totalString = leftString + amountString;
        builder.append(leftString);
        builder.append(amountString);
        // Colours only the amount: the span starts at the label's length and ends at the total
        // length. For example, a 5-character label and a 6-character amount colour characters 5 to
        // 11. With SPAN_EXCLUSIVE_INCLUSIVE, text later appended at the end would also take the
        // colour.
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_color_high_light)),
                leftString.length(),
                totalString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        );
        priceText.setText(builder);
    }

    /**
     * Looks up every view once and wires the click handlers. It must run before initData, because
     * fetchOrder's callbacks and showOrder use these fields.
     */
    private void bindViews() {
        reserveContentLayout = (LinearLayout) findViewById(R.id.ll_reserve);
        orderNoText = (TextView) findViewById(R.id.tv_order_no);
        orderStateText = (TextView) findViewById(R.id.tv_order_state);
        orderIcon = (ImageView) findViewById(R.id.iv_order_icon);
        titleText = (TextView) findViewById(R.id.item_order_title);
        addressText = (TextView) findViewById(R.id.tv_order_address);
        timeText = (TextView) findViewById(R.id.reserve_order_time);
        rangeText = (TextView) findViewById(R.id.reserve_order_range);
        storeText = (TextView) findViewById(R.id.reserve_order_store);
        contactNameText = (TextView) findViewById(R.id.reserve_order_contact_name);
        contactTelText = (TextView) findViewById(R.id.reserve_order_contact_tel);
        contactRemarkText = (TextView) findViewById(R.id.reserve_order_contact_remark);
        contactAddressText = (TextView) findViewById(R.id.reserve_order_contact_address);
        priceText = (TextView) findViewById(R.id.reserve_order_price);
        noteText = (TextView) findViewById(R.id.reserve_order_note);
        payExtraInfoLayout = (LinearLayout) findViewById(R.id.ll_pay_extra_info);
        itemMoneyText = (TextView) findViewById(R.id.reserve_item_money);
        discountFeeText = (TextView) findViewById(R.id.reserve_discount_fee);
        prePayCardFeeText = (TextView) findViewById(R.id.reserve_pre_pay_card_fee);
        balanceFeeText = (TextView) findViewById(R.id.reserve_balance_fee);
        voucherFeeText = (TextView) findViewById(R.id.reserve_voucher_fee);
        depositReturnFeeText = (TextView) findViewById(R.id.reserve_deposit_return_fee);
        integralFeeText = (TextView) findViewById(R.id.reserve_integral_fee);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_reserve_discount);
        prePayCardLayout = (RelativeLayout) findViewById(R.id.rl_reserve_pre_pay_card);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_reserve_balance);
        voucherLayout = (RelativeLayout) findViewById(R.id.rl_reserve_voucher);
        depositReturnLayout = (RelativeLayout) findViewById(R.id.rl_reserve_deposit_return);
        integralLayout = (RelativeLayout) findViewById(R.id.rl_reserve_integral);
        cancelPayLayout = (LinearLayout) findViewById(R.id.ll_cancel_pay);
        deleteRebuyLayout = (LinearLayout) findViewById(R.id.ll_delete_rebuy);
        reserveLayout = (LinearLayout) findViewById(R.id.ll_re_reserve);
        cancelOrderText = (TextView) findViewById(R.id.tv_cancel_order);
        goPayText = (TextView) findViewById(R.id.tv_go_pay);
        deleteOrderText = (TextView) findViewById(R.id.tv_delete_order);
        rebuyText = (TextView) findViewById(R.id.tv_rebuy);
        reCancelText = (TextView) findViewById(R.id.tv_re_cancel);
        reContactText = (TextView) findViewById(R.id.tv_re_contact);
        reReserveText = (TextView) findViewById(R.id.tv_re_reserve);
        reReviewText = (TextView) findViewById(R.id.tv_re_review);
        depositReturnText = (TextView) findViewById(R.id.tv_deposit_return);
        depositReturn2Text = (TextView) findViewById(R.id.tv_deposit_return2);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        customAttrContainer = (RelativeLayout) findViewById(R.id.rl_custom_attr);
        customAttrLayout = (LinearLayout) findViewById(R.id.ll_custom_attr);
        editCustomAttrText = (TextView) findViewById(R.id.tv_edit_custom_attr);
        customEditDoneText = (TextView) findViewById(R.id.btn_custom_edit_done);

        waiterLayout = (LinearLayout) findViewById(R.id.waiter_layout);
        waiterText = (TextView) findViewById(R.id.tv_waiter);
        waiterNameText = (TextView) findViewById(R.id.tv_waiter_name);
        waiterIcon = (ImageView) findViewById(R.id.iv_waiter_icon);

        retainageFeeText = (TextView) findViewById(R.id.tv_reserve_retainage_fee);
        retainageLayout = (RelativeLayout) findViewById(R.id.rl_reserve_retainage);
        payRetainageText = (TextView) findViewById(R.id.tv_reserve_pay_retainage);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.order_qrcode_layout);

        topGapView = findViewById(R.id.view_top_gap);
        mapContainer = (FrameLayout) findViewById(R.id.ff_map);
        mapView = (MapView) findViewById(R.id.mapview);
        // The map box is half as tall as it is wide, with the width equal to the screen width
        // minus 20 dp. For example, a 1080 px screen where dip2px gives 60 px yields a width of
        // 1020 and a height of 510.
        int screenWidth = PriceFormatter.getScreenWidth(this);
        int width = screenWidth - UIUtil.dip2px(this, 20);
        int height = (int) (width * 0.5);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mapContainer.getLayoutParams();
        layoutParams.height = height;
        mapContainer.setLayoutParams(layoutParams);
        // Hidden until showMapMarkers makes it visible.
        mapContainer.setVisibility(View.GONE);

        // Keeps the map view from taking focus, so focus changes do not pull the page toward the
        // map.
        mapView.setFocusable(false);
        mapView.setFocusableInTouchMode(false);

        cancelOrderText.setOnClickListener(actionListener);
        reCancelText.setOnClickListener(actionListener);
        reContactText.setOnClickListener(actionListener);
        goPayText.setOnClickListener(actionListener);
        deleteOrderText.setOnClickListener(actionListener);
        rebuyText.setOnClickListener(actionListener);
        reReserveText.setOnClickListener(actionListener);
        reReserveText.setOnClickListener(actionListener);
        reReviewText.setOnClickListener(actionListener);
        editCustomAttrText.setOnClickListener(actionListener);
        customEditDoneText.setOnClickListener(actionListener);
        depositReturnText.setOnClickListener(actionListener);
        depositReturn2Text.setOnClickListener(actionListener);
        payRetainageText.setOnClickListener(actionListener);
        orderDetailView=findViewById(R.id.reserve_order_detail);
        // The QR code row can be tapped before the first fetch completes, so it does nothing
        // without an order. The page receives the order id and bill number joined by an
        // underscore.
        findViewById(R.id.order_qrcode_layout).setOnClickListener(new View.OnClickListener() {//订单二维码
            @Override
            public void onClick(View view) {
                if(order == null) return;
                Intent intent = new Intent(ReserveOrderDetailActivity.this, QrCodeActivity.class);
                intent.putExtra("bill_num", order.getId() + "_" + order.getBillNum());
                startActivity(intent);
            }
        });

        // Created last. The click listener and onActivityResult both use this helper.
        customAttrHelper = new ReserveCustomAttrHelper(this);
    }

    private void setTimeText(String time) {
        this.timeText.setText(time);
    }

    private void updateStatus() {
        if (order == null) {
            return;
        }
        // The balance-payment button is hidden first, and only the 18/19 branch with an unpaid,
        // non-zero balance shows it again.
        payRetainageText.setVisibility(View.GONE);
        // A status code not listed below leaves the state label empty and the action rows as they
        // were before.
        String status = "";
        switch (order.getStatus()) {
            case 1:
                status = getString(R.string.activity_reserve_order_wait_pay);
                showCancelPayActions();
                break;
            case 2:
                status = getString(R.string.activity_reserve_order_payed);
                showPayedActions();
                break;
            case 4:
                status = getString(R.string.activity_reserve_order_reserved);

                // Status 4 shows the delete, re-reserve and comment row. The check below then
                // hides the comment button.
                showReservedActions();//可删除，可评论，可再次预约
                // Both halves of this condition require reserve_is_comment_available to be 0, so
                // the comment button is hidden whenever that integer resource is 0, whether or not
                // a token exists.
                if (TextUtils.isEmpty(ReserveApi2.getInstance().getToken())//没登录，且不允许评论
                        && (getResources().getInteger(R.integer.reserve_is_comment_available) == 0)
                        || (!TextUtils.isEmpty(ReserveApi2.getInstance().getToken()))//已登录，且不允许评论
                        && (getResources().getInteger(R.integer.reserve_is_comment_available) == 0)) {
                    reReviewText.setVisibility(View.GONE);
                }
                break;
            case 5:
                status = getString(R.string.activity_reserve_order_reserved);
                showReservedActions();
                reReviewText.setVisibility(View.GONE);//不显示评论按钮
                break;
            case 6:
            case 7:
                status = getString(R.string.activity_reserve_order_cancel);
                showReservedActions();
                reReviewText.setVisibility(View.GONE);
                break;
            case 9:
                status = getString(R.string.activity_reserve_order_wait_for_assignment);
                showAssignmentActions();
                break;
            case 10:
                status = getString(R.string.activity_reserve_order_assigned);
                showAssignedActions();
                break;
            case 17:
                status = getString(R.string.activity_reserve_order_wait_for_ensure);
                showPayedActions();
                break;
            case 18:
            case 19:
                // Three cases apply when the order supports a remaining balance. An unpaid balance
                // of 0 shows the paid label and the tail_ensure2 text with no pay button. An
                // unpaid non-zero balance shows the unpaid label, the amount and the pay button. A
                // payTime above 0 shows the paid-balance label.
                if (order.isSupportRetainage()) {//支持尾款
                    if (order.getRetainagePayTime() == 0) {//未支付尾款
                        if (order.getRetainageAmount() == 0) {//尾款金额为零
                            status = getString(R.string.activity_reserve_order_payed);
                            retainageLayout.setVisibility(View.VISIBLE);
                            retainageFeeText.setText(getString(R.string.activity_reserve_tail_ensure2));
                        } else {//尾款金额大于零
                            status = getString(R.string.activity_reserve_order_unpay_retainage);
                            retainageLayout.setVisibility(View.VISIBLE);
                            retainageFeeText.setText(String.format(getString(R.string.re_fragment_reserve_money_unit), PriceFormatter.format(order.getRetainageAmount())));
                            PriceFormatter.highlight(retainageFeeText);
                            payRetainageText.setVisibility(View.VISIBLE);
                        }
                    } else {//已支付尾款
                        status = getString(R.string.activity_reserve_order_pay_retainage);
                    }
                } else {//不支持尾款
                    status = getString(R.string.activity_reserve_order_assigned);
                }
                showAssignedActions();
                break;
        }
        orderStateText.setText(status);

        // Applies to any status: a paid balance shows its amount, and an unpaid zero balance shows
        // the tail_ensure2 text. The balance row is never hidden here, so it keeps its previous
        // visibility otherwise.
        if (order.isSupportRetainage()) {
            if (order.getRetainagePayTime() > 0) {//已支付尾款
                retainageLayout.setVisibility(View.VISIBLE);
                retainageFeeText.setText(String.format(getString(R.string.re_fragment_reserve_money_unit), PriceFormatter.format(order.getRetainageAmount())));
                PriceFormatter.highlight(retainageFeeText);
            } else if (order.getRetainagePayTime() == 0 && order.getRetainageAmount() == 0) {
                retainageLayout.setVisibility(View.VISIBLE);
                retainageFeeText.setText(getString(R.string.activity_reserve_tail_ensure2));
            }
        }

        // Only status 2 gets the cancellation note, built by ReserveStatusHelper from the order's
        // fixed pay and time rules. Every other status hides the note.
        if (order.getStatus() == 2) {//已支付
            String cancelString = ReserveStatusHelper.getCancelText(this,
                    order.getImmutablePayType(),
                    order.getImmutablePayDuration(),
                    order.getImmutableTimeType(),
                    order.getImmutableTimeDuration());
            noteText.setText(cancelString);
        } else {
            noteText.setVisibility(View.GONE);
        }
    }

    /**
     * Launches PayActivity for a result. A RESULT_OK reply marks the order updated and closes this
     * screen.
     */
    private void openPayPage(boolean isRetainage) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("orderId", order.getId());
        intent.putExtra("bilNum", order.getBillNum());
        intent.putExtra("order_subject", order.getReserveName());
        try {
            String expireDate;
            // orderTime is always built in yyyy-MM-dd HH:mm:ss form. Without a duration date, it
            // is expireDate formatted to minutes plus ":00".
            if (TextUtils.isEmpty(order.getDurationDate())) {
                expireDate = DateFormatUtils.format(order.getExpireDate(), "yyyy-MM-dd HH:mm").concat(":00");
            } else {
                if (TextUtils.isEmpty(order.getDurationTime())) { //终止时间为空，取当天结束时间
                    // A duration date longer than 10 characters is cut to its first 10 before "
                    // 23:59:59" is appended.
                    String date = order.getDurationDate().length() > 10 ? order.getDurationDate().substring(0, 10) : order.getDurationDate();
                    expireDate = date.concat(" 23:59:59");
                } else {
                    // Only the part before the first "-" is used. For example, a duration time of
                    // "09:00-10:00" gives "09:00", and the duration date plus " 09:00:00" is sent.
                    String date = order.getDurationTime().split("-")[0];
                    expireDate = order.getDurationDate().concat(" ").concat(date).concat(":00");
                }
            }
            intent.putExtra("orderTime", expireDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = ReserveApi2.getInstance().getToken();
        // A balance payment sends payType 24 and the retainage amount. A full payment sends
        // payType 1 without a token or 12 with one, together with the final amount.
        if (isRetainage) {//支付尾款
            intent.putExtra("payType", 24);
            intent.putExtra("order_price", order.getRetainageAmount());
        } else {
            if (TextUtils.isEmpty(token)) {
                intent.putExtra("payType", 1);
            } else {
                intent.putExtra("payType", 12);
            }
            intent.putExtra("order_price", order.getFinalAmount());
        }
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * Confirms before starting a refund. The negative button has no listener, so the dialog just
     * closes.
     */
    private void confirmDepositReturn() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.mfeed_activity_send_cancel_alter)
                .setMessage(R.string.text_confirm_deposit_return)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDepositReturn();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * A non-cancellable spinner covers the screen until the request ends, which blocks repeated
     * taps. On success the local order is marked as refund-requested and both refund buttons
     * switch to the progress label, but orderUpdated is not set.
     */
    private void requestDepositReturn() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_order_handling));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ReserveApi2.getInstance().submitDepositReturn(order.getId(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                dialog.dismiss();
                order.setDepositReturned(true);
                depositReturnText.setText(getResources().getString(R.string.text_deposit_return_progress));
                depositReturn2Text.setText(getResources().getString(R.string.text_deposit_return_progress));
            }

            @Override
            public void onError(Throwable e) {
                // The toast is shown only while the activity is still alive. The dialog is
                // dismissed in either case.
                if (isActivityAlive()) {
                    ToastUtils2.showError(ReserveOrderDetailActivity.this, e);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Set when editing starts. While it is null or empty, saveCustomAttrs skips the comparison and
     * always sends the update.
     */
    private String customAttrSnapshot;
    private void saveCustomAttrs() {
        // Equal JSON means nothing changed: the form leaves edit mode and rebinds read-only
        // without a request.
        if (!TextUtils.isEmpty(customAttrSnapshot)) {
            String curCustomAttr = new Gson().toJson(order.getCustomAttr());
            if (TextUtils.equals(customAttrSnapshot, curCustomAttr)) {
                customEditDoneText.setVisibility(View.GONE);
                editCustomAttrText.setVisibility(View.VISIBLE);
                customAttrHelper.bindAttrs(customAttrLayout, order.getCustomAttr(), 1, false, true);
                return;
            }
        }
        // The update carries the bill number and the whole attribute list, not only the changed
        // entries.
        ReserveCustomUpdate customUpdate = new ReserveCustomUpdate();
        customUpdate.setBillNum(order.getBillNum());
        customUpdate.setCustomAttr(order.getCustomAttr());
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.dialog_order_handling));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ReserveApi2.getInstance().updateCustomAttr(customUpdate, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                // On success the form leaves edit mode and redraws from order.getCustomAttr(),
                // without refetching the order.
                dialog.dismiss();
                customEditDoneText.setVisibility(View.GONE);
                editCustomAttrText.setVisibility(View.VISIBLE);
                customAttrHelper.bindAttrs(customAttrLayout, order.getCustomAttr(), 1, false, true);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the dialog closes and an error is shown. The form stays in edit mode.
                if (isActivityAlive()) {
                    ToastUtils2.showError(ReserveOrderDetailActivity.this, e);
                }
                dialog.dismiss();
            }
        });
    }

    // 网络请求，获取订单信息。
    private boolean orderRequesting;
    private LinearLayout waiterLayout;

    private void fetchOrder() {
        if (orderRequesting) return;
        orderRequesting = true;
        // Loads the order for the current orderId. onRefreshEvent can change orderId before
        // calling this.
        ReserveApi2.getInstance().getOrder(orderId, new ResponseHandler.ResultCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder resp) {
                // A null response keeps the old order and clears only the guard flag.
                if (null != resp) {
                    // The loading bar is swapped for the content only when the content is not yet
                    // shown, which is the case on the first load without an intent order.
                    if (!reserveContentLayout.isShown()) {
                        loadingBar.setVisibility(View.GONE);
                        reserveContentLayout.setVisibility(View.VISIBLE);
                    }
                    order = resp;
                    showOrder();
                }
                orderRequesting = false;
            }

            @Override
            public void onError(Throwable e) {
                // Any failed fetch shows the error and closes the screen, including a refetch
                // after a comment. finish still reports orderUpdated.
                ToastUtils2.showError(ReserveOrderDetailActivity.this, e);
                orderRequesting = false;
                finish();
            }
        });
    }

    /**
     * Disables the main action buttons during the request. On success the local status becomes 6
     * and the rows are redrawn from it, with no refetch. Status 6 shows the cancelled label and
     * the delete and re-reserve row.
     */
    private void cancelOrder(String billNum) {
        loadingBar.setVisibility(View.VISIBLE);
        setButtonsEnabled(false);
        ReserveApi2.getInstance().cancelOrder(billNum, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                order.setStatus(6);
                updateStatus();
                showReservedActions();//可删除，可再次预约
                loadingBar.setVisibility(View.GONE);
                setButtonsEnabled(true);
                orderUpdated = true;
            }

            @Override
            public void onError(Throwable e) {
                // Shows only the error message text, and the order keeps its previous status.
                ToastUtils2.showError(ReserveOrderDetailActivity.this, e.getMessage());
                loadingBar.setVisibility(View.GONE);
                setButtonsEnabled(true);
            }
        });
    }

    /**
     * Toggles only five buttons: cancel, delete, pay, re-reserve and rebuy.
     */
    private void setButtonsEnabled(boolean enabled) {
        cancelOrderText.setEnabled(enabled);
        deleteOrderText.setEnabled(enabled);
        goPayText.setEnabled(enabled);
        reReserveText.setEnabled(enabled);
        rebuyText.setEnabled(enabled);
    }

    /**
     * On success, orderUpdated is set before finish, so the caller receives RESULT_OK and can drop
     * the deleted order.
     */
    private void deleteOrder(String billNum) {
        loadingBar.setVisibility(View.VISIBLE);
        setButtonsEnabled(false);
        ReserveApi2.getInstance().deleteOrder(billNum, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                loadingBar.setVisibility(View.GONE);
                orderUpdated = true;
                setButtonsEnabled(true);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(ReserveOrderDetailActivity.this, e.getMessage());
                loadingBar.setVisibility(View.GONE);
                setButtonsEnabled(true);
            }
        });
    }

    /**
     * Every show*Actions method starts with hideActionLayouts, so at most one of the three action
     * rows is visible at a time.
     */
    private void showCancelPayActions() {//状态为1的（待付款）
        hideActionLayouts();
        cancelPayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Used for statuses 4, 5, 6 and 7. The comment button is shown only for status 4. The first
     * refund button needs status 4 or 5 and a retained deposit above zero, and its label follows
     * isDepositReturned.
     */
    private void showReservedActions() {//状态为6、7、4、5的订单
        hideActionLayouts();
        deleteRebuyLayout.setVisibility(View.VISIBLE);
        deleteOrderText.setVisibility(View.VISIBLE);
        rebuyText.setVisibility(View.VISIBLE);

        if (order.getStatus() == 4) {//显示评论
            reReviewText.setVisibility(View.VISIBLE);
        } else {
            reReviewText.setVisibility(View.GONE);
        }

        if ((order.getStatus() == 4 || order.getStatus() == 5) && order.getDepositWillReturn() > 0) {//订金留存大于零可以发起退款请求
            depositReturnText.setVisibility(View.VISIBLE);
            if (order.isDepositReturned()) {
                depositReturnText.setText(getString(R.string.text_deposit_return_progress));
            } else {
                depositReturnText.setText(getString(R.string.text_deposit_return));
            }
        } else {
            depositReturnText.setVisibility(View.GONE);
        }
    }

    /**
     * Used for statuses 2 and 17. It shows the reserve row with the contact button hidden and the
     * second refund button when a deposit is retained. The cancel button needs an immutablePayType
     * of 1 or 2 and isImmutablePayStatus.
     */
    private void showPayedActions() {
        hideActionLayouts();

        reserveLayout.setVisibility(View.VISIBLE);
        reContactText.setVisibility(View.GONE);

        if (order.getDepositWillReturn() > 0) {//预约单订金留存大于零
            depositReturn2Text.setVisibility(View.VISIBLE);
            if (order.isDepositReturned()) {
                depositReturn2Text.setText(getString(R.string.text_deposit_return_progress));
            } else {
                depositReturn2Text.setText(getString(R.string.text_deposit_return));
            }
        } else {
            depositReturn2Text.setVisibility(View.GONE);
        }

        if ((order.getImmutablePayType() == 1
                || order.getImmutablePayType() == 2)
                && order.isImmutablePayStatus()) {
            reCancelText.setVisibility(View.VISIBLE);
        } else {
            reCancelText.setVisibility(View.GONE);
        }

        reReserveText.setVisibility(View.VISIBLE);
    }

    /**
     * Used for status 9. It shows the reserve row with a contact-mall label and never the refund
     * button; the cancel button follows the same immutable pay rule.
     */
    private void showAssignmentActions() {
        hideActionLayouts();

        reserveLayout.setVisibility(View.VISIBLE);
        reContactText.setVisibility(View.VISIBLE);
        reContactText.setText(R.string.activity_reserve_order_contact_mall);

        depositReturn2Text.setVisibility(View.GONE);

        if ((order.getImmutablePayType() == 1
                || order.getImmutablePayType() == 2)
                && order.isImmutablePayStatus()) {
            reCancelText.setVisibility(View.VISIBLE);
        } else {
            reCancelText.setVisibility(View.GONE);
        }

        reReserveText.setVisibility(View.VISIBLE);
    }

    /**
     * Used for statuses 10, 18 and 19. The contact label names the server's alias when one is set
     * and the generic server text otherwise.
     */
    private void showAssignedActions() {
        hideActionLayouts();

        reserveLayout.setVisibility(View.VISIBLE);
        reContactText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(order.getServerAlias())) {//设置联系服务员别名
            reContactText.setText(String.format(getString(R.string.activity_reserve_order_contact), order.getServerAlias()));
        } else {
            reContactText.setText(String.format(getString(R.string.activity_reserve_order_contact), getString(R.string.activity_reserve_order_contact_server)));
        }

        // Text longer than 4 characters widens the button to 88 dp. The width is not set back when
        // a later redraw produces shorter text.
        if (!TextUtils.isEmpty(reContactText.getText()) && reContactText.getText().length() > 4) {//默认的宽度不足
            ViewGroup.LayoutParams textParams = reContactText.getLayoutParams();
            textParams.width = PriceFormatter.dp2px(this, 88);
            reContactText.setLayoutParams(textParams);
        }

        depositReturn2Text.setVisibility(View.GONE);//不显示订金退款

        if ((order.getImmutablePayType() == 1
                || order.getImmutablePayType() == 2)
                && order.isImmutablePayStatus()) {
            reCancelText.setVisibility(View.VISIBLE);
        } else {
            reCancelText.setVisibility(View.GONE);
        }

        reReserveText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the three action rows before one of them is shown again.
     */
    private void hideActionLayouts() {
        cancelPayLayout.setVisibility(View.GONE);
        deleteRebuyLayout.setVisibility(View.GONE);
        reserveLayout.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reserve_order_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed, which ends in finish, so the result logic there
        // also runs for this exit.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment marks the order changed and closes the screen, so the caller
        // reloads.
        if (REQUEST_PAY == requestCode && resultCode == Activity.RESULT_OK) {
            orderUpdated = true;
            finish();
        } else if (REQUEST_COMMENT == requestCode && resultCode == Activity.RESULT_OK) {
            orderUpdated = true;
            fetchOrder();
        } else {
            customAttrHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets the result just before finishing, so every exit carries orderUpdated: back, up, delete,
     * payment, a failed fetch and a refresh event.
     */
    @Override
    public void finish() {
        if (orderUpdated) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * Forwards the activity's resume and pause to the MapView, as its lifecycle requires.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Lets the MapView save its own state into the same bundle it receives in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Event posted to EventBus to steer this screen. A null or empty order id closes it, and any
     * other id reloads that order.
     */
    public static class RefreshEvent{
        private String orderId;

        public RefreshEvent(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderId() {
            return orderId;
        }
    }

    /**
     * Subscribed as sticky, so an event posted before registration is delivered when register
     * runs. The handler reads the current sticky event from the bus instead of the parameter, and
     * exceptions are only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshEvent(RefreshEvent refreshEvent){
        try {
            ToastUtils2.log("receive onRefreshSSPEvent");
            final RefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(RefreshEvent.class);
            if(stickyEvent != null){
                if(TextUtils.isEmpty(stickyEvent.getOrderId())){//销毁当前页面
                    finish();
                } else {
                    // Switches the screen to the event's order and refetches. If a fetch is
                    // already pending, the orderRequesting guard drops this one.
                    orderId = stickyEvent.orderId;
                    fetchOrder();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to this destroyed activity, then destroys
        // the MapView.
        EventBus.getDefault().unregister(this);//注销该Activity感兴趣的消息。
        mapView.onDestroy();
    }
}
