/*
 * Lets the buyer review a purchase and turns it into one posted order per fee group. initData
 * picks the products: a single product extra, a product list extra, or the filtered cart. For
 * postType 2 goods it loads the shipping scope before setupProductList and refreshShipping run;
 * other goods go straight to setupProductList. setupProductList creates the OrderFeeAdapter, whose
 * fee requests, product groups and totals every later step shares by index. Address, delivery
 * point, pay type, receipt, remarks and time-slot choices live in fields and in fee request 0;
 * submitOrders validates them and builds the orders, and createOrder routes to payment or result
 * screens once every response has arrived.
 */
package com.ixdelin.mobile.module.business.activities;

import io.reactivex.functions.Consumer;
import com.ixdelin.mobile.module.business.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.adapters.OrderFeeAdapter;
import com.ixdelin.mobile.module.business.adapters.TimeAdapter;
import com.ixdelin.mobile.module.business.adapters.TimeSelectDayAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.utils.CartManager2;
import com.ixdelin.mobile.module.business.utils.WholesaleUtil;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.Receipt;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.activities.AddAddressActivity;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.RuleActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ActivityUtil;
import com.ixdelin.mobile.module.common.utils.AddressPrefUtil;
import com.ixdelin.mobile.module.common.utils.CustomAttrUtils;
import com.ixdelin.mobile.module.common.utils.CustomFieldsHelper;
import com.ixdelin.mobile.module.common.utils.GeoUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.DistScope;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.MallScopeBase;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;
import com.ixdelin.mobile.module.common.widget.dialog.LoadingDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick, chosen by view id, serves the address row, the pay-type row, the remarks row, the
 * receipt row and the submit button; the other rows get their own listeners inside the setup
 * methods.
 */
public class OrderConfirmActivity extends BusinessBaseActivity implements View.OnClickListener {

    /**
     * Same object as this, kept so anonymous listeners can pass the activity as a Context.
     */
    private Context activityContext;
    private ArrayList<ProductData> productList;
    private RecyclerView productRecyclerView;
    private RelativeLayout addressLayout;
    private TextView nameView;
    private TextView telView;
    private TextView streetView;
    private RelativeLayout payTypeArea;
    private TextView payTypeView;
    private TextView remarksView;
    private View receiptLayout;
    private TextView receiptView;
    private Address address;
    private OrderFee orderFee;
    private TextView priceTotalView;
    private TextView priceRealView;
    private Button submitButton;
    private String receiptType;
    private String receiptContent;
    private String receiptHeading;
    private String receiptNumber;
    private OrderFeeAdapter productAdapter;
    private TextView inputAddressView;
    /**
     * Set by updatePayType only when both pay methods are enabled and no forced-online case
     * applies; onClick ignores taps on the pay row while it is false.
     */
    private boolean payChoiceEnabled;
    /**
     * True only when the purchase is exactly one product whose producttype2 is 2. Such a purchase
     * is fixed to online payment, is skipped by updatePayType and is posted with pay method 4.
     */
    private boolean onlinePayOnly;
    private View timeSelectImage;
    /**
     * The pay labels double as state: validateOrder and submitOrders compare payTypeView's text
     * against them, and against the prompt string, to decide the pay method. The view must
     * therefore always show one of these strings or the prompt.
     */
    String payOnlineLabel;
    String payOnDeliveryLabel;
    private View deliverTimeLayout;
    private TextView deliverTimeLabel;
    private TextView deliverTimeView;
    /**
     * Orders returned by the server during one submission; createOrder compares their count with
     * orderCount to know when every posted order has answered.
     */
    private ArrayList<Order> orders;
    private int orderCount;
    private boolean needPost;
    /**
     * The adapter's fee-request list. Entry i lines up with productGroups entry i and with
     * orderFee's item result i, and entry 0 also carries the shipping type, delivery point and
     * pickup times.
     */
    private List<ReqOrderFee> reqOrderFees;
    private List<List<ProductData>> productGroups;
    /**
     * Parallel to deliverDayLabels: entry d holds the selectable slots for day label d.
     * refreshShipping builds both lists once, over the next seven days.
     */
    private ArrayList<List<MallScopeBase.TimeDuration>> deliverTimeLists;
    private ArrayList<String> deliverDayLabels;
    /**
     * The single order kept for the payment result; request 40 opens the success screen with it.
     */
    private Order lastOrder;
    private String mallId;
    private String freightId;
    /**
     * Built from format_date_show_type. It writes the day labels and also parses their date part
     * back when absolute slot times are computed.
     */
    SimpleDateFormat dateFormat;
    /**
     * Default text of the delivery row, restored when the first day and first slot (indices 0/0)
     * are picked.
     */
    String deliverTimeText;
    /**
     * Index into deliverDayLabels and deliverTimeLists. The pair 0/0 is the preset entry, which
     * submitOrders treats as no explicit choice unless the expected time is hidden.
     */
    private int deliverTimeIndex;
    private int deliverDayIndex;
    private BottomSheetDialog deliverTimeDialog;
    private TimeAdapter deliverTimeAdapter;
    private TimeSelectDayAdapter deliverDayAdapter;
    private CustomFieldsHelper customFieldsHelper;
    private TextView bottomAddressView;
    private View locationAddressDetail;
    private Address buildingAddress;
    private EditText doorNumberInput;
    /**
     * Read from a boolean resource. In this mode refreshShipping drops any shipping scope, orders
     * are flagged as supply-chain orders carrying mall ids on their items rather than on the
     * order, and non-group orders go to the supply-chain endpoint.
     */
    private boolean supplyChainMode = false;

    /**
     * The visibility of these two areas is used as state: validateOrder, applyShippingTime and
     * submitOrders read it to tell home delivery from pickup at the shop (shipping type 4).
     */
    private View shopDeliverArea;
    private View shopGetArea;
    TextView expressTypeView;
    LinearLayout freightLayout;
    RelativeLayout selfFetchLayout;
    TextView fetchAddressView;

    private TextView shopDeliverTitle;
    private View shopDeliverLine;
    private TextView shopGetTitle;
    private View shopGetLine;
    private TextView shopGetAddressView;
    private EditText shopGetTelInput;
    private BusinessShop businessShop;
    private CheckBox agreeCheckbox;
    private Drawable selectedPayDrawable;

    /**
     * The last delivery point whose details were loaded. The self-fetch dialog in refreshShipping
     * reuses its time slots while its name still matches the shown pickup address.
     */
    private DeliveryPoint deliveryPoint;

    /**
     * Delivery points fetched by id, so switching back to an address whose stored point was
     * already loaded sends no new request.
     */
    private HashMap<String, DeliveryPoint> deliveryPointCache = new HashMap<>();
    /**
     * Mirrors the address row being hidden through setAddressLayoutVisible; while it is true the
     * scroll listener keeps the bottom address strip hidden.
     */
    private boolean addressHidden = false;

    /**
     * Holds either a full MallScope or a freight-level MallScopeBase, depending on which request
     * loadMallScope made. It stays null after a failed request until refreshShipping falls back to
     * the first product's scope.
     */
    private MallScopeBase mallScope;

    /**
     * Request code for choosing a self-fetch delivery point; the result is handled in
     * onActivityResult.
     */
    private final int requestCode_goodsPickup = 31;
    private LoadingDialog apiDialog;
    /**
     * Default texts for the shop-pickup row and the delivery-point pickup row. refreshShipping and
     * showDeliveryPointTime build them.
     */
    String shopGetTimeText;
    String pointDeliverTimeText;
    private TextView shopGetTimeView;

    /**
     * The two shipping areas and the address row are looked up before initData, because
     * setupProductList and the submission checks read their visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        payOnlineLabel = getString(R.string.activity_order_detail_pay_online);
        payOnDeliveryLabel = getString(R.string.activity_order_detail_pay_type_0);
        setContentView(R.layout.mbusiness_activity_order_confirm);
        shopDeliverArea = findViewById(R.id.shop_deliver_area);
        shopGetArea = findViewById(R.id.shop_get_area);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        initData();
    }

    /**
     * Chooses the products in order of precedence. A single product extra comes first and also
     * supplies missing mall and freight ids; a non-empty product list extra comes next; otherwise
     * the cart is used. From the cart only checked, valid, non-presell items are kept. With a mall
     * id given, these are only the items of that mall and freight with postType 2; without one,
     * only the items whose postType is not 2.
     */
    private void initData() {
        supplyChainMode = getResources().getBoolean(R.bool.supplyChain);
        passedAddressId = getIntent().getStringExtra("passed_address_id");
        orders = new ArrayList<>();
        mallId = getIntent().getStringExtra("mall_id");
        freightId = getIntent().getStringExtra("freight_id");
        ArrayList<ProductData> productDatas = null;
        try {
            // An extra of the wrong type throws here and is caught, leaving productDatas null so
            // that the cart is used.
            productDatas = (ArrayList<ProductData>) getIntent().getSerializableExtra("intent_key_product_data_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Serializable product = getIntent().getSerializableExtra("intent_key_product_data");
        if (product != null) {
            productList = new ArrayList<>();
            // A non-null singleProduct marks a buy-now purchase; createOrder then leaves the cart
            // untouched.
            singleProduct = product;
            productList.add((ProductData) product);
            // The empty branches keep ids passed in the intent; only missing ids are taken from
            // the product.
            if (!TextUtils.isEmpty(mallId)) {
            } else {
                mallId = productList.get(0).getMallId();
            }
            if (!TextUtils.isEmpty(freightId)) {
            } else {
                freightId = productList.get(0).getFreightId();
            }
        } else if (productDatas != null && !productDatas.isEmpty()) {
            productList = new ArrayList<>();
            productList.addAll(productDatas);
        } else {
            productList = (ArrayList<ProductData>) CartManager2.getInstance(this).getProducts();
            if (productList == null || productList.isEmpty()) {
                // An empty cart ends setup here, so no toolbar, adapter or listeners are created.
                return;
            } else {
                ArrayList<ProductData> tmpList = new ArrayList<>();
                for (ProductData productData : productList) {
                    if (productData.isChecked() && productData.isValid() && !productData.isPresell()) {
                        // A null freight id becomes empty, so the equals test below and the
                        // freight sort never see null for cart items.
                        if (productData.getFreightId() == null) {
                            productData.setFreightId("");
                        }
                        if (mallId != null) {
                            if (productData.getFreightId().equals(freightId) && productData.getMallId().equals(mallId) && productData.getPostType() == 2) {
                                tmpList.add(productData);
                            }
                        } else {
                            if (productData.getPostType() != 2) {
                                tmpList.add(productData);
                            }
                        }
                    }
                }
                productList = tmpList;
            }
        }
        onlinePayOnly = productList.size() == 1 && productList.get(0).getProducttype2() == 2;

        // Sorting by freight id string puts products with equal freight ids next to each other
        // before the adapter receives the list. Collections.sort is stable, so items keep their
        // earlier order within one freight id.
        Collections.sort(productList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ProductData data1 = (ProductData) lhs;
                ProductData data2 = (ProductData) rhs;
                return compareFreight(data1, data2);
            }

            public int compareFreight(ProductData data1, ProductData data2) {
                return data1.getFreightId().compareTo(data2.getFreightId());
            }
        });

        setupToolbar();
        // Goods of postType 2 need the shipping scope first, so loadMallScope builds the list from
        // its callback. Other goods build it right away and never run refreshShipping from here.
        if (productList.size() > 0 && productList.get(0).getPostType() == 2) {
            loadMallScope();
        } else {
            setupProductList();
        }
    }

    /**
     * Besides toggling the row, records the hidden state that the scroll listener reads.
     */
    public void setAddressLayoutVisible(boolean show) {
        addressHidden = !show;
        if (show) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
    }

    //定位地址
    private void locateAddress() {
        // Runs only when the current-location-address resource is on and location is enabled.
        // Without a cached position it asks for permission; startLocation then stores the position
        // and calls this method again, which now takes the lookup branch.
        if (getResources().getBoolean(R.bool.current_location_address)
                && GeoUtils.isLocationEnabled(OrderConfirmActivity.this)) {
            if (CommonApplication.getInstance().getLatLng() != null) {
                CommonRequests.getInstance().getAddressByLocation(CommonApplication.getInstance().getLatLng().latitude,
                        CommonApplication.getInstance().getLatLng().longitude, new ResponseHandler.ResultCallback<Address>() {
                            @Override
                            public void onSuccess(Address result) {
                                if (!TextUtils.isEmpty(result.getZoneAddress())) {
                                    address = result;
                                    // A result without id is a fresh location-derived address: its
                                    // name and phone come from the logged-in user, and the
                                    // door-number entry is shown. A result with an id is a saved
                                    // address, so initDefaultAddress loads the delivery points
                                    // stored for it and the entry is hidden.
                                    if (TextUtils.isEmpty(result.getId())) {
                                        locationAddressDetail.setVisibility(View.VISIBLE);
                                        address.setName(UserManager.getInstance().getUserName(OrderConfirmActivity.this));
                                        address.setTel(UserManager.getInstance().getPreference(OrderConfirmActivity.this, "phone").toString());
                                        address.setLatitude(result.getLatitude());
                                        address.setLongitude(result.getLongitude());
                                    } else {
                                        initDefaultAddress(result.getId());
                                        locationAddressDetail.setVisibility(View.GONE);
                                    }
                                    // The door-number entry's visibility is set first, because
                                    // showAddress reads it to decide whether the street line
                                    // leaves out the door number.
                                    showAddress(address);
                                } else {
                                    // An empty zone address means the position did not resolve to
                                    // an address; the current address is left unchanged.
                                    locationAddressDetail.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });

            } else {
                requestLocationPermission();
            }
        }
    }

    /**
     * The back arrow simply finishes the screen.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_order_confirm_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates the fee adapter and wires every row of the header. When the scope offers shipping
     * type 4 (pickup at the shop), community-purchase mode removes that type; otherwise shop
     * details are loaded. Then either tabs for delivery versus shop pickup appear, or, when 4 is
     * the only type, shop pickup is forced. At the end prices, pay type, address and receipt
     * loading start.
     */
    private void setupProductList() {
        if (mallScope != null && mallScope.getShippingType().contains(4)) {
            if (getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                // indexOf finds where 4 sits and remove(int) drops that entry from the scope's own
                // list. The contains(4) check below is then false, so no shop-pickup UI is built.
                mallScope.getShippingType().remove(mallScope.getShippingType().indexOf(Integer.valueOf(4)));
            } else {
                loadShopInfo();
            }
        }
        productRecyclerView = (RecyclerView) findViewById(R.id.order_confirm_product);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new OrderFeeAdapter(this, productList);
        final View headView = findViewById(R.id.head);
        if (mallScope != null && mallScope.getShippingType().contains(4)) {
            if (mallScope.getShippingType().size() != 1) {
                findViewById(R.id.shipping_type_select_area).setVisibility(View.VISIBLE);
                shopDeliverTitle = (TextView) headView.findViewById(R.id.shop_deliver_title);
                shopDeliverLine = headView.findViewById(R.id.shop_deliver_line);
                shopGetTitle = (TextView) headView.findViewById(R.id.shop_get_title);
                shopGetLine = headView.findViewById(R.id.shop_get_line);
                shopGetTitle.setText(mallScope.getSelfGetAlias(activityContext));
                headView.findViewById(R.id.shop_deliver_select_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shopDeliverTitle.setTextColor(getResources().getColor(R.color.r_color_major));
                        shopDeliverLine.setVisibility(View.VISIBLE);
                        shopGetTitle.setTextColor(getResources().getColor(R.color.r_color_minor));
                        shopGetLine.setVisibility(View.GONE);
                        shopDeliverArea.setVisibility(View.VISIBLE);
                        shopGetArea.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.VISIBLE);
                        // The delivery tab writes the shippingTypeValue chosen by refreshShipping
                        // into fee request 0, and the pickup tab writes 4. Both do this before
                        // refresh so the fees are recomputed for the chosen method.
                        productAdapter.getReqOrderFees().get(0).setShippingType(shippingTypeValue);
                        productAdapter.refresh();
                    }
                });
                headView.findViewById(R.id.shop_get_select_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shopGetTitle.setTextColor(getResources().getColor(R.color.r_color_major));
                        shopGetLine.setVisibility(View.VISIBLE);
                        shopDeliverTitle.setTextColor(getResources().getColor(R.color.r_color_minor));
                        shopDeliverLine.setVisibility(View.GONE);
                        shopDeliverArea.setVisibility(View.GONE);
                        shopGetArea.setVisibility(View.VISIBLE);
                        addressLayout.setVisibility(View.GONE);
                        productAdapter.getReqOrderFees().get(0).setShippingType(4);
                        productAdapter.refresh();
                    }
                });
            } else {
                shopDeliverArea.setVisibility(View.GONE);
                shopGetArea.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.GONE);
                productAdapter.getReqOrderFees().get(0).setShippingType(4);
                productAdapter.refresh();
            }
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // uses of the same icon resource.
            selectedPayDrawable = activityContext.getResources().getDrawable(R.drawable.ic_pay_selected);
            selectedPayDrawable.mutate();
            selectedPayDrawable.setColorFilter(activityContext.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            shopGetAddressView = (TextView) headView.findViewById(R.id.shop_get_address);
            agreeCheckbox = (CheckBox) headView.findViewById(R.id.agree_checkbox);
            agreeCheckbox.setButtonDrawable(selectedPayDrawable);
            // The shop-pickup agreement starts checked; validateOrder blocks submission while the
            // shop area is shown and the box is unchecked.
            agreeCheckbox.setChecked(true);
            agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setButtonDrawable(selectedPayDrawable);
                    } else {
                        buttonView.setButtonDrawable(R.drawable.ic_pay_normal);
                    }
                }
            });
            findViewById(R.id.agree_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityContext, RuleActivity.class);
                    intent.putExtra("intent_key_is_html", true);
                    // Without a config or an alias the default agreement title is used; a missing
                    // config also sends an empty rule text.
                    MallScopeBase.GetBySelfFromStoreConfigEntity config = mallScope.getGetBySelfFromStoreConfigEntity();
                    if (config == null || TextUtils.isEmpty(config.getAgreementAlias())) {
                        intent.putExtra("intent_key_title", getString(R.string.text_agreement_shop_get_title));
                    } else {
                        intent.putExtra("intent_key_title", config.getAgreementAlias());
                    }
                    intent.putExtra("intent_key_rule", config == null ? "" : config.getAgreement());
                    startActivity(intent);
                }
            });
            shopGetTelInput = (EditText) headView.findViewById(R.id.shop_get_tel);
            // Prefills the pickup phone for a logged-in user; submitOrders copies whatever this
            // field holds into the order.
            if (!TextUtils.isEmpty(UserManager.getInstance().getUserId(activityContext))) {
                shopGetTelInput.setText(UserManager.getInstance().getPreference(activityContext, "phone").toString());
            }
            shopGetTimeView = (TextView) headView.findViewById(R.id.shop_get_time);
            findViewById(R.id.order_confirm_shop_get_time_layout).setOnClickListener(this);
        }
        inputAddressView = (TextView) headView.findViewById(R.id.order_confirm_input_address);
        nameView = (TextView) headView.findViewById(R.id.order_confirm_name);
        telView = (TextView) headView.findViewById(R.id.order_confirm_tel);
        streetView = (TextView) headView.findViewById(R.id.order_confirm_street);
        addressLayout.setOnClickListener(this);
        // The placeholder stays until showAddress accepts an address.
        inputAddressView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.GONE);
        telView.setVisibility(View.GONE);
        streetView.setVisibility(View.GONE);

        // Every later step reads these references. The fee listener replaces orderFee and
        // reqOrderFees whenever the adapter recalculates, then redraws the price and pay rows.
        orderFee = productAdapter.getOrderFee();
        reqOrderFees = productAdapter.getReqOrderFees();
        productGroups = productAdapter.getProductGroups();
        productAdapter.setOnFeeChangedListener(new OrderFeeAdapter.OrderFeeListener() {
            @Override
            public void onFeeChanged(OrderFee fee) {
                orderFee = fee;
                reqOrderFees = productAdapter.getReqOrderFees();
                updatePrices();
                updatePayType();
            }
        });
        productRecyclerView.setAdapter(productAdapter);
        bottomAddressView = (TextView) findViewById(R.id.order_confirm_bottom_address);
        bottomAddressView.setVisibility(View.GONE);
        locationAddressDetail = findViewById(R.id.location_address_detail);
        doorNumberInput = (EditText) findViewById(R.id.door_number_input);

        // The bottom strip appears once the header has scrolled (its top is no longer 0), the
        // address row is not hidden, and showAddress has filled the strip's text.
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (headView.getTop() != 0 && !addressHidden &&
                        !TextUtils.isEmpty(bottomAddressView.getText().toString())) {
                    bottomAddressView.setVisibility(View.VISIBLE);
                } else {
                    bottomAddressView.setVisibility(View.GONE);
                }
            }
        });

        deliverTimeLayout = headView.findViewById(R.id.order_confirm_deliver_time_layout);
        deliverTimeLabel = (TextView) headView.findViewById(R.id.deliver_time_label);
        deliverTimeView = (TextView) headView.findViewById(R.id.deliver_time);
        timeSelectImage = headView.findViewById(R.id.time_select_img);
        // The delivery-time row is only for postType 2 goods.
        if (productList.get(0).getPostType() != 2) {
            deliverTimeLayout.setVisibility(View.GONE);
        }

        expressTypeView = (TextView) headView.findViewById(R.id.express_type);
        freightLayout = (LinearLayout) headView.findViewById(R.id.freight_layout);
        selfFetchLayout = (RelativeLayout) headView.findViewById(R.id.self_fetch_layout);
        fetchAddressView = (TextView) headView.findViewById(R.id.fetch_address);

        payTypeArea = (RelativeLayout) headView.findViewById(R.id.order_confirm_pay_type_area);
        payTypeView = (TextView) headView.findViewById(R.id.order_confirm_pay_type);
        payTypeArrow = (ImageView) headView.findViewById(R.id.iv_pay_type_arrow);
        // The online-only case also stores pay type 4 in preferences, the same value the pay
        // dialog stores when online payment is picked.
        if (activityContext.getResources().getInteger(R.integer.pay_on_delivery) == 0
                && activityContext.getResources().getInteger(R.integer.pay_on_line) == 0) { // 货到付款和在线支付都不可用
            payTypeArea.setVisibility(View.GONE);
        } else if (onlinePayOnly) { // 直接跳过选择 在线支付
            payTypeArea.setClickable(false);
            payTypeView.setText(getString(R.string.activity_order_detail_pay_online));
            ActivityUtil.putInt(activityContext, "bbc_product_pay_file", "bbc_pay_type", 4);
            payTypeArrow.setVisibility(View.GONE);
        } else {
            payTypeArrow.setVisibility(View.VISIBLE);
            payTypeArea.setOnClickListener(this);
        }
        remarksView = (TextView) headView.findViewById(R.id.order_confirm_remarks);
        headView.findViewById(R.id.order_confirm_remarks_rl).setOnClickListener(this);
        receiptLayout = headView.findViewById(R.id.order_confirm_receipt_rl);
        receiptLayout.setOnClickListener(this);
        receiptView = (TextView) headView.findViewById(R.id.order_confirm_receipt);
        priceTotalView = (TextView) findViewById(R.id.order_confirm_price_total);
        priceRealView = (TextView) findViewById(R.id.order_confirm_price_real);
        submitButton = (Button) findViewById(R.id.order_confirm_btn);
        submitButton.setOnClickListener(this);

        // Order-level custom fields exist only when custom attributes are configured;
        // validateOrder and submitOrders use the helper only when it was created.
        ArrayList<ProductOrderCustomAttr> attrs = CustomAttrUtils.getCustomAttrs(this);
        if (attrs != null && attrs.size() > 0) {
            customFieldsHelper = new CustomFieldsHelper(this);
            final LinearLayout container = (LinearLayout) headView.findViewById(R.id.ll_custom_field);
            customFieldsHelper.bindFields(container, attrs, 0, false, false);
        }

        updatePrices();
        updatePayType();
        needPost = false;
        for (ProductData productData : productList) {
            if (productData.isNeedPost()) {
                needPost = true;
                break;
            }
        }
        // For posted goods the saved default address is loaded, unless current-location mode
        // supplies one through locateAddress. Without posting the row is hidden, but the default
        // address is still looked up so that its stored delivery points can be applied.
        if (needPost) {
            if (!getResources().getBoolean(R.bool.current_location_address)) {
                initDefaultAddress(null);
            }
        } else {
            addressLayout.setVisibility(View.GONE);
            initDefaultAddress(null);
        }
        locateAddress();
        loadReceiptInfo();
    }

    /**
     * With no freight id the mall's scope is requested; otherwise the freight's. Success and
     * failure both continue with setupProductList and then refreshShipping, in that order because
     * refreshShipping reads the fee requests the adapter creates. On failure mallScope stays null.
     */
    private void loadMallScope() {
        if (TextUtils.isEmpty(freightId)) {
            BusinessApi.getInstance().getMallScope(mallId, new ResponseHandler.ResultCallback<MallScope>() {
                @Override
                public void onSuccess(MallScope result) {
                    mallScope = result;
                    setupProductList();
                    refreshShipping();
                }

                @Override
                public void onError(Throwable e) {
                    setupProductList();
                    refreshShipping();
                }
            });
        } else {
            BusinessApi.getInstance().getMallFreight(freightId, new ResponseHandler.ResultCallback<MallScopeBase>() {
                @Override
                public void onSuccess(MallScopeBase result) {
                    mallScope = result;
                    setupProductList();
                    refreshShipping();
                }

                @Override
                public void onError(Throwable e) {
                    setupProductList();
                    refreshShipping();
                }
            });
        }
    }

    /**
     * Fills the shop address with underscores removed. In the opening-hours time mode (time type
     * 1) the pickup slots need the shop's opening times, so they are built here. refreshShipping
     * also builds them when the shop has already arrived, which covers either order of the two
     * requests.
     */
    private void loadShopInfo() {
        BusinessApi.getInstance().getBusinessShop(productList.get(0).getMallId(), new ResponseHandler.ResultCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop result) {
                businessShop = result;
                shopGetAddressView.setText(businessShop.getAddress().replaceAll("_", ""));
                if (mallScope != null && mallScope.getShippingType().contains(4)) {
                    if (mallScope.getGetBySelfFromStoreConfigEntity() != null && mallScope.getGetBySelfFromStoreConfigEntity().getTimeType() == 1) {
                        updateShopGetTime();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showErrorToast(activityContext, e);
            }
        });
    }

    /**
     * Arrow beside the pay type, shown only while a choice is possible.
     */
    private ImageView payTypeArrow;
    /**
     * The screen's fixed notion of now. Every slot list, expected-time label and presell check is
     * computed from this one instant, so lists built at different moments stay consistent with
     * each other.
     */
    private long startTimeMillis = System.currentTimeMillis();
    /**
     * expectDeliverTime is in minutes. Example: opened at 10:00 with 90 minutes gives 11:30 on the
     * same day of the month, shown with the date and HH:mm. With 900 minutes the time falls on the
     * next day, 01:00, and only the date is shown. The arrow is hidden when no delivery slots are
     * configured.
     */
    private void updateDeliverTime(long expectDeliverTime) {
        if (mallScope.getDeliveryTime() == null || mallScope.getDeliveryTime().isEmpty()) {
            timeSelectImage.setVisibility(View.INVISIBLE);
        }
        long displayTime = startTimeMillis + expectDeliverTime * 60 * 1000;
        SimpleDateFormat format;
        if (new Date(displayTime).getDate() != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            format = new SimpleDateFormat(getString(R.string.format_date_show_type));
        } else {
            format = new SimpleDateFormat(getString(R.string.format_date_show_type) + " " + "HH:mm");
        }
        deliverTimeView.setVisibility(View.VISIBLE);
        deliverTimeText = String.format(activityContext.getString(R.string.bbc_activity_order_confirm_deliver_time), format.format(displayTime));
        deliverTimeView.setText(deliverTimeText);
    }

    /**
     * 0 means not yet decided, 1 delivery by the merchant, and 2 self-fetch at a delivery point.
     * Shop pickup is not stored here: it is type 4 on fee request 0 and is read from the shop
     * area's visibility.
     */
    private int shippingTypeValue = 0;
    /**
     * Sets up the shipping rows from mallScope. In supply-chain mode the scope is discarded and
     * never replaced, so the time row is hidden; otherwise a missing scope falls back to the first
     * product's. With a scope it decides whether the self-fetch row shows and offers a
     * delivery/self-fetch dialog when types 1 and 2 both exist. It then builds the seven-day
     * delivery slots and, for shop pickup, the pickup slots.
     */
    private void refreshShipping() {
        if (supplyChainMode)
            this.mallScope = null;

        if (mallScope == null) {
            if (!supplyChainMode)
                mallScope = productList.get(0).getMallScope();
        } else {
            // In Java && binds tighter than ||. The row therefore shows when express is 5, or when
            // express is 3 and type 2 is the only type or is paired only with type 4, or whenever
            // community-purchase mode is on.
            if (reqOrderFees.get(0).getExpress() == 5
                    || reqOrderFees.get(0).getExpress() == 3
                    && mallScope.getShippingType() != null
                    && mallScope.getShippingType().contains(2)
                    && (mallScope.getShippingType().size() == 1 || mallScope.getShippingType().size() == 2 && mallScope.getShippingType().contains(4))//自提
                    || getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                selfFetchLayout.setVisibility(View.VISIBLE);
                if (address != null && !TextUtils.isEmpty(address.getId())) {
                    // A point stored for this address and the first product's mall is fetched and
                    // written into fee request 0; meanwhile the name already in the request is
                    // shown.
                    String deliveryPointId = AddressPrefUtil.getDeliveryPointId(activityContext, address.getId(), productList.get(0).getMallId());
                    if (!TextUtils.isEmpty(deliveryPointId)) {
                        BusinessApi.getInstance().getDeliveryPointDetailById(deliveryPointId, new ResponseHandler.ResultCallback<DeliveryPoint>() {
                            @Override
                            public void onSuccess(DeliveryPoint result) {
                                if (result != null) {
                                    OrderConfirmActivity.this.deliveryPoint = result;
                                    fetchAddressView.setText(result.getName());
                                    reqOrderFees.get(0).setDeliveryPointId(result.getObjectId());
                                    reqOrderFees.get(0).setDeliveryPointName(result.getName());
                                    fetchAddressView.setText(result.getName());
                                    productAdapter.refresh();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
                    }
                }
                fetchAddressView.setText(reqOrderFees.get(0).getDeliveryPointName());
            } else {
                selfFetchLayout.setVisibility(View.GONE);
            }
            // The picker gets 0.0 coordinates and an empty id when no address is set, plus the
            // current point id. Its result comes back under requestCode_goodsPickup.
            selfFetchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityContext, DeliveryPointActivity.class);
                    intent.putExtra("address_id", address != null ? address.getId() : "");
                    intent.putExtra("intent_key_latitude", address != null ? address.getLatitude() : 0.0);
                    intent.putExtra("intent_key_longitude", address != null ? address.getLongitude() : 0.0);
                    intent.putExtra("position", 0);
                    intent.putExtra("mall_id", productGroups.get(0).get(0).getMallId());
                    intent.putExtra("selected_id", reqOrderFees.get(0).getDeliveryPointId());
                    startActivityForResult(intent, requestCode_goodsPickup);
                }
            });
            // The selector arrow shows only when both delivery (1) and self-fetch (2) are offered,
            // which is the only case with a choice dialog.
            freightLayout.findViewById(R.id.express_select).setVisibility(View.INVISIBLE);
            if (mallScope.getShippingType().contains(1)
                    && mallScope.getShippingType().contains(2)) {
                freightLayout.findViewById(R.id.express_select).setVisibility(View.VISIBLE);
                freightLayout.setVisibility(View.VISIBLE);
                // Express -1 is drawn in red; such groups are also left out of orderCount and are
                // not posted.
                if (reqOrderFees.get(0).getExpress() == -1) {
                    expressTypeView.setTextColor(activityContext.getResources().getColor(R.color.red));
                } else {
                    expressTypeView.setTextColor(activityContext.getResources().getColor(R.color.r_color_major));
                }
                expressTypeView.setText(mallScope.getDeliverGoodsAlias(activityContext));
                shippingTypeValue = 1;
                freightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Item 0 is the delivery alias and item 1 the pickup alias. The
                        // preselected index comes from the row's current text; text matching
                        // neither gives -1, which leaves the dialog with nothing checked.
                        final String[] items = {mallScope.getDeliverGoodsAlias(activityContext), mallScope.getPickUpAlias(activityContext)};
                        String type = expressTypeView.getText().toString();
                        int currentIndex = 0;
                        if (!TextUtils.isEmpty(type)) {
                            if (!mallScope.getDeliverGoodsAlias(activityContext).equals(type)) {
                                if (mallScope.getPickUpAlias(activityContext).equals(type)) {
                                    currentIndex = 1;
                                } else {
                                    currentIndex = -1;
                                }
                            } else {
                                currentIndex = 0;
                            }
                        }
                        new AlertDialog.Builder(activityContext, R.style.AppCompatAlertDialogStyle)
                                .setTitle(R.string.activity_order_confirm_shipped_dialog_title)
                                .setSingleChoiceItems(items, currentIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        expressTypeView.setText(items[which]);
                                        if (which == 1) {
                                            shippingTypeValue = 2;
                                            selfFetchLayout.setVisibility(View.VISIBLE);
                                            deliverTimeLabel.setText(R.string.bbc_activity_order_confirm_self_fetch);
                                            // With point-based pickup times (pickUpType 2) the
                                            // time row switches to the point picker. The cached
                                            // point's slots are built only when none exist yet and
                                            // its name matches the shown pickup address; otherwise
                                            // the stored point text is shown. Both indices reset
                                            // to 0 so the preset entry is selected.
                                            if (mallScope.getPickUpType() == 2) {
                                                deliverTimeView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        showPointTimePicker();
                                                    }
                                                });
                                                if (deliveryPoint != null && pointDayLabels == null && deliveryPoint.getName().equals(fetchAddressView.getText().toString()))
                                                    showDeliveryPointTime(deliveryPoint);
                                                else
                                                    deliverTimeView.setText(pointDeliverTimeText);
                                                pointDayIndex = 0;
                                                pointTimeIndex = 0;
                                                if (pointDayAdapter != null) {
                                                    pointDayAdapter.setSelectedIndex(pointDayIndex);
                                                }
                                                if (pointTimeAdapter != null) {
                                                    pointTimeAdapter.select(pointDayIndex, pointTimeIndex);
                                                }
                                            }
                                        } else {
                                            shippingTypeValue = 1;
                                            selfFetchLayout.setVisibility(View.GONE);
                                            deliverTimeLabel.setText(R.string.bbc_activity_order_confirm_deliver);
                                            // Switching back to delivery restores the delivery
                                            // picker, its default text and the indices 0/0.
                                            if (mallScope.getPickUpType() == 2) {
                                                deliverTimeView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        showDeliverTimePicker();
                                                    }
                                                });
                                                deliverTimeView.setText(deliverTimeText);
                                                deliverDayIndex = 0;
                                                deliverTimeIndex = 0;
                                                if (deliverDayAdapter != null) {
                                                    deliverDayAdapter.setSelectedIndex(deliverDayIndex);
                                                }
                                                if (deliverTimeAdapter != null) {
                                                    deliverTimeAdapter.select(deliverDayIndex, deliverTimeIndex);
                                                }
                                            }
                                        }
                                        // Community-purchase mode keeps the self-fetch row visible
                                        // whichever item was chosen.
                                        if (getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                                            selfFetchLayout.setVisibility(View.VISIBLE);
                                        }
                                        // Fee request 0 takes the chosen type, and the adapter
                                        // refreshes so the fees match the new method.
                                        if (shippingTypeValue == 2) {
                                            productAdapter.getReqOrderFees().get(0).setShippingType(2);
                                        } else {
                                            productAdapter.getReqOrderFees().get(0).setShippingType(1);
                                        }
                                        productAdapter.refresh();
                                        productAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(activityContext.getString(R.string.receipt_dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });
            } else if (mallScope.getShippingType().contains(1) || mallScope.getShippingType().size() == 0) {
                freightLayout.setVisibility(View.VISIBLE);
                expressTypeView.setText(mallScope.getDeliverGoodsAlias(activityContext));
                deliverTimeLabel.setText(R.string.bbc_activity_order_confirm_deliver);
                shippingTypeValue = 1;
            } else if (mallScope.getShippingType().contains(2)) {//自提
                freightLayout.setVisibility(View.VISIBLE);
                expressTypeView.setText(mallScope.getPickUpAlias(activityContext));
                deliverTimeLabel.setText(R.string.bbc_activity_order_confirm_self_fetch);
                shippingTypeValue = 2;
            }
        }

        // Nothing else can be built without a scope, so the time row disappears.
        if (mallScope == null) {
            deliverTimeLayout.setVisibility(View.GONE);
            return;
        }
        if (!mallScope.isHideExpectedDeliveryTime())
            updateDeliverTime(mallScope.getExpectedDeliveryTime());
        long displayTime = startTimeMillis;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat(getString(R.string.format_date_show_type));
        // No delivery slots are built when shop pickup is the only type or no delivery times are
        // configured; the empty branch skips on to the shop-pickup part.
        if ((mallScope.getShippingType().size() == 1 && mallScope.getShippingType().contains(4))
                || mallScope.getDeliveryTime() == null || mallScope.getDeliveryTime().isEmpty()) {
        } else {
            String scheduleArriveTime = simpleDateFormat.format(displayTime + mallScope.getExpectedDeliveryTime() * 60 * 1000);
            // The lists are built only on the first call. Later calls reuse them, so the picker
            // indices keep pointing at the same entries.
            if (deliverDayLabels == null) {
                deliverDayLabels = new ArrayList<>();
                deliverTimeLists = new ArrayList<>();
                Date date = new Date(displayTime);
                // moreDay counts whole days from today's midnight to the earliest ready moment.
                // Example: at 22:00 (79200 s) with 180 expected minutes (10800 s) the sum is 90000
                // s; divided by 86400 this is 1, so the list starts tomorrow.
                long moreDay = (date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds() + mallScope.getExpectedDeliveryTime() * 60) / (24 * 60 * 60);
                displayTime = displayTime + moreDay * 60 * 60 * 24 * 1000;
                // Date.getDay gives 0 for Sunday up to 6 for Saturday, while here days run from 1
                // to 7 with Sunday as 7, the numbering the weekday lists are tested against.
                // Example: Saturday (6) plus one day is 7 % 7 = 0, which is mapped to 7. The label
                // index (7 + day - 1) % 7 turns 1 into 0 and 7 into 6.
                int day = ((int) moreDay + date.getDay()) % 7;
                day = day == 0 ? 7 : day;
                date = new Date(displayTime);
                String[] days = getResources().getStringArray(R.array.week);
                // collect the delivery slots of the next seven days
                for (int loop = 0; loop < 7; loop++) {
                    // Only the first config whose weekdays include the day is used. If no config
                    // includes the first day and the expected time is shown, that day still gets a
                    // label holding just the expected-time entry.
                    for (int i = 0; i < mallScope.getDeliveryTime().size(); i++) {
                        if (!mallScope.getDeliveryTime().get(i).getWeekday().contains(day)) {
                            if (loop == 0 && i == mallScope.getDeliveryTime().size() - 1 && !mallScope.isHideExpectedDeliveryTime()) {
                                deliverDayLabels.add(dateFormat.format(date).concat("(").concat(days[(7 + day - 1) % 7]).concat(")"));
                                ArrayList<MallScopeBase.TimeDuration> list = new ArrayList<>();
                                MallScopeBase.TimeDuration duration = mallScope.new TimeDuration();
                                duration.setRemark(String.format(activityContext.getString(R.string.bbc_activity_order_confirm_deliver_time), scheduleArriveTime));
                                list.add(duration);
                                deliverTimeLists.add(list);
                            }
                            continue;
                        }
                        ArrayList<MallScopeBase.TimeDuration> list = new ArrayList<>();
                        // On the first day only slots that end after the ready time of day remain,
                        // from the first such slot onward. Example: ready at 11:30 (41400 s) with
                        // slots ending at 11:00 (39600 s) and 14:00 (50400 s) keeps only the
                        // second. Later days take every slot.
                        if (loop == 0) {
                            for (int t = 0; t < mallScope.getDeliveryTime().get(i).getTime().size(); t++) {
                                if (((date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds()
                                        + mallScope.getExpectedDeliveryTime() * 60) % (24 * 60 * 60))
                                        < mallScope.getDeliveryTime().get(i).getTime().get(t).getEndTime()) {
                                    list.addAll(mallScope.getDeliveryTime().get(i).getTime().subList(t, mallScope.getDeliveryTime().get(i).getTime().size()));
                                    break;
                                }
                            }
                        } else {
                            list.addAll(mallScope.getDeliveryTime().get(i).getTime());
                        }
                        // The expected-time entry is put first on the first day, so indices 0/0
                        // select it, and it carries only a remark. submitOrders and
                        // applyShippingTime therefore send a delivery slot only for other indices
                        // or when this entry is absent because the expected time is hidden.
                        if (loop == 0 && !mallScope.isHideExpectedDeliveryTime()) {
                            MallScopeBase.TimeDuration duration = mallScope.new TimeDuration();
                            duration.setRemark(String.format(activityContext.getString(R.string.bbc_activity_order_confirm_deliver_time), scheduleArriveTime));
                            list.add(0, duration);
                        }
                        // With the expected time hidden, days left without slots are dropped;
                        // otherwise every matched day is kept.
                        if (!mallScope.isHideExpectedDeliveryTime() || mallScope.isHideExpectedDeliveryTime() && list.size() != 0) {
                            deliverDayLabels.add(dateFormat.format(date).concat("(").concat(days[(7 + day - 1) % 7]).concat(")"));
                            deliverTimeLists.add(list);
                        }
                        break;
                    }
                    // Advances the weekday, wrapping 7 back to 1, and moves the date on by one
                    // day.
                    day++;
                    day = day % 7;
                    day = day == 0 ? 7 : day;
                    displayTime += 24 * 60 * 60 * 1000;
                    date = new Date(displayTime);
                }
            }
            // Without an expected-time entry the default text is the first label's date part
            // followed by its first slot. Example: a slot from 32400 s to 39600 s gives "09:00 -
            // 11:00".
            if (mallScope.isHideExpectedDeliveryTime()) {
                if (deliverDayLabels.size() > 0) {
                    deliverTimeText = deliverDayLabels.get(deliverDayIndex).substring(0, deliverDayLabels.get(deliverDayIndex).indexOf("("));
                    long deliverAfterStartTime = (deliverTimeLists.get(0).get(0).getStartTime());
                    long startHour = deliverAfterStartTime / 3600;
                    long startMinutes = (deliverAfterStartTime % 3600) / 60;
                    long deliverAfterEndTime = (deliverTimeLists.get(0).get(0).getEndTime());
                    long endHour = deliverAfterEndTime / 3600;
                    long endMinutes = (deliverAfterEndTime % 3600) / 60;
                    String tmpTimeInfo = (startHour < 10 ? "0" + startHour : startHour) + ":"
                            + (startMinutes < 10 ? "0" + startMinutes : startMinutes)
                            + " - "
                            + (endHour < 10 ? "0" + endHour : endHour) + ":"
                            + (endMinutes < 10 ? "0" + endMinutes : endMinutes);
                    deliverTimeText = deliverTimeText.concat(" ").concat(tmpTimeInfo);
                    // While point-based self-fetch is selected the row shows the point text, so
                    // only the field is updated.
                    if (mallScope.getPickUpType() == 2 && shippingTypeValue == 2) {
                    } else
                        deliverTimeView.setText(deliverTimeText);
                } else {
                    // When there is no slot day at all, the row shows the no-selection text.
                    deliverTimeText = getString(R.string.no_select_time);
                    if (mallScope.getPickUpType() == 2 && shippingTypeValue == 2) {
                    } else
                        deliverTimeView.setText(deliverTimeText);
                }
            }
            deliverTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeliverTimePicker();
                }
            });
            if (deliverDayLabels.size() == 0)
                timeSelectImage.setVisibility(View.INVISIBLE);
        }
        displayTime = startTimeMillis;
        // Type 1 builds shop-pickup times from the shop's opening hours through updateShopGetTime
        // once the shop has loaded. Type 2 uses the configured time configs, shifted by the
        // preparation minutes.
        if (mallScope.getShippingType().contains(4) && mallScope.getGetBySelfFromStoreConfigEntity() != null) {
            if (mallScope.getGetBySelfFromStoreConfigEntity().getTimeType() == 1) {//店铺营业时间
                if (businessShop != null)
                    updateShopGetTime();
            } else if (mallScope.getGetBySelfFromStoreConfigEntity().getTimeType() == 2) {
                if (mallScope.getGetBySelfFromStoreConfigEntity().getTimeConfigs() == null
                        || mallScope.getGetBySelfFromStoreConfigEntity().getTimeConfigs().isEmpty()) {
                } else {
                    int commitMinutes = mallScope.getGetBySelfFromStoreConfigEntity().getPrepareTimeMin();
                    if (shopGetDayLabels == null) {
                        shopGetDayLabels = new ArrayList<>();
                        shopGetTimeLists = new ArrayList<>();
                        Date date = new Date(displayTime);
                        // Same day-offset rule as the delivery list, with preparation minutes in
                        // place of the expected delivery time; no expected-time entry is added
                        // here.
                        long moreDay = (date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds() + (long) (mallScope.getGetBySelfFromStoreConfigEntity().getPrepareTimeMin() * 60)) / (24 * 60 * 60);
                        displayTime = displayTime + moreDay * 60 * 60 * 24 * 1000;
                        int day = ((int) moreDay + date.getDay()) % 7;
                        day = day == 0 ? 7 : day;
                        date = new Date(displayTime);
                        String[] days = getResources().getStringArray(R.array.week);
                        List<MallScopeBase.DayTime> timeConfigs = mallScope.getGetBySelfFromStoreConfigEntity().getTimeConfigs();
                        for (int loop = 0; loop < 7; loop++) {
                            for (int i = 0; i < timeConfigs.size(); i++) {
                                if (!timeConfigs.get(i).getWeekday().contains(day)) {
                                } else {
                                    ArrayList<MallScopeBase.TimeDuration> list = new ArrayList<>();
                                    if (loop == 0) {
                                        for (int t = 0; t < timeConfigs.get(i).getTime().size(); t++) {
                                            if (((date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds()
                                                    + (long) (commitMinutes * 60)) % (24 * 60 * 60))
                                                    < timeConfigs.get(i).getTime().get(t).getEndTime()) {
                                                list.addAll(timeConfigs.get(i).getTime().subList(t, timeConfigs.get(i).getTime().size()));
                                                break;
                                            }
                                        }
                                    } else {
                                        list.addAll(timeConfigs.get(i).getTime());
                                    }
                                    // Only days with at least one remaining slot are listed.
                                    if (list.size() != 0) {
                                        shopGetDayLabels.add(dateFormat.format(date).concat("(").concat(days[(7 + day - 1) % 7]).concat(")"));
                                        shopGetTimeLists.add(list);
                                    }
                                    break;
                                }
                            }
                            day++;
                            day = day % 7;
                            day = day == 0 ? 7 : day;
                            displayTime += 24 * 60 * 60 * 1000;
                            date = new Date(displayTime);
                        }
                    }
                    // With no open day the pickup text and the tap handler are left unset.
                    if (shopGetDayLabels.isEmpty()) {
                        return;
                    }
                    // The default text is the first label's date part plus its first slot's range,
                    // formatted as for delivery.
                    shopGetTimeText = shopGetDayLabels.get(0)
                            .substring(0, shopGetDayLabels.get(0).indexOf("("));
                    long deliverAfterStartTime = (shopGetTimeLists.get(0).get(0).getStartTime());
                    long startHour = deliverAfterStartTime / 3600;
                    long startMinutes = (deliverAfterStartTime % 3600) / 60;
                    long deliverAfterEndTime = (shopGetTimeLists.get(0).get(0).getEndTime());
                    long endHour = deliverAfterEndTime / 3600;
                    long endMinutes = (deliverAfterEndTime % 3600) / 60;
                    String tmpTimeInfo = (startHour < 10 ? "0" + startHour : startHour) + ":"
                            + (startMinutes < 10 ? "0" + startMinutes : startMinutes)
                            + " - "
                            + (endHour < 10 ? "0" + endHour : endHour) + ":"
                            + (endMinutes < 10 ? "0" + endMinutes : endMinutes);
                    shopGetTimeText = shopGetTimeText.concat(" ").concat(tmpTimeInfo);
                    shopGetTimeView.setText(shopGetTimeText);
                    findViewById(R.id.order_confirm_shop_get_time_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShopGetTimePicker();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds shop-pickup slots in the opening-hours mode: 15-minute start times inside the shop's
     * open windows, for today or, once today is over, for tomorrow. A shop without windows is
     * treated as open from 00:00 to 23:59; otherwise its windows are sorted first. The lists are
     * built once, and the default text shows the first slot.
     */
    private void updateShopGetTime() {
        int commitMinutes = mallScope.getGetBySelfFromStoreConfigEntity().getPrepareTimeMin();
        if (businessShop.getOpenCloseTimeConfigs() == null || businessShop.getOpenCloseTimeConfigs().size() == 0) {
            ArrayList<BusinessShop.OpenCloseTime> times = new ArrayList<>();
            BusinessShop.OpenCloseTime time = businessShop.new OpenCloseTime();
            time.setStartTime("00:00");
            time.setEndTime("23:59");
            times.add(time);
            businessShop.setOpenCloseTimeConfigs(times);
        } else {
            Collections.sort(businessShop.getOpenCloseTimeConfigs());
        }
        int dayInterval = businessShop.getOpenCloseTimeConfigs().size();
        if (shopGetDayLabels == null) {
            shopGetDayLabels = new ArrayList<>();
            shopGetTimeLists = new ArrayList<>();
            Date date = new Date(startTimeMillis);
            // earliest pickup second of the day, rounded up to five minutes
            int startTime = (date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds() + commitMinutes * 60 + 5 * 60 - 1) / (5 * 60) * (5 * 60);
            // dayCount is 1 or more when preparation pushes the start past midnight.
            int dayCount = startTime / (24 * 3600);
            long moreDay = dayCount;
            // A start still on today but after the last window closes moves to tomorrow. Example:
            // a last window ending 2100 closes at 75600 s, so a 21:10 start (76200 s) moves on.
            if (moreDay == 0 && startTime > (businessShop.getOpenCloseTimeConfigs().get(dayInterval - 1).getEndTime() / 100) * 3600 + businessShop.getOpenCloseTimeConfigs().get(dayInterval - 1).getEndTime() % 100 * 60) {
                moreDay = 1;
            }
            // A day moved because the shop is closed starts at 0, so tomorrow's first window opens
            // the list. A day reached by passing midnight keeps the time past midnight.
            if (moreDay == 1) {
                if (dayCount == 0) {
                    startTime = 0;
                } else {
                    startTime = startTime % (24 * 3600);
                }
            }
            // day is the 1-to-7 weekday used for the label, with Sunday as 7 as in
            // refreshShipping.
            int day = date.getDay() + (int) moreDay;
            if (moreDay > 0) {
                date = new Date(startTimeMillis + moreDay * 3600 * 24 * 1000);
            }
            day = day == 0 ? 7 : day;
            String[] days = getResources().getStringArray(R.array.week);
            ArrayList<MallScopeBase.TimeDuration> list = new ArrayList<>();
            for (int i = 0; i < businessShop.getOpenCloseTimeConfigs().size(); i++) {
                int str = businessShop.getOpenCloseTimeConfigs().get(i).getStartTime();
                // Window times come back as HHMM integers, so 2130 becomes 21*3600 + 30*60 = 77400
                // seconds.
                int sTime = (str / 100) * 3600 + (str % 100) * 60;
                str = businessShop.getOpenCloseTimeConfigs().get(i).getEndTime();
                int eTime = (str / 100) * 3600 + (str % 100) * 60;
                // Windows ending before the start are skipped. The rest begin at the later of the
                // window start and the running start, which carries over from one window to the
                // next.
                if (startTime > eTime) {
                    continue;
                } else {
                    if (startTime > sTime) {
                        sTime = startTime;
                    }
                    startTime = sTime;
                }
                // Example: a 0900-1200 window with a 10:35 start yields 10:35, 10:50 and so on up
                // to 11:50; 12:05 would be past the end.
                for (; startTime < eTime; startTime += 15 * 60) {
                    MallScopeBase.TimeDuration showTime = mallScope.new TimeDuration();
                    int hour = startTime / 3600;
                    int minute = startTime % 3600 / 60;
                    // These slots carry only an HH:mm remark and no start or end seconds, which is
                    // why submitOrders and applyShippingTime parse the remark when it is present.
                    showTime.setRemark(String.valueOf(hour < 10 ? "0" + hour : hour).concat(":").concat(String.valueOf(minute < 10 ? "0" + minute : minute)));
                    list.add(showTime);
                }
            }
            // The non-empty list is stored for a single day, labelled today when moreDay is 0 or
            // tomorrow when it is 1.
            if (list.size() != 0) {
                if (moreDay == 0) {
                    shopGetDayLabels.add(getString(R.string.activity_distribute_time_today).concat("(").concat(days[(7 + day - 1) % 7]).concat(")"));
                } else if (moreDay == 1) {
                    shopGetDayLabels.add(getString(R.string.activity_distribute_time_tomorrow).concat("(").concat(days[(7 + day - 1) % 7]).concat(")"));
                }
                shopGetTimeLists.add(list);
            }
        }
        // The default text is the day label's text before the bracket plus the first slot's time.
        if (shopGetDayLabels.size() > 0) {
            String tmpTimeInfo = shopGetDayLabels.get(shopGetDayIndex).substring(0, shopGetDayLabels.get(shopGetDayIndex).indexOf("("));
            shopGetTimeView.setText(tmpTimeInfo.concat(" ").concat(shopGetTimeLists.get(0).get(0).getRemark()));
        }
        findViewById(R.id.order_confirm_shop_get_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShopGetTimePicker();
            }
        });
    }

    /**
     * The receipt row is shown only when the server reports show == 1; an error hides it.
     */
    private void loadReceiptInfo() {
        BusinessApi.getInstance().getReceipt(new ResponseHandler.ResultCallback<Receipt>() {
            @Override
            public void onSuccess(Receipt result) {
                if (result != null && result.getShow() == 1) {
                    receiptLayout.setVisibility(View.VISIBLE);
                } else {
                    receiptLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                receiptLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Address id passed in the intent, which wins over the user's default address.
     */
    private String passedAddressId;

    /**
     * The address id comes from the intent first, then the user's default, then the last one used.
     * Without a logged-in user or any id, nothing happens. With inAddrId null the address is
     * fetched and shown, for postType 2 only when it lies inside the first product's distribution
     * scope. Delivery points are then loaded for the id that applies.
     */
    private void initDefaultAddress(final String inAddrId) {
        String userId = UserManager.getInstance().getUserId(this);
        String addrId = UserManager.getInstance().getDefaultAddressId(this);

        if (!TextUtils.isEmpty(this.passedAddressId)) {
            addrId = this.passedAddressId;
        }

        // 如果没有选中地址，则获取上次使用的地址
        if (TextUtils.isEmpty(addrId)) {
            addrId = AddressPrefUtil.getLastAddressId(activityContext);
        }

        ToastUtils2.log("initDefaultAddress userId / addrId : " + userId + " / " + addrId);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(addrId))
            return;

        if (inAddrId == null) {
            CommonRequests.getInstance().getAddressByIds(userId, addrId, mallId,
                    new ResponseHandler.ResultCallback<Address>() {
                        @Override
                        public void onSuccess(Address result) {
                            // Scope type 2 tests the position against the scope areas. Any other
                            // type tests the distance from the mall's position against the first
                            // scope entry's radius.
                            if (productList.get(0).getPostType() == 2 && productList.get(0).getMallScope() != null && productList.get(0).getMallScope().getDistScope() != null && !productList.get(0).getMallScope().getDistScope().isEmpty()) {
                                if (productList.get(0).getMallScope().getDistScopeType() == 2) {
                                    if (GeoUtils.isInDistScope(new DistScope(result.getLatitude(), result.getLongitude()), productList.get(0).getMallScope().getDistScope())) {
                                        showAddress(result);
                                    }
                                } else if (GeoUtils.isInRange(new LatLng(result.getLatitude(), result.getLongitude()), new LatLng(productList.get(0).getMallScope().getLatitude(), productList.get(0).getMallScope().getLongitude()), productList.get(0).getMallScope().getDistScope().get(0).getR())) {
                                    showAddress(result);
                                }
                            } else {
                                showAddress(result);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.log("getAddress throwable : " + e.getMessage());
                        }
                    });
        }

        // inAddrId wins when it differs from the chosen id, as when a located saved address
        // replaces the default.
        if ((inAddrId != null && inAddrId.equals(addrId)) || inAddrId == null) {
            loadDeliveryPoint(addrId);
        } else { // maybe address was changed
            loadDeliveryPoint(inAddrId);
        }

    }

    /**
     * Restores stored delivery points for an address. For postType 2 only fee request 0 is filled,
     * from the first group's mall, and point times are built while point-based self-fetch is
     * active. Otherwise each group gets the point stored for its own mall, and a group without a
     * stored id ends the method, leaving later groups unfilled. Fetched points are cached by id.
     */
    private void loadDeliveryPoint(String addressId) {
        if (productList.size() > 0 && productList.get(0).getPostType() == 2) {
            final String deliveryPointId = AddressPrefUtil.getDeliveryPointId(activityContext, addressId, productGroups.get(0).get(0).getMallId());
            if (TextUtils.isEmpty(deliveryPointId))
                return;
            if (deliveryPointCache.get(deliveryPointId) != null) {
                DeliveryPoint point = deliveryPointCache.get(deliveryPointId);
                deliveryPoint = point;
                reqOrderFees.get(0).setDeliveryPointId(point.getObjectId());
                reqOrderFees.get(0).setDeliveryPointName(point.getName());
                fetchAddressView.setText(point.getName());
                productAdapter.refresh();
                if (mallScope.getPickUpType() == 2 && shippingTypeValue == 2) {
                    showDeliveryPointTime(point);
                }
            } else {
                BusinessApi.getInstance().getDeliveryPointDetailById(deliveryPointId, new ResponseHandler.ResultCallback<DeliveryPoint>() {
                    @Override
                    public void onSuccess(DeliveryPoint point) {
                        deliveryPointCache.put(deliveryPointId, point);
                        deliveryPoint = point;
                        reqOrderFees.get(0).setDeliveryPointId(point.getObjectId());
                        reqOrderFees.get(0).setDeliveryPointName(point.getName());
                        fetchAddressView.setText(point.getName());
                        productAdapter.refresh();
                        if (mallScope.getPickUpType() == 2 && shippingTypeValue == 2) {
                            showDeliveryPointTime(point);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        } else {
            for (int i = 0; i < productGroups.size(); i++) {
                final String deliveryPointId = AddressPrefUtil.getDeliveryPointId(activityContext, addressId, productGroups.get(i).get(0).getMallId());
                if (TextUtils.isEmpty(deliveryPointId))
                    return;
                final ReqOrderFee feeItem = reqOrderFees.get(i);
                if (deliveryPointCache.get(deliveryPointId) != null) {
                    DeliveryPoint point = deliveryPointCache.get(deliveryPointId);
                    deliveryPoint = point;
                    feeItem.setDeliveryPointId(point.getObjectId());
                    feeItem.setDeliveryPointName(point.getName());
                    productAdapter.refresh();
                } else {
                    BusinessApi.getInstance().getDeliveryPointDetailById(deliveryPointId, new ResponseHandler.ResultCallback<DeliveryPoint>() {
                        @Override
                        public void onSuccess(DeliveryPoint point) {
                            if (point != null) {
                                deliveryPointCache.put(deliveryPointId, point);
                                feeItem.setDeliveryPointId(point.getObjectId());
                                feeItem.setDeliveryPointName(point.getName());
                                productAdapter.refresh();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Takes the address, but drops it again when isEleRange is set and isInRange is not, leaving
     * the placeholder shown. Otherwise it fills name, phone, street and the bottom strip and hands
     * the address to the adapter. With the door-number entry visible, the street leaves out the
     * door and the entry gets the street number.
     */
    private void showAddress(Address addr) {
        this.address = addr;
        if (address.isEleRange() && !address.isInRange()) {
            address = null;
            return;
        }
        inputAddressView.setVisibility(View.GONE);
        nameView.setVisibility(View.VISIBLE);
        telView.setVisibility(View.VISIBLE);
        streetView.setVisibility(View.VISIBLE);

        nameView.setText(address.getName());
        telView.setText(address.getTel());
        streetView.setText(address.getDetailAddress());
        bottomAddressView.setText(String.format(getString(R.string.order_bottom_address), address.getDetailAddress()));
        productAdapter.setAddress(address);

        if (locationAddressDetail.getVisibility() == View.VISIBLE) {
            streetView.setText(address.getDetailAddressWithOutDoor());
            doorNumberInput.setText(address.getStreetNum());
        } else {
            streetView.setText(address.getDetailAddress());
        }
    }

    /**
     * Selection in the shop-pickup lists. The labels and slot lists are parallel and are built by
     * refreshShipping or updateShopGetTime.
     */
    private int shopGetDayIndex;
    private int shopGetTimeIndex;
    private ArrayList<String> shopGetDayLabels;
    private ArrayList<List<MallScopeBase.TimeDuration>> shopGetTimeLists;

    /**
     * Does nothing for online-only purchases. Otherwise online payment is forced, with no choice,
     * for group-buy, integral-shop or active presell goods when online payment is enabled. With
     * both methods enabled the user may choose, and the saved choice (4 online, 1 on delivery) or
     * the prompt is shown. With one method enabled, that method is shown.
     */
    private void updatePayType() {
        if (!onlinePayOnly) {
            payChoiceEnabled = false;
            payTypeArrow.setVisibility(View.GONE);
            boolean presell = false;
            // A product counts as presell only with presell type 1 and startTimeMillis strictly
            // inside its presell window; the loop stops at the first such product.
            for (int i = 0; i < productList.size(); i++) {
                if (productList.get(i).getPresell() != null
                        && productList.get(i).getPresell().getPresellType() == 1
                        && productList.get(i).getPresell().getPresellStartAt() < startTimeMillis
                        && productList.get(i).getPresell().getPresellEndAt() > startTimeMillis) {
                    presell = true;
                } else {
                    presell = false;
                }
                if(presell)
                    break;
            }
            if ((productList.get(0).getGroupId() != 0
                    || productList.get(0).isIntegralShopFlag()
                    || presell)
                    && getResources().getInteger(R.integer.pay_on_line) == 1) {

                payTypeView.setText(payOnlineLabel);
                return;
            }
            if (getResources().getInteger(R.integer.pay_on_line) == 1 && getResources().getInteger(R.integer.pay_on_delivery) == 1) {
                payChoiceEnabled = true;
                payTypeArrow.setVisibility(View.VISIBLE);
                if (ActivityUtil.getInt(activityContext, "bbc_product_pay_file", "bbc_pay_type", -1) == 4) {
                    payTypeView.setText(payOnlineLabel);
                } else if (ActivityUtil.getInt(activityContext, "bbc_product_pay_file", "bbc_pay_type", -1) == 1) {
                    payTypeView.setText(payOnDeliveryLabel);
                } else {
                    payTypeView.setText(R.string.activity_order_confirm_pay_choose);
                }
            } else if (getResources().getInteger(R.integer.pay_on_line) == 1) {
                payTypeView.setText(payOnlineLabel);
            } else if (getResources().getInteger(R.integer.pay_on_delivery) == 1) {
                payTypeView.setText(payOnDeliveryLabel);
            }
        }
    }

    /**
     * The real price is coloured from seven characters before the template's length up to the end
     * of the formatted text, and the total price is struck through.
     */
    private void updatePrices() {
        String payTotal = String.format(getString(R.string.activity_order_confirm_real_price),
                PriceFormatter.formatPrice(orderFee.getTotalRealPrice()));
        String tmpPayTotal = PriceFormatter.formatPrice(activityContext, payTotal);
        int colorOrange = getResources().getColor(R.color.text_color_high_light);
        SpannableString ss = new SpannableString(tmpPayTotal);
        ss.setSpan(new ForegroundColorSpan(colorOrange),
                getString(R.string.activity_order_confirm_real_price).length() - 7,
                tmpPayTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceRealView.setText(ss);
        PriceFormatter.setSpannableText(priceRealView, ss);
        priceTotalView.setText(String.format(getString(R.string.activity_order_confirm_total_price),
                PriceFormatter.formatPrice(orderFee.getTotalPrice())));
        PriceFormatter.applyPriceStyle(priceTotalView);
        priceTotalView.setPaintFlags(priceTotalView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.address_layout) {
            // A non-empty saved-address id list opens the chooser (request 10). Without saved
            // addresses the add-address screen opens (request 11), prefilled with the current
            // address. The scope is passed to the chooser only for postType 2 goods outside
            // self-fetch.
            Object addressIds = UserManager.getInstance().getPreference(this, "addressIds");
            if (addressIds instanceof JSONArray && ((JSONArray) addressIds).length() > 0) {
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("intent_choose_key", true);
                if (shippingTypeValue != 2) {
                    if (productList.get(0).getMallScope() != null && productList.get(0).getPostType() == 2) {
                        intent.putExtra("intent_scope", productList.get(0).getMallScope());
                    }
                }
                intent.putExtra("intent_show_selected", true);
                if (address != null) {
                    intent.putExtra("intent_selected_address_id", address.getId());
                }
                if (!TextUtils.isEmpty(mallId)) {
                    intent.putExtra("intent_mallid_key", mallId);
                }
                startActivityForResult(intent, 10);
            } else {
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("INTENT_KEY_SHOW_SAVE_AND_USE", true);
                intent.putExtra("intent_address_key", address);
                startActivityForResult(intent, 11);
            }
        } else if (v.getId() == R.id.order_confirm_pay_type_area) {
            if (!payChoiceEnabled)
                return;
            // Index 1 preselects online when that is the current text; anything else preselects
            // pay on delivery.
            int selectedPayIndex = 0;
            if (payTypeView.getText().toString().equals(payOnlineLabel))
                selectedPayIndex = 1;
            if (onlinePayOnly) {
                payTypeView.setText(payOnlineLabel);
                ActivityUtil.putInt(activityContext, "bbc_product_pay_file", "bbc_pay_type", 4);
            } else {
                // The stored values 1 and 4 are the ones updatePayType reads back on the next
                // visit.
                CharSequence[] items = new CharSequence[]{payOnDeliveryLabel, payOnlineLabel};
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.activity_order_confirm_pay_choose)
                        .setSingleChoiceItems(items, selectedPayIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    payTypeView.setText(payOnDeliveryLabel);
                                    ActivityUtil.putInt(activityContext, "bbc_product_pay_file", "bbc_pay_type", 1);
                                } else {
                                    payTypeView.setText(payOnlineLabel);
                                    ActivityUtil.putInt(activityContext, "bbc_product_pay_file", "bbc_pay_type", 4);
                                }
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        } else if (v.getId() == R.id.order_confirm_remarks_rl) {
            // The hint text counts as an empty remark.
            String remark = remarksView.getText().toString().equals(getString(R.string.activity_order_confirm_remarks_hint))
                    ? "" : remarksView.getText().toString();
            ToastUtils.showInputDialog(this, getString(R.string.remarks_dialog_title),
                    getString(R.string.remarks_dialog_hint), remark, new ToastUtils.InputDialogListener() {
                        @Override
                        public void onConfirm(String string) {
                            remarksView.setText(string);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else if (v.getId() == R.id.order_confirm_receipt_rl) {
            Intent intent = new Intent(activityContext, ReceiptActivity.class);
            // The order is type, heading, content, number; result case 200 reads the array back in
            // that order.
            String[] content = {receiptType, receiptHeading, receiptContent, receiptNumber};
            intent.putExtra("receipt", content);
            startActivityForResult(intent, 200);
        } else if (v.getId() == R.id.order_confirm_btn) {
            // If the delivery area and address row are visible with no address, a toast stops
            // submission. A location-derived address (door entry shown), or any address in
            // current-location mode, is validated and then saved: updated when it has an id, added
            // otherwise. The save callback then submits, and submitOrders validates again.
            // Everything else goes straight to submitOrders.
            if ((shopDeliverArea.getVisibility() == View.VISIBLE) && addressLayout.getVisibility() == View.VISIBLE && address == null) {
                ToastUtils2.showToast(this, R.string.activity_order_confirm_no_address);
            } else if (address != null
                    && ((needPost && addressLayout.getVisibility() == View.VISIBLE && locationAddressDetail.getVisibility() == View.VISIBLE)
                    || getResources().getBoolean(R.bool.current_location_address))) {
                if (!validateOrder()) {
                    return;
                }
                final String userId = UserManager.getInstance().getUserId(this);
                ResponseHandler.ResultCallback<ResponseBody> addAddressCallback = new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        try {
                            if (TextUtils.isEmpty(address.getId())) {
                                // A newly added address takes its id from the "id" field of the
                                // JSON response; a parse failure is printed and submission goes on
                                // without it.
                                JSONObject jsonObject = new JSONObject(new String(result.bytes()));
                                address.setId(jsonObject.getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        submitOrders();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleError(e);
                    }
                };
                if (!TextUtils.isEmpty(address.getId())) {
                    CommonRequests.getInstance().updateAddress(userId, address, addAddressCallback);
                } else {
                    CommonRequests.getInstance().addAddress(userId, address, addAddressCallback);
                }
            } else {
                submitOrders();
            }
        }
    }

    /**
     * A missing or empty message, or one containing "wonapi", shows the generic network error.
     * Other messages are read as JSON with errorMessage and errorCode: code 97009 opens a reminder
     * dialog whose two buttons just close it, the literal text "null" shows nothing, and any other
     * message is toasted. A message that is not JSON is toasted as it is.
     */
    private void handleError(Throwable e) {
        if (e == null || TextUtils.isEmpty(e.getMessage()) || e.getMessage().contains("wonapi")) {
            ToastUtils2.showToast(activityContext, activityContext.getString(R.string.mcommon_error_net));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(e.getMessage());
                String message = jsonObject.optString("errorMessage");
                String errorCode = jsonObject.optString("errorCode");
                if (!TextUtils.isEmpty(errorCode) && errorCode.equals("97009")) {
                    apiDialog = new LoadingDialog.ReminderDialogBuilder(activityContext, R.style.dialog).setLayout(R.layout.mbusiness_dialog_remind_top_up).setDefaults()
                            .setText(R.id.tv_content, message)
                            .setOnClick(R.id.tv_dialog_remind_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    apiDialog.dismiss();
                                }
                            })
                            .setOnClick(R.id.tv_dialog_remind_sure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    apiDialog.dismiss();
                                }
                            })
                            .create();
                    apiDialog.show();
                } else if (!"null".equals(message))
                    ToastUtils2.showToast(activityContext, message);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtils2.showToast(activityContext, e.getMessage());
            }
        }
    }

    /**
     * Checks in order and stops at the first failure with a toast. A pay method must be chosen;
     * with both pay methods disabled the real price must be zero; the shop agreement must be
     * ticked. Each self-fetch request needs a delivery point, and each express 7 request its
     * agreement. Custom fields must validate, delivered groups must lie in scope, and point-based
     * self-fetch with hidden expected time needs a day. Only the first two failures re-enable the
     * submit button.
     */
    private boolean validateOrder() {
        if (payTypeView.getText().toString()
                .equals(getString(R.string.activity_order_confirm_pay_choose))) {
            ToastUtils2.showToast(this, R.string.activity_order_confirm_no_pay_chose);
            submitButton.setEnabled(true);
            return false;
        } else if (activityContext.getResources().getInteger(R.integer.pay_on_delivery) == 0
                && activityContext.getResources().getInteger(R.integer.pay_on_line) == 0
                && orderFee.getTotalRealPrice() > 0) {
            ToastUtils2.showToast(this, R.string.activity_order_confirm_toast_integral);
            submitButton.setEnabled(true);
            return false;
        } else if (shopGetArea.getVisibility() == View.VISIBLE && !agreeCheckbox.isChecked()) {
            ToastUtils2.showToast(this, R.string.text_agreement_shop_get_title_agree_toast);
            return false;
        }
        for (ReqOrderFee reqOrderFee : reqOrderFees) {
            // Self-fetch here means express 5, express 3 with shippingTypeValue 2, or any request
            // in community-purchase mode.
            if ((reqOrderFee.getExpress() == 5
                    || (reqOrderFee.getExpress() == 3 && shippingTypeValue == 2)
                    || getResources().getBoolean(R.bool.bbc_community_purchase_model))// 自提
                    && TextUtils.isEmpty(reqOrderFee.getDeliveryPointId())) {
                ToastUtils2.showToast(this, R.string.activity_order_confirm_toast_self_fetch);
                return false;
            } else if (reqOrderFee.getExpress() == 7 && !reqOrderFee.isSelfGetAgree()) {
                // The message swaps the generic agreement word for the agreement alias of that
                // request's mall scope.
                ToastUtils2.showToast(this, getString(R.string.text_agreement_shop_get_title_agree_toast)
                        .replace(getString(R.string.text_agreement_shop_get), productAdapter.getScopeByMallId(reqOrderFee.getMallId()).getAgreementAlias(activityContext)));
                return false;
            }
        }

        if (customFieldsHelper != null) {
            if (!customFieldsHelper.validate(this)) {
                return false;
            }
        }

        boolean ret = true;
        // The per-product custom fields are validated until the first failing helper.
        HashMap<String, CustomFieldsHelper> customFieldsMap = productAdapter.getCustomFieldsMap();
        if (customFieldsMap != null && customFieldsMap.size() > 0) {
            Iterator iter = customFieldsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                CustomFieldsHelper val = (CustomFieldsHelper) entry.getValue();
                if (!val.validate(this)) {
                    ret = false;
                    break;
                }
            }
        }

        if (!ret)
            return false;

        // For express 3 requests with shipping type 1, a visible address that has an id must lie
        // within the group's mall scope, using the same area-or-radius test as initDefaultAddress.
        for (int i = 0; i < orderFee.getItemsResult().size(); i++) {//判断定位所在位置是否在商家配送可配范围
            if (reqOrderFees.get(i).getExpress() == 3
                    && reqOrderFees.get(i).getShippingType() == 1) {
                MallScope scope = productGroups.get(i).get(0).getMallScope();
                if(addressLayout.getVisibility() == View.VISIBLE) {
                    if (address != null && address.getId() != null) {
                        DistScope distScope = new DistScope(address.getLatitude(), address.getLongitude());
                        if (scope.getDistScopeType() == 2) {
                            if (!GeoUtils.isInDistScope(distScope, scope.getDistScope())) {
                                ToastUtils2.showToast(this, R.string.order_mall_scope_over);
                                return false;
                            }
                        } else if (!GeoUtils.isInRange(new LatLng(address.getLatitude(), address.getLongitude()), new LatLng(scope.getLatitude(), scope.getLongitude()), scope.getDistScope().get(0).getR())) {
                            ToastUtils2.showToast(this, R.string.order_mall_scope_over);
                            return false;
                        }
                    }
                }
            }
        }
        if (productGroups.get(0).get(0).getPostType() == 2 && mallScope != null && mallScope.getPickUpType() == 2 && shippingTypeValue == 2 && mallScope.isHideExpectedDeliveryTime() && (pointDayLabels == null || pointDayLabels.size() == 0)) {
            ToastUtils2.showToast(this, R.string.empty_delivery_point_time_scope);
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when balance is disabled or no user is logged in. The stored value may be a Long,
     * an Integer, or otherwise a Double that is truncated; for example 1500.0 becomes 1500.
     */
    private long getBalance() {
        if (activityContext.getResources().getInteger(R.integer.balance_available) != 1 || TextUtils.isEmpty(UserManager.getInstance().getUserId(activityContext)))
            return 0;
        Object balObj = UserManager.getInstance().getPreference(activityContext, "balance");
        long balance = 0;
        if (balObj != null) {
            if (balObj instanceof Long)
                balance = (long) balObj;
            else if (balObj instanceof Integer)
                balance = (int) balObj;
            else
                balance = (long) (double) balObj;
        }
        return balance;
    }

    /**
     * Zone code of the building chosen through request 110.
     */
    private int zoneCode;
    private BottomSheetDialog shopGetTimeDialog;
    private TimeAdapter shopGetTimeAdapter;
    private TimeSelectDayAdapter shopGetDayAdapter;
    /**
     * Picker state for point-based self-fetch times; pointDayLabels and pointTimeLists are
     * parallel and are refilled by showDeliveryPointTime.
     */
    private BottomSheetDialog pointTimeDialog;
    private TimeAdapter pointTimeAdapter;
    private TimeSelectDayAdapter pointDayAdapter;
    private ArrayList<String> pointDayLabels;
    private ArrayList<List<MallScopeBase.TimeDuration>> pointTimeLists;
    private int pointDayIndex;
    private int pointTimeIndex;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, except that a cancelled payment (request 40) also
        // closes this screen.
        if (resultCode != RESULT_OK) {
            if (requestCode == 40) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            case requestCode_goodsPickup:
                final DeliveryPoint point = (DeliveryPoint) data.getSerializableExtra("point");
                // With point-based self-fetch, the point's details are fetched to rebuild its time
                // slots. In every case fee request 0 takes the chosen point.
                if (mallScope.getPickUpType() == 2 && shippingTypeValue == 2) {
                    BusinessApi.getInstance().getDeliveryPointDetailById(point.getObjectId(), new ResponseHandler.ResultCallback<DeliveryPoint>() {
                        @Override
                        public void onSuccess(DeliveryPoint result) {
                            showDeliveryPointTime(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showErrorToast(activityContext, e);
                        }
                    });
                }
                reqOrderFees.get(0).setDeliveryPointId(point.getObjectId());
                reqOrderFees.get(0).setDeliveryPointName(point.getName());
                fetchAddressView.setText(point.getName());
                productAdapter.refresh();
                break;
            case 11:
            case 10:
                // Both address screens return the address under the same key. A different id
                // clears the current delivery point and reloads the point stored for the new
                // address. The point is cleared on fee request 0 when the self-fetch row shows,
                // otherwise through the adapter.
                if (data.getExtras() != null) {
                    String oldAddressId = address != null ? address.getId() : null;
                    Address newAddr = (Address) data.getExtras().getSerializable("intent_address_key");
                    showAddress(newAddr);
                    if (!newAddr.getId().equals(oldAddressId)) {
                        if (selfFetchLayout.getVisibility() == View.VISIBLE) {
                            reqOrderFees.get(0).setDeliveryPointId(null);
                            reqOrderFees.get(0).setDeliveryPointName(null);
                            fetchAddressView.setText("");
                            productAdapter.refresh();
                        } else {
                            productAdapter.resetDeliveryPoint();
                        }
                        loadDeliveryPoint(newAddr.getId());
                    }
                }
                break;
            case 200:
                String[] content = data.getStringArrayExtra("receipt");
                // An empty or missing array clears all receipt fields and restores the hint.
                if (content != null && content.length > 0) {
                    receiptType = content[0];
                    receiptContent = content[2];
                    receiptHeading = content[1];
                    receiptNumber = content[3];
                    receiptView.setText(receiptHeading);
                } else {
                    receiptType = null;
                    receiptContent = null;
                    receiptHeading = null;
                    receiptNumber = null;
                    receiptView.setText(getString(R.string.activity_order_confirm_receipt_hint));
                }
                break;
            case 40:
                // After a successful payment the success screen opens with lastOrder; without one
                // nothing happens.
                if (lastOrder == null) {
                    return;
                }
                Intent intent = new Intent(this, PaySuccessActivity.class);
                intent.putExtra("order", lastOrder);
                startActivity(intent);
                finish();
                break;
            case 20:
                // The voucher id and fee position go to the adapter; case 30 does the same for a
                // delivery point and an order position.
                String voucherId = data.getStringExtra("voucherId");
                int orderFeePosition = data.getIntExtra("position", 0);
                productAdapter.applyVoucher(voucherId, orderFeePosition);
                break;
            case 30:
                DeliveryPoint payload = (DeliveryPoint) data.getSerializableExtra("point");
                int position = data.getIntExtra("orderPosition", 0);
                productAdapter.applyDeliveryPoint(payload, position);
                break;
            case 110:
                // A chosen building fills the building and street inputs, stores its zone code and
                // is given to the adapter as the address.
                if (data.getExtras() != null) {
                    buildingAddress = (Address) data.getSerializableExtra("address");
                    if (buildingAddress != null) {
                        buildingInput.setText(buildingAddress.getBuilding());
                        streetInput.setText(buildingAddress.getStreet());
                        zoneCode = buildingAddress.getZoneCode();
                        productAdapter.setAddress(buildingAddress);
                    }
                }
                break;
            default:
                if (customFieldsHelper != null) {
                    customFieldsHelper.handleActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Validates, then builds and posts one order per fee item result, skipping requests with
     * express -1 and sending -10 as 0. Each order gets its group's integral, balance, voucher,
     * gift cards, delivery point and items. It also gets the shared remarks, receipt, pay method,
     * address, chosen time and shipping type. Every order carries the whole fee's real price as
     * its total. The button is disabled after the posts; a submission with no postable group shows
     * a toast instead.
     */
    private void submitOrders() {
        if (!validateOrder()) {
            return;
        }
        orders.clear();
        orderCount = 0;
        // orderCount must be known before the first response arrives, so that createOrder can tell
        // when all orders have answered.
        for (int i = 0; i < orderFee.getItemsResult().size(); i++) {
            if(reqOrderFees.get(i).getExpress() != -1)
                orderCount++;
        }
        for (int i = 0; i < orderFee.getItemsResult().size(); i++) {
            Order order = new Order();
            order.setOrderSource(1);
            OrderFee.ItemsResult itemsResult = orderFee.getItemsResult().get(i);
            order.setIntegral(itemsResult.getMaxIntegral());
            order.setExpress(reqOrderFees.get(i).getExpress());
            if(order.getExpress() == -10)
                order.setExpress(0);
            else if(order.getExpress() == -1)
                continue;
            // Express 7 requests carry the pickup phone and times already stored on the fee
            // request.
            if(order.getExpress() == 7){
                order.setPickupPhone(reqOrderFees.get(i).getPickupPhone());
                order.setPickupStartTime(reqOrderFees.get(i).getPickupStartTime());
                order.setPickupEndTime(reqOrderFees.get(i).getPickupEndTime());
            }
            if(getResources().getBoolean(R.bool.bbc_community_purchase_model)) {
                order.setCommunityOrderFlag(true);
            }
            order.setDeliveryPointId(reqOrderFees.get(i).getDeliveryPointId());
            order.setVoucherId(reqOrderFees.get(i).getVoucherId());
            order.setGiftCardIds(reqOrderFees.get(i).getGiftCardIds());
            if (supplyChainMode) {
                order.setSupplyChainOrderFlag(true);
            } else {
                order.setMallId(productGroups.get(i).get(0).getMallId());
            }
            order.setTotal(orderFee.getTotalRealPrice());
            order.setBalanceFee(itemsResult.getMaxBalance());
            if (customFieldsHelper != null)
                order.setCustomFields(customFieldsHelper.getCustomFields());
            ArrayList<Item> items = new ArrayList<>();

            for (int j = 0; j < productGroups.get(i).size(); j++) {
                ProductData productData = productGroups.get(i).get(j);
                Item item = new Item();
                item.setTitle(productData.getTitle());
                item.setProductId(Integer.parseInt(productData.getId()));
                item.setCount(productData.getCount());
                // Wholesale items are priced for their count and attribute key. Other items take
                // the unit price, replaced by the integral-shop price for integral-shop goods.
                if (productData.isWholesaleEnable()) {
                    item.setPrice(WholesaleUtil.getWholesalePrice(productData.getWholesalePricesData(),
                            productData.getCustomAttrKey(), productData.getCount(), productData.getPrice()));
                } else {
                    item.setPrice(productData.getPrice());
                    if (productData.isIntegralShopFlag()) {
                        item.setPrice(productData.getIntegralShopPrice());
                    }
                }
                item.setPanic(productData.isPanic());
                item.setCustomAttrKey(productData.getCustomAttrKey());
                item.setCustomAttrInfo(productData.getAttrContent());
                item.setGroupId(productData.getGroupId());
                item.setSerialNumber(productData.getSerialNumber());
                item.setIntegralShopAmount(productData.getIntegralShopAmount());

                if (productData.getPresell() != null) {
                    item.setPresellType(productData.getPresell().getPresellType());
                    order.setPresellType(productData.getPresell().getPresellType());
                }
                if (supplyChainMode) {
                    item.setMallId(productData.getMallId());
                }
                item.setSpecialOfferId(productData.getSpecialOfferId());
                item.setSpecialOfferType(productData.getSpecialOfferType());
                // Category names are joined with commas, so ["a","b"] becomes "a,b".
                String categories = "";
                if (productData.getType() != null) {
                    for (int k = 0; k < productData.getType().size(); k++) {
                        categories = categories.concat(productData.getType().get(k));
                        if (k < productData.getType().size() - 1)
                            categories = categories.concat(",");
                    }
                }
                item.setCategories(categories);
                // Invalid products are left out of the order's items.
                if (productData.isValid())
                    items.add(item);
                productData.isNeedPost();

                Map<String, CustomFieldsHelper> map = productAdapter.getCustomFieldsMap();
                // Per-product custom fields are keyed by product id followed by attribute key and
                // are sent as JSON.
                String key = productData.getId() + productData.getCustomAttrKey();
                if (map != null && map.size() > 0) {
                    if (map.containsKey(key)) {
                        CustomFieldsHelper helper = map.get(key);
                        item.setProductCustom(new Gson().toJson(helper.getCustomFields()));
                    }
                }
            }
            order.setItems(items);

            // The integral-shop flag always comes from the first product of the first group.
            if (productGroups.size() > 0 && productGroups.get(0).size() > 0) {
                order.setIntegralShopFlag(productGroups.get(0).get(0).isIntegralShopFlag());
            }
            String remark = remarksView.getText().toString().equals(getString(R.string.activity_order_confirm_remarks_hint))
                    ? "" : remarksView.getText().toString();
            order.setRemarks(remark);
            // A receipt heading is also saved to preferences under receipt_heading. Without one,
            // the receipt texts are sent empty and no number is set.
            if (!TextUtils.isEmpty(receiptHeading)) {
                order.setReceiptType(receiptType);
                order.setReceiptContent(receiptContent);
                order.setReceiptHeading(receiptHeading);
                order.setReceiptNumber(receiptNumber);
                ActivityUtil.putString(this, "", "receipt_heading", receiptHeading);
            } else {
                order.setReceiptType("");
                order.setReceiptContent("");
                order.setReceiptHeading("");
            }
            // The pay method is read from the row text: the online label gives 4 and the
            // pay-on-delivery label gives 1.
            if (payTypeView.getText().toString().equals(payOnlineLabel)) {
                order.setPayMethod(4);
            } else if (payTypeView.getText().toString().equals(payOnDeliveryLabel)) {
                order.setPayMethod(1);
            }
            // Status 2 goes to pay-on-delivery orders and to orders whose fee total price is 0;
            // every other order gets status 1.
            if (order.getPayMethod() != 1 && orderFee.getTotalPrice() != 0) {
                order.setOrderStatus(1);
            } else {
                order.setOrderStatus(2);
            }
            // The address is attached only while the row is visible and the address has an id,
            // which is parsed as an integer.
            if (addressLayout.getVisibility() == View.VISIBLE && address != null && address.getId() != null) {
                order.setReceiverAddressId(Integer.parseInt(address.getId()));
                order.setZoneCode(address.getZoneCode());
                order.setZoneAddress(address.getZoneAddress());
            }
            // attach the chosen delivery / pickup time when one was picked or is required
            if (productGroups.get(i).get(0).getPostType() == 2 && (shopGetArea.getVisibility() == View.VISIBLE
                    || mallScope != null && (mallScope.getPickUpType() != 2 || shippingTypeValue == 1) && (deliverDayIndex != 0 || deliverTimeIndex != 0)
                    || mallScope != null && mallScope.isHideExpectedDeliveryTime()
                    || shippingTypeValue == 2 && (pointDayIndex != 0 || pointTimeIndex != 0))) {
                // Shop pickup with no slot day shows the merchant-resting toast and leaves
                // submitOrders at once.
                try {
                    if (shopGetArea.getVisibility() == View.VISIBLE) {
                        if (shopGetDayLabels.size() == 0) {
                            ToastUtils2.showToast(activityContext, R.string.merchat_rest_now);
                            return;
                        }
                        String str = shopGetDayLabels.get(shopGetDayIndex).substring(0, shopGetDayLabels.get(shopGetDayIndex).indexOf("("));
                        Date curDate = new Date(startTimeMillis);
                        // Today and tomorrow labels resolve to local midnight, and the current
                        // year is set. Slots without a remark add their start and end seconds,
                        // moving to next year when the end has already passed. Opening-hours slots
                        // have only an HH:mm remark, which is parsed and moved onto the chosen
                        // day, so start and end are equal.
                        Date selectDate = shopGetDay(str);
                        selectDate.setYear(curDate.getYear());
                        MallScopeBase.TimeDuration timeDuration = shopGetTimeLists.get(shopGetDayIndex).get(shopGetTimeIndex);
                        if (TextUtils.isEmpty(timeDuration.getRemark())) {
                            if (selectDate.getTime() + timeDuration.getEndTime() * 1000 < curDate.getTime()) {
                                selectDate.setYear(curDate.getYear() + 1);
                            }
                            order.setPickupStartTime(selectDate.getTime() + timeDuration.getStartTime() * 1000);
                            order.setPickupEndTime(selectDate.getTime() + timeDuration.getEndTime() * 1000);
                        } else {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            Date selectDate2 = simpleDateFormat.parse(timeDuration.getRemark());
                            selectDate2.setDate(selectDate.getDate());
                            selectDate2.setMonth(selectDate.getMonth());
                            selectDate2.setYear(selectDate.getYear());
                            order.setPickupEndTime(selectDate2.getTime());
                            order.setPickupStartTime(selectDate2.getTime());
                        }
                        order.setPickupPhone(shopGetTelInput.getText().toString());
                    } else {
                        Date curDate = new Date();
                        Date selectDate = null;
                        // The delivery day is parsed unless point-based self-fetch is active. The
                        // parsed date gets the current year and moves one year on when its slot
                        // has already ended, so near year end a label for early next year is not
                        // placed in the past.
                        if (shippingTypeValue != 2 || mallScope.getPickUpType() != 2) {
                            String str = deliverDayLabels.get(deliverDayIndex).substring(0, deliverDayLabels.get(deliverDayIndex).indexOf("("));
                            selectDate = dateFormat.parse(str);
                            selectDate.setYear(curDate.getYear());
                            if (selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getEndTime() * 1000 < curDate.getTime())
                                selectDate.setYear(curDate.getYear() + 1);
                        }
                        // Point-based self-fetch uses the point slots, with the end equal to the
                        // start when the slot's end is 0. Other self-fetch uses the delivery slots
                        // as pickup times, and delivery sets delivery times. Each branch also
                        // copies the slot remark.
                        if (shippingTypeValue == 2) {
                            if (mallScope.getPickUpType() == 2) {
                                String pointDayText = pointDayLabels.get(pointDayIndex).substring(0, pointDayLabels.get(pointDayIndex).indexOf("("));
                                Date curDate2 = new Date();
                                Date selectDate2 = dateFormat.parse(pointDayText);
                                selectDate2.setYear(curDate2.getYear());
                                if (selectDate2.getTime() + pointTimeLists.get(pointDayIndex).get(pointTimeIndex).getEndTime() * 1000 < curDate2.getTime())
                                    selectDate2.setYear(curDate2.getYear() + 1);
                                order.setPickupStartTime(selectDate2.getTime() + pointTimeLists.get(pointDayIndex).get(pointTimeIndex).getStartTime() * 1000);
                                if (pointTimeLists.get(pointDayIndex).get(pointTimeIndex).getEndTime() == 0) {
                                    order.setPickupEndTime(selectDate2.getTime() + pointTimeLists.get(pointDayIndex).get(pointTimeIndex).getStartTime() * 1000);
                                } else
                                    order.setPickupEndTime(selectDate2.getTime() + pointTimeLists.get(pointDayIndex).get(pointTimeIndex).getEndTime() * 1000);
                                order.setPickupTimeRemark(pointTimeLists.get(pointDayIndex).get(pointTimeIndex).getRemark());
                            } else {
                                order.setPickupStartTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getStartTime() * 1000);
                                order.setPickupEndTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getEndTime() * 1000);
                                order.setPickupTimeRemark(deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getRemark());
                            }
                        } else {
                            order.setDeliveryStartTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getStartTime() * 1000);
                            order.setDeliveryEndTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getEndTime() * 1000);
                            order.setDeliveryTimeRemark(deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getRemark());
                        }
                    }
                } catch (Exception e) {
                    // Any parse or index failure is printed, and the order is posted without
                    // times.
                    e.printStackTrace();
                }
            }
            // Shop pickup sends type 4 with the self-get alias. Otherwise a decided
            // shippingTypeValue is sent with the row's current text as the alias; 0 sends neither.
            if(shippingTypeValue != 0 || shopGetArea.getVisibility() == View.VISIBLE){
                if(shopGetArea.getVisibility() == View.VISIBLE){
                    order.setShippingType(4);
                    order.setExpressAlias(mallScope.getSelfGetAlias(activityContext));
                } else if(shippingTypeValue != 0){
                    order.setShippingType(shippingTypeValue);
                    order.setExpressAlias(expressTypeView.getText().toString());
                }
            }

            order.setHideAddressColumn(getResources().getBoolean(R.bool.bbc_hidden_address));
            // Online-only purchases always go out with pay method 4 and sales channel 4, whatever
            // the row showed.
            if (onlinePayOnly) {
                order.setSalesChannelsType(4);
                order.setPayMethod(4);
            }
            createOrder(order);
        }
        if (orderCount == 0) {
            ToastUtils2.showToast(this, R.string.mproduct_activity_detail_address_choose_not_support);
        } else {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.activity_order_confirm_committing);
        }
    }

    /**
     * Posts one order and handles its answer. A response without an id shows an error and closes
     * the screen. Otherwise the address and the order's delivery point are remembered for next
     * time. Once every expected order has answered, the result route is chosen and the cart and
     * the cached integral and balance are updated. The screen then closes unless payment was
     * started.
     */
    private void createOrder(Order order) {
        String userId = UserManager.getInstance().getUserId(this);
        ResponseHandler.ResultCallback<Order> orderCallback = new ResponseHandler.ResultCallback<Order>() {
            @Override
            public void onSuccess(Order result) {
                if (result.getId() == null) {
                    ToastUtils2.showToast(OrderConfirmActivity.this, R.string.toast_submit_order_error);
                    finish();
                } else {
                    if (address != null && !TextUtils.isEmpty(address.getId())) {
                        AddressPrefUtil.saveLastAddressId(activityContext, address.getId());
                        if(!TextUtils.isEmpty(result.getDeliveryPointId())){
                            AddressPrefUtil.saveDeliveryPointId(activityContext, address.getId(), result.getMallId(), result.getDeliveryPointId());
                        }
                    }
                    orders.add(result);
                    // A single order paid online with something to pay opens the payment screen
                    // (request 40) and waits; with nothing to pay it opens the success screen;
                    // otherwise the order detail opens. Several orders open the success screen
                    // when all are online with status 2, and the submitted-orders screen
                    // otherwise.
                    if (orders.size() == orderCount) {
                        boolean onlinePayMode = true;
                        if (orderCount == 1) {
                            lastOrder = result;
                            if (result.getPayMethod() == 4) {
                                if (result.getPayPrice() != 0) {
                                    Intent intent = new Intent(OrderConfirmActivity.this, PayActivity.class);
                                    intent.putExtra("orderId", result.getId());
                                    intent.putExtra("mall_id", result.getMallId());
                                    intent.putExtra("bilNum", result.getBillNum());
                                    intent.putExtra("order_price", result.getPayPrice());
                                    String subject = "";
                                    // The subject lists every item as its title and formatted
                                    // count, each followed by a comma.
                                    for (Item item : result.getItems()) {
                                        subject = subject + item.getTitle() + " "
                                                + String.format(getString(R.string.activity_my_order_product_pay), item.getCount()) + ",";
                                    }
                                    intent.putExtra("order_subject", PriceFormatter.formatPrice(activityContext, subject, activityContext.getString(R.string.productUnit)));
                                    // Orders whose first item has a group id use pay type 14;
                                    // others use 4.
                                    if (result.getItems().get(0).getGroupId() > 0) {
                                        intent.putExtra("payType", 14);
                                    } else {
                                        intent.putExtra("payType", 4);
                                    }
                                    startActivityForResult(intent, 40);
                                    onlinePayMode = true;
                                } else {
                                    onlinePayMode = false;
                                    Intent intent = new Intent(OrderConfirmActivity.this, PaySuccessActivity.class);
                                    intent.putExtra("order", result);
                                    startActivity(intent);
                                }
                            } else {
                                onlinePayMode = false;
                                Intent intent = new Intent(activityContext, OrderDetailActivity.class);
                                intent.putExtra("id", result.getId());
                                intent.putExtra("check_prize", true);
                                startActivity(intent);
                            }
                        } else {
                            boolean allOnline = true;
                            for (Order order : orders) {
                                if (order.getOrderStatus() != 2 || order.getPayMethod() != 4) {
                                    allOnline = false;
                                    break;
                                }
                            }
                            if (allOnline) {
                                onlinePayMode = false;
                                Intent intent = new Intent(OrderConfirmActivity.this, PaySuccessActivity.class);
                                intent.putExtra("orders", orders);
                                startActivity(intent);
                            } else {
                                onlinePayMode = false;
                                Intent intent = new Intent(OrderConfirmActivity.this, OrderSubmittedActivity.class);
                                intent.putExtra("order_list", orders);
                                intent.putExtra("check_prize", true);
                                startActivity(intent);
                            }
                        }
                        // Buy-now purchases leave the cart alone; otherwise every product of this
                        // purchase is removed from it. The sticky cart event then lets listeners
                        // pick up the change even if they register later.
                        if (singleProduct == null) {
                            for (ProductData data : productList) {
                                CartManager2.getInstance(OrderConfirmActivity.this).remove(data);
                            }
                        }

                        EventBus.getDefault().postSticky(new AMEvent.WaimaiCart());

                        // The cached integral becomes the fee's total integral minus the sum of
                        // the groups' maximum integral. The cached balance drops by the sum of
                        // their maximum balance but not below 0; for example, 500 minus 800 gives
                        // 0.
                        int mIntegral = 0;
                        int mBalance = 0;
                        for (OrderFee.ItemsResult itemsResult : orderFee.getItemsResult()) {
                            mIntegral += itemsResult.getMaxIntegral();
                            mBalance += itemsResult.getMaxBalance();
                        }
                        UserManager.getInstance().setPreference(activityContext, "integral", orderFee.getTotalIntegral() - mIntegral);
                        long balance = getBalance() - mBalance;
                        if (balance < 0) {
                            balance = 0;
                        }

                        UserManager.getInstance().setPreference(activityContext, "balance", balance);
                        if (onlinePayMode) {
                            return;
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the error is shown and the button becomes usable again.
                handleError(e);
                submitButton.setEnabled(true);
                submitButton.setText(R.string.activity_order_confirm_commit);
            }
        };
        // The first product's group id decides the endpoint. Non-group orders go to the
        // supply-chain endpoint in supply-chain mode and to the normal endpoint otherwise; group
        // orders go to the group endpoint.
        if (supplyChainMode && productList.get(0).getGroupId() == 0) {
            BusinessApi.getInstance().postSupplyChainOrder(userId, order, orderCallback);
        } else if (productList.get(0).getGroupId() == 0)
            BusinessApi.getInstance().postOrder(userId, order, orderCallback);
        else {
            BusinessApi.getInstance().postGroupOrder(userId, order, orderCallback);
        }
    }

    /**
     * Set only from the single-product extra in initData.
     */
    private Serializable singleProduct;

    /**
     * Writes the chosen shipping method and times into the adapter's fee request 0 and reports
     * whether that was possible. It returns false for a null adapter or a missing scope, and true
     * with no changes for goods other than postType 2. An undecided shippingTypeValue becomes 2
     * when self-fetch is the only type, else 1. Parse or index errors are swallowed, leaving times
     * unset.
     */
    public boolean applyShippingTime(OrderFeeAdapter adapter) {
        if (adapter == null) {
            return false;
        }
        if (adapter.getProductGroups().get(0).get(0).getPostType() != 2) {
            return true;
        }
        if (mallScope == null || mallScope.getShippingType() == null) {
            return false;
        }
        if(shippingTypeValue == 0) {
            if(mallScope.getShippingType().size() == 1 && mallScope.getShippingType().contains(2))
                shippingTypeValue = 2;
            else
                shippingTypeValue = 1;
        }
        if (shopDeliverArea.getVisibility() == View.VISIBLE) {
            // A delivery slot is written only outside point-based self-fetch, and only when a
            // non-default slot was picked or the expected time is hidden. With self-fetch the slot
            // becomes the pickup range.
            if ((mallScope.getPickUpType() != 2 || shippingTypeValue != 2)
                    && (deliverDayIndex != 0 || deliverTimeIndex != 0 || mallScope.isHideExpectedDeliveryTime())) {
                try {
                    String str = deliverDayLabels.get(deliverDayIndex).substring(0, deliverDayLabels.get(deliverDayIndex).indexOf("("));
                    Date curDate = new Date();
                    Date selectDate = dateFormat.parse(str);
                    selectDate.setYear(curDate.getYear());
                    if (selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getEndTime() * 1000 < curDate.getTime())
                        selectDate.setYear(curDate.getYear() + 1);

                    if(shippingTypeValue == 2){
                        adapter.getReqOrderFees().get(0).setPickupStartTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getStartTime() * 1000);
                        adapter.getReqOrderFees().get(0).setPickupEndTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getEndTime() * 1000);
                    } else {
                        adapter.getReqOrderFees().get(0).setDeliveryStartTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getStartTime() * 1000);
                        adapter.getReqOrderFees().get(0).setDeliveryEndTime(selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getEndTime() * 1000);
                    }
                } catch (Exception e) {
                }
            }
            if(shippingTypeValue == 2)
                adapter.getReqOrderFees().get(0).setShippingType(2);
            else
                adapter.getReqOrderFees().get(0).setShippingType(1);
        }
        // Shop pickup writes a pickup range, parsing the HH:mm remark when there is one, and then
        // always sets shipping type 4.
        if(shopGetArea.getVisibility() == View.VISIBLE) {
            try {
                String str = shopGetDayLabels.get(shopGetDayIndex).substring(0, shopGetDayLabels.get(shopGetDayIndex).indexOf("("));
                Date curDate = new Date();
                Date selectDate = shopGetDay(str);
                selectDate.setYear(curDate.getYear());
                MallScopeBase.TimeDuration timeDuration = shopGetTimeLists.get(shopGetDayIndex).get(shopGetTimeIndex);
                if (TextUtils.isEmpty(timeDuration.getRemark())) {
                    if (selectDate.getTime() + timeDuration.getEndTime() * 1000 < curDate.getTime()) {
                        selectDate.setYear(curDate.getYear() + 1);
                    }
                    adapter.getReqOrderFees().get(0).setPickupStartTime(selectDate.getTime() + timeDuration.getStartTime() * 1000);
                    adapter.getReqOrderFees().get(0).setPickupEndTime(selectDate.getTime() + timeDuration.getEndTime() * 1000);
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    Date selectDate2 = simpleDateFormat.parse(timeDuration.getRemark());
                    selectDate2.setYear(selectDate.getYear());
                    selectDate2.setMonth(selectDate.getMonth());
                    selectDate2.setDate(selectDate.getDate());
                    adapter.getReqOrderFees().get(0).setPickupStartTime(selectDate2.getTime());
                    adapter.getReqOrderFees().get(0).setPickupEndTime(selectDate2.getTime());
                }
            } catch (Exception e) {

            }
            adapter.getReqOrderFees().get(0).setShippingType(4);
        }
        return true;
    }

    /**
     * Builds a delivery point's pickup days and slots over seven days, with the same day offset,
     * weekday numbering and expected-time entry as refreshShipping. It does nothing without a
     * point or when pickUpType is not 2. The existing lists are cleared and refilled, so the same
     * list objects handed to the picker adapters stay in use.
     */
    private void showDeliveryPointTime(DeliveryPoint deliveryPoint) {
        if(deliveryPoint == null || mallScope.getPickUpType() != 2)
            return;
        long displayTime = startTimeMillis;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat(getString(R.string.format_date_show_type));
        DeliveryPoint.TimeScope timeScope = deliveryPoint.getTimeScope();
        if(pointDayLabels == null) {
            pointDayLabels = new ArrayList<>();
            pointTimeLists = new ArrayList<>();
        } else {
            pointDayLabels.clear();
            pointTimeLists.clear();
        }
        // A point without time configs leaves the lists empty; with the expected time hidden, the
        // user is told no times exist.
        if(timeScope == null || timeScope.getTimeConfig() == null || timeScope.getTimeConfig().isEmpty()) {
            if(mallScope.isHideExpectedDeliveryTime())
                ToastUtils2.showToast(this, R.string.empty_delivery_point_time_scope);
        } else {
            String scheduleArriveTime = simpleDateFormat.format(displayTime + mallScope.getExpectedDeliveryTime() * 60 * 1000);
            Date date = new Date(displayTime);
            long moreDay = (date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds() + mallScope.getExpectedDeliveryTime() * 60) / (24 * 60 * 60);
            displayTime = displayTime + moreDay * 60 * 60 * 24 * 1000;
            int day = ((int) moreDay + date.getDay()) % 7;
            day = day == 0 ? 7 : day;
            date = new Date(displayTime);
            String[] days = getResources().getStringArray(R.array.week);
            for (int loop = 0; loop < 7; loop++) {
                for (int i = 0; i < timeScope.getTimeConfig().size(); i++) {
                    if (!timeScope.getTimeConfig().get(i).getWeekday().contains(day)) {
                        if (loop == 0 && i == timeScope.getTimeConfig().size() - 1 && !mallScope.isHideExpectedDeliveryTime()) {
                            pointDayLabels.add(dateFormat.format(date).concat("(").concat(days[(7 + day - 1) % 7]).concat(")"));
                            ArrayList<MallScopeBase.TimeDuration> list = new ArrayList<>();
                            MallScopeBase.TimeDuration duration = mallScope.new TimeDuration();
                            duration.setRemark(String.format(activityContext.getString(R.string.bbc_activity_order_confirm_deliver_time), scheduleArriveTime));
                            list.add(duration);
                            pointTimeLists.add(list);
                        }
                        continue;
                    }
                    ArrayList<MallScopeBase.TimeDuration> list = new ArrayList<>();
                    if (loop == 0) {
                        for (int t = 0; t < timeScope.getTimeConfig().get(i).getTime().size(); t++) {
                            // Time type 1 keeps first-day slots that start after the ready time;
                            // other types keep slots that end after it. Example: ready at 10:00
                            // (36000 s) with a 09:00-11:00 slot, the slot is dropped under type 1
                            // and kept otherwise.
                            long targetTime = timeScope.getTimeType() == 1 ? timeScope.getTimeConfig().get(i).getTime().get(t).getStartTime(): timeScope.getTimeConfig().get(i).getTime().get(t).getEndTime();
                            if (((date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds()
                                    + mallScope.getExpectedDeliveryTime() * 60) % (24 * 60 * 60))
                                    < targetTime) {
                                list.addAll(timeScope.getTimeConfig().get(i).getTime().subList(t, timeScope.getTimeConfig().get(i).getTime().size()));
                                break;
                            }
                        }
                    } else {
                        list.addAll(timeScope.getTimeConfig().get(i).getTime());
                    }
                    if (loop == 0 && !mallScope.isHideExpectedDeliveryTime()) {
                        MallScopeBase.TimeDuration duration = mallScope.new TimeDuration();
                        duration.setRemark(String.format(activityContext.getString(R.string.bbc_activity_order_confirm_deliver_time), scheduleArriveTime));
                        list.add(0, duration);
                    }
                    if (!mallScope.isHideExpectedDeliveryTime() || mallScope.isHideExpectedDeliveryTime() && list.size() != 0) {
                        pointDayLabels.add(dateFormat.format(date).concat("(").concat(days[(7 + day - 1) % 7]).concat(")"));
                        pointTimeLists.add(list);
                    }
                    break;
                }
                day++;
                day = day % 7;
                day = day == 0 ? 7 : day;
                displayTime += 24 * 60 * 60 * 1000;
                date = new Date(displayTime);
            }
        }
        pointDayIndex = 0;
        pointTimeIndex = 0;
        // With the expected time hidden, the text is the first day's date plus its first slot,
        // leaving out the end when it is 0; no days gives empty text.
        if(mallScope.isHideExpectedDeliveryTime()){
            if (pointDayLabels == null || pointDayLabels.isEmpty())
                pointDeliverTimeText = "";
            else {
                pointDeliverTimeText = pointDayLabels.get(pointDayIndex)
                        .substring(0, pointDayLabels.get(pointDayIndex).indexOf("("));
                long startTime = (pointTimeLists.get(0).get(0).getStartTime());
                long startHour = startTime / 3600;
                long startMinutes = (startTime % 3600) / 60;
                String tmpTimeInfo = (startHour < 10 ? "0" + startHour : startHour) + ":"
                        + (startMinutes < 10 ? "0" + startMinutes : startMinutes);
                if (pointTimeLists.get(0).get(0).getEndTime() != 0) {
                    long endTime = (pointTimeLists.get(0).get(0).getEndTime());
                    long endHour = endTime / 3600;
                    long endMinutes = (endTime % 3600) / 60;
                    tmpTimeInfo = tmpTimeInfo + " - " + (endHour < 10 ? "0" + endHour : endHour) + ":"
                            + (endMinutes < 10 ? "0" + endMinutes : endMinutes);
                }
                pointDeliverTimeText = pointDeliverTimeText.concat(" ").concat(tmpTimeInfo);
            }
        } else {
            // Otherwise an empty point list borrows the first delivery day with only its first
            // entry, the expected-time entry, and the delivery text is reused.
            if (pointDayLabels == null) {
                pointDayLabels = new ArrayList<>();
                pointTimeLists = new ArrayList<>();
            }
            if (pointDayLabels.isEmpty() && deliverDayLabels != null && !deliverDayLabels.isEmpty()) {
                pointDayLabels.add(deliverDayLabels.get(0));
                pointTimeLists.add(deliverTimeLists.get(0).subList(0, 1));
            }
            pointDeliverTimeText = deliverTimeText;
        }
        deliverTimeView.setText(pointDeliverTimeText);

        // Pickers that already exist are pointed back at day 0 and slot 0 and redrawn from the
        // refilled lists.
        if (pointDayAdapter != null) {
            pointDayAdapter.setSelectedIndexQuietly(pointDayIndex);
            pointDayAdapter.notifyDataSetChanged();
        }
        if (pointTimeAdapter != null) {
            pointTimeAdapter.setSelectedDay(pointDayIndex);
            pointTimeAdapter.setSelectedTime(pointTimeIndex);
            pointTimeAdapter.notifyDataSetChanged();
        }
        deliverTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the expected time hidden and no days, only a toast appears, since
                // showPointTimePicker returns without opening.
                if(mallScope.isHideExpectedDeliveryTime() && (pointDayLabels == null || pointDayLabels.isEmpty())){
                    ToastUtils2.showToast(OrderConfirmActivity.this, R.string.empty_delivery_point_time_scope);
                }
                showPointTimePicker();
            }
        });
    }

    /**
     * Opens the delivery-slot sheet, returning when there is nothing to pick. The sheet and both
     * adapters are created on first use and then reused. A day tap only moves the highlight,
     * keeping the slot for the current day and clearing it for another. A slot tap commits both
     * indices, passes the absolute range to the adapter and updates the row text.
     */
    private void showDeliverTimePicker() {
        if (deliverDayLabels == null || deliverTimeLists == null || deliverTimeLists.isEmpty())
            return;
        if (deliverTimeDialog == null) {
            deliverTimeDialog = new BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.mbusiness_dialog_time_select, null);
            deliverDayAdapter = new TimeSelectDayAdapter(activityContext, deliverDayLabels, deliverDayIndex);
            deliverTimeAdapter = new TimeAdapter(activityContext, deliverTimeLists, deliverDayIndex, deliverTimeIndex);
            final ListView dayList = (ListView) view.findViewById(R.id.day_list);
            // Keeps the sheet from taking over the touch stream, so each list can scroll on its
            // own.
            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    deliverDayAdapter.setSelectedIndex(i);
                    if (i == deliverDayIndex) {
                        deliverTimeAdapter.select(i, deliverTimeIndex);
                    } else {
                        deliverTimeAdapter.select(i, -1);
                    }
                }
            });
            dayList.setAdapter(deliverDayAdapter);
            final ListView timeList = (ListView) view.findViewById(R.id.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The day comes from the time adapter's selected day, which a day tap may have
                    // moved, so a slot tap commits day and slot together.
                    deliverDayIndex = deliverTimeAdapter.getSelectedDay();
                    deliverTimeIndex = i;
                    try {
                        String str = deliverDayLabels.get(deliverDayIndex).substring(0, deliverDayLabels.get(deliverDayIndex).indexOf("("));
                        Date curDate = new Date();
                        Date selectDate = dateFormat.parse(str);
                        selectDate.setYear(curDate.getYear());
                        if (selectDate.getTime() + deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex).getEndTime() * 1000 < curDate.getTime())
                            selectDate.setYear(curDate.getYear() + 1);
                        MallScopeBase.TimeDuration duration = deliverTimeLists.get(deliverDayIndex).get(deliverTimeIndex);
                        productAdapter.setPickupTimeRange(selectDate.getTime() + duration.getStartTime() * 1000, selectDate.getTime() + duration.getEndTime() * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deliverTimeAdapter.select(deliverDayIndex, i);
                    // The preset entry restores the default text; any other slot shows the day's
                    // date plus the tapped row's text.
                    if (deliverDayIndex == 0 && deliverTimeIndex == 0) {
                        deliverTimeView.setText(deliverTimeText);
                    } else {
                        String str = deliverDayLabels.get(deliverDayIndex)
                                .substring(0, deliverDayLabels.get(deliverDayIndex).indexOf("("));
                        deliverTimeView.setText(str.concat(" ").concat(((TextView) view.findViewById(R.id.time)).getText().toString()));
                    }
                    deliverTimeDialog.dismiss();
                }
            });
            timeList.setAdapter(deliverTimeAdapter);
            deliverTimeDialog.setContentView(view);
        }
        deliverTimeDialog.show();
    }

    /**
     * Point version of the delivery picker, with the same day and slot behaviour. The range goes
     * to setDeliverTimeRange, and the year moves on only for slots without a remark.
     */
    private void showPointTimePicker() {
        if (pointDayLabels == null || pointDayLabels.size() == 0 || pointDayLabels.isEmpty())
            return;
        if (pointTimeDialog == null) {
            pointTimeDialog = new BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.mbusiness_dialog_time_select, null);
            pointDayAdapter = new TimeSelectDayAdapter(activityContext, pointDayLabels, pointDayIndex);
            pointTimeAdapter = new TimeAdapter(activityContext, pointTimeLists, pointDayIndex, pointTimeIndex);
            final ListView dayList = (ListView) view.findViewById(R.id.day_list);
            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    pointDayAdapter.setSelectedIndex(i);
                    if (i == pointDayIndex) {
                        pointTimeAdapter.select(i, pointTimeIndex);
                    } else {
                        pointTimeAdapter.select(i, -1);
                    }
                }
            });
            dayList.setAdapter(pointDayAdapter);
            final ListView timeList = (ListView) view.findViewById(R.id.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    pointDayIndex = pointTimeAdapter.getSelectedDay();
                    pointTimeIndex = i;
                    try {
                        String str = pointDayLabels.get(pointDayIndex).substring(0, pointDayLabels.get(pointDayIndex).indexOf("("));
                        Date curDate = new Date();
                        Date selectDate = dateFormat.parse(str);
                        selectDate.setYear(curDate.getYear());
                        MallScopeBase.TimeDuration duration = pointTimeLists.get(pointDayIndex).get(pointTimeIndex);
                        if (TextUtils.isEmpty(duration.getRemark())) {
                            if (selectDate.getTime() + duration.getEndTime() * 1000 < curDate.getTime()) {
                                selectDate.setYear(curDate.getYear() + 1);
                            }
                        }
                        productAdapter.setDeliverTimeRange(selectDate.getTime() + duration.getStartTime() * 1000, selectDate.getTime() + duration.getEndTime() * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pointTimeAdapter.select(pointDayIndex, i);
                    if (pointDayIndex == 0 && pointTimeIndex == 0) {
                        deliverTimeView.setText(pointDeliverTimeText);
                    } else {
                        String str = pointDayLabels.get(pointDayIndex)
                                .substring(0, pointDayLabels.get(pointDayIndex).indexOf("("));
                        deliverTimeView.setText(str.concat(" ").concat(((TextView) view.findViewById(R.id.time)).getText().toString()));
                    }
                    pointTimeDialog.dismiss();
                }
            });
            timeList.setAdapter(pointTimeAdapter);
            pointTimeDialog.setContentView(view);
        }
        pointTimeDialog.show();
    }

    /**
     * Shop-pickup version of the same picker. The row always shows the day label's text before the
     * bracket plus the tapped row's time.
     */
    private void showShopGetTimePicker() {
        if (shopGetDayLabels == null || shopGetTimeLists == null || shopGetTimeLists.isEmpty())
            return;
        if (shopGetTimeDialog == null) {
            shopGetTimeDialog = new BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.mbusiness_dialog_time_select, null);
            shopGetDayAdapter = new TimeSelectDayAdapter(activityContext, shopGetDayLabels, shopGetDayIndex);
            shopGetTimeAdapter = new TimeAdapter(activityContext, shopGetTimeLists, shopGetDayIndex, shopGetTimeIndex);
            final ListView dayList = (ListView) view.findViewById(R.id.day_list);
            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    shopGetDayAdapter.setSelectedIndex(i);
                    if (i == shopGetDayIndex) {
                        shopGetTimeAdapter.select(i, shopGetTimeIndex);
                    } else {
                        shopGetTimeAdapter.select(i, -1);
                    }
                }
            });
            dayList.setAdapter(shopGetDayAdapter);
            final ListView timeList = (ListView) view.findViewById(R.id.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    shopGetDayIndex = shopGetTimeAdapter.getSelectedDay();
                    shopGetTimeIndex = i;
                    try {
                        String str = shopGetDayLabels.get(shopGetDayIndex).substring(0, shopGetDayLabels.get(shopGetDayIndex).indexOf("("));
                        Date curDate = new Date();
                        Date selectDate = dateFormat.parse(str);
                        selectDate.setYear(curDate.getYear());
                        MallScopeBase.TimeDuration duration = shopGetTimeLists.get(shopGetDayIndex).get(shopGetTimeIndex);
                        if (TextUtils.isEmpty(duration.getRemark())) {
                            if (selectDate.getTime() + duration.getEndTime() * 1000 < curDate.getTime()) {
                                selectDate.setYear(curDate.getYear() + 1);
                            }
                        }
                        productAdapter.setDeliverTimeRange(selectDate.getTime() + duration.getStartTime() * 1000, selectDate.getTime() + duration.getEndTime() * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shopGetTimeAdapter.select(shopGetDayIndex, i);
                    String str = shopGetDayLabels.get(shopGetDayIndex)
                            .substring(0, shopGetDayLabels.get(shopGetDayIndex).indexOf("("));
                    shopGetTimeView.setText(str.concat(" ").concat(((TextView) view.findViewById(R.id.time)).getText().toString()));
                    shopGetTimeDialog.dismiss();
                }
            });
            timeList.setAdapter(shopGetTimeAdapter);
            shopGetTimeDialog.setContentView(view);
        }
        shopGetTimeDialog.show();
    }

    /**
     * Filled from the building chosen through request 110.
     */
    private EditText streetInput;
    private TextView buildingInput;

    /**
     * Single-use location client, released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Asks for fine location. Granting starts one location request; refusing posts a sticky
     * LocateFail event.
     */
    @SuppressLint("CheckResult")
    private void requestLocationPermission() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(new String[]{"android.permission.ACCESS_FINE_LOCATION"})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        ToastUtils2.log("RxPermissions granted " + granted);
                        if (granted) {
                            startLocation();
                        } else {
                            EventBus.getDefault().postSticky(new AMEvent.LocateFail());
                        }
                    }
                });
    }

    //开始定位
    private void startLocation() {
        // Requests a single, most recent location with address data. A successful result is stored
        // application-wide and locateAddress runs again, now taking its lookup branch. Failures
        // are logged and toasted.
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setNeedAddress(true);
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                ToastUtils2.log("onLocationChanged : " + location);
                if (location != null) {
                    if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        double mylat = location.getLatitude();
                        double mylon = location.getLongitude();
                        LatLng latlng = new LatLng(mylat, mylon);
                        CommonApplication.getInstance().setLatLng(latlng);

                        locateAddress();
                    } else {
                        ToastUtils2.log("location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                        ToastUtils.showToast(OrderConfirmActivity.this, location.getErrorInfo(), true);
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        // The location client is stopped and released before the activity is torn down.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * The day of a pickup label: today and tomorrow count from local midnight of the opening
     * moment; other labels are parsed with dateFormat.
     */
    private Date shopGetDay(String label) throws ParseException {
        if (label.equals(getString(R.string.activity_distribute_time_tomorrow))) {
            return localDayStart(startTimeMillis, 1);
        } else if (label.equals(getString(R.string.activity_distribute_time_today))) {
            return localDayStart(startTimeMillis, 0);
        }
        // Labels other than today and tomorrow are parsed back with dateFormat, the pattern that
        // produced them.
        return dateFormat.parse(label);
    }

    /**
     * Returns midnight of the given moment's local day, shifted by addDays. Calendar rolls past
     * month ends, so one day after the last of a month is the first of the next.
     */
    private Date localDayStart(long millis, int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, addDays);
        return calendar.getTime();
    }

}
