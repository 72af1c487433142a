/*
 * Shows a confirmation form for a reservation and turns it into a created order, then sends the
 * user on to payment, a success screen or the order detail. onCreate reads a ReserveOrder, an
 * optional Waiter and a Gson-encoded ReserveItem from the intent, binds every view and asks the
 * server for a fee calculation. Each change to the count, voucher, payment switches or chosen slot
 * calls refreshFee again, and a sequence counter drops replies that are no longer current. Pickers
 * and child screens report back through request codes in onActivityResult, which updates both the
 * on-screen fields and reserveOrder. submitOrder checks the inputs, copies the form into
 * reserveOrder and calls createOrder.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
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

@Deprecated
public class ReserveConfirmOldActivity extends ReserveBaseActivity implements View.OnClickListener{
    /**
     * View fields filled by bindItemViews; most of them are read again later by the fee, picker
     * and result handlers.
     */
    private ImageView itemIcon;
    private TextView itemTitle, orderAddressText, reserveUnit;
    private RelativeLayout timeLayout, waiterLayout;
    private LinearLayout customAttrLayout;
    private View hotelTimeLayout;
    private TextView hotelTimeStart, hotelTimeEnd, hotelTimeText;
    private ImageButton minusButton;
    private ImageButton plusButton;
    private EditText numEdit;
    private TextView timeDisplay, subInfoText, reserveMoneyText, reservePriceTotalText;
    private TextView reserveNumLabel, moneyLabel;
    private RelativeLayout subLayout;
    private Button reserveButton;
    /**
     * The order being edited. It comes from the intent, each picker result changes it, and
     * submitOrder replaces it with the server's copy once createOrder succeeds.
     */
    private ReserveOrder reserveOrder;
    private ReserveItem reserveItem;
    /**
     * Weekday numbers (1 = Monday … 7 = Sunday) split once from the item's comma-separated
     * valid-date string and then cached for later date picks.
     */
    private ArrayList<String> validDays;
    private String storeId, storeName, durationKey, durationDate, durationTime;
    private ReserveCustomAttrHelper customAttrHelper;

    /**
     * maxNum caps the count that plus and submit accept. bindItemViews sets it from the item's
     * range, and a slot pick sets it from the slot. 99999 is used as "no cap" and is also the
     * ceiling of the input field. currentCount is the span for type-1 items and the quantity for
     * all others.
     */
    private int maxNum = 99999, currentCount = 1;
    private String selectedDate, selectedTime;
    /**
     * validToday and validNextDay record whether the picked date is allowed as a listed day or as
     * the day after a listed day. isTimeSelectable needs at least one of them set. pickingDate
     * makes sure only one date callback is handled per dialog shown.
     */
    private boolean timeSelected = false, validToday = false, validNextDay = false, pickingDate = true;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Both flags are cleared before any check, so a rejected or ignored pick never leaves
            // stale validity from the last date.
            validToday = false;
            validNextDay = false;
            // Only the first callback after showDatePicker gets through, because showDatePicker is
            // what sets pickingDate back to true.
            if (pickingDate) {
                pickingDate = false;
                // DatePicker months start at 0, so 1 is added. The date string has no zero
                // padding, for example year, 3, 5 gives "year-3-5".
                month = month + 1;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    selectedDate = year + "-" + month + "-" + dayOfMonth;
                    Date date = sdf.parse(selectedDate);
                    //判断今天是周几,传入的月-1,周几:1-7
                    Calendar calendar = Calendar.getInstance();
                    // Calendar counts DAY_OF_WEEK from Sunday = 1 to Saturday = 7. The next lines
                    // turn that into Monday = 1 … Sunday = 7 to match validDays: Wednesday (4)
                    // becomes 3 and Sunday (1) becomes 7.
                    calendar.setTime(date);
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    if (day == Calendar.SUNDAY) {
                        day = 7;
                    } else {
                        day = day - 1;
                    }
                    //看看是有效日期内
                    if (reserveItem.getValidDate() != null && !reserveItem.getValidDate().isEmpty()) {
                        // The cache is built on the first pick only. Later picks reuse the same
                        // list even if the item's valid-date string has changed.
                        if (validDays == null) {
                            validDays = new ArrayList<>();
                            validDays.addAll(Arrays.asList(reserveItem.getValidDate().split(",")));
                        }
                        if (validDays.contains(String.valueOf(day))) {
                            validToday = true;
                        }
                        // If the valid-time text contains the next-day marker, a window may run
                        // past midnight. A day then also counts when the day before it is listed.
                        // Listed day 7 gives 8 % 7 = 1, so a Sunday window spills into Monday.
                        if (reserveItem.getValidTime().contains(getString(R.string.activity_reserve_next_day))) {
                            for (int i = 0; i < validDays.size(); i++) {
                                int nextDay = Integer.valueOf(validDays.get(i)) + 1;
                                if (nextDay > 7) {
                                    nextDay = nextDay % 7;
                                }
                                if (day == nextDay) {
                                    validNextDay = true;
                                    break;
                                }
                            }
                        }

                        // On a rejected day the method returns before the time picker opens.
                        // selectedDate keeps the rejected value but the on-screen text is not
                        // refreshed.
                        if (!validToday && !validNextDay) {//无效
                            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                            return;
                        }
                    } else {
                        // With no valid-date list every weekday is allowed. The next-day flag
                        // still follows the valid-time text so late windows can spill past
                        // midnight.
                        validToday = true;
                        validNextDay = reserveItem.getValidTime() != null && reserveItem.getValidTime().contains(getString(R.string.activity_reserve_next_day));
                    }
                    // The date appears first with an empty time slot, and then the time picker
                    // opens to finish the selection.
                    refreshDateTimeText();
                    showTimePicker();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The time is built from the resource format, and isTimeSelectable parses it as
            // "HH:mm".
            selectedTime = String.format(getString(R.string.activity_reserve_time_format), hourOfDay, minute);
            // With no valid-time rule any time is accepted. Otherwise the combined date and time
            // must be in the future and inside the window. A ParseException is only printed, so
            // timeSelected stays false.
            if (reserveItem.getValidTime() != null) {
                try {
                    if (isTimeSelectable(selectedTime)) {
                        refreshDateTimeText();
                        timeSelected = true;
                    } else {
                        // Both flags are cleared after an out-of-range time, so the user has to
                        // start again from the date picker by tapping the time row.
                        validToday = false;
                        validNextDay = false;
                        ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                refreshDateTimeText();
                timeSelected = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_reserve_old_confirm);

        // The intent extras are "order" (Serializable ReserveOrder), "waiterInfo" (optional
        // Waiter) and "reserveItem" (JSON). initViews reads reserveItem with no null checks, so
        // the JSON extra has to be present.
        reserveOrder = (ReserveOrder) getIntent().getSerializableExtra("order");
        waiter = (Waiter) getIntent().getSerializableExtra("waiterInfo");
        String itemJson = getIntent().getStringExtra("reserveItem");
        if (!TextUtils.isEmpty(itemJson)) {
            reserveItem = new Gson().fromJson(itemJson, ReserveItem.class);
        }
        // Views must be bound before loadDefaultAddress runs, because its reply writes into the
        // contact EditTexts that bindAddressViews looks up.
        initViews();
        loadDefaultAddress();
    }

    private void initViews() {
        // The order of these calls matters. bindItemViews sets the count text, and that fires the
        // count watcher, which calls refreshFee. refreshFee then reads the voucher layout and
        // switches, so bindVoucherAndPayViews has to run first.
        setupToolbar();

        bindVoucherAndPayViews();
        bindItemViews();
        setupCustomAttr();
        bindAddressViews();

        // An explicit fee request for the first state. showInitialPrice fills the price text from
        // the order's pay money until a fee reply replaces it.
        refreshFee();
        showInitialPrice();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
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
     * Builds the extra-attribute inputs through ReserveCustomAttrHelper. When the item has none,
     * customAttrHelper stays null, and submitOrder and onActivityResult both check for that.
     */
    private void setupCustomAttr() {
        List<ReserveCustomAttr> customAttrs = reserveItem.getCustomAttr();
        customAttrLayout = findViewById(R.id.ll_custom_attr);
        if (customAttrs == null || customAttrs.isEmpty()) {
            customAttrLayout.setVisibility(View.GONE);
        } else {
            customAttrHelper = new ReserveCustomAttrHelper(this);
            customAttrHelper.bindAttrs(customAttrLayout, customAttrs, 0, false, true);
        }
    }

    private void bindItemViews() {
        itemIcon = findViewById(R.id.iv_order_icon);
        itemTitle =  findViewById(R.id.item_order_title);
        orderAddressText = findViewById(R.id.tv_order_address);
        timeLayout =  findViewById(R.id.time_layout);
        hotelTimeLayout = findViewById(R.id.hotel_time_layout);
        hotelTimeStart = findViewById(R.id.hotel_time_start);
        hotelTimeEnd = findViewById(R.id.hotel_time_end);
        hotelTimeText = findViewById(R.id.hotel_time);
        minusButton = findViewById(R.id.minus);
        plusButton = findViewById(R.id.plus);
        numEdit = findViewById(R.id.num);
        timeDisplay = findViewById(R.id.time_display);
        reserveNumLabel = findViewById(R.id.reserve_num_label);
        subLayout =  findViewById(R.id.sub_layout);
        subInfoText =  findViewById(R.id.sub_info);
        reserveMoneyText =  findViewById(R.id.reserve_money);
        reservePriceTotalText = findViewById(R.id.reserve_confirm_price_total);
        reserveButton = findViewById(R.id.reserve_now);
        // The original total gets a strike-through so it reads as the pre-discount price beside
        // the real price.
        reservePriceTotalText.setPaintFlags(reservePriceTotalText.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        reserveUnit = findViewById(R.id.reserve_unit);
        moneyLabel = findViewById(R.id.money_label);
        progressBar =  findViewById(R.id.progress_bar);
        waiterLayout = findViewById(R.id.waiter_layout);
        waiterLabel = findViewById(R.id.tv_waiter);
        waiterNameText = findViewById(R.id.tv_waiter_name);
        waiterIcon = findViewById(R.id.iv_waiter_icon);

        waiterLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        subLayout.setOnClickListener(this);
        reserveButton.setOnClickListener(this);
        findViewById(R.id.hotel_time_layout).setOnClickListener(this);

        numEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is ignored, so currentCount keeps its last value while the user
                // clears the text to retype it.
                if (!TextUtils.isEmpty(s)) {
                    int tempResult = Integer.valueOf(s.toString());
                    if (tempResult < 1) {
                        // setText inside the watcher fires the watcher again with the corrected
                        // text. That run sets currentCount and calls refreshFee too, and the
                        // sequence counter makes sure only the last request's reply is applied.
                        numEdit.setText(String.valueOf(1));
                        numEdit.setSelection(String.valueOf(1).length());
                        tempResult = 1;
                    } else if (tempResult > Math.min(maxNum, 99999)) {
                        tempResult = Math.min(maxNum, 99999);
                        numEdit.setText(String.valueOf(tempResult));
                        numEdit.setSelection(String.valueOf(tempResult).length());
                        if (maxNum < 99999) {
                            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
                        }
                    }
                    currentCount = tempResult;
                    refreshFee();
                }
            }
        });
        // The cursor stays hidden until the field is touched, and it is hidden again on the
        // keyboard's Done action and on plus or minus.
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

        // The unit label starts hidden, so type-1 items, which count span rather than quantity,
        // never show it.
        reserveUnit.setVisibility(View.GONE);
        if (reserveItem.getType() == 1) {
            reserveNumLabel.setText(R.string.activity_reserve_detail_reserve_product);
            // For type-1 items the starting count is parsed from the order's range string, so that
            // string has to be an integer.
            currentCount = Integer.parseInt(reserveOrder.getRange());
        } else {
            reserveNumLabel.setText(R.string.activity_reserve_detail_count);
            currentCount = reserveOrder.getOrderQuantity();
            if(TextUtils.isEmpty(reserveItem.getQuantityUnit())){
                reserveUnit.setVisibility(View.GONE);
            }else{
                reserveUnit.setVisibility(View.VISIBLE);
                reserveUnit.setText(String.format(getString(R.string.text_reserve_unit),reserveItem.getQuantityUnit()));
            }
        }
        // This fires the count watcher before maxNum is worked out below. At that moment maxNum
        // still holds its previous value (99999 at first), so the starting count is only clamped
        // to 1..99999.
        numEdit.setText(String.valueOf(currentCount));
        String tempMoneyLabel = reserveItem.getAliasForDeposit();
        if (!TextUtils.isEmpty(tempMoneyLabel)) {
            moneyLabel.setText(tempMoneyLabel + ":");
        }
        // The store row is hidden only when the item is tied to specific stores but provides no
        // store list to choose from.
        if (!reserveItem.isSupportAllStore()) {
            if (reserveItem.getAmaStore() == null || (reserveItem.getAmaStore() != null && reserveItem.getAmaStore().size() == 0)) {
                subLayout.setVisibility(View.GONE);
            }
        }
        String tempRange = reserveItem.getRange();
        // Items booked by slot list or by day range get no cap here. Otherwise the range string
        // sets the cap: "1-10" takes its last part, 10, and a value that is non-numeric or 0 falls
        // back to 99999.
        if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
            maxNum = 99999;
        } else if (reserveItem.getReserveDurationDay() != null && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate()) && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
            maxNum = 99999;
        } else if (!TextUtils.isEmpty(tempRange)) {
            if (tempRange.contains("-")) {
                String[] splitRange = tempRange.split("-");
                tempRange = splitRange[splitRange.length - 1];
                try {
                    maxNum = Integer.parseInt(tempRange);
                } catch (Exception ex) {
                    maxNum = 99999;
                }
            } else {
                try {
                    maxNum = Integer.parseInt(tempRange);
                    if (maxNum == 0) {
                        maxNum = 99999;
                    }
                } catch (Exception ex) {
                    maxNum = 99999;
                }
            }
            if (maxNum == 0) {
                maxNum = 99999;
            }
        }
        //初始化时间、地址
        durationDate = reserveOrder.getDurationDate();
        durationTime = reserveOrder.getDurationTime();
        // There are three display modes. With neither date nor time, the expire timestamp is
        // shown. With a date but no time, a day range is shown, or the hotel layout for order type
        // 2. With a time, a booked slot is shown, and its key and cap come from the order.
        if (TextUtils.isEmpty(durationDate) && TextUtils.isEmpty(durationTime)) {
            String timeStamp = DateFormatUtils.format(reserveOrder.getExpireDate(), "yyyy-MM-dd HH:mm");
            timeDisplay.setText(timeStamp);
        } else if (!TextUtils.isEmpty(durationDate) && TextUtils.isEmpty(durationTime)) {
            if (reserveOrder.getType() == 2) {
                timeLayout.setVisibility(View.GONE);
                hotelTimeLayout.setVisibility(View.VISIBLE);
                String tempDate = reserveOrder.getFormattedDurationDate(this);
                // A 10-character formatted date is one day, so start and end are the same. A
                // longer one is read as two 10-character dates with one separator character
                // between them, taken at [0,10) and [11,…).
                if (tempDate.length() == 10) {
                    hotelTimeStart.setText(tempDate);
                    hotelTimeEnd.setText(tempDate);
                } else {
                    hotelTimeStart.setText(tempDate.substring(0, 10));
                    hotelTimeEnd.setText(tempDate.substring(11));
                }

                // Nights are the "_"-separated parts of durationDate minus one, with a minimum of
                // 1. "d1_d2_d3" gives 2, and a single "d1" gives 0, which becomes 1.
                int day = durationDate.split("_").length - 1;
                if (day == 0) day = 1;
                hotelTimeText.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), day));
            } else {
                String tempDate = reserveOrder.getFormattedDurationDate(this);
                timeDisplay.setText(tempDate);
            }
        } else {
            durationKey = reserveOrder.getDurationKey();
            // When a slot is already booked, its own capacity replaces the cap taken from the
            // range above.
            maxNum = reserveOrder.getDurationMax();
            timeDisplay.setText(durationDate + " " + durationTime);
        }
        storeId = reserveOrder.getStoreId();
        storeName = reserveOrder.getStoreName();
        subInfoText.setText(storeName);

        //初始化预约金基本内容
        ImageLoader2.with(this).load(ImageUrlUtils.getImageUrl(this, reserveItem.getPic(), 86, 86))
                .placeholder(R.drawable.def_item)
                .crop(true)
                .error(R.drawable.def_item).into(itemIcon);
        // The item icon is requested at 86×86 and cropped, with def_item shown while loading and
        // on error.
        itemTitle.setText(reserveItem.getName());
        orderAddressText.setText(reserveItem.getSubTitle());

        // The staff row appears only for items that expose their server. The label uses the item's
        // alias when it has one, and a waiter passed in the intent fills the name and a round
        // 32×32 avatar.
        if (reserveItem.isVisualizeServer()) {
            waiterLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(reserveItem.getServerAlias())) {
                waiterLabel.setText(String.format(getString(R.string.choose_reserve_by_alias), reserveItem.getServerAlias()));
            } else {
                waiterLabel.setText(getString(R.string.choose_reserve_waiter));
            }
            if (waiter != null) {
                waiterNameText.setText(waiter.getUsername());
                ImageLoader2.with(this).load(ImageUrlUtils.getImageUrl(this, waiter.getAccountImage(), 32, 32))
                        .error(R.drawable.ic_timeline_head)
                        .placeholder(R.drawable.ic_timeline_head)
                        .circle()
                        .into(waiterIcon);
            }
        } else {
            waiterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Voucher and payment-option state. voucherId is empty when no voucher is chosen, and
     * voucherPrice is in cents (shown divided by 100). balanceOn, prepayCardOn and integralOn copy
     * the switches and go into both the fee request and the final order.
     */
    RelativeLayout voucherLayout;

    RelativeLayout balanceLayout, integralLayout, prepayCardLayout, integralDetailLayout;
    SwitchCompat balanceSwitch, prepayCardSwitch, integralSwitch;
    TextView integralRuleText;
    boolean balanceOn, prepayCardOn, integralOn;
    TextView voucherValueText, voucherCountText, balanceUsedText, prepayUsedText, integralUsedText;
    private ProgressBar progressBar;
    private int voucherCount;
    private String voucherId;
    private long voucherPrice;

    private void bindVoucherAndPayViews() {
        voucherLayout = findViewById(R.id.voucher_layout);

        voucherCountText = findViewById(R.id.order_voucher_count);
        voucherValueText = findViewById(R.id.order_voucher_value);

        integralLayout = findViewById(R.id.integral_layout);
        integralSwitch = findViewById(R.id.integral_switch);
        integralUsedText = findViewById(R.id.integral_used);
        integralDetailLayout = findViewById(R.id.integral_layout_2);
        integralRuleText = findViewById(R.id.integral_rule);

        balanceLayout = findViewById(R.id.balance_layout_0);
        balanceSwitch = findViewById(R.id.balance_switch);
        balanceUsedText = findViewById(R.id.balance_used);

        prepayCardLayout = findViewById(R.id.pre_pay_card_layout);
        prepayCardSwitch = findViewById(R.id.pre_pay_switch);
        prepayUsedText = findViewById(R.id.label_pre_pay_used);

        // Runs before any fee reply has come back, so voucherCount is 0 here. That branch resets
        // voucherId and voucherPrice to their empty defaults.
        refreshVoucherView();
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the voucher list with the current item, count, date and selection. The
                // reply under request code 20 sets voucherId and voucherPrice, and then the fee is
                // recalculated.
                Intent intent = new Intent(ReserveConfirmOldActivity.this, UseVoucherListActivity.class);
                intent.putExtra("reserve_id", reserveItem.getId());
                intent.putExtra("reserve_type", reserveItem.getType());
                intent.putExtra("voucherId", voucherId);
                intent.putExtra("reserve_count", currentCount);
                intent.putExtra("reserve_durationDate", reserveOrder.getDurationDate());
                startActivityForResult(intent, 20);
            }
        });

        //积分
        if (getResources().getInteger(R.integer.integral_available) == 1
                && !TextUtils.isEmpty(UserManager.getInstance().getToken(this)) && reserveItem.isSupportIntegralPay()) {
            // Points are offered only when the resource flag is 1, a login token exists and the
            // item allows points pay. When the row is hidden the switch is never toggled, so
            // integralOn stays false.
            integralLayout.setVisibility(View.VISIBLE);
            integralDetailLayout.setVisibility(View.GONE);
            integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each switch listener stores the new state and shows or hides its "used"
                    // line, and then refreshFee asks the server what that option actually deducts.
                    integralOn = isChecked;
                    if (isChecked) {
                        integralUsedText.setVisibility(View.VISIBLE);
                    }else{
                        integralUsedText.setVisibility(View.GONE);
                        integralDetailLayout.setVisibility(View.GONE);
                    }
                    refreshFee();
                }
            });
        } else {
            integralLayout.setVisibility(View.GONE);
            integralDetailLayout.setVisibility(View.GONE);
        }
        //余额
        if (getResources().getInteger(R.integer.balance_available) == 1
                && !TextUtils.isEmpty(UserManager.getInstance().getToken(this)) && reserveItem.isSupportBalancePay()) {
            // Balance follows the same three-part rule as points: the resource flag, a login
            // token, and item support.
            balanceLayout.setVisibility(View.VISIBLE);
            balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    balanceOn = isChecked;
                    if (isChecked) {
                        balanceUsedText.setVisibility(View.VISIBLE);
                    }else {
                        balanceUsedText.setVisibility(View.GONE);
                    }
                    refreshFee();
                }
            });
        } else {
            balanceLayout.setVisibility(View.GONE);
        }

        //预付卡
        String token = UserManager.getInstance().getToken(this);
        if (!TextUtils.isEmpty(token) && reserveItem.isSupportPrecardPay()) {
            prepayCardLayout.setVisibility(View.VISIBLE);
            prepayCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prepayCardOn = isChecked;
                    if (isChecked) {
                        prepayUsedText.setVisibility(View.VISIBLE);
                    }else {
                        prepayUsedText.setVisibility(View.GONE);
                    }

                    refreshFee();
                }
            });
        } else {
            prepayCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the available-voucher count and, once a voucher is chosen, its value. voucherPrice is
     * in cents, so 1500 is passed to the format as 15.0.
     */
    private void refreshVoucherView() {
        if (voucherCount > 0) {
            voucherValueText.setText(R.string.activity_reserve_voucher_no_voucher);
            voucherCountText.setVisibility(View.VISIBLE);
            voucherCountText.setText(String.format(getString(R.string.activity_reserve_voucher_available_voucher_count), voucherCount));
            if (!TextUtils.isEmpty(voucherId)) {
                voucherValueText.setVisibility(View.VISIBLE);
                voucherValueText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_voucher_price), voucherPrice / 100f));
                PriceFormatter.highlightPrice(voucherValueText);
                voucherValueText.setTextColor(getResources().getColor(R.color.normal_font_color));
            } else {
                voucherValueText.setVisibility(View.GONE);
            }
        } else {
            // When the server reports no usable vouchers, any earlier choice is dropped. The next
            // fee request and the order are then sent without a voucher.
            voucherId = "";
            voucherPrice = 0;
            voucherCountText.setVisibility(View.GONE);
            voucherValueText.setVisibility(View.VISIBLE);
            voucherValueText.setText(R.string.activity_reserve_voucher_no_voucher);
            voucherValueText.setTextColor(getResources().getColor(R.color.normal_hint_color));
        }
    }

    /**
     * Asks the server to price the current selection and locks the voucher row, switches and
     * submit button until an up-to-date reply arrives.
     */
    private void refreshFee() {
        voucherLayout.setClickable(false);
        balanceSwitch.setClickable(false);
        prepayCardSwitch.setClickable(false);
        integralSwitch.setClickable(false);
        reserveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // Each call takes a new sequence number, and a reply is applied only if its number is
        // still the latest. If the count goes 1→2→3 quickly, only the third request's reply
        // updates the screen, and the controls stay locked until it arrives.
        final int requestSeq = ++feeRequestSeq;
        int orderSpan = 0, orderCount = 0;
        // The same currentCount is sent as the span for type-1 items and as the quantity for all
        // other items, and the unused one is sent as 0.
        if (reserveItem.getType() == 1) {
            orderSpan = currentCount;
        } else {
            orderCount = currentCount;
        }
        ReserveApi2.getInstance().calculateFee(reserveItem.getId(),
                voucherId,
                balanceOn,
                integralOn,
                prepayCardOn,
                reserveOrder.getDurationDate(),
                null,
                reserveOrder.getDurationKey(),
                orderSpan,
                orderCount,
                new ResponseHandler.ResultCallback<ReserveOrderCalFee>(){
                    @Override
                    public void onSuccess(ReserveOrderCalFee reserveOrderCalFee) {
                        if (requestSeq != feeRequestSeq) {
                            return;
                        }
                        // Controls are unlocked first, and then updateSubmitEnabled may disable
                        // the submit button again while the contact fields are still incomplete.
                        voucherLayout.setClickable(true);
                        balanceSwitch.setClickable(true);
                        prepayCardSwitch.setClickable(true);
                        integralSwitch.setClickable(true);
                        reserveButton.setEnabled(true);
                        updateSubmitEnabled();
                        progressBar.setVisibility(View.GONE);
                        feeResult = reserveOrderCalFee;
                        if (!TextUtils.isEmpty(voucherId)) {
                            // The server's figure replaces the one the voucher list returned, but
                            // only while a voucher is chosen.
                            voucherPrice =  reserveOrderCalFee.getUsedVoucher();
                        }
                        if (balanceOn) {
                            long usedBalance = reserveOrderCalFee.getUsedBalance();//已使用余额
                            // Used balance and prepaid amounts come back in cents and are divided
                            // by 100 for display. Points are shown as returned, together with the
                            // member's total points and the exchange rule.
                            balanceUsedText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_balance_used), usedBalance / 100f));
                        }
                        if (prepayCardOn) {
                            long usedPrepay = reserveOrderCalFee.getUsedPrepay();//已使用预付卡
                            prepayUsedText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_pre_pay_card_used), usedPrepay / 100f));
                            PriceFormatter.highlightDeduction(prepayUsedText);
                        }
                        if (integralOn) {
                            integralUsedText.setText(String.format(getString(R.string.pro_activity_order_confirm_adapter_integral_used), reserveOrderCalFee.getUsedIntegral()));
                            integralDetailLayout.setVisibility(View.VISIBLE);
                            integralRuleText.setText(String.format(getString(R.string.reserve_integral_rule), reserveOrderCalFee.getIntegralOfMember(), reserveOrderCalFee.getIntegralExchangeRule(),reserveOrderCalFee.getUsedIntegral()));
                        }
                        // The voucher row is refreshed from the server's available count. A count
                        // of 0 clears the chosen voucher in refreshVoucherView.
                        voucherCount = reserveOrderCalFee.getAvailableVoucherCount();
                        refreshVoucherView();
                        showPrice(reserveOrderCalFee.getRealPrice(), reserveOrderCalFee.getOriginPrice());
                    }

                    @Override
                    public void onError(Throwable error) {
                        progressBar.setVisibility(View.GONE);
                        // The error is shown when checkNetwork() returns true; otherwise
                        // netErrorShown is reset to false.
                        if (checkNetwork()) {
                            ToastUtils2.showError(ReserveConfirmOldActivity.this, error);
                        }else {
                            netErrorShown = false;
                        }
                    }
                });
    }

    @Override
    protected void onNetworkChanged(boolean connected) {
        super.onNetworkChanged(connected);
        if (connected) {
            if (!reserveButton.isEnabled()) {
                refreshFee();
            }
        }
    }

    private ReserveOrderCalFee feeResult;
    private int feeRequestSeq;

    /**
     * Until the first fee reply arrives, the real and original prices both show the order's pay
     * money.
     */
    private void showInitialPrice() {
        long realPrice = reserveOrder.getPayMoney();
        showPrice(realPrice, realPrice);
    }

    /**
     * Both amounts are formatted by PriceFormatter and highlighted, and the total keeps the
     * strike-through set in bindItemViews.
     */
    private void showPrice(long realPrice, long originPrice) {
        String priceStr = String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(realPrice));
        String totalStr = String.format(getString(R.string.activity_reserve_price_total), PriceFormatter.formatPrice(originPrice));
        reserveMoneyText.setText(priceStr);
        PriceFormatter.highlightPrice(reserveMoneyText);
        reservePriceTotalText.setText(totalStr);
        PriceFormatter.highlightPrice(reservePriceTotalText);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The time row uses the same three-way split as the maxNum setup. A slot list opens
        // DateChooseActivity (11), a day range opens DateDurationChooseActivity (14), and anything
        // else uses the built-in date and time pickers.
        if (viewId == R.id.time_layout) {
            if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
                Intent intent = new Intent(ReserveConfirmOldActivity.this, DateChooseActivity.class);
                intent.putExtra("intent_key_reserve_id", reserveItem.getId());
                intent.putExtra("intent_key_current_range", currentCount);
                intent.putExtra("intent_key_reserve_type", reserveItem.getType());
                startActivityForResult(intent, 11);
            } else if (reserveItem.getReserveDurationDay() != null && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate()) && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
                Intent intent = new Intent(ReserveConfirmOldActivity.this, DateDurationChooseActivity.class);
                intent.putExtra("intent_key_current_range", currentCount);
                intent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
                startActivityForResult(intent, 14);
            } else {
                showDatePicker();
            }
        } else if (viewId == R.id.hotel_time_layout) {
            // The hotel range picker (16) gets the shown start and end only when both are
            // non-empty, so it can open on the current stay.
            Intent intent = new Intent(ReserveConfirmOldActivity.this, DateDurationChooseActivity.class);
            intent.putExtra("intent_key_reserve_type", reserveItem.getType());
            intent.putExtra("intent_key_current_range", currentCount);
            intent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
            if (!hotelTimeStart.getText().toString().isEmpty() && !hotelTimeEnd.getText().toString().isEmpty()) {
                intent.putExtra("intent_key_current_start", hotelTimeStart.getText());
                intent.putExtra("intent_key_current_end", hotelTimeEnd.getText());
            }
            startActivityForResult(intent, 16);
        } else if (viewId == R.id.minus) {
            // Plus and minus change the text through setText, and the count watcher then re-clamps
            // the count and reprices it.
            numEdit.setCursorVisible(false);
            decreaseCount();
        } else if (viewId == R.id.plus) {
            numEdit.setCursorVisible(false);
            increaseCount();
        } else if (viewId == R.id.sub_layout) {
            // The store list goes out as an extra, and request code 10 returns an index into that
            // same list.
            ArrayList<ReserveStore> reserveStores = reserveItem.getAmaStore();
            Intent intent = new Intent(ReserveConfirmOldActivity.this, ReserveStoreActivity.class);
            intent.putExtra("stores", reserveStores);
            startActivityForResult(intent, 10);
        } else if (viewId == R.id.reserve_now) {
            submitOrder();
        } else if (viewId == R.id.waiter_layout) {
            // The waiter picker (15) gets the item's server alias, or the default waiter label,
            // and the current waiter's id when one is set.
            Intent chooseWaiterIntent = new Intent(ReserveConfirmOldActivity.this, ChooseWaiterActivity.class);
            chooseWaiterIntent.putExtra("reserve_id", reserveItem.getId());
            if (!TextUtils.isEmpty(reserveItem.getServerAlias())) {
                chooseWaiterIntent.putExtra("waiter_alias", reserveItem.getServerAlias());
            } else {
                chooseWaiterIntent.putExtra("waiter_alias", getString(R.string.reserve_waiter));
            }
            if (waiter != null)
                chooseWaiterIntent.putExtra("waiter_id", waiter.getId());
            startActivityForResult(chooseWaiterIntent, 15);
        }
    }

    private void showDatePicker() {
        // The earlier selection is cleared and pickingDate is re-armed, so the next date callback
        // gets handled.
        selectedDate = "";
        selectedTime = "";
        pickingDate = true;
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.datepicker, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is the current instant, so days before today cannot be picked. A time
        // earlier today is rejected later by isTimeSelectable.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        dialog.show();
    }

    private void showTimePicker() {
        timeSelected = false;
        selectedTime = "";
        Calendar calendar = Calendar.getInstance();
        // Opens a 24-hour time picker set to the current time. timeSelected becomes true only if
        // the chosen time passes validation.
        new TimePickerDialog(this, R.style.datepicker, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void refreshDateTimeText() {
        // Until a time is picked this shows the date followed by a space, and submitOrder cannot
        // parse that text as a full timestamp.
        timeDisplay.setText(selectedDate + " " + selectedTime);
    }

    /**
     * Checks a picked "HH:mm" against the picked date and the item's valid window. At least one of
     * validToday and validNextDay must be true, because the log line below formats today's bounds.
     * dateSetListener makes sure of this before it opens the time picker.
     */
    private boolean isTimeSelectable(String time) throws ParseException {
        //判断当前时间，早于当前时间的直接返回false
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The full date and time are compared with the current moment first, so a time earlier
        // today is rejected whatever the window says.
        String checkTime = selectedDate + " " + time;
        Date checkDate = sdf.parse(checkTime);
        Date nowDate = Calendar.getInstance().getTime();
        if (checkDate.before(nowDate)) {
            return false;
        }

        //判断是否在选择时间范围内
        if (reserveItem.getValidTime().isEmpty()) {
            // An empty valid-time text puts no limit on the time of day.
            return true;
        } else {//当前点击日期或者前一天中包含有效日
            // Parsing with "HH:mm" alone gives Dates on a single fixed day, so the comparisons
            // below look only at the time of day.
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            Date checkTime2 = sdf2.parse(time);
            String validTime = reserveItem.getOriginValidTime();
            String[] strings = validTime.split("-");

            Date todayValidStartTime = null, todayValidEndTime = null, nextDayValidStartTime = null, nextDayValidEndTime = null;
            // Start bounds: a listed day uses the window's start. A day that is valid only as the
            // day after a listed day starts at 00:00. When both apply, a second window starting at
            // 00:00 covers the spill from the day before.
            if (validToday) {
                todayValidStartTime = sdf2.parse(strings[0]);
                if (validNextDay) {
                    nextDayValidStartTime = sdf2.parse("00:00");
                }
            } else {
                if (validNextDay) {
                    todayValidStartTime = sdf2.parse("00:00");
                }
            }

            // For "22:00-02:00" on a listed day, end 02:00 is not after 22:00, so it moves 24
            // hours on. 23:30 then fits, but 01:00 fits only through the next-day window, which
            // runs from 00:00 to 02:00.
            if (validToday) {
                todayValidEndTime = sdf2.parse(strings[1]);
                // the range crosses midnight
                if (todayValidStartTime.getTime() >= todayValidEndTime.getTime()) {
                    todayValidEndTime = new Date(todayValidEndTime.getTime() + 24 * 60 * 60 * 1000);
                }
                if (validNextDay) {
                    nextDayValidEndTime = sdf2.parse(strings[1]);
                }
            } else {
                if (validNextDay) {
                    todayValidEndTime = sdf2.parse(strings[1]);
                }
            }

            ToastUtils2.log("checkTimeSelected " + sdf2.format(todayValidStartTime) + "   " + sdf2.format(checkTime2) + "   " + sdf2.format(todayValidEndTime));
            // Both bounds are inclusive, and a time passes if it fits either today's window or the
            // spill-over window.
            if ((checkTime2.getTime() <= todayValidEndTime.getTime() && checkTime2.getTime() >= todayValidStartTime.getTime()) ||
                    (nextDayValidStartTime != null && nextDayValidEndTime != null && checkTime2.getTime() <= nextDayValidEndTime.getTime() && checkTime2.getTime() >= nextDayValidStartTime.getTime())) {
                return true;
            } else {
                return false;
            }
        }
    }

    private void decreaseCount() {
        // The count never goes below 1. setText fires the count watcher, which stores the count
        // and reprices it again.
        if (currentCount > 1) {
            currentCount -= 1;
            numEdit.setText(String.valueOf(currentCount));
        }
    }

    private void increaseCount() {
        // Plus stops at maxNum and shows the max toast instead of going past it.
        if (currentCount + 1 <= maxNum) {
            if (reserveItem.getType() == 1) {
                currentCount += 1;
                numEdit.setText(String.valueOf(currentCount));
            } else {
                currentCount += 1;
                numEdit.setText(String.valueOf(currentCount));
            }
        } else {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
        }
    }

    /**
     * Contact-form views used by bindAddressViews, loadDefaultAddress and updateSubmitEnabled.
     * waiter is the chosen server. It comes from the intent or ChooseWaiterActivity, and
     * submitOrder sends its id.
     */
    TextView remarkLabel, useAddressText, addressLabel;
    EditText phoneEdit, usernameEdit, addressEdit, remarkEdit;
    ImageView usernameClear, phoneClear, remarkClear, addressClear, waiterIcon;
    TextView waiterNameText, waiterLabel;
    private View addressView;
    private RelativeLayout addressLayout;
    Waiter waiter = null;

    private void bindAddressViews() {
        useAddressText = findViewById(R.id.tv_use_address);
        usernameEdit = findViewById(R.id.username_et);
        phoneEdit = findViewById(R.id.phone_et);
        remarkEdit = findViewById(R.id.remark_et);
        remarkLabel = findViewById(R.id.remark_label);
        usernameClear = findViewById(R.id.username_clear);
        phoneClear = findViewById(R.id.phone_clear);
        remarkClear = findViewById(R.id.remark_clear);
        addressClear = findViewById(R.id.address_clear);

        addressView = findViewById(R.id.address_view);
        addressLayout = findViewById(R.id.address_layout);
        addressLabel = findViewById(R.id.address_label);
        addressEdit = findViewById(R.id.address_et);

        // Opens the saved-address list in choose mode, and the reply under request code 13 fills
        // phone, address and name.
        useAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReserveConfirmOldActivity.this, AddressActivity.class);
                intent.putExtra("intent_choose_key", true);
                startActivityForResult(intent, 13);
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
        addressClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressEdit.setText("");
            }
        });

        // The four focus listeners keep at most one clear button showing: the focused field's, and
        // only when that field has text.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(usernameEdit.getText().toString())) {
                    usernameClear.setVisibility(View.VISIBLE);
                    phoneClear.setVisibility(View.GONE);
                    remarkClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                } else {
                    usernameClear.setVisibility(View.GONE);
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.VISIBLE);
                    remarkClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                } else {
                    phoneClear.setVisibility(View.GONE);
                }
            }
        });
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(addressEdit.getText().toString())) {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.VISIBLE);
                    remarkClear.setVisibility(View.GONE);
                } else {
                    addressClear.setVisibility(View.GONE);
                }
            }
        });
        remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(remarkEdit.getText().toString())) {
                    usernameClear.setVisibility(View.GONE);
                    phoneClear.setVisibility(View.GONE);
                    addressClear.setVisibility(View.GONE);
                    remarkClear.setVisibility(View.VISIBLE);
                } else {
                    remarkClear.setVisibility(View.GONE);
                }
            }
        });

        // Each text watcher shows its clear button while the field has text, even when it does not
        // have focus, as after a prefill. It also rechecks whether submit can be enabled.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int inputCount = charSequence.length();
                if (inputCount > 0) {
                    usernameClear.setVisibility(View.VISIBLE);
                } else if (inputCount == 0) {
                    usernameClear.setVisibility(View.GONE);
                }
                updateSubmitEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int inputCount = charSequence.length();
                if (inputCount > 0) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else if (inputCount == 0) {
                    phoneClear.setVisibility(View.GONE);
                }
                updateSubmitEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int inputCount = charSequence.length();
                if (inputCount > 0) {
                    addressClear.setVisibility(View.VISIBLE);
                } else if (inputCount == 0) {
                    addressClear.setVisibility(View.GONE);
                }
                updateSubmitEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int inputCount = charSequence.length();
                if (inputCount > 0) {
                    remarkClear.setVisibility(View.VISIBLE);
                } else if (inputCount == 0) {
                    remarkClear.setVisibility(View.GONE);
                }
                updateSubmitEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Address-type orders (reserveType 1) show an address field. submitOrder stores it as the
        // remark and requires it, and the remark field is then saved as the sub-remark.
        if (reserveOrder.getReserveType() == 1) {
            addressView.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            addressLabel.setText(R.string.activity_do_reserve_address);
            remarkLabel.setText(R.string.activity_reserve_remark);
        } else {
            remarkLabel.setText(R.string.activity_reserve_remark);
        }
        // Sets the button's first state. With empty contact fields the submit button starts
        // disabled.
        updateSubmitEnabled();
    }

    private void loadDefaultAddress() {
        final String userId = UserManager.getInstance().getUserId(this);
        String token = UserManager.getInstance().getToken(this);
        // Guests, meaning an empty user id or "0", only get the phone number stored in
        // UserManager. Logged-in users have their default address fetched from the server.
        if (TextUtils.isEmpty(userId) || userId.equals("0")) {
            Object o = UserManager.getInstance().getValue(this, "phone");
            phoneEdit.setText(o == null ? "" : (String) o);
        } else {
            CommonRequests.getInstance().getAddress(token, userId, new ResponseHandler.ResultCallback<Address>() {
                @Override
                public void onSuccess(Address address) {
                    // Each setText fires the matching text watcher, so the clear buttons and the
                    // submit state update by themselves. A failed request is ignored and the
                    // fields stay empty.
                    phoneEdit.setText(address.getTel());
                    addressEdit.setText(address.getDetailAddress());
                    usernameEdit.setText(address.getName());
                    if(!TextUtils.isEmpty(address.getName())){
                        usernameEdit.setSelection(address.getName().length());
                    }
                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }
    }

    private ProgressDialog loadingDialog;

    /**
     * The dialog is created the first time it is shown. A hide request before that returns at
     * once, and the dialog is not reset by outside touches.
     */
    private void toggleLoading(boolean show) {
        if (loadingDialog == null) {
            if (!show) {
                return;
            }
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

    private void submitOrder() {
        // maxNum may have dropped since the count was set, for example after a slot pick, so the
        // cap is checked again here.
        if (currentCount > maxNum) {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
            return;
        }
        // Without a duration date, the expire time is parsed from the displayed "yyyy-MM-dd HH:mm"
        // text. If parsing fails, the order is not sent.
        if(TextUtils.isEmpty(durationDate)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long expireDateTime = 0;
            try {
                Date date = sdf.parse(timeDisplay.getText().toString());
                expireDateTime = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                return;
            }
            reserveOrder.setExpireDate(expireDateTime);
        }
        // check custom attr
        if (customAttrHelper != null) {
            // The custom-attribute helper does its own validation. It exists only when the item
            // has attributes.
            if (!customAttrHelper.validate()) {
                return;
            }
        }
        // The form is copied into reserveOrder before the address check below. An early return for
        // a missing address still leaves these values set on the order.
        reserveOrder.setCustomAttr(reserveItem.getCustomAttr());
        reserveOrder.setPhone(phoneEdit.getText().toString());
        reserveOrder.setContactName(usernameEdit.getText().toString());
        // The branch follows the order's reserveType. The fee request splits span and quantity by
        // the item's type, so the two do not have to match.
        if (reserveOrder.getReserveType() == 1) {
            reserveOrder.setRemark(addressEdit.getText().toString());
            reserveOrder.setRemarkSub(remarkEdit.getText().toString());
            reserveOrder.setRange(String.valueOf(currentCount));
            if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_do_reserve_toast_input_addr));
                return;
            }
        } else {
            reserveOrder.setRemark(remarkEdit.getText().toString());
            // Non-address orders send range "0" and carry the count as the order quantity.
            reserveOrder.setRange(String.valueOf(0));
            reserveOrder.setOrderQuantity(currentCount);
            if (!TextUtils.isEmpty(remarkEdit.getText().toString()))
                reserveOrder.setRemark(remarkEdit.getText().toString());
        }
        reserveOrder.setVoucherId(voucherId);
        reserveOrder.setBalanceSwitch(balanceOn);
        reserveOrder.setPrepayCardSwitch(prepayCardOn);
        reserveOrder.setIntegralSwitch(integralOn);
        if (waiter != null) {
            reserveOrder.setServerId(waiter.getId());
        }
        // The loading dialog stays up until createOrder replies, and both callbacks hide it.
        toggleLoading(true);
        ReserveApi2.getInstance().createOrder(reserveOrder, new ResponseHandler.ResultCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder tempOrder) {
                ToastUtils2.log("create Order success " + tempOrder.toString());
                // A reply without a bill number means the reservation was refused. The screen
                // shows a toast and closes.
                if (tempOrder.getBillNum() == null) {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_do_reserve_can_not_reserve));
                    toggleLoading(false);
                    finish();
                    return;
                }
                toggleLoading(false);
                reserveOrder = tempOrder;
                // Routing after creation: status 1 goes to payment. Otherwise a final amount of 0
                // goes to the success screen, and anything else opens the order detail. Only the
                // payment path keeps this activity open, waiting for request code 12.
                if (1 == tempOrder.getStatus()) {
                    goToPay(reserveOrder);
                } else if (tempOrder.getFinalAmount() == 0) {
                    Intent intent = new Intent(ReserveConfirmOldActivity.this, ReservePaySuccessActivity.class);
                    intent.putExtra("order", reserveOrder);
                    startActivity(intent);
                    finish();
                } else {
                    openOrderDetail();
                    finish();
                }
            }

            @Override
            public void onError(Throwable error) {
                toggleLoading(false);
                // Errors whose message contains "623" get the time-full toast, and any other error
                // goes to ToastUtils2.showError.
                if (error.getMessage() != null && error.getMessage().contains("623")) {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_do_reserve_time_full));
                } else {
                    ToastUtils2.showError(ReserveConfirmOldActivity.this, error);
                }
                ToastUtils2.log("create Order fail ");
            }
        });
    }

    /**
     * Opens the order detail for result 34. onActivityResult passes RESULT_OK from that screen
     * back to this activity's caller.
     */
    private void openOrderDetail() {
        Intent orderDetail = new Intent(ReserveConfirmOldActivity.this, ReserveOrderDetailActivity.class);
        orderDetail.putExtra("reserve_order_intent_key", reserveOrder);
        orderDetail.putExtra("id", reserveOrder.getId());
        startActivityForResult(orderDetail, 34);
    }

    /**
     * Starts payment with bill number, id, final amount and name, and the reply comes back under
     * request code 12.
     */
    private void goToPay(ReserveOrder reserveOrder) {
        Intent intent = new Intent(ReserveConfirmOldActivity.this, PayActivity.class);
        intent.putExtra("bilNum", reserveOrder.getBillNum());
        intent.putExtra("orderId", reserveOrder.getId());
        intent.putExtra("order_price", reserveOrder.getFinalAmount());
        intent.putExtra("order_subject", reserveOrder.getReserveName());


        try {
            String orderTime;
            // orderTime is built as "yyyy-MM-dd HH:mm:ss". With no duration date it is the expire
            // time plus ":00". With a date only it is the first 10 characters plus " 23:59:59".
            // With a slot it is the date plus the slot's start, so "09:00-10:00" gives "
            // 09:00:00".
            if (TextUtils.isEmpty(reserveOrder.getDurationDate())) {
                orderTime = DateFormatUtils.format(reserveOrder.getExpireDate(), "yyyy-MM-dd HH:mm").concat(":00");
            }else {
                if (TextUtils.isEmpty(reserveOrder.getDurationTime())) {
                    String dateTime = reserveOrder.getDurationDate().length() > 10 ? reserveOrder.getDurationDate().substring(0, 10) : reserveOrder.getDurationDate();
                    orderTime = dateTime.concat(" 23:59:59");
                }else {
                    String timeStr = reserveOrder.getDurationTime().split("-")[0];
                    orderTime = reserveOrder.getDurationDate().concat(" ").concat(timeStr).concat(":00");
                }
            }
            intent.putExtra("orderTime", orderTime);
        } catch (Exception e) {
            // If any step throws, the exception is printed and payment still starts, only without
            // the orderTime extra.
            e.printStackTrace();
        }
        // payType is 1 when ReserveApi2 has no mall id and 12 when it has one.
        if(TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())){
            intent.putExtra("payType", 1);
        }else{
            intent.putExtra("payType", 12);
        }
        startActivityForResult(intent, 12);
    }

    /**
     * Submit needs a non-blank name and a non-blank phone that passes PhoneUtils.isPhoneNumber.
     * Address-type orders also need a non-blank address.
     */
    private void updateSubmitEnabled() {
        boolean enabled = true;
        if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
            enabled = false;
        }
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                || !PhoneUtils.isPhoneNumber(phoneEdit.getText().toString())) {
            enabled = false;
        }
        if (reserveOrder.getReserveType() == 1) {
            if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                enabled = false;
            }
        }
        reserveButton.setEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch checks both the request code and the result code, so a cancelled request
        // such as 10 falls through to the last branch and goes to the custom-attribute helper.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The returned index points into the same store list that onClick sent, and it
            // defaults to 0 if missing. The store goes into both the display and reserveOrder.
            int storeIndex = data.getIntExtra("store", 0);
            ToastUtils2.log("success return " + data.getIntExtra("store", 0));
            storeId = reserveItem.getAmaStore().get(storeIndex).getId();
            storeName = reserveItem.getAmaStore().get(storeIndex).getName();
            subInfoText.setText(storeName);
            reserveOrder.setStoreId(storeId);
            reserveOrder.setStoreName(storeName);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // A slot pick fills date, key, time and cap. A missing cap extra keeps the old maxNum.
            // Then the price is fetched again for the new slot.
            durationDate = data.getStringExtra("intent_duration_date");
            durationKey = data.getStringExtra("intent_duration_key");
            durationTime = data.getStringExtra("intent_duration_time");
            maxNum = data.getIntExtra("intent_duration_range", maxNum);
            timeDisplay.setText(durationDate + " " + durationTime);
            reserveOrder.setDurationDate(durationDate);
            reserveOrder.setDurationKey(durationKey);
            reserveOrder.setDurationTime(durationTime);
            reserveOrder.setDurationMax(maxNum);
            refreshFee();
        } else if (requestCode == 14 && resultCode == RESULT_OK) {
            // A price of 0 or a missing price falls back to the item deposit. It is shown in cents
            // divided by 100 and not multiplied by the count, and no fee request is made here.
            int amount = data.getIntExtra("intent_key_price", 0);
            amount = amount == 0 ? reserveItem.getDeposit() : amount;
            String reserveMoney = getApplicationContext().getString(R.string.activity_reserve_money);
            reserveMoney = String.format(reserveMoney, amount / 100d);
            reserveMoneyText.setText(reserveMoney);
            PriceFormatter.highlightPrice(reserveMoneyText);

            String startTime = data.getStringExtra("intent_key_current_start");
            String endTime = data.getStringExtra("intent_key_current_end");
            if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
                // Display: no dates gives blank text, equal dates give one date, and otherwise the
                // text is start + "to" string + end.
                timeDisplay.setText("");
            } else if (!TextUtils.isEmpty(startTime) && startTime.equals(endTime)) {
                timeDisplay.setText(startTime);
            } else {
                timeDisplay.setText(startTime.concat(getString(R.string.activity_reserve_date_choose_to)).concat(endTime));
            }

            durationDate = data.getStringExtra("intent_duration_date");
            reserveOrder.setDurationDate(durationDate);
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // The voucher list returns the chosen id and its price in cents. The view is
            // refreshed, and refreshFee then replaces the price with the server's figure.
            voucherId = data.getStringExtra("voucherId");
            voucherPrice = data.getIntExtra("voucherPrices", 0);
            refreshVoucherView();
            refreshFee();
        } else if (requestCode == 12) {
            // Payment closes this screen whatever the result. Success goes to the success screen
            // and anything else to the order detail.
            if (resultCode == Activity.RESULT_OK){
                Intent hostIntent = new Intent(this, ReservePaySuccessActivity.class);
                hostIntent.putExtra("order", reserveOrder);
                startActivity(hostIntent);
            }else{
                openOrderDetail();
            }
            finish();
        }else if(requestCode == 34 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // The chosen Address arrives as the Serializable extra "intent_address_key", and
            // filling the fields fires their watchers. The cursor is put at the end of the name.
            if (data.getExtras() != null) {
                Address address = (Address) data.getExtras().getSerializable("intent_address_key");
                phoneEdit.setText(address.getTel());
                addressEdit.setText(address.getDetailAddress());
                usernameEdit.setText(address.getName());
                if(!TextUtils.isEmpty(address.getName())){
                    usernameEdit.setSelection(address.getName().length());
                }
            }
        } else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            // A null waiter from the picker clears the name and avatar, so submitOrder then sends
            // no server id.
            waiter = (Waiter) data.getSerializableExtra("waiter");
            if (waiter != null) {
                waiterNameText.setText(waiter.getUsername());
                ImageLoader2.with(this).load(ImageUrlUtils.getImageUrl(this, waiter.getAccountImage(), 32, 32))
                        .error(R.drawable.ic_timeline_head)
                        .placeholder(R.drawable.ic_timeline_head)
                        .circle()
                        .into(waiterIcon);
            } else {
                waiterNameText.setText("");
                waiterIcon.setImageResource(0);
            }
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            // The hotel price is the per-night amount times currentCount, shown in cents divided
            // by 100. For example 20000 × 2 shows as 400.0.
            int amount = data.getIntExtra("intent_key_price", 0);
            amount = amount == 0 ? reserveItem.getDeposit() : amount;
            String reserveMoney = getApplicationContext().getString(R.string.activity_reserve_money);
            reserveMoney = String.format(reserveMoney, amount * currentCount / 100d);
            reserveMoneyText.setText(reserveMoney);
            PriceFormatter.highlightPrice(reserveMoneyText);

            String startTime = data.getStringExtra("intent_key_current_start");
            String endTime = data.getStringExtra("intent_key_current_end");
            // The start and end dates are updated only when both come back.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                hotelTimeStart.setText(startTime);
                hotelTimeEnd.setText(endTime);
            }
            durationDate = data.getStringExtra("intent_duration_date");
            reserveOrder.setDurationDate(durationDate);

            // Nights are worked out again from the new durationDate, just as in bindItemViews,
            // with a minimum of 1.
            int day = durationDate.split("_").length - 1;
            if (day == 0) day = 1;
            hotelTimeText.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), day));
        } else {
            // Any result not handled above goes to the custom-attribute helper when there is one.
            if (customAttrHelper != null) {
                customAttrHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}
