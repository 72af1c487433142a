/*
 * Drives the final confirmation screen for booking a reservable item. It reads the draft order,
 * the item (sent as JSON) and an optional staff member from the launching intent. It then fills in
 * the count, time, store, address, contact and payment sections. Changes to the count, voucher,
 * payment switches or address call calculateFee, which posts the current choices to ReserveApi2
 * and redraws the totals from the reply; the calculating flag stops requests from overlapping.
 * Choices made in other screens come back through onActivityResult, which copies them into both
 * the views and the shared order object. Submitting fills that order from the form, calls
 * createOrder, and then opens payment, the success screen or the order detail, depending on the
 * reply.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomAttr;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveOrderCalFee;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.ixdelin.mobile.module.reverse.model.Waiter;
import com.ixdelin.mobile.module.reverse.ui.ReserveCustomAttrHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveConfirmActivity extends ReserveBaseActivity implements View.OnClickListener {

    /**
     * Request codes for the child screens started below. Keep them distinct from each other and
     * from any codes the custom-attribute helper uses, because onActivityResult passes every code
     * it does not match on to that helper.
     */
    private static final int REQUEST_CHOOSE_STORE = 10;
    private static final int REQUEST_CHOOSE_DATE = 11;
    private static final int REQUEST_PAY = 12;
    private static final int REQUEST_RESERVE = 34;
    private static final int REQUEST_CHOOSE_DATE_DURATION = 14;
    private static final int REQUEST_ADDRESS = 13;

    private static final int REQUEST_SELECT_VOUCHER = 20;
    private static final int REQUEST_SELECT_WAITER = 15;
    private static final int REQUEST_HOT_CHOOSE_DATE = 16;

    private static final int REQUEST_CHOOSE_TIME = 18;
    private static final int REQUEST_SELECT_ADDRESS = 17;
    private ImageView orderIcon;
    private TextView orderTitleText;
    private TextView orderAddressText;
    private TextView reserveNumLabel;
    private TextView reserveUnitText;
    private EditText numEdit;
    private ImageButton minusButton, plusButton;
    private RelativeLayout subLayout, timeLayout;
    private TextView subInfoText, timeDisplayText;
    private Button reserveButton;
    private TextView moneyLabel;
    private RelativeLayout reserveNumLayout;
    private TextView reserveMoneyText;
    private TextView depositReturnText, depositText;
    private ProgressBar progressBar;
    private ProgressDialog loadingDialog;

    /**
     * Upper bound for reserveCount. The value 99999 serves as the no-limit default. It is narrowed
     * by the item's range text or by a duration's max, and it is replaced when a date or time
     * screen returns a range.
     */
    private int maxCount = 99999;
    private ReserveOrder order;

    private ReserveItem reserveItem;
    /**
     * Number being booked. For items of type 1 it is sent as "range"; for other types it is sent
     * as "orderQuantity". It stays between 1 and maxCount through the +/- buttons and the text
     * watcher on numEdit.
     */
    private int reserveCount = 1;
    private String storeId;
    private String storeName;

    /**
     * Chosen duration slot, copied from the order at start and replaced by results from the date
     * and time screens. An empty durationDate means the native date and time pickers are in use,
     * and then the expiry is parsed from the displayed text on submit.
     */
    private String durationDate;
    private String durationTime;
    private String durationKey;

    /**
     * Picker state. chosenDate and chosenTime hold the raw picker values. dayValid and
     * nextDayValid record whether the picked weekday is allowed directly, or only as the day after
     * an allowed day. firstDateSelect lets just one onDateSet call through per showDatePicker
     * call.
     */
    private boolean timeChosen = false;
    private boolean dayValid = false;
    private boolean nextDayValid = false; //是否明日有效
    private boolean firstDateSelect = true;
    private String chosenDate;
    private String chosenTime;
    /**
     * Allowed weekdays as strings from "1" (Monday) to "7" (Sunday). They are split from the
     * item's valid-date text the first time a date is picked and reused after that.
     */
    private ArrayList<String> validDays;
    private RelativeLayout remarkLayout, addressLayout;
    RelativeLayout voucherLayout;
    private EditText usernameEdit, phoneEdit, remarkEdit, addressEdit;
    private ImageView usernameClear, phoneClear, remarkClear, addressClear;
    private TextView remarkLabel, addressLabel;
    private View addressView;
    private TextView useAddressText;
    TextView voucherCountText, voucherValueText;
    /**
     * Voucher count from the last fee reply. When it is zero, refreshVoucherState also clears the
     * selected voucherId and voucherPrice.
     */
    private int availableVoucherCount;
    private Waiter waiter;
    private ImageView waiterIcon;
    private RelativeLayout waiterLayout;
    private TextView waiterLabel, waiterNameText;
    private View hotelTimeLayout;
    private TextView hotelTimeStartText, hotelTimeEndText, hotelTimeText;
    private TextView inputAddressText, addressNameText, addressTelText, addressStreetText;
    private Address selectedAddress;

    private LinearLayout customAttrLayout;
    private ReserveCustomAttrHelper customAttrView;

    /**
     * Handles the native date picker. It checks the picked weekday against the item's valid days
     * (and the day after each of them when the valid-time text contains the next-day marker),
     * shows the result, and then opens the time picker.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Both flags are cleared before the guard, so even an ignored repeat call leaves them
            // false until the next accepted pick.
            dayValid = false;
            nextDayValid = false;
            if (!firstDateSelect)
                return;
            firstDateSelect = false;
            // Month is 0 based so add 1
            monthOfYear += 1;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The month and day are not zero-padded (for example year-3-7). The "yyyy-MM-dd"
            // parser below still reads this form. The same string is later joined with the time
            // for display and for isTimeValid.
            chosenDate = year + "-" + monthOfYear + "-" + dayOfMonth;
            try {
                Date date = sdf.parse(chosenDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Converts Calendar's Sunday-first numbering to Monday=1 ... Sunday=7 to match
                // validDays. SUNDAY (1) becomes 7, and MONDAY (2) minus 1 becomes 1.
                int chosenDay = calendar.get(Calendar.DAY_OF_WEEK);
                if (chosenDay == Calendar.SUNDAY) {
                    chosenDay = 7;
                } else {
                    chosenDay -= 1;
                }
                // Without a valid-date list, no weekday check is done and both flags stay false.
                // isTimeValid then treats the day as valid because the list is empty.
                if (reserveItem.getValidDate() != null && !reserveItem.getValidDate().isEmpty()) {

                    if (validDays == null) {
                        validDays = new ArrayList<>();
                        validDays.addAll(Arrays.asList(reserveItem.getValidDate().split(",")));
                    }

                    if (validDays.contains(String.valueOf(chosenDay))) {
                        dayValid = true;
                    }
                    // When the valid time runs into the next day, a day right after an allowed day
                    // is also accepted. "7" plus 1 gives 8, which wraps by % 7 to 1, so Sunday's
                    // overflow lands on Monday.
                    if (reserveItem.getValidTime().contains(getString(R.string.activity_reserve_next_day))) {
                        for (int i = 0; i < validDays.size(); i++) {
                            int nextDayOfWeek = Integer.valueOf(validDays.get(i)) + 1;
                            if (nextDayOfWeek > 7) {
                                nextDayOfWeek = nextDayOfWeek % 7;
                            }
                            if (chosenDay == nextDayOfWeek) {
                                nextDayValid = true;
                                break;
                            }
                        }
                    }

                    // An out-of-range day only gets a warning. The time picker still opens, and
                    // isTimeValid rejects the final time if neither flag allows it.
                    if (!dayValid && !nextDayValid) {
                        ToastUtils2.show(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                    }
                }
                // The display shows the date with an empty time until the time picker returns,
                // because showDatePicker cleared chosenTime.
                refreshTimeText();
                showTimePicker();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Handles the native time picker. It accepts the time when the item has no valid-time rule;
     * otherwise it accepts it only if isTimeValid passes. A rejected time clears both day flags
     * and leaves the display unchanged.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // The format resource must produce text that the "HH:mm" parsers in isTimeValid and
            // the "yyyy-MM-dd HH:mm" parser in submitOrder can read.
            chosenTime = String.format(getString(R.string.activity_reserve_time_format), hour, minute);
            if (reserveItem.getValidTime() != null) {
                try {
                    if (isTimeValid(chosenTime)) {
                        refreshTimeText();
                        timeChosen = true;
                    } else {
                        dayValid = false;
                        nextDayValid = false;
                        ToastUtils2.show(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                refreshTimeText();
                timeChosen = true;
            }
        }
    };

    RelativeLayout discountLayout;
    TextView discountValueText;
    RelativeLayout balanceLayout;
    RelativeLayout integralLayout, integralLayout2;
    RelativeLayout prePayLayout;
    TextView integralUsedText;
    private TextView integralRuleText;
    SwitchCompat integralSwitch;
    /**
     * Amounts below are in hundredths, as the divisions by 100 in refreshVoucherState and
     * onActivityResult show. For example, 1250 is shown as 12.50.
     */
    private long voucherPrice;
    private boolean integralSwitchOn;
    private boolean balanceSwitchOn;
    private boolean prePaySwitchOn;
    TextView balanceUsedText;
    SwitchCompat balanceSwitch;
    TextView prePayUsedText;
    SwitchCompat prePaySwitch;
    private String voucherId;
    /**
     * originPrice and memberDiscountFee come from the last fee reply and are passed on to the
     * voucher screen so it can judge which vouchers apply.
     */
    private long originPrice;
    private long memberDiscountFee;
    /**
     * lastFee stays null until the first fee request succeeds. onNetworkChanged uses this to retry
     * the first calculation.
     */
    private ReserveOrderCalFee lastFee;
    /**
     * Set while a fee request is in flight. While it is set, calculateFee returns at once, so
     * calls made in that time are dropped, not queued.
     */
    private boolean calculating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_reserve_confirm);

        Intent intent = getIntent();
        // The order and the staff member arrive as Serializable extras, while the item arrives as
        // a JSON string that Gson turns into a ReserveItem.
        order = (ReserveOrder) intent.getSerializableExtra("order");
        waiter = (Waiter) intent.getSerializableExtra("waiterInfo");
        String reserveItemString = intent.getStringExtra("reserveItem");
        if (!TextUtils.isEmpty(reserveItemString)) {
            reserveItem = new Gson().fromJson(reserveItemString, ReserveItem.class);
        }
        // The item extra is required, because this line and most of initViews read reserveItem.
        // The mall id stored on the shared ReserveApi2 instance is what the address, submit and
        // payment branches later check through getMallId().
        ReserveApi2.getInstance().setMallId(reserveItem.getMallId());
        initViews();
        loadDefaultAddress();
    }

    private void initViews() {
        // The order matters. calculateFee touches the voucher layout, the switches, reserveButton
        // and progressBar, so it runs last. updateSubmitButton, called from initContactViews,
        // reads the address text views set up in initAddressViews.
        setupToolbar();
        initAddressViews();
        initPaymentViews();
        initOrderViews();
        setupCustomAttrs();
        initContactViews();
        calculateFee();
    }

    /**
     * Sets up the address card, which starts in its "input address" state. The card is visible
     * only for reserve type 1 orders with a mall id; in that mode it replaces the free-text
     * contact fields.
     */
    private void initAddressViews() {
        View addressLayout = findViewById(R.id.product_address_layout);
        View selectAddressLayout = findViewById(R.id.rl_select_address);
        inputAddressText = findViewById(R.id.order_confirm_input_address);
        addressNameText = findViewById(R.id.order_confirm_name);
        addressTelText = findViewById(R.id.order_confirm_tel);
        addressStreetText = findViewById(R.id.order_confirm_street);
        selectAddressLayout.setOnClickListener(this);

        inputAddressText.setVisibility(View.VISIBLE);
        addressNameText.setVisibility(View.GONE);
        addressTelText.setVisibility(View.GONE);
        addressStreetText.setVisibility(View.GONE);
        if (order.getReserveType() == 1 && !TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reserve_confirm);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the custom-attribute form only when the item defines attributes. customAttrView stays
     * null otherwise, and both submitOrder and onActivityResult check for that.
     */
    private void setupCustomAttrs() {
        List<ReserveCustomAttr> attrs = reserveItem.getCustomAttr();
        customAttrLayout = findViewById(R.id.ll_custom_attr);
        if (attrs == null || attrs.isEmpty()) {
            customAttrLayout.setVisibility(View.GONE);
        } else {
            customAttrView = new ReserveCustomAttrHelper(this);
            customAttrView.bindAttrs(customAttrLayout, attrs, 0, false, true);
        }
    }

    /**
     * Binds the order summary views. It picks the count source and label by item type, works out
     * maxCount, sets up the time display for each kind of duration, and adds the count watcher
     * last.
     */
    private void initOrderViews() {
        orderIcon = findViewById(R.id.iv_order_icon);
        orderTitleText = findViewById(R.id.item_order_title);
        orderAddressText = findViewById(R.id.tv_order_address);
        reserveNumLayout = findViewById(R.id.rl_reserve_num);
        timeLayout = findViewById(R.id.time_layout);
        hotelTimeLayout = findViewById(R.id.hotel_time_layout);
        hotelTimeStartText = findViewById(R.id.hotel_time_start);
        hotelTimeEndText = findViewById(R.id.hotel_time_end);
        hotelTimeText = findViewById(R.id.hotel_time);
        minusButton = findViewById(R.id.minus);
        plusButton = findViewById(R.id.plus);
        numEdit = findViewById(R.id.num);
        timeDisplayText = findViewById(R.id.time_display);
        reserveNumLabel = findViewById(R.id.reserve_num_label);
        subLayout = findViewById(R.id.sub_layout);
        subInfoText = findViewById(R.id.sub_info);
        reserveMoneyText = findViewById(R.id.reserve_money);
        depositReturnText = findViewById(R.id.reserve_deposit_return);
        depositText = findViewById(R.id.reserve_deposit);
        reserveButton = findViewById(R.id.reserve_now);
        reserveUnitText = findViewById(R.id.reserve_unit);

        moneyLabel = findViewById(R.id.money_label);
        progressBar = findViewById(R.id.progress_bar);
        waiterLayout = findViewById(R.id.waiter_layout);
        waiterLabel = findViewById(R.id.tv_waiter);
        waiterNameText = findViewById(R.id.tv_waiter_name);
        waiterIcon = findViewById(R.id.iv_waiter_icon);

        depositReturnText.setVisibility(View.GONE);
        depositText.setVisibility(View.GONE);

        waiterLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        subLayout.setOnClickListener(this);
        reserveButton.setOnClickListener(this);
        findViewById(R.id.hotel_time_layout).setOnClickListener(this);

        // The cursor is shown only while the user is typing in the count field. It is hidden again
        // on the IME "done" action or when the +/- buttons are used.
        numEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                numEdit.setCursorVisible(true);

                return false;
            }
        });
        numEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    numEdit.setCursorVisible(false);
                }

                return false;
            }
        });
        numEdit.setCursorVisible(false);
        reserveUnitText.setVisibility(View.GONE);
        // Type 1 items keep the count in the order's range string, which is parsed here. Other
        // types use orderQuantity and may show a unit label built from the item's quantity unit.
        if (reserveItem.getType() == 1) {
            reserveNumLabel.setText(R.string.activity_reserve_detail_reserve_product);
            reserveCount = Integer.parseInt(order.getRange());
        } else {
            reserveNumLabel.setText(R.string.activity_reserve_detail_count);
            reserveCount = order.getOrderQuantity();
            if (TextUtils.isEmpty(reserveItem.getQuantityUnit())) {
                reserveUnitText.setVisibility(View.GONE);
            } else {
                reserveUnitText.setVisibility(View.VISIBLE);
                reserveUnitText.setText(String.format(getString(R.string.text_reserve_unit), reserveItem.getQuantityUnit()));
            }
        }
        // This runs before the text watcher is attached, so setting the starting count does not
        // start a fee request of its own.
        numEdit.setText(String.valueOf(reserveCount));

        String moneyName = reserveItem.getAliasForDeposit();
        if (!TextUtils.isEmpty(moneyName)) {
            moneyLabel.setText(moneyName + ":");
        }
        // The store row is hidden when the item neither supports all stores nor lists any store,
        // since ReserveStoreActivity would have nothing to show.
        if (!reserveItem.isSupportAllStore() && (reserveItem.getAmaStore() == null || (reserveItem.getAmaStore() != null && reserveItem.getAmaStore().size() == 0))) {
            subLayout.setVisibility(View.GONE);
        }

        // Items with slot durations or a start/end day duration keep the 99999 bound, because the
        // date screens supply the real limit later. Otherwise the limit comes from the range text.
        String range = reserveItem.getRange();
        if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
            maxCount = 99999;
        } else if (reserveItem.getReserveDurationDay() != null && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate()) && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
            maxCount = 99999;
        } else {
            // "1-5" gives 5, since the last part after "-" is used. "3" gives 3. "0", an empty
            // last part or text that is not a number falls back to 99999. An empty range keeps the
            // field's current value.
            if (!TextUtils.isEmpty(range)) {
                if (range.contains("-")) {
                    String[] ranges = range.split("-");
                    String max = ranges[ranges.length - 1];
                    try {
                        maxCount = Integer.parseInt(max);
                    } catch (Exception e) {
                        maxCount = 99999;
                    }
                } else {
                    try {
                        maxCount = Integer.parseInt(range);
                        if (maxCount == 0) {
                            maxCount = 99999;
                        }
                    } catch (Exception e) {
                        maxCount = 99999;
                    }
                }
                if (maxCount == 0) {
                    maxCount = 99999;
                }
            }
        }

        // Three display cases. With no duration date and no time, the order's expiry is formatted.
        // With a date but no time, it is either the hotel-style start/end block (order type 2) or
        // the formatted date. With a time, it is the slot date and time, and that slot's key and
        // max also apply.
        durationDate = order.getDurationDate();
        durationTime = order.getDurationTime();
        if (TextUtils.isEmpty(durationDate) && TextUtils.isEmpty(durationTime)) {
            String date = DateFormatUtils.format(order.getExpireDate(), "yyyy-MM-dd HH:mm");
            timeDisplayText.setText(date);
        } else {
            if (!TextUtils.isEmpty(durationDate) && TextUtils.isEmpty(durationTime)) {
                // For order type 2, the start/end block replaces the single time row. The count
                // row is also hidden when the item's sub type is 1.
                if (order.getType() == 2) {
                    if (reserveItem.getSubType() == 1) {
                        reserveNumLayout.setVisibility(View.GONE);
                    }
                    timeLayout.setVisibility(View.GONE);
                    hotelTimeLayout.setVisibility(View.VISIBLE);

                    String durationDate = order.getFormattedDurationDate(this);
                    // The formatted text is either one 10-character date, used as both the start
                    // and the end, or two dates with a single separator character between them.
                    // The end is read from index 11 onward.
                    if (durationDate.length() == 10) {//入店和离店时间为同一天
                        hotelTimeStartText.setText(durationDate);
                        hotelTimeEndText.setText(durationDate);
                    } else {
                        hotelTimeStartText.setText(durationDate.substring(0, 10));
                        hotelTimeEndText.setText(durationDate.substring(11));
                    }
                    // The day count is the number of "_"-separated parts minus one. Three parts
                    // give 2 days. A single part gives 0, which is shown as 1 day.
                    int days = this.durationDate.split("_").length - 1;
                    if (days == 0) {
                        days = 1;
                    }
                    hotelTimeText.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), days));
                } else {
                    timeDisplayText.setText(order.getFormattedDurationDate(this));
                }
            } else {
                // A slot with a time carries its own capacity. maxCount is replaced by the order's
                // duration max, even if that is lower than the range-derived value.
                durationKey = order.getDurationKey();
                maxCount = order.getDurationMax();
                timeDisplayText.setText(durationDate + " " + durationTime);
            }
        }

        storeId = order.getStoreId();
        storeName = order.getStoreName();
        subInfoText.setText(storeName);

        ImageLoader2.with(this)
                .load(ImageUrlUtils.thumbnail(this, reserveItem.getPic(), 86, 86))
                .placeholder(R.drawable.def_item)
                .skipMemoryCache(true)
                .error(R.drawable.def_item)
                .into(orderIcon);
        orderTitleText.setText(reserveItem.getName());
        orderAddressText.setText(reserveItem.getSubTitle());
        // The staff row is hidden for type 1 items that support contend. Otherwise it is shown
        // only when the item has staff selection visible, with the item's alias in the label when
        // one is set.
        if (reserveItem.getType() == 1 && reserveItem.isSupportContend()) {
            waiterLayout.setVisibility(View.GONE);
        } else {
            if (reserveItem.isVisualizeServer()) {
                waiterLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(reserveItem.getServerAlias())) {
                    waiterLabel.setText(String.format(getString(R.string.choose_reserve_by_alias), reserveItem.getServerAlias()));
                } else {
                    waiterLabel.setText(getString(R.string.choose_reserve_waiter));
                }
                if (waiter != null) {
                    waiterNameText.setText(waiter.getUsername());
                    ImageLoader2.with(this)
                            .load(ImageUrlUtils.thumbnail(this, waiter.getAccountImage(), 32, 32))
                            .error(R.drawable.ic_timeline_head)
                            .placeholder(R.drawable.ic_timeline_head)
                            .centerCrop()
                            .into(waiterIcon);
                }
            } else {
                waiterLayout.setVisibility(View.GONE);
            }
        }
        // Keeps the typed count between 1 and min(maxCount, 99999) and recalculates the fee.
        // Changing the text inside this handler calls it again, and that nested call sees a value
        // that is already in range.
        numEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // An empty field is ignored, so clearing the box leaves reserveCount at its
                    // last value until a number is typed.
                    int range = Integer.valueOf(s.toString());
                    if (range < 1) {
                        numEdit.setText(String.valueOf(1));
                        numEdit.setSelection(String.valueOf(1).length());
                        range = 1;
                    } else if (range > Math.min(maxCount, 99999)) {
                        range = Math.min(maxCount, 99999);
                        numEdit.setText(String.valueOf(range));
                        numEdit.setSelection(String.valueOf(range).length());
                        if (maxCount < 99999) {
                            ToastUtils2.show(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
                        }
                    }
                    reserveCount = range;
                    calculateFee();
                }
            }
        });
    }

    /**
     * Binds the discount, voucher, integral, balance and prepaid-card rows. A payment switch row
     * appears only when the user has a token and the item supports that method. Integral and
     * balance also need their resource flag set to 1. Each switch stores its state and
     * recalculates the fee.
     */
    private void initPaymentViews() {
        discountLayout = findViewById(R.id.discount_layout);
        discountValueText = findViewById(R.id.order_discount_value);
        discountLayout.setVisibility(View.GONE);

        voucherLayout = findViewById(R.id.voucher_layout);
        voucherCountText = findViewById(R.id.order_voucher_count);
        voucherValueText = findViewById(R.id.order_voucher_value);
        integralLayout = findViewById(R.id.integral_layout);
        integralSwitch = findViewById(R.id.integral_switch);
        integralUsedText = findViewById(R.id.integral_used);
        integralLayout2 = findViewById(R.id.integral_layout_2);
        integralRuleText = findViewById(R.id.integral_rule);
        balanceLayout = findViewById(R.id.balance_layout_0);
        balanceSwitch = findViewById(R.id.balance_switch);
        balanceUsedText = findViewById(R.id.balance_used);
        prePayLayout = findViewById(R.id.pre_pay_card_layout);
        prePaySwitch = findViewById(R.id.pre_pay_switch);
        prePayUsedText = findViewById(R.id.label_pre_pay_used);
        // availableVoucherCount is still 0 here, so this resets voucherId to "" and shows the
        // no-voucher state until the first fee reply arrives.
        refreshVoucherState();
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReserveConfirmActivity.this, UseVoucherListActivity.class);
                intent.putExtra("time_type", reserveItem.getReserveTimeType());
                // For reserve time type 3, the voucher screen also receives the order's duration
                // key and time. The other extras describe the item, count, price and current
                // voucher so the list can mark what applies.
                if (reserveItem.getReserveTimeType() == 3) {
                    intent.putExtra("duration_key", order.getDurationKey());
                    intent.putExtra("duration_time", order.getDurationTime());
                }
                intent.putExtra("reserve_id", reserveItem.getId());
                intent.putExtra("reserve_type", reserveItem.getType());
                intent.putExtra("voucherId", voucherId);
                intent.putExtra("reserve_count", reserveCount);
                intent.putExtra("reserve_durationDate", order.getDurationDate());
                intent.putExtra("origin_price", originPrice);
                intent.putExtra("mem_discount_fee", memberDiscountFee);
                startActivityForResult(intent, REQUEST_SELECT_VOUCHER);
            }
        });
        // When integral is switched off, the rule row is hidden as well. It reappears only after a
        // fee reply arrives while the switch is on.
        if (getResources().getInteger(R.integer.integral_available) == 1
                && !TextUtils.isEmpty(UserManager.getInstance().getToken(this)) && reserveItem.isSupportIntegralPay()) {
            integralLayout.setVisibility(View.VISIBLE);
            integralLayout2.setVisibility(View.GONE);
            integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    integralSwitchOn = isChecked;
                    if (isChecked) {
                        integralUsedText.setVisibility(View.VISIBLE);
                    } else {
                        integralUsedText.setVisibility(View.GONE);
                        integralLayout2.setVisibility(View.GONE);
                    }
                    calculateFee();
                }
            });
        } else {
            integralLayout.setVisibility(View.GONE);
            integralLayout2.setVisibility(View.GONE);
        }

        if (getResources().getInteger(R.integer.balance_available) == 1
                && !TextUtils.isEmpty(UserManager.getInstance().getToken(this)) && reserveItem.isSupportBalancePay()) {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    balanceSwitchOn = isChecked;
                    if (isChecked) {
                        balanceUsedText.setVisibility(View.VISIBLE);
                    } else {
                        balanceUsedText.setVisibility(View.GONE);
                    }
                    calculateFee();
                }
            });
        } else {
            balanceLayout.setVisibility(View.GONE);
        }
        // The prepaid-card row has no resource flag. It depends only on a login token and the
        // item's support for prepaid cards.
        if (!TextUtils.isEmpty(UserManager.getInstance().getToken(this)) && reserveItem.isSupportPrecardPay()) {
            prePayLayout.setVisibility(View.VISIBLE);
            prePaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prePaySwitchOn = isChecked;
                    if (isChecked) {
                        prePayUsedText.setVisibility(View.VISIBLE);
                    } else {
                        prePayUsedText.setVisibility(View.GONE);
                    }
                    calculateFee();
                }
            });
        } else {
            prePayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the voucher row from availableVoucherCount, voucherId and voucherPrice. A selected
     * voucher with price 500 shows 5.0 through the price format, which divides by 100.
     */
    private void refreshVoucherState() {
        if (availableVoucherCount > 0) {
            voucherValueText.setText(R.string.activity_reserve_voucher_no_voucher);
            voucherCountText.setVisibility(View.VISIBLE);
            voucherCountText.setText(String.format(getString(R.string.activity_reserve_voucher_available_voucher_count), availableVoucherCount));
            if (!TextUtils.isEmpty(voucherId)) {
                voucherValueText.setVisibility(View.VISIBLE);
                voucherValueText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), voucherPrice / 100f));
                PriceFormatter.highlight(voucherValueText);
                voucherValueText.setTextColor(getResources().getColor(R.color.normal_font_color));
            } else {
                voucherValueText.setVisibility(View.GONE);
            }
        } else {
            // With no vouchers available, any previous choice is dropped here. The next fee
            // request therefore sends an empty voucherId.
            voucherId = "";
            voucherPrice = 0L;
            voucherCountText.setVisibility(View.GONE);
            voucherValueText.setVisibility(View.VISIBLE);
            voucherValueText.setText(R.string.activity_reserve_voucher_no_voucher);
            voucherValueText.setTextColor(getResources().getColor(R.color.normal_hint_color));
        }
    }

    /**
     * Posts the current count, duration, voucher, switch states and promotion data to
     * ReserveApi2.calculateFee. The reply then updates the discount row, the used amounts, the
     * voucher count and the totals, and re-checks the submit button.
     */
    private void calculateFee() {
        if (calculating)
            return;
        // Controls that could change the request are locked, and submitting is disabled, until the
        // reply comes back. In the success path, updateSubmitButton decides whether the button is
        // enabled again.
        calculating = true;
        voucherLayout.setClickable(false);
        balanceSwitch.setClickable(false);
        prePaySwitch.setClickable(false);
        integralSwitch.setClickable(false);
        reserveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        int range = 0;
        int orderCount = 0;
        // The count goes into exactly one of the fields. Type 1 items send it as range with no
        // orderQuantity. Other items send orderQuantity with range 0.
        if (reserveItem.getType() == 1) {
            range = reserveCount;
        } else {
            orderCount = reserveCount;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("balanceSwitch", balanceSwitchOn);
            data.put("integralSwitch", integralSwitchOn);
            data.put("prepayCardSwitch", prePaySwitchOn);
            data.put("voucherId", voucherId);
            data.put("reserveId", reserveItem.getId());
            data.put("durationDate", order.getDurationDate());
            data.put("durationTime", order.getDurationTime());
            data.put("durationKey", order.getDurationKey());
            if (orderCount > 0) {
                data.put("orderQuantity", orderCount);
            }
            data.put("range", range);
            // Promotion type 4 adds the special-offer fields only when the item has a mall id.
            // submitOrder applies the same condition when it copies these fields into the order.
            if (reserveItem.getPromotionType() == 4 && !TextUtils.isEmpty(reserveItem.getMallId())) {
                data.put("promotionType", reserveItem.getPromotionType());
                data.put("specialOfferId", reserveItem.getSpecialOfferId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReserveApi2.getInstance().calculateFee(data, new ResponseHandler.ResultCallback<ReserveOrderCalFee>() {

            @Override
            public void onSuccess(ReserveOrderCalFee orderCalFee) {
                memberDiscountFee = orderCalFee.getMemberDiscountFee();
                originPrice = orderCalFee.getOriginPrice();
                voucherLayout.setClickable(true);
                balanceSwitch.setClickable(true);
                prePaySwitch.setClickable(true);
                integralSwitch.setClickable(true);
                progressBar.setVisibility(View.GONE);
                // Storing the reply in lastFee marks that at least one calculation has succeeded,
                // which stops the retry in onNetworkChanged.
                lastFee = orderCalFee;
                if (orderCalFee.getMemberDiscountFee() > 0) {
                    discountLayout.setVisibility(View.VISIBLE);
                    discountValueText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), PriceFormatter.format(orderCalFee.getMemberDiscountFee())));
                    PriceFormatter.strikeThrough(discountValueText);
                } else {
                    discountLayout.setVisibility(View.GONE);
                }
                // The server's used-voucher amount replaces the price the voucher screen returned,
                // but only while a voucher is selected.
                if (!TextUtils.isEmpty(voucherId)) {
                    voucherPrice = orderCalFee.getUsedVoucher();
                }
                if (balanceSwitchOn) {
                    long used = orderCalFee.getUsedBalance();
                    balanceUsedText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_balance_used), PriceFormatter.format(used)));
                    PriceFormatter.strikeThrough(balanceUsedText);
                }
                if (prePaySwitchOn) {
                    long used = orderCalFee.getUsedPrepay();
                    prePayUsedText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_pre_pay_card_used), PriceFormatter.format(used)));
                    PriceFormatter.strikeThrough(prePayUsedText);
                }
                if (integralSwitchOn) {
                    integralUsedText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_integral_used), orderCalFee.getUsedIntegral()));
                    integralLayout2.setVisibility(View.VISIBLE);
                    integralRuleText.setText(String.format(getString(R.string.reserve_integral_rule), orderCalFee.getIntegralOfMember(), orderCalFee.getIntegralExchangeRule(), orderCalFee.getUsedIntegral()));
                }
                // refreshVoucherState runs after the count is updated. When the new count is zero,
                // it clears the selected voucher for the next calculation.
                availableVoucherCount = orderCalFee.getAvailableVoucherCount();
                refreshVoucherState();
                showPriceSummary(orderCalFee.getRealPrice(), orderCalFee.getOriginPrice(), orderCalFee.getDepositWillReturn());
                updateSubmitButton();
                // The flag is cleared last, so count or switch changes made during the UI updates
                // above are dropped instead of starting a second request.
                calculating = false;
            }

            @Override
            public void onError(Throwable e) {
                // On error, the flag is cleared so a later change, or a network reconnect before
                // any success, can try again. The error is shown only when the base class's
                // network check passes.
                progressBar.setVisibility(View.GONE);
                if (checkNetworkAndNotify(true)) {
                    ToastUtils2.show(ReserveConfirmActivity.this, e);
                }
                calculating = false;
            }
        });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);

        if (connected && lastFee == null && !calculating) {
            calculateFee();
        }
    }

    /**
     * Writes the payable total. When part of it is a returnable deposit, the plain label is hidden
     * and two lines are shown: the deposit returned and the rest paid. For example, 10000 with
     * 3000 returned shows 3000 and 7000.
     */
    private void showPriceSummary(long reservePrice, long originPrice, long depositWillReturn) {
        String price = String.format(getString(R.string.activity_reserve_money), PriceFormatter.format(reservePrice));
        reserveMoneyText.setText(price);
        PriceFormatter.highlight(reserveMoneyText);

        if (depositWillReturn > 0) {
            moneyLabel.setVisibility(View.GONE);

            String depositReturn = String.format(getString(R.string.text_deposit), PriceFormatter.format(depositWillReturn));
            String depositPay = String.format(getString(R.string.re_fragment_reserve_money), PriceFormatter.format(reservePrice - depositWillReturn));

            depositReturnText.setText(depositReturn);
            depositReturnText.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(depositReturnText);

            depositText.setText(depositPay);
            depositText.setVisibility(View.VISIBLE);
            PriceFormatter.highlight(depositText);
        } else {
            // Without a returnable deposit, the label is reset to the item's alias. The deposit
            // lines set visible by an earlier reply are not hidden here.
            String moneyLabel = reserveItem.getAliasForDeposit();
            if (!TextUtils.isEmpty(moneyLabel)) {
                this.moneyLabel.setText(moneyLabel + ":");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.time_layout) {
            // The checks run in order: slot durations first, then a start/end day duration, then a
            // day-and-time duration. Only when none applies are the native date and time pickers
            // used.
            if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
                Intent chooseDateIntent = new Intent(this, DateChooseActivity.class);
                chooseDateIntent.putExtra("intent_key_reserve_id", reserveItem.getId());
                chooseDateIntent.putExtra("intent_key_current_range", reserveCount);
                chooseDateIntent.putExtra("intent_key_reserve_type", reserveItem.getType());
                startActivityForResult(chooseDateIntent, REQUEST_CHOOSE_DATE);
            } else if (reserveItem.getReserveDurationDay() != null && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate()) && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
                Intent chooseDateIntent = new Intent(this, DateDurationChooseActivity.class);
                chooseDateIntent.putExtra("intent_key_current_range", reserveCount);
                chooseDateIntent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
                startActivityForResult(chooseDateIntent, REQUEST_CHOOSE_DATE_DURATION);
            } else if (reserveItem.getReserveDurationDayTime() != null) {
                Intent chooseTimeIntent = new Intent(this, DateChooseActivity.class);
                chooseTimeIntent.putExtra("intent_key_reserve_id", reserveItem.getId());
                chooseTimeIntent.putExtra("intent_key_current_range", reserveCount);
                chooseTimeIntent.putExtra("intent_key_reserve_type", reserveItem.getType());
                chooseTimeIntent.putExtra("intent_key_reserve_time_type", reserveItem.getReserveTimeType());
                startActivityForResult(chooseTimeIntent, REQUEST_CHOOSE_TIME);
            } else {
                showDatePicker();
            }
        } else if (id == R.id.hotel_time_layout) {
            Intent chooseDateIntent = new Intent(this, DateDurationChooseActivity.class);
            chooseDateIntent.putExtra("intent_key_reserve_type", reserveItem.getType());
            chooseDateIntent.putExtra("intent_key_current_range", reserveCount);
            chooseDateIntent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
            // The current start and end are passed only when both are shown, so the chooser opens
            // with the existing stay preselected.
            if (!hotelTimeStartText.getText().toString().isEmpty() && !hotelTimeEndText.getText().toString().isEmpty()) {
                chooseDateIntent.putExtra("intent_key_current_start", hotelTimeStartText.getText());
                chooseDateIntent.putExtra("intent_key_current_end", hotelTimeEndText.getText());
            }
            startActivityForResult(chooseDateIntent, REQUEST_HOT_CHOOSE_DATE);
        } else if (id == R.id.minus) {
            numEdit.setCursorVisible(false);
            decreaseCount();
        } else if (id == R.id.plus) {
            numEdit.setCursorVisible(false);
            increaseCount();
        } else if (id == R.id.sub_layout) {
            // The result comes back as an index into this same store list. onActivityResult looks
            // the store up there again.
            ArrayList<ReserveStore> stores = reserveItem.getAmaStore();
            Intent intent = new Intent(this, ReserveStoreActivity.class);
            intent.putExtra("stores", stores);
            startActivityForResult(intent, REQUEST_CHOOSE_STORE);
        } else if (id == R.id.reserve_now) {
            submitOrder();
        } else if (id == R.id.waiter_layout) {
            Intent intent = new Intent(this, ChooseWaiterActivity.class);
            intent.putExtra("reserve_id", reserveItem.getId());
            if (!TextUtils.isEmpty(reserveItem.getServerAlias())) {
                intent.putExtra("waiter_alias", reserveItem.getServerAlias());
            } else {
                intent.putExtra("waiter_alias", getString(R.string.reserve_waiter));
            }
            if (waiter != null) {
                intent.putExtra("waiter_id", waiter.getId());
            }
            startActivityForResult(intent, REQUEST_SELECT_WAITER);
        } else if (v.getId() == R.id.rl_select_address) {
            Intent intent = new Intent(this, AddressActivity.class);
            intent.putExtra("intent_choose_key", true);
            intent.putExtra("intent_title", getString(R.string.text_please_input_address_info));
            intent.putExtra("intent_show_selected", true);
            if (selectedAddress != null) {
                intent.putExtra("intent_selected_address_id", selectedAddress.getId());
            }
            startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
        }
    }


    /**
     * Clears any previous pick and re-arms the one-shot guard in dateSetListener before opening a
     * date dialog that starts today.
     */
    private void showDatePicker() {
        chosenDate = "";
        chosenTime = "";
        firstDateSelect = true;
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.datepicker,
                dateSetListener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        // Days before today cannot be picked. Times earlier today are rejected later by
        // isTimeValid.
        dialog.getDatePicker().setMinDate(c.getTimeInMillis());
        dialog.show();

    }

    /**
     * Opens a 24-hour time dialog at the current time. timeChosen and chosenTime are cleared
     * first, so an abandoned dialog leaves no stale time.
     */
    private void showTimePicker() {
        timeChosen = false;
        chosenTime = "";
        Calendar c = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(
                ReserveConfirmActivity.this,
                R.style.datepicker,
                timeSetListener,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                true
        );
        dialog.show();
    }

    /**
     * Joins the raw date and time for display. submitOrder parses this exact text back into the
     * expiry time.
     */
    private void refreshTimeText() {
        timeDisplayText.setText(chosenDate + " " + chosenTime);
    }

    /**
     * Accepts a time only if the full date and time is not in the past and, when a valid-time rule
     * exists, it falls inside the allowed window. Both "HH:mm" values are parsed onto the same
     * base day, so they compare as plain times of day.
     */
    private boolean isTimeValid(String chosenTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date readyDate = sdf.parse(chosenDate + " " + chosenTime);
        if (readyDate.before(Calendar.getInstance().getTime())) {
            return false;
        }
        // An empty valid-time text means any future time is allowed.
        if (reserveItem.getValidTime().isEmpty())
            return true;
        SimpleDateFormat familyFormat = new SimpleDateFormat("HH:mm");

        Date selectTime = familyFormat.parse(chosenTime);
        String[] vHours = reserveItem.getOriginValidTime().split("-");
        // This local dayValid shadows the field. With no valid-date list, every picked day counts
        // as an allowed day.
        boolean dayValid = this.dayValid || reserveItem.getValidDate() == null || reserveItem.getValidDate().isEmpty();
        Date todayStart = null;
        Date nextDayStart = null, todayEnd = null, nextDayEnd = null;
        // On an allowed day, the window starts at the rule's start. If the day is allowed only as
        // the overflow of the day before, the window starts at 00:00. When both apply, a second
        // window from 00:00 is added.
        if (dayValid) {
            todayStart = familyFormat.parse(vHours[0]);
            if (nextDayValid) {
                nextDayStart = familyFormat.parse("00:00");
            }
        } else if (nextDayValid) {
            todayStart = familyFormat.parse("00:00");
        }

        if (dayValid) {
            todayEnd = familyFormat.parse(vHours[1]);
            // A window that crosses midnight has its end moved forward 24 hours. For "22:00-02:00"
            // the end becomes 26:00, so 23:00 passes. 01:00 passes only through the 00:00-02:00
            // window that nextDayValid adds.
            if (todayStart.getTime() >= todayEnd.getTime()) {
                todayEnd = new Date(todayEnd.getTime() + 24 * 60 * 60 * 1000);
            }
            if (nextDayValid) {
                nextDayEnd = familyFormat.parse(vHours[1]);
            }
        } else if (nextDayValid) {
            todayEnd = familyFormat.parse(vHours[1]);
        }
        // Neither flag applies, which happens only when a valid-date list exists and excludes both
        // this day and the day before, so the time is rejected.
        if (todayStart == null || todayEnd == null)
            return false;
        ToastUtils2.log("checkTimeSelected " + familyFormat.format(todayStart) + "   " + familyFormat.format(selectTime) + "   " + familyFormat.format(todayEnd));
        if (selectTime.getTime() <= todayEnd.getTime() && selectTime.getTime() >= todayStart.getTime())
            return true;
        if (nextDayStart != null && nextDayEnd != null && selectTime.getTime() <= nextDayEnd.getTime() && selectTime.getTime() >= nextDayStart.getTime())
            return true;
        return false;
    }

    /**
     * Steps the count down but never below 1. setText goes through the numEdit watcher, which also
     * recalculates the fee.
     */
    private void decreaseCount() {
        if (reserveCount > 1) {
            reserveCount--;
            numEdit.setText(String.valueOf(reserveCount));
        }
    }

    /**
     * Steps the count up within maxCount. At the limit it only shows the max-count toast.
     */
    private void increaseCount() {
        if (reserveCount + 1 <= maxCount) {
            reserveCount++;
            numEdit.setText(String.valueOf(reserveCount));
        } else {
            ToastUtils2.show(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
        }

    }

    /**
     * Binds the free-text contact section, which is used when the address card is not. Each
     * field's clear icon shows only while that field has focus and text. Every text change
     * re-checks the submit button.
     */
    private void initContactViews() {
        View seatAddressLayout = findViewById(R.id.seat_address_layout);
        useAddressText = findViewById(R.id.tv_use_address);
        usernameEdit = findViewById(R.id.username_et);
        phoneEdit = findViewById(R.id.phone_et);
        remarkLayout = findViewById(R.id.remark_layout);
        remarkEdit = findViewById(R.id.remark_et);
        remarkLabel = findViewById(R.id.remark_label);
        usernameClear = findViewById(R.id.username_clear);
        phoneClear = findViewById(R.id.phone_clear);
        remarkClear = findViewById(R.id.remark_clear);
        addressView = findViewById(R.id.address_view);
        addressLayout = findViewById(R.id.address_layout);
        addressEdit = findViewById(R.id.address_et);
        addressLabel = findViewById(R.id.address_label);
        addressClear = findViewById(R.id.address_clear);
        addressClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressEdit.setText("");
            }
        });
        // In mall-id mode for reserve type 1, the free-text section is hidden and the remark row
        // gets a 10dp top margin instead. Without a mall id, type 1 orders show the free-text
        // address field.
        if (order.getReserveType() == 1 && !TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            seatAddressLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams remarkLayoutParams = (LinearLayout.LayoutParams) remarkLayout.getLayoutParams();
            remarkLayoutParams.setMargins(remarkLayoutParams.leftMargin, PriceFormatter.dpToPx(this, 10), remarkLayoutParams.rightMargin, remarkLayoutParams.bottomMargin);
            remarkLayout.setLayoutParams(remarkLayoutParams);
        } else {
            seatAddressLayout.setVisibility(View.VISIBLE);
            if (order.getReserveType() == 1) {
                addressView.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
                addressLabel.setText(R.string.activity_do_reserve_address);
                remarkLabel.setText(R.string.activity_reserve_remark);
            } else {
                remarkLabel.setText(R.string.activity_reserve_remark);
            }
        }

        useAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addressIntent = new Intent(ReserveConfirmActivity.this, AddressActivity.class);
                addressIntent.putExtra("intent_choose_key", true);
                startActivityForResult(addressIntent, REQUEST_ADDRESS);
            }
        });
        usernameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEdit.setText("");
            }
        });
        phoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        remarkClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkEdit.setText("");
            }
        });

        // Focus listeners show one clear icon at a time. Gaining focus with text hides the other
        // three icons.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || TextUtils.isEmpty(usernameEdit.getText().toString())) {
                    usernameClear.setVisibility(View.GONE);
                } else {
                    usernameClear.setVisibility(View.VISIBLE);
                    phoneClear.setVisibility(View.GONE);
                    remarkClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    phoneClear.setVisibility(View.GONE);
                } else {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.VISIBLE);
                    remarkClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                }
            }
        });

        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || TextUtils.isEmpty(addressEdit.getText().toString())) {
                    addressClear.setVisibility(View.GONE);
                } else {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.VISIBLE);
                    remarkClear.setVisibility(View.GONE);
                }
            }
        });

        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || TextUtils.isEmpty(remarkEdit.getText().toString())) {
                    remarkClear.setVisibility(View.GONE);
                } else {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                    remarkClear.setVisibility(View.VISIBLE);
                }
            }
        });

        // The text watchers show the clear icon again whenever there is text, even without focus.
        // They then re-check whether the contact details are enough to submit.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    usernameClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    usernameClear.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    phoneClear.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    addressClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    addressClear.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length > 0) {
                    remarkClear.setVisibility(View.VISIBLE);
                } else if (length == 0) {
                    remarkClear.setVisibility(View.GONE);
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        remarkLabel.setText(R.string.activity_reserve_remark);
        // Sets the first state of the submit button before the first fee reply. calculateFee
        // disables it again straight after, in initViews.
        updateSubmitButton();

    }

    /**
     * Prefills contact details from the user's default address. The reply fills the address card
     * in mall-id mode and the free-text fields otherwise. With no default, the card is cleared, or
     * the cached phone number is used.
     */
    private void loadDefaultAddress() {
        String tag = UserManager.getInstance().getDefaultAddressId(this);
        String token = UserManager.getInstance().getToken(this);
        // An empty id or "0" counts as no default address. A failed lookup is silently ignored,
        // and the fields keep what they had.
        if (!TextUtils.isEmpty(tag) && !tag.equals("0")) {
            CommonRequests.getInstance().getAddress(token, tag, new ResponseHandler.ResultCallback<Address>() {
                @Override
                public void onSuccess(Address address) {
                    selectedAddress = address;
                    if (order.getReserveType() == 1 && !TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
                        inputAddressText.setVisibility(View.GONE);
                        addressNameText.setVisibility(View.VISIBLE);
                        addressTelText.setVisibility(View.VISIBLE);
                        addressStreetText.setVisibility(View.VISIBLE);
                        addressNameText.setText(address.getName());
                        addressTelText.setText(address.getTel());
                        addressStreetText.setText(address.getDetailAddress());
                    } else {
                        // Setting these fields goes through their text watchers, which also
                        // refresh the submit button.
                        phoneEdit.setText(address.getTel());
                        addressEdit.setText(address.getDetailAddress());
                        usernameEdit.setText(address.getName());
                        if (!TextUtils.isEmpty(address.getName())) {
                            usernameEdit.setSelection(address.getName().length());
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } else {
            if (order.getReserveType() == 1 && !TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
                inputAddressText.setVisibility(View.VISIBLE);
                addressNameText.setVisibility(View.GONE);
                addressTelText.setVisibility(View.GONE);
                addressStreetText.setVisibility(View.GONE);
                addressNameText.setText("");
                addressTelText.setText("");
                addressStreetText.setText("");
            } else {
                // The cached "phone" value is cast to String; a missing value becomes an empty
                // field.
                Object phoneObj = UserManager.getInstance().getCacheValue(this, "phone");
                String phone = phoneObj == null ? "" : (String) phoneObj;
                phoneEdit.setText(phone);
            }
        }
    }

    /**
     * The dialog is created the first time it is shown and then reused. A hide request before it
     * exists does nothing.
     */
    private void showLoading(boolean show) {
        if (loadingDialog == null) {
            if (!show) return;
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.activity_reserve_loading));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks the count and the custom attributes, copies the contact, address, count, voucher,
     * payment-switch, staff and promotion data into the shared order, and sends it. Any failed
     * check shows a toast (or leaves the helper's own feedback) and returns before the network
     * call.
     */
    private void submitOrder() {
        // Guards against a count above a maxCount that a returned date or slot lowered after the
        // count was set.
        if (reserveCount > maxCount) {
            ToastUtils2.show(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
            return;
        }

        // For native-picker bookings the expiry time is parsed back from the displayed "yyyy-MM-dd
        // HH:mm" text. If parsing fails, the order is not sent.
        if (TextUtils.isEmpty(durationDate)) {
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long mills = 0;
            try {
                mills = time.parse(timeDisplayText.getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtils2.show(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                return;
            }
            order.setExpireDate(mills);
        }

        // Custom-attribute validation happens after the expiry is set on the order but before any
        // contact data is copied.
        if (customAttrView != null && !customAttrView.validate()) {
            return;
        }

        order.setCustomAttr(reserveItem.getCustomAttr());
        order.setRemarkSub(remarkEdit.getText().toString());
        // In mall-id mode, the contact details come from the address card and a street is
        // required. The selected address's coordinates are added when one is known.
        if (order.getReserveType() == 1 && !TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            if (TextUtils.isEmpty(addressStreetText.getText().toString())) {
                ToastUtils2.show(getApplicationContext(), getString(R.string.activity_do_reserve_toast_input_addr));
                return;
            }
            order.setPhone(addressTelText.getText().toString());
            order.setContactName(addressNameText.getText().toString());
            order.setRemark(addressStreetText.getText().toString());
            order.setRemarkSub(remarkEdit.getText().toString());
            order.setRange(String.valueOf(reserveCount));
            if (selectedAddress != null) {
                order.setMemberLatitude(selectedAddress.getLatitude());
                order.setMemberLongitude(selectedAddress.getLongitude());
            }
        } else {
            // Otherwise, name and phone come from the free-text fields. Type 1 orders need the
            // free-text address and store the count as range.
            order.setPhone(phoneEdit.getText().toString());
            order.setContactName(usernameEdit.getText().toString());
            if (order.getReserveType() == 1) {
                order.setRemark(addressEdit.getText().toString());
                order.setRemarkSub(remarkEdit.getText().toString());
                order.setRange(String.valueOf(reserveCount));
                if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                    ToastUtils2.show(getApplicationContext(), getString(R.string.activity_do_reserve_toast_input_addr));
                    return;
                }
            } else {
                // Non-type-1 orders send range "0" and carry the count as orderQuantity, matching
                // what calculateFee sent.
                order.setRange("0");
                order.setOrderQuantity(reserveCount);
                order.setRemark(remarkEdit.getText().toString());
            }
        }
        // The payment choices sent are the same ones used in the last fee request, so the server
        // can price the order the same way.
        order.setVoucherId(voucherId);
        order.setBalanceSwitch(balanceSwitchOn);
        order.setPrepayCardSwitch(prePaySwitchOn);
        order.setIntegralSwitch(integralSwitchOn);

        if (waiter != null) order.setServerId(waiter.getId());

        if (reserveItem.getPromotionType() == 4 && !TextUtils.isEmpty(reserveItem.getMallId())) {
            order.setSpecialOfferId(reserveItem.getSpecialOfferId());
            order.setPromotionType(reserveItem.getPromotionType());
        }

        // The loading dialog covers the request. Each path in both callbacks hides it.
        showLoading(true);
        ReserveApi2.getInstance().createOrder(order, new ResponseHandler.ResultCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder reserveOrder) {
                ToastUtils2.log("create Order success " + reserveOrder.toString());
                // A reply without a bill number counts as a failed booking: the user is told and
                // the screen closes.
                if (reserveOrder.getBillNum() == null) {
                    ToastUtils2.show(getApplicationContext(), getString(R.string.activity_do_reserve_can_not_reserve));
                    showLoading(false);
                    finish();
                    return;
                }
                showLoading(false);
                order = reserveOrder;
                // Status 1 goes to payment, and this screen stays open until the payment result
                // arrives. A zero final amount goes straight to the success screen. Any other
                // reply opens the order detail.
                if (1 == reserveOrder.getStatus()) {
                    openPay(reserveOrder);
                } else if (order.getFinalAmount() == 0) {
                    //if it shall not pay actually
                    Intent intent = new Intent(ReserveConfirmActivity.this, ReservePaySuccessActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                    finish();
                } else {
                    openOrderDetail();
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                // An error whose message contains that code text gets the dedicated time-full
                // toast. Every other error uses the generic toast.
                if (e.getMessage() != null && e.getMessage().contains("623")) {
                    ToastUtils2.show(getApplicationContext(), getString(R.string.activity_do_reserve_time_full));
                } else {
                    ToastUtils2.show(ReserveConfirmActivity.this, e);
                }
                ToastUtils2.log("create Order fail ");
            }
        });
    }

    /**
     * Opened for a result. A RESULT_OK reply from the detail screen is passed back to this
     * screen's caller.
     */
    private void openOrderDetail() {
        Intent intent = new Intent(this, ReserveOrderDetailActivity.class);
        intent.putExtra("reserve_order_intent_key", order);
        intent.putExtra("id", order.getId());
        startActivityForResult(intent, REQUEST_RESERVE);
    }

    /**
     * Starts payment with the bill number, the id, the final amount, the item name and a start
     * time string. The pay type is 1 without a mall id and 12 with one.
     */
    private void openPay(ReserveOrder reserveOrder) {
        Intent paymentIntent = new Intent(this, PayActivity.class);
        paymentIntent.putExtra("bilNum", reserveOrder.getBillNum());
        paymentIntent.putExtra("orderId", reserveOrder.getId());
        paymentIntent.putExtra("order_price", reserveOrder.getFinalAmount());
        paymentIntent.putExtra("order_subject", reserveOrder.getReserveName());
        try {
            String orderTime;
            // The time string has three forms: the expiry formatted with ":00" added, the duration
            // day with " 23:59:59", or the slot date with the slot start plus ":00".
            if (TextUtils.isEmpty(reserveOrder.getDurationDate())) {
                orderTime = DateFormatUtils.format(reserveOrder.getExpireDate(), "yyyy-MM-dd HH:mm").concat(":00");
            } else {
                if (TextUtils.isEmpty(reserveOrder.getDurationTime())) {
                    // Only the first 10 characters are used, so a multi-day duration date is
                    // reduced to its first day.
                    String durationDateStr = reserveOrder.getDurationDate().length() > 10 ? reserveOrder.getDurationDate().substring(0, 10) : reserveOrder.getDurationDate();
                    orderTime = durationDateStr.concat(" 23:59:59");
                } else {
                    // For a slot time "a-b", the start "a" is used, giving "date a:00".
                    String[] timeInterval = reserveOrder.getDurationTime().split("-");
                    orderTime = reserveOrder.getDurationDate().concat(" ").concat(timeInterval[0]).concat(":00");
                }
            }
            // If the time string cannot be built, payment still starts without it, because the
            // exception is caught.
            paymentIntent.putExtra("orderTime", orderTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            paymentIntent.putExtra("payType", 1);
        } else {
            paymentIntent.putExtra("payType", 12);
        }
        startActivityForResult(paymentIntent, REQUEST_PAY);
    }

    /**
     * Enables submit only when a name is present and the phone passes PhoneUtils.isValid. Mall-id
     * mode also needs a street. These checks come from the address card in that mode and from the
     * free-text fields otherwise.
     */
    private void updateSubmitButton() {
        boolean enabled;

        if (1 == order.getReserveType() && !TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            enabled = !TextUtils.isEmpty(addressNameText.getText().toString().trim());
            if (TextUtils.isEmpty(addressTelText.getText().toString().trim())
                    || !PhoneUtils.isValid(addressTelText.getText().toString())) {
                enabled = false;
            }

            if (TextUtils.isEmpty(addressStreetText.getText().toString().trim())) {
                enabled = false;
            }
        } else {
            enabled = !TextUtils.isEmpty(usernameEdit.getText().toString().trim());
            if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                    || !PhoneUtils.isValid(phoneEdit.getText().toString())) {
                enabled = false;
            }
        }

        reserveButton.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_STORE && resultCode == RESULT_OK) {
            // The returned index falls back to 0, and the store at that index in the item's list
            // becomes both the shown and the ordered store.
            int select = data.getIntExtra("store", 0);
            ToastUtils2.log("success return " + data.getIntExtra("store", 0));
            storeId = reserveItem.getAmaStore().get(select).getId();
            storeName = reserveItem.getAmaStore().get(select).getName();
            subInfoText.setText(storeName);
            order.setStoreId(storeId);
            order.setStoreName(storeName);
        } else if (requestCode == REQUEST_CHOOSE_DATE && resultCode == RESULT_OK) {
            // A slot choice replaces the date, key, time and max in both the fields and the order.
            // The returned range becomes the new maxCount; the current value is kept when none is
            // sent.
            durationDate = data.getStringExtra("intent_duration_date");
            durationKey = data.getStringExtra("intent_duration_key");
            durationTime = data.getStringExtra("intent_duration_time");
            maxCount = data.getIntExtra("intent_duration_range", maxCount);
            timeDisplayText.setText(durationDate + " " + durationTime);
            order.setDurationDate(durationDate);
            order.setDurationKey(durationKey);
            order.setDurationTime(durationTime);
            order.setDurationMax(maxCount);
        } else if (requestCode == REQUEST_CHOOSE_TIME && resultCode == RESULT_OK) {
            durationDate = data.getStringExtra("intent_duration_date");
            durationKey = data.getStringExtra("intent_duration_key");
            durationTime = data.getStringExtra("intent_duration_time");
            maxCount = data.getIntExtra("intent_duration_range", maxCount);
            timeDisplayText.setText(durationDate + " " + durationTime);
            order.setDurationDate(durationDate);
            order.setDurationKey(durationKey);
            order.setDurationTime(durationTime);
            order.setDurationMax(maxCount);
            // The slot price, or the item deposit when none is sent, times the count is shown
            // straight away. This local total stays until the next fee reply.
            long price = data.getLongExtra("duration_money", 0);
            if(price == 0)
                price = reserveItem.getDeposit();
            String money = String.format(getApplicationContext().getString(R.string.activity_reserve_money), PriceFormatter.format(price * reserveCount));
            reserveMoneyText.setText(money);
            PriceFormatter.highlight(reserveMoneyText);
        } else if (requestCode == REQUEST_CHOOSE_DATE_DURATION && resultCode == RESULT_OK) {
            // The returned price, or the deposit when it is 0, is shown divided by 100 and is not
            // multiplied by the count. For example, 1500 shows 15.0.
            int price = data.getIntExtra("intent_key_price", 0);
            if (price == 0) {
                price = reserveItem.getDeposit();
            }
            String deposit = String.format(getApplicationContext().getString(R.string.activity_reserve_money), (double) price / 100.0);
            reserveMoneyText.setText(deposit);
            PriceFormatter.highlight(reserveMoneyText);

            String startDate = data.getStringExtra("intent_key_current_start");
            String endDate = data.getStringExtra("intent_key_current_end");
            // No dates clears the display. Equal dates show one date. Otherwise the start and end
            // are joined with the "to" text.
            if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
                timeDisplayText.setText("");
            } else if (!TextUtils.isEmpty(startDate) && startDate.equals(endDate)) {
                timeDisplayText.setText(startDate);
            } else {
                timeDisplayText.setText(startDate.concat(getString(R.string.activity_reserve_date_choose_to)).concat(endDate));
            }

            durationDate = data.getStringExtra("intent_duration_date");
            order.setDurationDate(durationDate);
        } else if (requestCode == REQUEST_SELECT_VOUCHER && resultCode == RESULT_OK) {
            // The voucher screen's price is shown at once. The fee reply that follows replaces it
            // with the server's used-voucher amount.
            voucherId = data.getStringExtra("voucherId");
            voucherPrice = data.getIntExtra("voucherPrices", 0);

            refreshVoucherState();
            calculateFee();
        } else if (requestCode == REQUEST_PAY) {
            if (resultCode == RESULT_OK) {
                Intent paySuccessIntent = new Intent(this, ReservePaySuccessActivity.class);
                paySuccessIntent.putExtra("order", order);
                startActivity(paySuccessIntent);
            } else {
                openOrderDetail();
            }
            finish();
        } else if (requestCode == REQUEST_RESERVE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            // Fills the free-text contact fields from the picked address. The fields' watchers
            // re-check the submit button.
            if (data.getExtras() != null) {
                Address address = (Address) data.getExtras().getSerializable("intent_address_key");
                phoneEdit.setText(address.getTel());
                addressEdit.setText(address.getDetailAddress());
                usernameEdit.setText(address.getName());
                if (!TextUtils.isEmpty(address.getName())) {
                    usernameEdit.setSelection(address.getName().length());
                }
                calculateFee();
            }
        } else if (requestCode == REQUEST_SELECT_WAITER && resultCode == RESULT_OK) {
            // A null staff member from the picker clears the name and the image.
            waiter = (Waiter) data.getSerializableExtra("waiter");
            if (waiter != null) {
                waiterNameText.setText(waiter.getUsername());
                ImageLoader2.with(this)
                        .load(ImageUrlUtils.thumbnail(this, waiter.getAccountImage(), 32, 32))
                        .error(R.drawable.ic_timeline_head)
                        .placeholder(R.drawable.ic_timeline_head)
                        .centerCrop()
                        .into(waiterIcon);
            } else {
                waiterNameText.setText("");
                waiterIcon.setImageResource(0);
            }
        } else if (requestCode == REQUEST_HOT_CHOOSE_DATE && resultCode == RESULT_OK) {
            int price = data.getIntExtra("intent_key_price", 0);
            if (price == 0) {
                price = reserveItem.getDeposit();
            }
            // Unlike the day-duration case above, this total is multiplied by the count. Price
            // 1500 with 2 rooms shows 30.0.
            String deposit = String.format(getApplicationContext().getString(R.string.activity_reserve_money), (double) (price * reserveCount) / 100.0);
            reserveMoneyText.setText(deposit);
            PriceFormatter.highlight(reserveMoneyText);

            String startDate = data.getStringExtra("intent_key_current_start");
            String endDate = data.getStringExtra("intent_key_current_end");
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                hotelTimeStartText.setText(startDate);
                hotelTimeEndText.setText(endDate);
            }

            durationDate = data.getStringExtra("intent_duration_date");
            order.setDurationDate(durationDate);
            // The day count follows the same "_" part-count rule as in initOrderViews, with a
            // minimum of one day.
            int days = durationDate.split("_").length - 1;
            if (days == 0) {
                days = 1;
            }
            hotelTimeText.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), days));
        } else if (requestCode == REQUEST_SELECT_ADDRESS && resultCode == RESULT_OK) {
            // A null address leaves the card as it was. A picked one is shown on the card, used
            // for the coordinates on submit, and triggers a new fee calculation.
            selectedAddress = (Address) data.getExtras().getSerializable("intent_address_key");
            if (selectedAddress != null) {
                inputAddressText.setVisibility(View.GONE);
                addressNameText.setVisibility(View.VISIBLE);
                addressTelText.setVisibility(View.VISIBLE);
                addressStreetText.setVisibility(View.VISIBLE);
                addressNameText.setText(selectedAddress.getName());
                addressTelText.setText(selectedAddress.getTel());
                addressStreetText.setText(selectedAddress.getDetailAddress());
                calculateFee();
            }
        } else {
            if (customAttrView != null) {
                customAttrView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
