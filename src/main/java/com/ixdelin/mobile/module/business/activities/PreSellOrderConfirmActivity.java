/*
 * Lets the user confirm a pre-sale order for a single product: either a new deposit order built
 * from product data in the intent, or an existing order (passed whole or fetched by id) whose
 * final payment is being submitted. initData picks the mode, then setupToolbar and initViews run,
 * and initViews ends in updateAddressAndFreight, which loads the address, receipt row and prices,
 * builds the single fee request and then loads the freight template (new order) or calls
 * loadOrderFee (existing order). The fields address, freight, reqOrderFees and orderFee are shared
 * state: address, freight-mode, delivery-point, voucher and switch changes update the request and
 * call loadOrderFee again to recalculate. Tapping confirm runs validateOrder, posts the order with
 * postOrder or postFinalOrder and opens the pay screen. onActivityResult applies what the child
 * screens return.
 */
package com.ixdelin.mobile.module.business.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.ExpressUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IdCardUtils;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.utils.AddressPrefUtil;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.FreightMode;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.Product;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable row by comparing view ids, and onActivityResult handles the
 * child screens by the request codes 10, 11, 20, 30, 40 and 200 used in onClick.
 */
public class PreSellOrderConfirmActivity extends BusinessBaseActivity implements View.OnClickListener {

    private Context context;
    private String userId;
    private Product product;
    /**
     * Address id passed in with the product data, or the existing order's receiver address id as a
     * string. initDefaultAddress prefers it over the user's stored address id.
     */
    private String addressId;
    private View addressLayout, addressChooseView;
    private TextView nameView, telView, bottomAddressView, streetView, realPriceView, remarksView, inputAddressView, receiptView;
    private View preSellPriceLayout, identityLayout, realNameLayout, locationAddressDetailView;
    private View freightLayout, expressTypeChooseView, selfFetchLayout, fetchAddressChooseView, receiptLayout;
    private TextView expressTypeView, fetchAddressView, productTitleView, productNoView, productPriceView, productAttrView, payTypeView;
    private TextView depositPriceView, depositPriceLabel, depositExpandLabel, restPriceView, restPriceLabel, restPayTimeView, productDetailInfoView, deliverFeeLabel, deliverFeeView;
    private Button confirmButton;
    /**
     * Receipt choice from ReceiptActivity. All four are null when the receipt is cleared, and
     * postOrder only sends them when the heading is non-empty.
     */
    private String receiptType, receiptContent, receiptHeading, receiptNumber;
    /**
     * Created only in startLocation. onDestroy stops it, releases it and nulls it.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private EditText doorNumberInput, identityInput, realNameInput;
    /**
     * Receiver address currently shown. It stays null until one of these sets it: the location
     * lookup, the default address, the order's address or the address screens. validateOrder needs
     * it with an id whenever the address row is visible.
     */
    private Address address;
    private ImageView productIconView;
    /**
     * Built by buildRequestFees with exactly one request, which is changed in place by address,
     * freight, delivery-point, voucher and switch changes. Most readers use index 0, and
     * loadOrderFee sends clones of it, not the objects themselves.
     */
    private List<ReqOrderFee> reqOrderFees;
    /**
     * Null means a new order, and null or non-null picks the branch in most methods. After a
     * successful postOrder it holds the returned order, which onActivityResult passes to the
     * pay-success screen.
     */
    private Order order;
    /**
     * Built only when product data comes in the intent. The new-order submit reads the mall id
     * from its first entry.
     */
    private List<ProductData> productDataList;
    private ProductData productData;
    /**
     * Delivery options for the current template and zone. refreshFreightModes leaves at least one
     * entry, and the freight chooser opens only when there are two or more.
     */
    private List<FreightMode> freightModes;
    /**
     * Stays null until loadFreightTemplate finishes, so setAddress refreshes the freight modes
     * only after a template, real or empty, exists.
     */
    private Freight freight;
    private String payOnlineText;
    private String payTypeText;
    /**
     * Last successful fee calculation. It stays null until calOrderFee first succeeds, and
     * submitting an existing order reads its first item result and total.
     */
    private OrderFee orderFee;

    private TextView integralUsedView;
    private View integralLayout, vipDiscountLayout, shoppingCardLayout, integralRuleLayout, balanceLayout;
    private TextView vipDiscountValueView, shoppingCardLabel, shoppingCardValueView, balanceUsedView, integralRuleView;

    private View voucherLayout, voucherArrowView;
    private TextView voucherCountView, voucherValueView;
    /**
     * Deposit agreement, points and balance switches. Only the agreement switch is checked on
     * submit, and only for new orders.
     */
    private SwitchCompat depositAgreeSwitch, integralSwitch, balanceSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_pre_sell_order_confirm);
        // initData may defer the toolbar and view setup until an order fetched by id arrives.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Releasing the location client stops a one-shot fix from calling back into a destroyed
        // activity. Nulling it stops a second release.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Checks the intent extras in a fixed order (product data, then a full order, then only an
     * order id), and the first one present decides the mode.
     */
    private void initData() {
        context = this;
        payOnlineText = getString(R.string.activity_order_detail_pay_online);
        payTypeText = getString(R.string.activity_order_detail_pay_type_0);
        userId = UserManager.getInstance().getUserId(PreSellOrderConfirmActivity.this);
        // New deposit order. The product data is wrapped in a one-element list and the address
        // notice is shown.
        if (getIntent().hasExtra("intent_key_product_data")) {
            addressId = getIntent().getStringExtra("passed_address_id");
            productData = (ProductData) getIntent().getSerializableExtra("intent_key_product_data");
            productDataList = new ArrayList<>();
            productDataList.add(productData);
            findViewById(R.id.address_notice).setVisibility(View.VISIBLE);
        } else if (getIntent().hasExtra("intent_key_order_data")) {
            // An existing order is turned into ProductData by fillOrderData, so the same price and
            // product views serve both modes.
            order = (Order) getIntent().getSerializableExtra("intent_key_order_data");
            fillOrderData();
        } else if (getIntent().hasExtra("intent_key_order_id")) {
            // Only the id is known, so the toolbar and views are set up in the success callback.
            // On error a toast is shown and the screen is never bound. The return skips the setup
            // below.
            String orderId = getIntent().getStringExtra("intent_key_order_id");
            BusinessApi.getInstance().getOrder(userId, orderId, new ResponseHandler.ResultCallback<Order>() {
                @Override
                public void onSuccess(Order result) {
                    order = result;
                    fillOrderData();
                    setupToolbar();
                    initViews();
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtils2.showError(PreSellOrderConfirmActivity.this, throwable);
                }
            });
            return;
        }
        setupToolbar();
        initViews();
    }

    /**
     * Rebuilds ProductData from the order's first item. The address id comes from the receiver id
     * through String.valueOf, so an id of 0 becomes "0". updateAddressAndFreight later checks the
     * order's own id, not this string.
     */
    private void fillOrderData() {
        addressId = String.valueOf(order.getReceiverAddressId());
        productData = new ProductData();
        Item item = order.getItems().get(0);
        productData.setPresell(item.getPresell());
        productData.setCount(item.getCount());
        productData.setId(String.valueOf(item.getProductId()));
        productData.setTitle(item.getTitle());
        productData.setImageUrl(item.getCoverIcon());
        // The attribute key and its text are copied only when the key is non-empty, so orders
        // without custom attributes leave both unset.
        if (!TextUtils.isEmpty(item.getCustomAttrKey())) {
            productData.setCustomAttrKey(item.getCustomAttrKey());
            productData.setAttrContent(item.getCustomAttrInfo());
        }
        productData.setSerialNumber(item.getSerialNumber());
        productData.setPrice(item.getPrice());
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_order_confirm_title);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds every view, then wires the listeners and starting text by mode. It ends in
     * updateAddressAndFreight, which needs the bound views.
     */
    private void initViews() {
        addressLayout = findViewById(R.id.address_layout);
        addressChooseView = findViewById(R.id.order_addr_choose);
        inputAddressView = (TextView) findViewById(R.id.order_confirm_input_address);
        nameView = (TextView) findViewById(R.id.order_confirm_name);
        telView = (TextView) findViewById(R.id.order_confirm_tel);
        streetView = (TextView) findViewById(R.id.order_confirm_street);

        identityLayout = findViewById(R.id.order_identity);
        realNameLayout = findViewById(R.id.order_real_name);
        identityInput = findViewById(R.id.et_identity);
        realNameInput = findViewById(R.id.et_real_name);
        // The real-name and identity rows appear only when the resource flag is 1 and the user is
        // not yet verified. They are prefilled from stored user info, but only when those values
        // are Strings. validateOrder checks them only while the rows are shown.
        if (getResources().getInteger(R.integer.support_receiver_id_info) == 1 && !UserManager.getInstance().isIdentityVerified(this)) {
            identityLayout.setVisibility(View.VISIBLE);
            realNameLayout.setVisibility(View.VISIBLE);
            Object realNameObj = UserManager.getInstance().getUserInfo(this, "realname");
            if (realNameObj != null && realNameObj instanceof String) {
                realNameInput.setText((String) realNameObj);
            }

            Object identityObj = UserManager.getInstance().getUserInfo(this, "identity");
            if (identityObj != null && identityObj instanceof String) {
                identityInput.setText((String) identityObj);
            }
        } else {
            identityLayout.setVisibility(View.GONE);
            realNameLayout.setVisibility(View.GONE);
        }

        bottomAddressView = (TextView) findViewById(R.id.order_confirm_bottom_address);
        locationAddressDetailView = findViewById(R.id.location_address_detail);
        doorNumberInput = findViewById(R.id.door_number_input);
        // The address area starts in its "enter an address" state. setAddress later swaps in the
        // name, phone and street.
        inputAddressView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.GONE);
        telView.setVisibility(View.GONE);
        streetView.setVisibility(View.GONE);

        payTypeView = (TextView) findViewById(R.id.order_confirm_pay_type);

        // The pay type is fixed to online payment and its chooser arrow is hidden. validateOrder
        // compares this text against the "choose" prompt.
        payTypeView.setText(payOnlineText);
        findViewById(R.id.iv_pay_type_arrow).setVisibility(View.GONE);

        receiptLayout = findViewById(R.id.order_confirm_receipt_rl);
        receiptLayout.setOnClickListener(this);
        receiptView = (TextView) findViewById(R.id.order_confirm_receipt);

        remarksView = (TextView) findViewById(R.id.order_confirm_remarks);
        findViewById(R.id.order_confirm_remarks_rl).setOnClickListener(this);

        productIconView = (ImageView) findViewById(R.id.item_order_product_icon);
        productTitleView = (TextView) findViewById(R.id.item_order_product_title);
        productNoView = (TextView) findViewById(R.id.item_order_product_no);
        productPriceView = (TextView) findViewById(R.id.item_order_product_price);
        productAttrView = (TextView) findViewById(R.id.item_order_product_attr);
        preSellPriceLayout = findViewById(R.id.pre_sell_price_layout);

        depositPriceView = (TextView) findViewById(R.id.deposit_price);
        depositPriceLabel = (TextView) findViewById(R.id.deposit_price_label);
        depositExpandLabel = (TextView) findViewById(R.id.deposit_price_expand_label);
        restPriceView = (TextView) findViewById(R.id.rest_price);
        restPriceLabel = (TextView) findViewById(R.id.rest_price_label);
        restPayTimeView = (TextView) findViewById(R.id.rest_pay_time);
        deliverFeeLabel = (TextView) findViewById(R.id.deliver_fee_label);
        deliverFeeView = (TextView) findViewById(R.id.deliver_fee);

        voucherLayout = findViewById(R.id.voucher_layout);
        voucherCountView = (TextView) findViewById(R.id.order_voucher_count);
        voucherValueView = (TextView) findViewById(R.id.order_voucher_value);
        voucherArrowView = findViewById(R.id.order_voucher_arrow);

        freightLayout = findViewById(R.id.freight_layout);
        expressTypeView = (TextView) findViewById(R.id.express_type);
        expressTypeChooseView = findViewById(R.id.express_type_choose);
        selfFetchLayout = findViewById(R.id.self_fetch_layout);
        fetchAddressView = findViewById(R.id.fetch_address);
        fetchAddressChooseView = findViewById(R.id.fetch_address_choose);

        vipDiscountLayout = findViewById(R.id.vip_order_discount_layout);
        vipDiscountValueView = findViewById(R.id.vip_order_discount_value);
        integralLayout = findViewById(R.id.integral_layout_0);
        integralSwitch = findViewById(R.id.integral_switch);
        integralRuleLayout = findViewById(R.id.integral_layout_2);
        integralRuleView = findViewById(R.id.integral_rule);
        integralUsedView = findViewById(R.id.integral_used);
        balanceLayout = findViewById(R.id.balance_layout_0);
        balanceSwitch = findViewById(R.id.balance_switch);
        balanceUsedView = findViewById(R.id.balance_used);
        shoppingCardLayout = findViewById(R.id.shopping_card_layout);
        shoppingCardLabel = findViewById(R.id.order_shopping_card_label);
        shoppingCardValueView = findViewById(R.id.order_shopping_card_value);
        productDetailInfoView = findViewById(R.id.product_detail_info);

        // For a new order the deposit is count × deposit price, e.g. 2 × 5000 = 10000. For an
        // existing order the order's pay price is shown instead. loadOrderFee later replaces this
        // text with the calculated real price for existing orders.
        String depositInfo = String.format(context.getString(R.string.pre_sell_deposit_summary_info), productData.getCount(), PriceFormatter.formatPrice(order == null ? productData.getCount() * productData.getPresell().getDepositPrice() : order.getPayPrice()));
        // Colours the amount inside the summary. The span runs from the first money unit to two
        // characters past the first '.'. For example, with the unit at index 10 and the point at
        // 14 in a 17-character text, the span covers 10 to 17.
        depositInfo = PriceFormatter.formatPriceText(context, depositInfo);
        int priceColor = context.getResources().getColor(R.color.text_color_high_light);
        String money = context.getResources().getString(R.string.money_unit);
        SpannableString style = new SpannableString(depositInfo);
        int start = depositInfo.indexOf(money);
        int end = depositInfo.indexOf(".");
        // The span is applied only when the unit string is non-empty and appears before a point
        // inside the text. Otherwise the summary stays uncoloured.
        if (!TextUtils.isEmpty(money) && start >= 0 && start < end && end > start && end < depositInfo.length()) {
            // Two decimal places follow the point. The end is clipped to the text length so
            // setSpan never gets an end past the string.
            int endCheck = end + 3;
            if (endCheck > depositInfo.length()) {
                endCheck = depositInfo.length();
            }
            style.setSpan(new ForegroundColorSpan(priceColor), start, endCheck, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        productDetailInfoView.setText(style);

        depositAgreeSwitch = findViewById(R.id.deposit_agree_switch);
        findViewById(R.id.deposit_agree_label_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the mall's pre-sale rules and opens them in a WebView, using the JSON
                // "content" field. Any parse or read failure shows the empty toast, and request
                // errors show the error toast.
                CommonRequests.getInstance().getMallPresellLaw(productData.getMallId(), new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                            String content = jsonObject.getString("content");
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("intent_key_title", context.getString(R.string.pro_activity_detail_group_rule_action));
                            intent.putExtra("intent_key_content", content);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils2.showToast(context, R.string.empty);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils2.showError(context, throwable);
                    }
                });

            }
        });

        realPriceView = (TextView) findViewById(R.id.order_confirm_price_real);
        confirmButton = (Button) findViewById(R.id.order_confirm_btn);
        confirmButton.setOnClickListener(this);
        // A new order makes the address, freight and self-fetch rows tappable and shows a freight
        // of 0 until loadOrderFee replaces it. An existing order locks these choices, hides the
        // deposit agreement and loads the points and balance switches.
        if(order == null) {
            addressLayout.setOnClickListener(this);
            freightLayout.setOnClickListener(this);
            selfFetchLayout.setOnClickListener(this);
            String text = String.format(getString(R.string.activity_my_order_freight), 0F);
            text = PriceFormatter.formatPriceText(context, text);
            deliverFeeView.setText(text);
        } else {
            // Freight is stored in cents and divided as a float, so 1250 shows as 12.5 before
            // formatPriceText.
            String text = String.format(getString(R.string.activity_my_order_freight), order.getFreightFee() / 100F);
            text = PriceFormatter.formatPriceText(context, text);
            deliverFeeView.setText(text);
            addressChooseView.setVisibility(View.GONE);
            expressTypeChooseView.setVisibility(View.GONE);
            fetchAddressChooseView.setVisibility(View.GONE);
            findViewById(R.id.deposit_agree_layout).setVisibility(View.GONE);
            loadProductSwitches();
        }
        updateAddressAndFreight();
    }

    /**
     * Fetches the product to decide whether the balance and points rows appear, each gated by a
     * resource flag and a product setting. Each switch listener sets its flag on the fee request
     * and calls loadOrderFee. Errors are ignored, so the rows keep their layout visibility.
     */
    private void loadProductSwitches() {
        BusinessApi.getInstance().getProduct(String.valueOf(order.getItems().get(0).getProductId()), new ResponseHandler.ResultCallback<Product>() {
            @Override
            public void onSuccess(Product result) {
                product = result;
                if (context.getResources().getInteger(R.integer.balance_available) == 1 && !product.isHideBalancePay()) {
                    balanceLayout.setVisibility(View.VISIBLE);
                    balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The listener is set only after reqOrderFees exists, since initViews
                            // calls buildRequestFees before this fetch returns.
                            reqOrderFees.get(0).setBalanceSwitch(isChecked);
                            loadOrderFee();
                        }
                    });
                }
                if (context.getResources().getInteger(R.integer.integral_available) == 1 && product.isIntegralExchangePermit()) {
                    integralLayout.setVisibility(View.VISIBLE);
                    integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            reqOrderFees.get(0).setIntegralSwitch(isChecked);
                            loadOrderFee();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Fills the address and delivery area by mode. It then refreshes the receipt row and prices
     * and builds the fee request before any freight or fee loading reads reqOrderFees.
     */
    private void updateAddressAndFreight() {

        if (order != null) {
            // An existing order with a receiver address fetches that address. The express name
            // comes from ExpressUtils unless the delivery info has an alias. The self-fetch row
            // appears for express code 5 or in community-purchase mode.
            if(order.getReceiverAddressId() > 0) {
                CommonRequests.getInstance().getAddress(userId, String.valueOf(order.getReceiverAddressId()), new ResponseHandler.ResultCallback<Address>() {
                    @Override
                    public void onSuccess(Address result) {
                        setAddress(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils2.logMessage("getAddress throwable : " + throwable.getMessage());
                    }
                });
                expressTypeView.setText(ExpressUtils.getExpressName(this, order.getExpress()));
                if(order.getDistInfo() != null) {
                    if(!TextUtils.isEmpty(order.getDistInfo().getExpressAlias())) {
                        expressTypeView.setText(order.getDistInfo().getExpressAlias());
                    }
                    if(order.getExpress() == 5
                            || getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                        selfFetchLayout.setVisibility(View.VISIBLE);
                        fetchAddressView.setText(order.getDistInfo().getDeliveryPointName());
                    }
                }
            } else {
                // An existing order with no receiver address (id 0 or below) hides the address and
                // freight rows.
                addressLayout.setVisibility(View.GONE);
                freightLayout.setVisibility(View.GONE);
            }
        } else {
            // For a new order the current-location lookup runs first. The default address is
            // fetched only when the product needs posting and the location-address feature is off.
            // Products that need no posting hide both rows.
            loadCurrentLocationAddress();
            if(productData.isNeedPost()) {
                if (!getResources().getBoolean(R.bool.current_location_address))
                    initDefaultAddress(null);
            } else {
                addressLayout.setVisibility(View.GONE);
                freightLayout.setVisibility(View.GONE);
            }
        }

        // The freight and fee loaders both write to reqOrderFees.get(0), so buildRequestFees must
        // run before them.
        loadReceiptState();
        refreshRealPrice();
        refreshProductInfo();
        buildRequestFees();

        if(order == null) {
            // New orders go through the freight template, which ends in loadOrderFee once an
            // address is known. Existing orders enable the voucher row and calculate fees straight
            // away.
            loadFreightTemplate();
        } else {
            bindVoucherClick();
            loadOrderFee();
        }
    }

    /**
     * Runs only when the location-address feature is on and device location is enabled. With a
     * cached coordinate it asks the server for the address at that point. Without one it asks for
     * permission, and after a successful fix startLocation calls back here.
     */
    private void loadCurrentLocationAddress() {
        if (getResources().getBoolean(R.bool.current_location_address)) {
            if(GeoUtils.isLocationEnabled(PreSellOrderConfirmActivity.this)) {
                locationAddressDetailView.setVisibility(View.VISIBLE);
                if(CommonApplication.getInstance().getLatLng() != null) {
                    CommonRequests.getInstance().getAddressByLocation(CommonApplication.getInstance().getLatLng().latitude, CommonApplication.getInstance().getLatLng().longitude, new ResponseHandler.ResultCallback<Address>() {
                        @Override
                        public void onSuccess(Address result) {
                            address = result;
                            // A location result with no id is not a saved address. It is filled
                            // with the user's name and stored phone, and its own coordinates are
                            // set again. A result with an id goes through initDefaultAddress,
                            // which may restore the last delivery point.
                            if (TextUtils.isEmpty(result.getId())) {
                                address.setName(UserManager.getInstance().getUserName(PreSellOrderConfirmActivity.this));
                                // toString assumes the stored phone value exists.
                                address.setTel(UserManager.getInstance().getUserInfo(PreSellOrderConfirmActivity.this, "phone").toString());
                                address.setLatitude(result.getLatitude());
                                address.setLongitude(result.getLongitude());
                            } else {
                                initDefaultAddress(result.getId());
                            }
                            setAddress(address);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
                }else{
                    requestLocationPermission();
                }
            }
        }
    }

    /**
     * The receipt row is visible only when the server returns a result whose show value is 1. A
     * null result or a request error hides it.
     */
    private void loadReceiptState() {
        BusinessApi.getInstance().getReceipt(new ResponseHandler.ResultCallback<Receipt>() {
            @Override
            public void onSuccess(Receipt result) {
                if (result != null && result.getShow() == 1)
                    receiptLayout.setVisibility(View.VISIBLE);
                else
                    receiptLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                receiptLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Picks an address id in priority order: the passed-in addressId, then the user's stored id,
     * then the default from preferences. With a null argument it fetches and shows that address.
     * With a non-null argument it only loads the saved delivery point, and only when the argument
     * matches the chosen id, so "7" against "7" loads it and "7" against "8" does nothing.
     */
    private void initDefaultAddress(final String defaultAddressId) {
        String userId = UserManager.getInstance().getUserId(this);
        String addrId = UserManager.getInstance().getAddressId(this);
        if(!TextUtils.isEmpty(this.addressId)) {
            addrId = this.addressId;
        }
        if(TextUtils.isEmpty(addrId)) {
            addrId = AddressPrefUtil.getDefaultAddressId(context);
        }
        ToastUtils2.logMessage("initDefaultAddress userId / addrId : " + userId + " / " + addrId);
        // Nothing happens without both a user id and an address id, so a user with no saved
        // address keeps the "enter an address" state.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(addrId)) {
            if (defaultAddressId == null) {
                CommonRequests.getInstance().getAddress(userId, addrId, new ResponseHandler.ResultCallback<Address>() {
                    @Override
                    public void onSuccess(Address result) {
                        setAddress(result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils2.logMessage("getAddress throwable : " + throwable.getMessage());
                    }
                });
            }
            if(defaultAddressId != null && defaultAddressId.equals(addrId)) {
                loadDeliveryPoint(addrId);
            }
        }
    }

    /**
     * Looks up the delivery point last used with this address id and returns early when none is
     * stored. A found point is written into the fee request's id and name.
     */
    private void loadDeliveryPoint(String previousAddress) {
        String deliveryPointId = AddressPrefUtil.getLastDeliveryPointId(context, previousAddress);
        if(TextUtils.isEmpty(deliveryPointId)) {
            return;
        }
        BusinessApi.getInstance().getDeliveryPointDetailById(deliveryPointId, new ResponseHandler.ResultCallback<DeliveryPoint>() {
            @Override
            public void onSuccess(DeliveryPoint result) {
                if(result != null) {
                    reqOrderFees.get(0).setDeliveryPointId(result.getObjectId());
                    reqOrderFees.get(0).setDeliveryPointName(result.getName());
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * The price shown is count times the deposit price for a new order (3 × 2000 = 6000 in minor
     * units before formatPrice), or the order's pay price for an existing one. loadOrderFee later
     * replaces it with the server's real price for existing orders.
     */
    private void refreshRealPrice() {
        String price = getString(R.string.activity_order_confirm_real_price);
        price = String.format(price, PriceFormatter.formatPrice(order == null ? productData.getCount() * productData.getPresell().getDepositPrice() : this.order.getPayPrice()));
        price = PriceFormatter.formatPriceText(context, price);
        int priceColor = getResources().getColor(R.color.text_color_high_light);
        SpannableString style = new SpannableString(price);
        // The highlight starts at a fixed offset back from the template's length and runs to the
        // end of the formatted text. applyPriceStyle then gets the same styled text.
        style.setSpan(new ForegroundColorSpan(priceColor), getString(R.string.activity_order_confirm_real_price).length() - 7, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        realPriceView.setText(style);
        PriceFormatter.applyPriceStyle(realPriceView, style);
    }

    /**
     * Fills the product card and the deposit and final-payment rows from productData. This works
     * for both modes because fillOrderData builds productData from the order.
     */
    private void refreshProductInfo() {
        // The deduction label appears only when a deduction is set, scaled by count. For example,
        // 3000 × 2 shows 6000.
        if (productData.getPresell().getDepositDeductionPrice() > 0) {
            depositExpandLabel.setText(String.format(getString(R.string.morder_activity_my_order_expand_label), PriceFormatter.formatPrice(productData.getPresell().getDepositDeductionPrice() * productData.getCount())));
            PriceFormatter.applyStrikeThrough(depositPriceView);
        } else {
            depositExpandLabel.setText("");
        }
        ImageLoader2.with(context).load(ImageUrlUtils.getThumbnailUrl(context, productData.getImageUrl(), 86, 86)).setCacheEnabled(true).placeholder(R.mipmap.def_item).into(productIconView);
        productTitleView.setText(productData.getTitle());
        productNoView.setText(String.format(context.getString(R.string.activity_my_order_product_no), Integer.valueOf(productData.getCount())));
        productPriceView.setText(String.format(context.getString(R.string.activity_my_order_product_price), PriceFormatter.formatPrice(productData.getPrice())));
        PriceFormatter.applyStrikeThrough(productPriceView);
        productAttrView.setText(productData.getAttrContent());
        depositPriceView.setText(String.format(context.getString(R.string.activity_my_order_product_price), PriceFormatter.formatPrice(productData.getCount() * productData.getPresell().getDepositPrice())));
        PriceFormatter.applyStrikeThrough(depositPriceView);

        // Final payment is (price minus the deduction, or minus the deposit when the deduction is
        // 0) times count. With price 10000, deposit 2000 and count 2, a deduction of 3000 gives
        // 14000 and no deduction gives 16000.
        long finalPayPrice = (productData.getPrice() - (productData.getPresell().getDepositDeductionPrice() == 0 ? productData.getPresell().getDepositPrice() : productData.getPresell().getDepositDeductionPrice())) * productData.getCount();
        if (order != null) {
            // For an existing order the server's final payment price replaces the local estimate.
            finalPayPrice = order.getFinalPaymentPrice();
        }
        restPriceView.setText(String.format(context.getString(R.string.activity_my_order_product_price), PriceFormatter.formatPrice(finalPayPrice)));
        PriceFormatter.applyStrikeThrough(restPriceView);
        // The final-payment start is turned into a Date from its millisecond value and formatted
        // with a pattern taken from resources.
        restPayTimeView.setText(new SimpleDateFormat(getString(R.string.pre_sell_rest_pay_time)).format(new Date(productData.getPresell().getFinalPaymentStartAt())));

        // For an existing order with a deposit pay time of 0, the final payment row is highlighted
        // and the deposit row is black. In every other case, new orders included, the deposit row
        // is highlighted.
        if (order != null && order.getDepositPayTime() == 0) {
            depositPriceView.setTextColor(getResources().getColor(R.color.text_color_black));
            depositPriceLabel.setTextColor(getResources().getColor(R.color.text_color_black));
            depositExpandLabel.setTextColor(getResources().getColor(R.color.normal_hint_color));
            restPriceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            restPriceLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
        } else {
            depositPriceView.setTextColor(getResources().getColor(R.color.text_color_high_light));
            depositPriceLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
            depositExpandLabel.setTextColor(getResources().getColor(R.color.text_color_high_light));
            restPriceView.setTextColor(getResources().getColor(R.color.r_color_major));
            restPriceLabel.setTextColor(getResources().getColor(R.color.r_color_major));
        }
    }

    private void bindVoucherClick() {
        // Called only for existing orders, so the voucher row is tappable only in final-payment
        // mode.
        voucherLayout.setOnClickListener(this);
    }

    /**
     * Builds the single fee request: switches off, no voucher, and one item with count, pre-sale
     * type and id, attribute key and product id. An existing order takes its zone, express and
     * delivery point from the order.
     */
    private void buildRequestFees() {
        reqOrderFees = new ArrayList<>();
        ReqOrderFee reqOrderFee = new ReqOrderFee();
        reqOrderFee.setBalanceSwitch(false);
        reqOrderFee.setIntegralSwitch(false);
        reqOrderFee.setVoucherId("");
        if (order != null) {
            reqOrderFee.setZoneCode(order.getZoneCode());
            reqOrderFee.setExpress(order.getExpress());
            if (order.getDistInfo() != null) {
                reqOrderFee.setDeliveryPointName(order.getDistInfo().getDeliveryPointName());
                reqOrderFee.setDeliveryPointId(order.getDistInfo().getDeliveryPointId());
            }
        } else {
            // For a new order the zone is set only when an address has already loaded. setAddress
            // copies the zone later otherwise.
            if (address != null) {
                reqOrderFee.setZoneCode(address.getZoneCode());
            }
            // A product with no freight template gets -10, otherwise 0. The need-post check below
            // overrides both with -2. loadOrderFee sends any code below -1 as 0.
            if (TextUtils.isEmpty(productData.getFreightId())) {
                reqOrderFee.setExpress(-10);
            } else {
                reqOrderFee.setExpress(0);
            }
            if (!productData.isNeedPost()) {
                reqOrderFee.setExpress(-2);
            }
        }
        ArrayList<ReqOrderFee.Item> items = new ArrayList<>();
        ReqOrderFee.Item item = new ReqOrderFee.Item();
        item.setCount(productData.getCount());
        item.setPresellType(productData.getPresell().getPresellType());
        item.setPresellId(productData.getPresell().getId());
        item.setCustomAttrKey(productData.getCustomAttrKey());
        // Integer.valueOf turns the string product id into the numeric id the request item holds.
        item.setProductId(Integer.valueOf(productData.getId()));
        items.add(item);
        reqOrderFee.setItems(items);
        reqOrderFee.setPresellType(productData.getPresell().getPresellType());
        reqOrderFees.add(reqOrderFee);
    }

    /**
     * With no template id an empty Freight is used. Otherwise the template is fetched, and a fetch
     * error also falls back to an empty Freight, while a null success result leaves freight null.
     * Modes refresh only when an address is known; otherwise setAddress refreshes them once both
     * exist.
     */
    private void loadFreightTemplate() {
        freightModes = new ArrayList<>();

        if (TextUtils.isEmpty(productData.getFreightId())) {
            freight = new Freight();
            if (address != null)
                refreshFreightModes();
            return;
        }

        BusinessApi.getInstance().getFreightTemplate(productData.getFreightId(), new ResponseHandler.ResultCallback<Freight>() {
            @Override
            public void onSuccess(Freight result) {
                ToastUtils2.logMessage("getFreightTemplate freight : " + result);
                if (result != null) {
                    freight = result;
                    if (address != null)
                        refreshFreightModes();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils2.logMessage("getFreightTemplate throwable : " + throwable.getMessage());
                freight = new Freight();
                if (address != null)
                    refreshFreightModes();
            }
        });
    }

    /**
     * Collects the modes for the current template: region-aware templates give the modes for the
     * address zone, others their fixed list. It selects the first mode, sets up the express label,
     * chooser and self-fetch row, and finishes with loadOrderFee.
     */
    private void refreshFreightModes() {
        freightModes.clear();
        if (freight.isRegionSupport()) {
            freightModes.addAll(freight.getModeList(address == null ? "" : String.valueOf(address.getZoneCode())));
        } else if (freight.getFreightModes() != null) {
            for (FreightMode freightMode : freight.getFreightModes()) {
                freightModes.add(freightMode);
            }
        }
        // With no modes a single placeholder is added. It is -1 for a region-supported template
        // that is not free, otherwise -10. loadOrderFee sends -1 unchanged but turns -10 into 0.
        if (freightModes.isEmpty()) {
            FreightMode freightMode = new FreightMode();
            if (freight.isRegionSupport() && !freight.isFree()) {
                freightMode.setExpress(-1);
            } else {
                freightMode.setExpress(-10);
            }
            freightModes.add(freightMode);
        }
        // The first mode becomes the selected express, which replaces any code buildRequestFees
        // set.
        reqOrderFees.get(0).setExpress(freightModes.get(0).getExpress());
        // The label uses the mode's alias when it has one, else the generic name for the express
        // code.
        expressTypeView.setText(TextUtils.isEmpty(freightModes.get(0).getAlias()) ? ExpressUtils.getExpressName(context, freightModes.get(0).getExpress()) : freightModes.get(0).getAlias());
        if (freightModes.size() <= 1) {
            expressTypeChooseView.setVisibility(View.GONE);
        } else {
            expressTypeChooseView.setVisibility(View.VISIBLE);
        }
        // The self-fetch row shows its current delivery point for express 5 or in
        // community-purchase mode.
        if (reqOrderFees.get(0).getExpress() == 5
                || getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
            selfFetchLayout.setVisibility(View.VISIBLE);
            fetchAddressView.setText(reqOrderFees.get(0).getDeliveryPointName());
        } else {
            selfFetchLayout.setVisibility(View.GONE);
        }

        loadOrderFee();
    }

    /**
     * Stores the address and switches the header to its filled state. It copies the zone into the
     * fee request and refreshes the freight modes, which triggers a fee recalculation, once a
     * template exists.
     */
    private void setAddress(Address location) {
        address = location;

        inputAddressView.setVisibility(View.GONE);
        nameView.setVisibility(View.VISIBLE);
        telView.setVisibility(View.VISIBLE);
        streetView.setVisibility(View.VISIBLE);
        nameView.setText(address.getName());
        telView.setText(address.getTel());
        streetView.setText(address.getDetailAddress());
        // The bottom summary always shows the full street address, even when the header splits out
        // the door number.
        bottomAddressView.setText(String.format(getString(R.string.order_bottom_address), address.getDetailAddress()));
        // When the location-address row is visible the header shows the street without the door
        // number, and the door number goes into the editable field.
        if(locationAddressDetailView.getVisibility() == View.VISIBLE) {
            streetView.setText(address.getDetailAddressWithOutDoor());
            doorNumberInput.setText(address.getStreetNum());
        } else {
            streetView.setText(address.getDetailAddress());
        }
        // A zone code of 0 or below leaves the request's zone as it was.
        if (address.getZoneCode() > 0)
            reqOrderFees.get(0).setZoneCode(address.getZoneCode());
        if (freight != null)
            refreshFreightModes();
    }



    /**
     * Asks for fine location through RxPermissions. Grant starts a one-shot fix. Denial posts a
     * sticky LocateFail event on the default EventBus.
     */
    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        String[] permissionStr = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

        com.tbruyelle.rxpermissions2.RxPermissions helper = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        helper.request(permissionStr)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        ToastUtils2.logMessage("RxPermissions granted " + aBoolean);
                        if (aBoolean) {
                            startLocation();
                        } else {
                            EventBus.getDefault().postSticky(new AMEvent.LocateFail());
                        }

                    }
                });
    }

    /**
     * Configures a single fix that waits for the latest position and includes address data. The
     * client is built on the application context and kept in the field so onDestroy can release
     * it.
     */
    private void startLocation() {
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                ToastUtils2.logMessage("onLocationChanged : " + aMapLocation);
                if (null != aMapLocation) {
                    // On success the fix is cached app-wide, and
                    // loadCurrentLocationAddress now takes the cached-coordinate branch instead of
                    // asking again.
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        LatLng ll = new LatLng(latitude, longitude);
                        CommonApplication.getInstance().setLatLng(ll);
                            loadCurrentLocationAddress();
                    } else {
                        // A failed fix is logged with its code and text, and the location SDK's
                        // error text is shown to the user.
                        ToastUtils2.logMessage("location Error, ErrCode:" +
                                aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        ToastUtils.showToast(PreSellOrderConfirmActivity.this, aMapLocation.getErrorInfo(), true);
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.address_layout) {
            // With at least one saved address id, stored as a non-empty JSONArray, the address
            // list opens in choose mode with the current selection (request 10). Otherwise the
            // add-address screen opens prefilled with the current address (request 11).
            Object addressIds = UserManager.getInstance().getUserInfo(PreSellOrderConfirmActivity.this, "addressIds");
            if (addressIds instanceof JSONArray && ((JSONArray) addressIds).length() > 0) {
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("intent_choose_key", true);
                intent.putExtra("intent_show_selected", true);
                if (address != null) {
                    intent.putExtra("intent_selected_address_id", address.getId());
                }
                startActivityForResult(intent, 10);
            } else {
                Intent intent = new Intent(PreSellOrderConfirmActivity.this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", true);
                intent.putExtra("intent_address_key", address);
                startActivityForResult(intent, 11);
            }
        } else if (v.getId() == R.id.order_confirm_receipt_rl) {
            Intent i = new Intent(context, ReceiptActivity.class);
            // The receipt array is passed in the order type, heading, content, number, which is
            // the order onActivityResult reads it back in.
            i.putExtra("receipt", new String[]{receiptType, receiptHeading, receiptContent, receiptNumber});
            startActivityForResult(i, 200);
        } else if (v.getId() == R.id.order_confirm_remarks_rl) {
            // The hint text counts as no remark, so the input dialog opens empty instead of
            // showing the hint.
            String text = remarksView.getText().toString().equals(getString(R.string.activity_order_confirm_remarks_hint)) ? "" : remarksView.getText().toString();
            ToastUtils.showInputDialog(this, getString(R.string.remarks_dialog_title), getString(R.string.remarks_dialog_hint), text, new ToastUtils.InputDialogListener() {
                @Override
                public void onInputConfirmed(String text) {
                    remarksView.setText(text);
                }

                @Override
                public void onInputCancelled() {

                }
            });
        } else if (v.getId() == R.id.order_confirm_btn) {
            // validateOrder may show a dialog and return false. Agreeing in that dialog checks the
            // switch and clicks confirm again.
            if (validateOrder()) {
                ResponseHandler.ResultCallback<Order> complete = new ResponseHandler.ResultCallback<Order>() {
                    @Override
                    public void onSuccess(Order result) {
                        // An existing order whose new pay price is 0 goes straight to pay success.
                        // Otherwise the returned order is kept and the pay screen opens for
                        // request 40 with its id, bill number and subject.
                        if(order != null && result.getPayPrice() == 0) {
                            Intent intent = new Intent(PreSellOrderConfirmActivity.this, PaySuccessActivity.class);
                            intent.putExtra("order", result);
                            startActivity(intent);
                        } else {
                            order = result;
                            Intent intent = new Intent(PreSellOrderConfirmActivity.this, PayActivity.class);
                            intent.putExtra("orderId", result.getId());
                            intent.putExtra("bilNum", result.getBillNum());
                            String orderSubject = "";
                            for (Item item : result.getItems()) {
                                // Each item adds its title, a space, its count through the pay
                                // string and a trailing comma before formatOrderSubject is
                                // applied.
                                orderSubject += item.getTitle() + " " + String.format(getString(R.string.activity_my_order_product_pay), item.getCount()) + ",";
                            }
                            intent.putExtra("order_subject", PriceFormatter.formatOrderSubject(context, orderSubject, context.getString(R.string.productUnit)));
                            // With a deposit pay time the pay screen gets payType 4 and the pay
                            // price. Without one it gets payType 22, the bill number with "_dj"
                            // appended and the deposit price.
                            if (result.getDepositPayTime() > 0) {
                                intent.putExtra("payType", 4);
                                intent.putExtra("order_price", result.getPayPrice());
                            } else {
                                intent.putExtra("payType", 22);
                                intent.putExtra("bilNum", result.getBillNum() + "_dj");
                                intent.putExtra("order_price", result.getDepositPrice());
                            }
                            startActivityForResult(intent, 40);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils2.showError(context, throwable);
                    }
                };
                // A new order takes the express from the fee request. Code -10 (no template) is
                // sent as 0, and code 5 also carries the chosen delivery point.
                if (order == null) {
                    Order order = new Order();
                    order.setExpress(reqOrderFees.get(0).getExpress());
                    order.setMallId(productDataList.get(0).getMallId());
                    if (order.getExpress() == -10) {
                        order.setExpress(0);
                    } else if (order.getExpress() == 5) {
                        order.setDeliveryPointId(reqOrderFees.get(0).getDeliveryPointId());
                    }
                    order.setRemarks(remarksView.getText().toString().equals(getString(R.string.activity_order_confirm_remarks_hint)) ? "" : remarksView.getText().toString());
                    // Receipt fields are sent only when a heading is set, and the heading is saved
                    // under "receipt_heading". Otherwise type, content and heading are sent as
                    // empty strings.
                    if (!TextUtils.isEmpty(receiptHeading)) {
                        order.setReceiptType(receiptType);
                        order.setReceiptContent(receiptContent);
                        order.setReceiptHeading(receiptHeading);
                        order.setReceiptNumber(receiptNumber);
                        ActivityUtil.saveString(this, "", "receipt_heading", receiptHeading);
                    } else {
                        order.setReceiptType("");
                        order.setReceiptContent("");
                        order.setReceiptHeading("");
                    }
                    if(getResources().getBoolean(R.bool.bbc_community_purchase_model))
                        order.setCommunityOrderFlag(true);

                    // Pay method 4 is set for every new pre-sale order.
                    order.setPayMethod(4);

                    Item item = new Item();

                    item.setPresellType(productData.getPresell().getPresellType());

                    item.setCount(productData.getCount());
                    item.setProductId(Integer.valueOf(productData.getId()));
                    item.setTitle(productData.getTitle());
                    if (!TextUtils.isEmpty(productData.getCustomAttrKey())) {
                        item.setCustomAttrKey(productData.getCustomAttrKey());
                        item.setCustomAttrInfo(productData.getAttrContent());
                    }
                    item.setSerialNumber(productData.getSerialNumber());

                    item.setMallId(productData.getMallId());

                    String products = "";
                    if (productData.getType() != null) {
                        for (int j = 0; j < productData.getType().size(); j++) {
                            products = products.concat(productData.getType().get(j));
                            if (j < productData.getType().size() - 1) {
                                products = products.concat(",");
                            }
                        }
                    }
                    item.setPrice(productData.getPrice());
                    ArrayList<Item> items = new ArrayList<Item>();
                    items.add(item);
                    order.setItems(items);
                    order.setTotal(productData.getPrice());
                    order.setPresellType(productData.getPresell().getPresellType());
                    // The receiver address and zone are attached only for products that need
                    // posting. The address id string is parsed as an int.
                    if (address != null && productData.isNeedPost()) {
                        order.setReceiverAddressId(Integer.parseInt(address.getId()));
                        order.setZoneCode(address.getZoneCode());
                    }
                    BusinessApi.getInstance().postOrder(userId, order, complete);
                } else {
                    // Relies on loadOrderFee having succeeded at least once. orderFee is null
                    // until then, so the fees are requested again and this tap does nothing.
                    if (orderFee == null) {
                        loadOrderFee();
                        return;
                    }
                    // Final-payment fields come from the first item of the last fee result: level
                    // discount, maximum balance and points. The voucher comes from the request and
                    // the total from the total real price.
                    OrderFee.ItemsResult result = orderFee.getItemsResult().get(0);
                    order.setDiscountFee(result.getLevelDiscountFee());
                    order.setVoucherId(reqOrderFees.get(0).getVoucherId());
                    order.setBalanceFee(result.getMaxBalance());
                    order.setIntegral(result.getMaxIntegral());
                    order.setTotal(orderFee.getTotalRealPrice());
                    BusinessApi.getInstance().postFinalOrder(userId, order, complete);
                }
            }
        } else if (v.getId() == R.id.freight_layout) {
            // The chooser opens only with two or more modes. The preselected entry is the last
            // mode whose express matches the request, or the first one when none match.
            if (freightModes == null || freightModes.size() <= 1) {
                return;
            }
            String[] freightItems = new String[freightModes.size()];
            int index = 0;
            int checkedIndex = 0;
            for (FreightMode mode : freightModes) {
                freightItems[index] = mode.getAlias();
                if (mode.getExpress() == reqOrderFees.get(0).getExpress()) {
                    checkedIndex = index;
                }
                index++;
            }

            new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.activity_order_confirm_dialog_title)
                    .setSingleChoiceItems(freightItems, checkedIndex, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            // The picked mode's express goes into the fee request. Leaving
                            // self-fetch (any code but 5, outside community mode) clears the
                            // delivery point and its label, and the fees are recalculated.
                            int express = freightModes.get(position).getExpress();
                            reqOrderFees.get(0).setExpress(express);
                            expressTypeView.setText(freightModes.get(position).getAlias());
                            if (express == 5
                                    || getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                                selfFetchLayout.setVisibility(View.VISIBLE);
                            } else {
                                selfFetchLayout.setVisibility(View.GONE);
                                reqOrderFees.get(0).setDeliveryPointId("");
                                reqOrderFees.get(0).setDeliveryPointName("");
                                fetchAddressView.setText(reqOrderFees.get(0).getDeliveryPointName());
                            }
                            loadOrderFee();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.receipt_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else if (v.getId() == R.id.self_fetch_layout) {
            // The delivery-point screen gets the address id and coordinates (boxed, or null
            // without an address) and the current point id. Its result comes back as request 30.
            Intent intent = new Intent(context, DeliveryPointActivity.class);
            intent.putExtra("address_id", address == null ? null : address.getId());
            intent.putExtra("intent_key_latitude", address == null ? null : Double.valueOf(address.getLatitude()));
            intent.putExtra("intent_key_longitude", address == null ? null : Double.valueOf(address.getLongitude()));
            intent.putExtra("selected_id", reqOrderFees.get(0).getDeliveryPointId());
            startActivityForResult(intent, 30);
        } else if (v.getId() == R.id.voucher_layout) {
            Intent intent = new Intent(context, OrderVoucherListActivity.class);
            // Position 0 tells the voucher list which request index to update, and
            // onActivityResult writes the voucher there.
            intent.putExtra("product_position", 0);
            intent.putExtra("voucher_id", reqOrderFees.get(0).getVoucherId());
            intent.putParcelableArrayListExtra("products", reqOrderFees.get(0).getItems());
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, showing a toast or dialog: address,
     * identity, pay type, self-fetch point, deposit agreement. Returning true lets onClick submit.
     */
    private boolean validateOrder() {
        // An address is required only while its row is visible, and it must have an id. Located
        // addresses without an id fail here.
        if (addressLayout.getVisibility() == View.VISIBLE && (address == null || address.getId() == null)) {
            ToastUtils2.showToast(this, R.string.activity_order_confirm_no_address);
            return false;
        }

        // isShown also needs the parents to be visible. The name must be non-blank, then the id
        // number non-blank and accepted by IdCardUtils.
        if (identityLayout.isShown()) {
            if (TextUtils.isEmpty(realNameInput.getText().toString().trim())) {
                showIdentityError();
                return false;
            }

            String identity = identityInput.getText().toString().trim();
            if (TextUtils.isEmpty(identity)) {
                showIdentityError();
                return false;
            }

            if (!IdCardUtils.isValidIdCard(identity)) {
                ToastUtils2.showToastText(this, getString(R.string.text_indentity_number_error));
                return false;
            }
        }

        if (payTypeView.getText().toString().equals(getString(R.string.activity_order_confirm_pay_choose))) {
            ToastUtils2.showToast(this, R.string.activity_order_confirm_no_pay_chose);
            confirmButton.setEnabled(true);
            return false;
        }
        // Express 5, or community-purchase mode, needs a chosen delivery point in every request.
        for (ReqOrderFee reqOrderFee : reqOrderFees) {
            if ((reqOrderFee.getExpress() == 5
                    || getResources().getBoolean(R.bool.bbc_community_purchase_model))
                    && TextUtils.isEmpty(reqOrderFee.getDeliveryPointId())) {
                ToastUtils2.showToast(this, R.string.activity_order_confirm_toast_self_fetch);
                return false;
            }
        }
        // Only new orders need the deposit agreement. Agreeing checks the switch and re-runs
        // confirm through performClick, which validates again.
        if (!depositAgreeSwitch.isChecked() && order == null) {
            new AlertDialog.Builder(PreSellOrderConfirmActivity.this)
                    .setTitle(R.string.text_notice)
                    .setMessage(R.string.pre_sell_deposit_agree_dialog_message)
                    .setPositiveButton(R.string.pre_sell_deposit_agree_dialog_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            depositAgreeSwitch.setChecked(true);
                            confirmButton.performClick();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.pre_sell_deposit_agree_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            return false;
        }
        return true;
    }

    private void showIdentityError() {
        // The dialog cannot be cancelled, so the user must tap OK to close it.
        new AlertDialog.Builder(this).setTitle(R.string.text_notice)
                .setMessage(R.string.text_order_identity_number_detail_extra)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .create().show();
    }


    /**
     * Any result except OK is ignored, except that cancelling the pay screen (request 40) also
     * closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            if(requestCode == 40) {
                finish();
            }
            return;
        }


        switch (requestCode) {
            case 40:
                // After payment the stored order, replaced by postOrder's result for new orders,
                // goes to pay success and this screen closes.
                Intent intent = new Intent(PreSellOrderConfirmActivity.this, PaySuccessActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
                finish();
                break;
            case 11:
            case 10:
                if (data.getExtras() != null) {
                    // The previous id is captured before setAddress replaces the address. For
                    // example, moving from "5" to "9" clears the delivery point, while picking "5"
                    // again keeps it.
                    String lastAddressId = address != null ? address.getId() : null;
                    Serializable location = data.getExtras().getSerializable("intent_address_key");
                    setAddress((Address) location);
                    if (!address.getId().equals(lastAddressId)) {
                        reqOrderFees.get(0).setDeliveryPointId(null);
                        reqOrderFees.get(0).setDeliveryPointName(null);
                    }
                }
                break;
            case 30:
                // The chosen point goes into the request and the label, and the fees are
                // recalculated for the new point.
                DeliveryPoint deliveryPoint = (DeliveryPoint) data.getSerializableExtra("point");
                reqOrderFees.get(0).setDeliveryPointId(deliveryPoint.getObjectId());
                reqOrderFees.get(0).setDeliveryPointName(deliveryPoint.getName());
                fetchAddressView.setText(reqOrderFees.get(0).getDeliveryPointName());
                loadOrderFee();
                break;
            case 200:
                String[] result = data.getStringArrayExtra("receipt");
                // The array comes back in the order type, heading, content, number. A missing or
                // empty array clears all four fields and restores the hint.
                if (result != null && result.length > 0) {
                    receiptType = result[0];
                    receiptContent = result[2];
                    receiptHeading = result[1];
                    receiptNumber = result[3];
                    receiptView.setText(receiptHeading);
                } else {
                    receiptType = null;
                    receiptContent = null;
                    receiptHeading = null;
                    receiptNumber = null;
                    receiptView.setText(getString(R.string.activity_order_confirm_receipt_hint));
                }
                break;
            case 20:
                String voucherId = data.getStringExtra("voucherId");
                // Position defaults to 0, the only request that exists, and the voucher is applied
                // before the recalculation.
                int position = data.getIntExtra("position", 0);
                reqOrderFees.get(position).setVoucherId(voucherId);
                loadOrderFee();
                break;
        }
    }

    /**
     * Sends clones of the fee requests, so the local -10 and -2 express codes stay in reqOrderFees
     * while the server gets 0; -1 is sent unchanged. The pre-sale type is forced to 2 in each
     * clone. A success result is stored in orderFee and the views for the current mode are
     * updated.
     */
    public void loadOrderFee() {
        List<ReqOrderFee> list = new ArrayList<>();
        for (ReqOrderFee reqOrderFee : reqOrderFees) {
            ReqOrderFee reqOrderFeeClone = reqOrderFee.clone();
            if (reqOrderFeeClone.getExpress() < -1) {
                reqOrderFeeClone.setExpress(0);
            }
            reqOrderFeeClone.setPresellType(2);
            list.add(reqOrderFeeClone);
        }

        BusinessApi.getInstance().calOrderFee(userId, list, new ResponseHandler.ResultCallback<OrderFee>() {
            @Override
            public void onSuccess(OrderFee result) {
                if (result != null) {
                    orderFee = result;

                    if(order == null) {
                        // A new order updates only the freight, from the first item's fee in
                        // cents. For example, 800 shows as 8.0.
                        String text = String.format(getString(R.string.activity_my_order_freight), orderFee.getItemsResult().get(0).getFreightFee() / 100F);
                        text = PriceFormatter.formatPriceText(context, text);
                        deliverFeeView.setText(text);
                    } else {
                        // With points on, the used amount and rule text are shown. With points off
                        // but some total points that cannot be used for this item, the rule is
                        // hidden and the "not supported" text is shown. Otherwise both are hidden.
                        if (reqOrderFees.get(0).isIntegralSwitch()) {
                            integralUsedView.setVisibility(View.VISIBLE);
                            integralRuleLayout.setVisibility(View.VISIBLE);
                            integralUsedView.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_integral_used), orderFee.getItemsResult().get(0).getMaxIntegral()));
                            integralRuleView.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_integral_rule), orderFee.getTotalIntegral(), orderFee.getIntegralForOneYuan(), orderFee.getItemsResult().get(0).getAvailableIntegral()));
                        } else {
                            if (orderFee.getTotalIntegral() > 0 && orderFee.getItemsResult().get(0).getAvailableIntegral() == 0) {
                                integralRuleLayout.setVisibility(View.GONE);
                                integralUsedView.setText(context.getString(R.string.pro_activity_order_confirm_adapter_integral_no_support_show));
                            } else {
                                integralUsedView.setVisibility(View.GONE);
                                integralRuleLayout.setVisibility(View.GONE);
                            }
                        }

                        if (reqOrderFees.get(0).isBalanceSwitch()) {
                            balanceUsedView.setVisibility(View.VISIBLE);
                            // The balance used is in cents and is shown divided by 100.
                            balanceUsedView.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_balance_used), orderFee.getItemsResult().get(0).getMaxBalance() / 100F));
                        } else {
                            balanceUsedView.setVisibility(View.GONE);
                        }

                        // The member discount row is only ever made visible here, when the first
                        // item has a level discount.
                        if (orderFee.getItemsResult().get(0).getLevelDiscountFee() > 0) {
                            vipDiscountLayout.setVisibility(View.VISIBLE);
                            vipDiscountValueView.setText(String.format(context.getString(R.string.activity_my_order_vip), PriceFormatter.formatPrice(orderFee.getItemsResult().get(0).getLevelDiscountFee())));
                            PriceFormatter.applyStrikeThrough(vipDiscountValueView);
                        }

                        int priceColor = context.getResources().getColor(R.color.text_color_high_light);
                        // Rebuilds the deposit summary and real price from the server's real
                        // price, using the same highlight range rules as initViews.
                        String depositInfo = String.format(context.getString(R.string.pre_sell_deposit_summary_info), productData.getCount(), PriceFormatter.formatPrice(orderFee.getItemsResult().get(0).getRealPrice()));
                        depositInfo = PriceFormatter.formatPriceText(context, depositInfo);
                        String money = context.getResources().getString(R.string.money_unit);
                        SpannableString style = new SpannableString(depositInfo);
                        int start = depositInfo.indexOf(money);
                        int end = depositInfo.indexOf(".");
                        if (!TextUtils.isEmpty(money) && start >= 0 && start < end && end > start && end < depositInfo.length()) {
                            int endCheck = end + 3;
                            if (endCheck > depositInfo.length()) {
                                endCheck = depositInfo.length();
                            }
                            style.setSpan(new ForegroundColorSpan(priceColor), start, endCheck, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        productDetailInfoView.setText(style);

                        String price = getString(R.string.activity_order_confirm_real_price);
                        price = String.format(price, PriceFormatter.formatPrice(orderFee.getItemsResult().get(0).getRealPrice()));
                        price = PriceFormatter.formatPriceText(context, price);
                        SpannableString realPriceStyle = new SpannableString(price);
                        realPriceStyle.setSpan(new ForegroundColorSpan(priceColor), getString(R.string.activity_order_confirm_real_price).length() - 7, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        realPriceView.setText(realPriceStyle);

                        PriceFormatter.applyPriceStyle(realPriceView, realPriceStyle);

                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The error message is parsed as JSON. One specific error code shows the panic-buy
                // toast and closes the screen. A message that is not JSON is logged and shown as
                // an error.
                try {
                    JSONObject jsonObject = new JSONObject(throwable.getMessage());
                    String errorCode = jsonObject.optString("errorCode");
                    // A JSON message with no errorCode field gets an empty string from optString,
                    // so it also takes the generic error branch.
                    if ("42034".equals(errorCode)) {
                        ToastUtils2.showToast(context, R.string.panic_buy_error);
                        ((Activity) context).finish();
                    } else {
                        ToastUtils2.showError(context, throwable);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils2.showError(context, throwable);
                }
            }
        });
    }
}
