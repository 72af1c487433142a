/*
 * Shows one reservable item and collects the user's choices before the item is reserved. It
 * collects quantity, a date and time or a date range, a store, a server and vouchers. onCreate
 * reads the item id and an optional cached item, points the shared ReserveApi2 singleton at a mall
 * id, builds the views, and then starts the detail, favorite-status and comment requests. The
 * detail response is bound into the views, and only after that are vouchers and shop info fetched.
 * Pickers and child activities write their results into fields such as dateText, durationDate,
 * depositPrice, maxNum, storeId and waiter. submitReserve reads those fields to build a
 * ReserveOrder for the confirm screen. initViews must run before any request, because every
 * callback touches the views.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.DateFormatUtils;
import com.ixdelin.mobile.module.common.utils.HostUtil;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.StringFormatUtil;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.FavorAddResponse;
import com.ixdelin.mobile.module.common.models.FavorList;
import com.ixdelin.mobile.module.common.models.FavorPost;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;
import com.ixdelin.mobile.module.common.widget.ToggleImageButton;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.business.adapters.CommentAdapter;
import com.ixdelin.mobile.module.business.adapters.VoucherAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi2;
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
import java.util.List;

import okhttp3.ResponseBody;

@Deprecated
public class ReserveDetailOldActivity extends ReserveBaseActivity implements View.OnClickListener {
    private Context context;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageButton shareButton;
    private ToggleImageButton favoriteButton;
    /**
     * Id of the favorite record for this item. It is filled from the favorite-status response or
     * from the add response, and removeFavor sends it to delete the favorite.
     */
    private String favorId;
    private ProgressBar progressBar;
    private TextView emptyView;
    private NestedScrollView nestedScroll;
    private ImageView iconView;
    private TextView titleView;
    private TextView reserveMoney;
    private TextView moneyLabel;
    private TextView subtitleView;
    private TextView subInfo;
    private View timeLayout;
    private View hotelTimeLayout;
    private TextView hotelTimeStart;
    private TextView hotelTimeEnd;
    private TextView hotelTimeView;
    /**
     * Number of nights in the hotel-style range. It is 0 until request 15 returns, so the label
     * written in initViews first shows 0. After that it is the count of "_"-separated parts of
     * durationDate minus one, with a floor of 1.
     */
    private int hotelDays;
    private TextView timeDisplay;
    private TextView reserveNumLabel;
    private EditText numEdit;
    private RelativeLayout waiterLayout;
    private TextView waiterTextView;
    private ImageView waiterIcon;
    private TextView waiterNameView;
    private TextView chooseTimeInfo;
    private TextView reserveUnit;
    private TextView reserveNoticeTime;
    private TextView reserveNotice;
    private AutoNextLineLayout reserveTagLayout;
    private ImageButton minusButton;
    private ImageButton plusButton;
    private RelativeLayout subLayout;
    private RelativeLayout desLayout;
    private RelativeLayout reserveBar;
    private Button reserveNowButton;
    /**
     * Upper bound for quantity. 99999 acts as "no limit", so the max-number toast is shown only
     * when maxNum is below it. bindItem derives it from the item's range, and request 11 can
     * overwrite it with the range returned by the duration chooser.
     */
    private int maxNum = 99999;
    /**
     * Current quantity, always at least 1. The quantity text watcher, the plus and minus buttons
     * and submitReserve all read and write it, and it is multiplied by the unit price for the
     * shown money and the order total.
     */
    private int quantity = 1;
    private ReserveItem reserveItem;
    /**
     * True only after a time has passed validation in timeListener. When no durationDate is set,
     * submitReserve refuses to continue without it.
     */
    private boolean timeSelected = false;
    /**
     * Both flags are set by dateListener for the picked date and read by isTimeSelectable.
     * dateInRange means the weekday is listed in validDate. nextDayInRange means it is the day
     * after a listed weekday and the valid time carries the next-day marker.
     */
    private boolean dateInRange = false;
    private boolean nextDayInRange = false;
    /**
     * Only the first onDateSet after showDatePicker is processed; later calls return early until
     * showDatePicker resets this flag.
     */
    private boolean firstDatePick = true;
    private boolean loadingReserve;
    /**
     * Date and time strings chosen in the pickers. updateDateTimeText joins them into timeDisplay,
     * and submitReserve parses that text back as "yyyy-MM-dd HH:mm".
     */
    private String dateText;
    private String timeText;
    private String reserveId;
    private String storeId;
    private String storeName;
    /**
     * Weekday numbers from the item's validDate, with 1 for Monday through 7 for Sunday. The list
     * is split out lazily on the first date pick and then reused for the rest of the activity's
     * life.
     */
    private ArrayList<String> validDays;

    //评论模块相关
    private RecyclerView commentRecycler;
    private CommentAdapter commentAdapter;
    private List<Comment> comments = new ArrayList<>();
    /**
     * Decided once in initViews from resource flags. When false, commentAdapter is never created
     * and loadComments returns immediately.
     */
    private boolean commentsEnabled;

    //选择服务人员
    private Waiter waiter;

    //优惠券相关
    private List<Voucher> vouchers = new ArrayList<>();
    private RelativeLayout voucherLayout;
    private LinearLayout canMinusLayout;
    private VoucherAdapter voucherAdapter;


    /**
     * Values returned by the duration chooser activities. When durationDate is non-empty,
     * submitReserve sends these duration fields instead of an expire timestamp and skips the
     * time-picked check.
     */
    private String durationDate;
    private String durationKey;
    private String durationTime;
    /**
     * Per-unit price in cents returned by a duration chooser. 0 means none was returned, so price
     * displays fall back to the item's deposit.
     */
    private int depositPrice;

    private RelativeLayout favoriteLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mreserve_activity_reserve_old_detail);
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            reserveId = bundle.getString("id");
            String mallId = getIntent().getStringExtra("mallId");
            if (bundle.containsKey("reserveItem")) {
                String itemJson = bundle.getString("reserveItem");
                if (!TextUtils.isEmpty(itemJson)) {
                    reserveItem = new Gson().fromJson(itemJson, ReserveItem.class);
                    if (reserveItem != null && !TextUtils.isEmpty(reserveItem.getMallId())) {
                        mallId = reserveItem.getMallId();
                    }
                }
            }
            ReserveApi2.getInstance().setMallId(mallId);
            initViews();
            loadData();
            return;
        }
        finish();
    }

    /**
     * A cached item is bound straight away so the page shows content while the fresh copy loads.
     * Without one, the content, the reserve bar and the toolbar actions stay hidden until
     * loadReserveItem succeeds. The detail, favorite status and comments are requested every time.
     */
    private void loadData() {
        if (reserveItem != null) {
            bindItem(reserveItem);
        } else {
            nestedScroll.setVisibility(View.GONE);
            reserveBar.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        }
        loadReserveItem();
        loadFavorStatus(reserveId);
        loadComments();
    }

    @Override
    protected void onNetworkChanged(boolean isOnline) {
        super.onNetworkChanged(isOnline);
        if (isOnline && reserveItem == null && nestedScroll != null) {
            loadData();
        }
    }

    /**
     * Looks up every view and wires clicks to this activity's onClick. The voucher, can-minus and
     * waiter rows start hidden and are revealed later by loadVouchers and bindItem.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.activity_reserve_detail_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareButton = (ImageButton) toolbar.findViewById(R.id.reserve_share);
        favoriteButton = (ToggleImageButton) findViewById(R.id.reserve_favorite);
        favoriteLayout = (RelativeLayout) findViewById(R.id.reserve_favorite_layout);

        shareButton.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        nestedScroll = (NestedScrollView) findViewById(R.id.nsv_reserve_layout);
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        timeLayout = findViewById(R.id.time_layout);
        hotelTimeLayout = findViewById(R.id.hotel_time_layout);
        hotelTimeStart = (TextView) findViewById(R.id.hotel_time_start);
        hotelTimeEnd = (TextView) findViewById(R.id.hotel_time_end);
        hotelTimeView = (TextView) findViewById(R.id.hotel_time);
        hotelTimeView.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), hotelDays));
        minusButton = (ImageButton) findViewById(R.id.minus);
        plusButton = (ImageButton) findViewById(R.id.plus);
        numEdit = (EditText) findViewById(R.id.num);
        subLayout = (RelativeLayout) findViewById(R.id.sub_layout);
        waiterLayout = (RelativeLayout) findViewById(R.id.waiter_layout);
        voucherLayout = (RelativeLayout) findViewById(R.id.reserve_voucher_layout);
        canMinusLayout = (LinearLayout) findViewById(R.id.can_minus_layout);
        desLayout = (RelativeLayout) findViewById(R.id.des_layout);
        reserveBar = (RelativeLayout) findViewById(R.id.rl_reserve_bar);
        reserveMoney = (TextView) findViewById(R.id.reserve_money);
        reserveNowButton = (Button) findViewById(R.id.reserve_now);
        timeDisplay = (TextView) findViewById(R.id.time_display);
        reserveNumLabel = (TextView) findViewById(R.id.reserve_num_label);
        subInfo = (TextView) findViewById(R.id.sub_info);
        waiterTextView = (TextView) findViewById(R.id.tv_waiter);
        waiterNameView = (TextView) findViewById(R.id.tv_waiter_name);
        waiterIcon = (ImageView) findViewById(R.id.iv_waiter_icon);
        chooseTimeInfo = (TextView) findViewById(R.id.choose_time_info);
        reserveNoticeTime = (TextView) findViewById(R.id.reserve_notice_time);
        reserveNotice = (TextView) findViewById(R.id.reserve_notice);
        reserveTagLayout = (AutoNextLineLayout) findViewById(R.id.reserve_tag);
        emptyView = (TextView) findViewById(R.id.empty);
        moneyLabel = (TextView) findViewById(R.id.money_label);
        reserveUnit = (TextView) findViewById(R.id.reserve_unit);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        voucherLayout.setVisibility(View.GONE);
        waiterLayout.setVisibility(View.GONE);
        canMinusLayout.setVisibility(View.GONE);
        voucherLayout.setOnClickListener(this);
        canMinusLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        subLayout.setOnClickListener(this);
        desLayout.setOnClickListener(this);
        reserveNowButton.setOnClickListener(this);
        waiterLayout.setOnClickListener(this);
        findViewById(R.id.hotel_time_layout).setOnClickListener(this);
        voucherAdapter = new VoucherAdapter(vouchers);
        // Each text change clamps the quantity into the range 1 to min(maxNum, 99999) and
        // recomputes the shown total. For example, with maxNum 5, typing 8 rewrites the text to 5
        // and shows the toast. That setText fires this watcher again with "5", which then takes
        // the normal path. Moving the selection keeps the cursor at the end of the rewritten
        // number.
        numEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    int num = Integer.valueOf(s.toString());
                    if (num < 1) {
                        numEdit.setText(String.valueOf(1));
                        numEdit.setSelection(String.valueOf(1).length());
                        num = 1;
                    } else if (num > Math.min(maxNum, 99999)) {
                        num = Math.min(maxNum, 99999);
                        numEdit.setText(String.valueOf(num));
                        numEdit.setSelection(String.valueOf(num).length());
                        if (maxNum < 99999) {
                            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
                        }
                    }
                    // The total is the unit price in cents times quantity over 100.0. For example,
                    // a depositPrice of 2500 and a quantity of 3 give 75.0. The item deposit is
                    // used whenever no duration price has been returned.
                    quantity = num;
                    String moneyString;
                    if (depositPrice > 0) {
                        moneyString = String.format(getApplicationContext().getString(R.string.activity_reserve_money), depositPrice * quantity / 100.0);
                    } else {
                        moneyString = String.format(getApplicationContext().getString(R.string.activity_reserve_money), reserveItem.getDeposit() * quantity / 100.0);
                    }
                    reserveMoney.setText(moneyString);
                    PriceFormatter.formatPrice(reserveMoney);
                }
            }
        });
        // The cursor is shown only while the user edits the field. Touching the field shows it,
        // and pressing done or the plus and minus buttons hides it again.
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
        commentRecycler = (RecyclerView) findViewById(R.id.product_comment_recyclerview);

        // Comments are shown when the resource flag for the current mode is 1. Without a mall id
        // the flag is reserve_is_show_comment; with one it is business_reserve_is_show_comment.
        // Nested scrolling is turned off so the list scrolls with the outer NestedScrollView.
        if ((TextUtils.isEmpty(ReserveApi2.getInstance().getMallId()) && context.getResources().getInteger(R.integer.reserve_is_show_comment) == 1 ||
                (!TextUtils.isEmpty(ReserveApi2.getInstance().getMallId()) && context.getResources().getInteger(R.integer.business_reserve_is_show_comment) == 1))) {
            commentsEnabled = true;
            commentRecycler.setNestedScrollingEnabled(false);
            commentRecycler.setHasFixedSize(false);
            commentRecycler.setLayoutManager(new LinearLayoutManager(context));
            commentAdapter = new CommentAdapter(comments, reserveId, 0, context);
            commentRecycler.setAdapter(commentAdapter);
        } else {
            commentsEnabled = false;
            commentRecycler.setVisibility(View.GONE);
        }

    }

    /**
     * The list is replaced only when the response has at least one comment, and the total count
     * passed to the adapter comes from the same response.
     */
    private void loadComments() {
        if (!commentsEnabled) {
            return;
        }
        ReserveApi2.getInstance().loadComments(reserveId, new ResponseHandler.ResultCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> result) {
                if (result != null && result.getResults() != null && result.getResults().size() > 0) {
                    comments.clear();
                    comments.addAll(result.getResults());
                    commentAdapter.setTotalCount(result.getCount());
                }
            }

            @Override
            public void onError(Throwable e) {
                commentAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * The loadingReserve flag stops a second detail request, for example one from a network
     * change, while the first is still in flight. Both callbacks clear the flag again.
     */
    private void loadReserveItem() {
        if (loadingReserve) {
            return;
        }
        loadingReserve = true;
        progressBar.setVisibility(View.VISIBLE);
        ReserveApi2.getInstance().getReserveDetail(reserveId, new ResponseHandler.ResultCallback<ReserveItem>() {
            @Override
            public void onSuccess(ReserveItem result) {
                progressBar.setVisibility(View.GONE);
                // Vouchers are loaded only after bindItem, because loadVouchers reads the item's
                // usable-voucher flag from the reserveItem field set here.
                reserveItem = result;
                if (reserveItem != null && !TextUtils.isEmpty(reserveItem.getMallId())) {
                    loadShopInfo(reserveItem.getMallId());
                }
                //已设置商户ID时，改用返回数据中的商户ID
                if (!TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
                    ReserveApi2.getInstance().setMallId(result.getMallId());
                }
                bindItem(result);
                loadingReserve = false;
                loadVouchers();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showError(ReserveDetailOldActivity.this, e);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                nestedScroll.setVisibility(View.GONE);
                reserveBar.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                loadingReserve = false;
            }
        });
    }

    /**
     * Fills every detail view from the item and can run twice: once for the cached copy and once
     * for the fresh one. That is why the tag views are cleared before they are re-added. When
     * openUp is 1, a closed tag is shown and the reserve bar is hidden, so no reservation can be
     * started.
     */
    private void bindItem(final ReserveItem item) {
        if (item == null) {
            return;
        }
        if (item.getOpenUp() == 1) {
            findViewById(R.id.rl_reserve_shop_close_tag).setVisibility(View.VISIBLE);
            reserveBar.setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_reserve_shop_close_tag).setVisibility(View.GONE);
            reserveBar.setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(View.GONE);
        nestedScroll.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        favoriteButton.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(item.getDesc())) {
            desLayout.setVisibility(View.GONE);
        } else {
            desLayout.setVisibility(View.VISIBLE);
        }
        titleView.setText(item.getName());
        subtitleView.setText(item.getSubTitle());

        final String moneyString = String.format(getApplicationContext().getString(R.string.activity_reserve_money), item.getDeposit() / 100.0);
        reserveMoney.setText(moneyString);
        PriceFormatter.formatPrice(reserveMoney);
        // The rectangle picture is preferred and the plain picture is used when it is empty. The
        // image is resized to a height of 160, and a placeholder is used both while loading and on
        // error.
        ImageLoader2.with(getApplicationContext())
                .load(ImageUrlUtils.getResizedUrl(this, TextUtils.isEmpty(item.getRectanglePic()) ? item.getPic() : item.getRectanglePic(), -1, 160))
                .placeholder(R.mipmap.def_item_details)
                .error(R.mipmap.def_item_details)
                .animate(true)
                .into(iconView);
        String range = item.getRange();
        numEdit.setText(String.valueOf(quantity));


        // maxNum stays at 99999 when the item uses a duration list or a full day range. Otherwise
        // it comes from the range text. For "2-10" the last part after splitting on "-" gives 10,
        // and "5" gives 5. An empty range leaves the previous value, while "0" or text that cannot
        // be parsed falls back to 99999.
        if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
            maxNum = 99999;
        } else if (reserveItem.getReserveDurationDay() != null && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate()) && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
            maxNum = 99999;
        } else if (!TextUtils.isEmpty(range)) {
            if (range.contains("-")) {
                String[] rangeParts = range.split("-");
                String maxStr = rangeParts[rangeParts.length - 1];
                try {
                    maxNum = Integer.parseInt(maxStr);
                } catch (Exception e) {
                    maxNum = 99999;
                }
            } else {
                try {
                    maxNum = Integer.parseInt(range);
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

        reserveUnit.setVisibility(View.GONE);
        // Type 1 labels the number as a product count. Other types use a plain count label plus an
        // optional unit text. Type 2 also swaps the single date row for the check-in and check-out
        // row.
        if (item.getType() == 1) {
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
        if (item.getType() == 2) {
            timeLayout.setVisibility(View.GONE);
            hotelTimeLayout.setVisibility(View.VISIBLE);
        }

        String aliasForDeposit = reserveItem.getAliasForDeposit();
        if (!TextUtils.isEmpty(aliasForDeposit)) {
            moneyLabel.setText(aliasForDeposit + ":");
        }
        // The store row is hidden when the item neither supports all stores nor lists any store,
        // so submitReserve's store check only applies when a store can actually be chosen.
        if (!item.isSupportAllStore() && (item.getAmaStore() == null || (item.getAmaStore() != null && item.getAmaStore().size() == 0))) {
            subLayout.setVisibility(View.GONE);
        }
        // For items that support all stores, the full store list is fetched and copied into the
        // item's own list in place. ReserveStoreActivity and the result handler for request 10
        // both read that same list.
        if (item.isSupportAllStore() && item.getAmaStore() != null) {
            ReserveApi2.getInstance().getStores(new ResponseHandler.ResultCallback<MaxResponse<ReserveStore>>() {
                @Override
                public void onSuccess(MaxResponse<ReserveStore> response) {
                    if (response != null && response.getResults() != null && !response.getResults().isEmpty()) {
                        item.getAmaStore().clear();
                        item.getAmaStore().addAll(response.getResults());
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
        // validDate is a comma list of 1-based weekday numbers used as indexes into the week
        // array. For example, "1,3,5" appends week[0], week[2] and week[4], each followed by ", ".
        // The final ", " is then replaced with "; " and the valid time is appended. Entries that
        // fail to parse or index are skipped.
        if (item.getValidDate() != null && !item.getValidDate().isEmpty()) {
            String[] week = getResources().getStringArray(R.array.week);
            StringBuilder builder = new StringBuilder(getString(R.string.activity_reserve_detail_time_range));
            ToastUtils2.log(item.getValidDate());
            String[] days = item.getValidDate().split(",");
            if (days != null && days.length > 0) {
                for (String day : days) {
                    try {
                        builder.append(week[Integer.parseInt(day) - 1] + ", ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                builder.replace(builder.length() - 2, builder.length(), "; ");
            }
            builder.append(item.getValidTime());
            chooseTimeInfo.setText(builder.toString());
        } else {
            chooseTimeInfo.setVisibility(View.GONE);
        }
        reserveNoticeTime.setText(ReserveStatusHelper.getCancelText(this, item.getImmutablePayType(), item.getImmutablePayDuration(), item.getImmutableTimeType(), reserveItem.getImmutableTimeDuration()));
        if (!TextUtils.isEmpty(item.getNotice())) {
            reserveNotice.setVisibility(View.VISIBLE);
            reserveNotice.setText(item.getNotice());
        } else {
            reserveNotice.setVisibility(View.GONE);
        }
        ArrayList<String> tags = item.getTags();
        if (tags != null && !tags.isEmpty()) {
            reserveTagLayout.setVisibility(View.VISIBLE);
            reserveTagLayout.removeAllViews();
            for (String tag : tags) {
                TextView text = new TextView(this);
                text.setText(tag);
                text.setTextSize(10);
                text.setBackgroundResource(R.drawable.bg_reserve_tag);
                text.setTextColor(getResources().getColor(R.color.text_color_high_light));
                reserveTagLayout.addView(text);
            }
        } else {
            reserveTagLayout.setVisibility(View.GONE);
            reserveTagLayout.removeAllViews();
        }

        // The server row appears only for items that show a server. Its label uses the item's
        // server alias when present and a default label otherwise.
        if (item.isVisualizeServer()) {
            waiterLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getServerAlias())) {
                waiterTextView.setText(String.format(getString(R.string.choose_reserve_by_alias), item.getServerAlias()));
            } else {
                waiterTextView.setText(getString(R.string.choose_reserve_waiter));
            }
        } else {
            waiterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The shop card stays hidden unless this call returns a shop. Shop and map navigation use a
     * custom-scheme URI built from the app_id string plus a module path, sent with the
     * "ixdelin.action.goto" action and the shop's id.
     */
    private void loadShopInfo(String mallId) {
        ReserveApi2.getInstance().getSimpleShop(mallId, new ResponseHandler.ResultCallback<SimpleShop>() {
            @Override
            public void onSuccess(final SimpleShop simpleShop) {
                if (simpleShop != null) {
                    findViewById(R.id.mall_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.mall_shop).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("ixdelin.action.goto");
                            intent.putExtra("id", simpleShop.getObjectId());
                            intent.setData(Uri.parse(getString(com.ixdelin.mobile.module.common.R.string.app_id)
                                    + "://module.business.shop"));
                            startActivity(intent);
                        }
                    });
                    ((TextView) findViewById(R.id.mall_shop_name)).setText(simpleShop.getName());

                    TextView mall_shop_tag = (TextView) findViewById(R.id.business_shop_tag);
                    ArrayList<String> tags = simpleShop.getTags();
                    if (tags != null && !tags.isEmpty()) {
                        mall_shop_tag.setVisibility(View.VISIBLE);
                        mall_shop_tag.setText(tags.get(0));
                    } else {
                        mall_shop_tag.setVisibility(View.GONE);
                    }

                    ((RatingBar) findViewById(R.id.mall_shop_scope))
                            .setRating(simpleShop.getScore());
                    ((TextView) findViewById(R.id.mall_shop_scope_txt))
                            .setText(String.format(getString(R.string.bbc_rate_format), simpleShop.getScore()));

                    TextView locationTxt = (TextView) findViewById(R.id.mall_location);
                    locationTxt.setText(simpleShop.getAddress());
                    locationTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The map is not opened when the address is missing or starts with a
                            // fixed prefix.
                            if (simpleShop == null || (simpleShop != null && simpleShop.getAddress() == null)
                                    || (simpleShop != null && simpleShop.getAddress() != null && simpleShop.getAddress().startsWith("\u6d77\u5916"))) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction("ixdelin.action.goto");
                            intent.putExtra("id", simpleShop.getObjectId());
                            intent.setData(Uri.parse(getString(com.ixdelin.mobile.module.common.R.string.app_id)
                                    + "://module.business.map"));
                            startActivity(intent);
                        }
                    });

                    findViewById(R.id.mall_service).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The service screen may not be available, so any exception from
                            // building or starting its intent becomes a "module not supported"
                            // toast instead of a crash.
                            try {
                                startActivity(IntentUtils.getServiceIntent(ReserveDetailOldActivity.this, simpleShop.getObjectId()));
                            } catch (Exception e) {
                                ToastUtils2.showToastRes(ReserveDetailOldActivity.this, R.string.mall_toast_error_no_support_module);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }

    /**
     * Every click is ignored until an item has been loaded, since each branch reads reserveItem.
     * Child screens are started with fixed request codes: 10 for store, 11 for the duration list,
     * 12 for confirm, 13 for the day range, 14 for the server and 15 for the hotel range.
     * onActivityResult dispatches on those codes.
     */
    @Override
    public void onClick(View v) {
        if (null == reserveItem) {
            return;
        }
        int id = v.getId();
        if (id == R.id.time_layout) {
            // There are three ways to choose a date. An item with a duration list opens the slot
            // chooser. An item with a full start and end date opens the range chooser. Any other
            // item uses the system date and time pickers.
            if (reserveItem.getReserveDuration() != null && reserveItem.getReserveDuration().size() > 0) {
                Intent intent = new Intent(this, DateChooseActivity.class);
                intent.putExtra("intent_key_reserve_id", reserveItem.getId());
                intent.putExtra("intent_key_current_range", quantity);
                intent.putExtra("intent_key_reserve_type", reserveItem.getType());
                startActivityForResult(intent, 11);
            } else if (reserveItem.getReserveDurationDay() != null && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getStartDate()) && !TextUtils.isEmpty(reserveItem.getReserveDurationDay().getEndDate())) {
                // The end date "yyyy-MM-dd" has its dashes removed and "235959" appended, and the
                // result is compared as a number with the current time in yyyyMMddHHmmss. The
                // range therefore counts as expired only once its last day has fully passed.
                long now = Long.valueOf(DateFormatUtils.format(Calendar.getInstance().getTimeInMillis(), "yyyyMMddHHmmss"));
                if (Long.valueOf(reserveItem.getReserveDurationDay().getEndDate().replaceAll("-", "").concat("235959")) <= now) {
                    ToastUtils2.showToastRes(this, R.string.mreserve_duration_overtime);
                    return;
                }
                Intent intent = new Intent(this, DateDurationChooseActivity.class);
                intent.putExtra("intent_key_current_range", quantity);
                intent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
                startActivityForResult(intent, 13);
            } else {
                showDatePicker();
            }
        } else if (id == R.id.hotel_time_layout) {
            // today is encoded as yyyyMMdd, for example year*10000 + month*100 + day, and compared
            // with the end date stripped of dashes. This hotel check treats a range ending today
            // as already expired.
            Calendar now = Calendar.getInstance();
            int today = now.get(Calendar.YEAR) * 10_000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DATE);
            if (Integer.valueOf(reserveItem.getReserveDurationDay().getEndDate().replaceAll("-", "")) <= today) {
                ToastUtils2.showToastRes(this, R.string.mreserve_duration_overtime);
                return;
            }
            Intent intent = new Intent(this, DateDurationChooseActivity.class);
            intent.putExtra("intent_key_reserve_type", reserveItem.getType());
            intent.putExtra("intent_key_current_range", quantity);
            intent.putExtra("intent_key_current_item", reserveItem.getReserveDurationDay());
            // A previously chosen start and end are passed back so the chooser can reopen with
            // them selected.
            if (!hotelTimeStart.getText().toString().isEmpty() && !hotelTimeEnd.getText().toString().isEmpty()) {
                intent.putExtra("intent_key_current_start", hotelTimeStart.getText());
                intent.putExtra("intent_key_current_end", hotelTimeEnd.getText());
            }
            startActivityForResult(intent, 15);
        } else if (id == R.id.minus) {
            numEdit.setCursorVisible(false);
            decreaseQuantity();
        } else if (id == R.id.plus) {
            numEdit.setCursorVisible(false);
            increaseQuantity();
        } else if (id == R.id.sub_layout) {
            ArrayList<ReserveStore> stores = reserveItem.getAmaStore();
            Intent intent = new Intent(this, ReserveStoreActivity.class);
            intent.putExtra("stores", stores);
            startActivityForResult(intent, 10);
        } else if (id == R.id.waiter_layout) {
            Intent intent = new Intent(this, ChooseWaiterActivity.class);
            intent.putExtra("reserve_id", reserveId);
            if (!TextUtils.isEmpty(reserveItem.getServerAlias())) {
                intent.putExtra("waiter_alias", reserveItem.getServerAlias());
            } else {
                intent.putExtra("waiter_alias", getString(R.string.reserve_waiter));
            }
            if (waiter != null) {
                intent.putExtra("waiter_id", waiter.getId());
            }
            startActivityForResult(intent, 14);
        } else if (id == R.id.des_layout) {
            if (reserveItem != null) {
                Intent intent = new Intent(this, DetailWebViewActivity.class);
                intent.putExtra("content", reserveItem.getDesc());
                startActivity(intent);
            }
        } else if (id == R.id.reserve_now) {
            try {
                submitReserve();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.reserve_share) {
            String miniProgramPath;
            String sharePage;
            String param;

            // Without a mall id the single-store share page and path are used; with one the mall
            // product page and path are used. When the mini_program_share_is_new flag is true, the
            // mini-program path is blanked. The sharer's user id is appended as "uid" only when a
            // user id is available.
            if (TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
                miniProgramPath = HostUtil.buildMiniProgramPath(this, "/pages/b2c/reserve/detail/index", "reservation" + "/" + reserveItem.getId());
                sharePage = "/reservation/";
            } else {
                miniProgramPath = HostUtil.buildMiniProgramPath(this, "/pages/b2b2c/reserve/detail/index", "mall/reservation/product" + "/" + reserveItem.getId());
                sharePage = "/mall/reservation/product/";
            }


            miniProgramPath = getResources().getBoolean(R.bool.mini_program_share_is_new) ? "" : miniProgramPath;


            String shareUrl = HostUtil.getShareHost(this) + sharePage + reserveItem.getId();

            String userId = UserManager.getInstance().getUserId(context);
            if (!TextUtils.isEmpty(userId)) {
                param = "?uid=" + userId;
                shareUrl += param;
            }

            HostUtil.share(this, new ShareContent.Builder().title(reserveItem.getName())
                    .miniProgramPath(miniProgramPath)
                    .desc(reserveItem.getSubTitle())
                    .picUrl(reserveItem.getPic())
                    .shareUrl(shareUrl)
                    .build());
        } else if (id == R.id.reserve_favorite_layout) {
            // The button's checked state decides the action: checked removes the favorite, and
            // unchecked adds it.
            if (favoriteButton.isChecked()) {
                removeFavor();
            } else {
                addFavor();
            }
        } else if (id == R.id.reserve_voucher_layout || id == R.id.can_minus_layout) {
            showVoucherSheet();
        }
    }

    /**
     * A new bottom sheet and RecyclerView are inflated on each call, while the one shared
     * voucherAdapter keeps the list loaded by loadVouchers.
     */
    private void showVoucherSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.mreserve_detail_bottom_sheet_voucher, null);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        recyclerView.setAdapter(voucherAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PriceFormatter.dpToPx(context, 8), 0));
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Runs only when the item reports a usable voucher. The voucher rows become visible only when
     * at least one voucher comes back, and an error hides them again.
     */
    private void loadVouchers() {
        if (!reserveItem.isExistsUsableVoucher()) {
            return;
        }

        ReserveApi2.getInstance().getVouchers(reserveId, "+sort,-createdAt", new ResponseHandler.ResultCallback<MaxResponse<Voucher>>() {
            @Override
            public void onSuccess(MaxResponse<Voucher> result) {
                if (result.getResults() != null && result.getResults().size() > 0) {
                    vouchers.clear();
                    vouchers.addAll(result.getResults());
                    voucherLayout.setVisibility(View.VISIBLE);
                    canMinusLayout.setVisibility(View.VISIBLE);
                    showManJianVouchers();
                    voucherAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.log("fetchVoucherData throwable : " + e.getMessage());
                voucherLayout.setVisibility(View.GONE);
                canMinusLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills up to three strip slots in list order. Type 0 threshold vouchers show the threshold
     * and face value, and type 1 threshold vouchers show the threshold and discount. Any other
     * voucher is skipped without using a slot, so slot i is always the i-th matching voucher.
     */
    private void showManJianVouchers() {
        int i = 0;
        for (Voucher c : vouchers) {
            if (i < 3 && c.getVoucherType() == 0 && c.isManJian()) {
                if (i == 0) {
                    showManJianText((TextView) canMinusLayout.findViewById(R.id.can_minus_1), c.getManJianMoney(), c.getFaceValue());
                } else if (i == 1) {
                    showManJianText((TextView) canMinusLayout.findViewById(R.id.can_minus_2), c.getManJianMoney(), c.getFaceValue());
                } else if (i == 2) {
                    showManJianText((TextView) canMinusLayout.findViewById(R.id.can_minus_3), c.getManJianMoney(), c.getFaceValue());
                }
                i++;
            } else if (i < 3 && c.getVoucherType() == 1 && c.isManJian()) {
                if (i == 0) {
                    showDiscountText((TextView) canMinusLayout.findViewById(R.id.can_minus_1), c.getManJianMoney(), c.getDiscountStr());
                } else if (i == 1) {
                    showDiscountText((TextView) canMinusLayout.findViewById(R.id.can_minus_2), c.getManJianMoney(), c.getDiscountStr());
                } else if (i == 2) {
                    showDiscountText((TextView) canMinusLayout.findViewById(R.id.can_minus_3), c.getManJianMoney(), c.getDiscountStr());
                }
                i++;


            }
        }
    }

    /**
     * Amounts are in cents and are divided by 100. Every ".00" in the formatted text is then
     * removed, so a whole amount such as 10000 shown as 100.00 ends up as 100.
     */
    private void showManJianText(TextView tv, long manJianMoney, long faceValue) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(String.format(context.getString(R.string.activity_reserve_voucher_manjian_strip), manJianMoney / 100f, faceValue / 100f).replace(".00", ""));
    }

    private void showDiscountText(TextView tv, long manJianMoney, String discountStr) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(StringFormatUtil.format(context, R.string.text_voucher_limit_by_discount, manJianMoney / 100f, discountStr).replace(".00", ""));
    }

    /**
     * quantity never drops below 1 here. Setting the text also fires the watcher, which recomputes
     * the total.
     */
    private void decreaseQuantity() {
        if (quantity > 1) {
            quantity--;
            numEdit.setText(String.valueOf(quantity));
        }
    }

    /**
     * quantity cannot go past maxNum here; a tap at the limit only shows the max-number toast.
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
     * Clears any earlier date and time and re-arms firstDatePick so the next onDateSet is
     * processed. The minimum date of now greys out past days in the picker.
     */
    private void showDatePicker() {
        dateText = "";
        timeText = "";
        firstDatePick = true;
        Calendar current = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.datepicker, dateListener, current.get(Calendar.YEAR),
                current.get(Calendar.MONTH), current.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMinDate(current.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Validates the chosen date against the item's weekdays, then opens the time picker. Calendar
     * numbers Sunday as 1 through Saturday as 7, and the code maps that to Monday 1 through Sunday
     * 7, so Calendar's 4 (Wednesday) becomes 3. An invalid day shows a toast and stops before the
     * time picker.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateInRange = false;
            nextDayInRange = false;
            if (firstDatePick)
                firstDatePick = false;
            else
                return;
            monthOfYear++;
            SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
            // Month and day are not zero-padded, so month 3, day 5 gives "year-3-5".
            // SimpleDateFormat still parses that against "yyyy-MM-dd".
            dateText = year + "-" + monthOfYear + "-" + dayOfMonth;

            try {
                Date checkDate = df.parse(dateText);
                Calendar selectedDay = Calendar.getInstance();
                selectedDay.setTime(checkDate);
                int week = selectedDay.get(Calendar.DAY_OF_WEEK);
                int weekNum;
                if (week == Calendar.SUNDAY) {
                    weekNum = 7;
                } else {
                    weekNum = week - 1;
                }
                if (reserveItem.getValidDate() != null && !reserveItem.getValidDate().isEmpty()) {
                    if (validDays == null) {
                        validDays = new ArrayList<>();
                        validDays.addAll(Arrays.asList(reserveItem.getValidDate().split(",")));
                    }
                    if (validDays.contains(String.valueOf(weekNum))) {
                        dateInRange = true;
                    }
                    // When the valid time carries the next-day marker, the day after each listed
                    // weekday also counts. 7+1 wraps through 8 % 7 to 1, so Sunday's next day is
                    // Monday.
                    if (reserveItem.getValidTime().contains(getString(R.string.activity_reserve_next_day))) {
                        for (int i = 0; i < validDays.size(); i++) {
                            int nextDay = Integer.valueOf(validDays.get(i)) + 1;
                            if (nextDay > 7) {
                                nextDay = nextDay % 7;
                            }
                            if (weekNum == nextDay) {
                                nextDayInRange = true;
                                break;
                            }
                        }

                    }

                    if (!dateInRange && !nextDayInRange) {
                        ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                        return;
                    }
                } else {
                    // With no weekday list, every date counts as a valid weekday.
                    dateInRange = true;
                }
                // The date alone is shown at once with an empty time part. submitReserve then
                // still blocks on timeSelected until a valid time is set.
                updateDateTimeText();
                showTimePicker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the earlier time and the timeSelected flag before the 24-hour picker opens, so only a
     * time accepted in timeListener marks the choice complete.
     */
    private void showTimePicker() {
        timeSelected = false;
        timeText = "";
        final Calendar c = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.datepicker, timeListener, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * With no valid-time rule, any picked time is accepted. Otherwise isTimeSelectable decides; a
     * rejection clears both range flags and shows a toast without updating the display.
     */
    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            timeText = String.format(getString(R.string.activity_reserve_time_format), hourOfDay, minute);
            if (reserveItem.getValidTime() != null) {
                try {
                    if (isTimeSelectable(timeText)) {
                        updateDateTimeText();
                        timeSelected = true;
                    } else {
                        dateInRange = false;
                        nextDayInRange = false;
                        ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_ensure_time_in_range));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                updateDateTimeText();
                timeSelected = true;
            }
        }
    };


    /**
     * Checks run in this order: login, then that a date or range is shown, then that a time was
     * picked unless a duration was chosen, then the quantity limit, then the store, then the
     * network. Only after all pass is the order built and handed to the confirm screen with
     * request code 12.
     */
    private void submitReserve() throws ParseException {
        if (UserManager.getInstance().needLogin(getApplicationContext())) {
            showSignInDialog(R.string.activity_reserve_detail_need_sign_in);
            return;
        }
        if (timeLayout.getVisibility() == View.VISIBLE && timeDisplay.getText().toString().trim().isEmpty()
                || (hotelTimeLayout.getVisibility() == View.VISIBLE && (hotelTimeStart.getText().toString().isEmpty() || hotelTimeEnd.getText().toString().isEmpty()))) {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_chose_date_please));
            return;
        } else if (!timeSelected && TextUtils.isEmpty(durationDate)) {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_chose_time_please));
            return;
        } else if (quantity > maxNum) {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_toast_max_num));
            return;
        } else if (subLayout.getVisibility() == View.VISIBLE && subInfo.getText().toString().isEmpty()) {
            ToastUtils2.showToast(getApplicationContext(), getString(R.string.activity_reserve_detail_chose_store_please));
            return;
        }
        if (!checkNetwork()) {
            netErrorShown = false;
            return;
        }

        ReserveOrder order = new ReserveOrder();
        // Without a duration, the expire time is parsed from timeDisplay's "yyyy-MM-dd HH:mm"
        // text. With a duration, the chosen date, key and time are sent along with maxNum as the
        // cap.
        if (TextUtils.isEmpty(durationDate)) {
            order.setExpireDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeDisplay.getText().toString()).getTime());
        } else {
            order.setDurationDate(durationDate);
            order.setDurationKey(durationKey);
            order.setDurationTime(durationTime);
            order.setDurationMax(maxNum);
        }


        // Type 1 sends the quantity as the range. Other types send it as the order quantity with
        // the range "0".
        if (reserveItem.getType() == 1) {
            order.setRange(String.valueOf(quantity));
        } else {
            order.setOrderQuantity(quantity);
            order.setRange("0");
        }

        order.setStoreId(storeId);
        order.setStoreName(storeName);
        order.setType(reserveItem.getType());
        // The pay type is 4 either way, and a zero deposit also sets status 2 on the order.
        if (reserveItem.getDeposit() == 0) {
            order.setPayType(4);
            order.setStatus(2);
        } else {
            order.setPayType(4);
        }

        order.setMemId(Integer.parseInt(UserManager.getInstance().getUserId(getApplicationContext())));
        // The pay money is the unit price in cents times quantity, for example 2500 × 3 = 7500.
        // The user id and item id are parsed as integers.
        if (depositPrice > 0) {
            order.setPayMoney(depositPrice * quantity);
        } else {
            order.setPayMoney(reserveItem.getDeposit() * quantity);
        }
        order.setReserveType(reserveItem.getType());
        order.setReserveDeposit(reserveItem.getDeposit());
        order.setReserveId(Integer.parseInt(reserveItem.getId()));

        Intent intent = new Intent(this, ReserveConfirmOldActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("reserveItem", new Gson().toJson(reserveItem));
        if (waiter != null) {
            order.setServerId(waiter.getId());
            intent.putExtra("waiterInfo", waiter);
        }
        startActivityForResult(intent, 12);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store screen returns an index into the item's store list, defaulting to 0. The id
        // and name stored here go into the order, and the name fills the row that submitReserve
        // checks.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            int index = data.getIntExtra("store", 0);
            ToastUtils2.log("success return " + data.getIntExtra("store", 0));
            storeId = reserveItem.getAmaStore().get(index).getId();
            storeName = reserveItem.getAmaStore().get(index).getName();
            subInfo.setText(storeName);
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // The slot chooser returns the date, key and time strings, and optionally a new
            // quantity cap. The cap keeps its current value when the extra is absent.
            durationDate = data.getStringExtra("intent_duration_date");
            durationKey = data.getStringExtra("intent_duration_key");
            durationTime = data.getStringExtra("intent_duration_time");
            maxNum = data.getIntExtra("intent_duration_range", maxNum);
            timeDisplay.setText(durationDate + " " + durationTime);
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            // A confirmed order closes this detail screen too.
            finish();
        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            // A returned price of 0 falls back to the item deposit, and the total is re-shown for
            // the current quantity. Empty start and end clear the display, equal start and end
            // show one date, and anything else shows start, a "to" text, then end.
            int newPrice = data.getIntExtra("intent_key_price", 0);
            if (newPrice == 0) {
                newPrice = reserveItem.getDeposit();
            }
            depositPrice = newPrice;
            String moneyString = String.format(getApplicationContext().getString(R.string.activity_reserve_money), newPrice * quantity / 100.0);
            reserveMoney.setText(moneyString);
            PriceFormatter.formatPrice(reserveMoney);
            String startStr = data.getStringExtra("intent_key_current_start");
            String endStr = data.getStringExtra("intent_key_current_end");
            if (TextUtils.isEmpty(startStr) && TextUtils.isEmpty(endStr)) {
                timeDisplay.setText("");
            } else if (!TextUtils.isEmpty(startStr) && startStr.equals(endStr)) {
                timeDisplay.setText(startStr);
            } else {
                timeDisplay.setText(startStr.concat(getString(R.string.activity_reserve_date_choose_to)).concat(endStr));
            }
            durationDate = data.getStringExtra("intent_duration_date");
        } else if (requestCode == 14 && resultCode == RESULT_OK) {
            // A null server clears the name and the avatar. Otherwise the avatar is loaded at
            // 32×32 and cropped to a circle.
            waiter = (Waiter) data.getSerializableExtra("waiter");
            if (waiter != null) {
                waiterNameView.setText(waiter.getUsername());
                ImageLoader2.with(this)
                        .load(ImageUrlUtils.getResizedUrl(this, waiter.getAccountImage(), 32, 32))
                        .error(R.mipmap.ic_timeline_head)
                        .placeholder(R.mipmap.ic_timeline_head)
                        .circle()
                        .into(waiterIcon);
            } else {
                waiterNameView.setText("");
                waiterIcon.setImageResource(0);
            }
        } else if (requestCode == 15 && resultCode == RESULT_OK) {
            int newPrice = data.getIntExtra("intent_key_price", 0);
            if (newPrice == 0) {
                newPrice = reserveItem.getDeposit();
            }
            depositPrice = newPrice;
            String moneyString = String.format(getApplicationContext().getString(R.string.activity_reserve_money), newPrice * quantity / 100.0);
            reserveMoney.setText(moneyString);
            PriceFormatter.formatPrice(reserveMoney);
            String startStr = data.getStringExtra("intent_key_current_start");
            String endStr = data.getStringExtra("intent_key_current_end");
            if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                hotelTimeStart.setText(startStr);
                hotelTimeEnd.setText(endStr);
            }
            // durationDate is "_"-separated, and the night count is the number of parts minus one.
            // For example, three parts give 2 nights, and a single part gives 0, which is raised
            // to 1.
            durationDate = data.getStringExtra("intent_duration_date");
            hotelDays = durationDate.split("_").length - 1;
            if (hotelDays == 0) {
                hotelDays = 1;
            }
            hotelTimeView.setText(String.format(getString(R.string.activity_reserve_detail_hotel_time), hotelDays));
        }
    }


    /**
     * Rejects any date and time earlier than now, then accepts everything when the valid time is
     * empty. Otherwise the picked "HH:mm" must fall in the picked day's window or the
     * following-day window. Windows come from the "start-end" valid time, and an end at or before
     * the start is pushed 24 hours later.
     */
    private boolean isTimeSelectable(String selectedTime) throws ParseException {

        if (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateText + " " + selectedTime).before(Calendar.getInstance().getTime())) {
            return false;
        }
        if (reserveItem.getValidTime().isEmpty()) {
            return true;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date pickedTime = dateFormat.parse(selectedTime);
        String[] ss = reserveItem.getOriginValidTime().split("-");

        Date todayValidStartTime = null, todayValidEndTime = null, nextDayValidStartTime = null, nextDayValidEndTime = null;
        // Example with valid time 22:00-02:00 on a day that is both listed and the day after a
        // listed day. The first window runs from 22:00 to 02:00 next day, so 23:00 passes. The
        // second window runs from 00:00 to 02:00, so 01:30 passes. When only the next-day flag
        // holds, the sole window is 00:00 to the end time.
        if (dateInRange) {
            todayValidStartTime = dateFormat.parse(ss[0]);
            if (nextDayInRange)
                nextDayValidStartTime = dateFormat.parse("00:00");
        } else if (nextDayInRange) {
            todayValidStartTime = dateFormat.parse("00:00");
        }
        if (dateInRange) {
            todayValidEndTime = dateFormat.parse(ss[1]);
            if (todayValidStartTime.getTime() >= todayValidEndTime.getTime()) {
                todayValidEndTime.setTime(todayValidEndTime.getTime() + 1000 * 60 * 60 * 24);
            }
            if (nextDayInRange)
                nextDayValidEndTime = dateFormat.parse(ss[1]);
        } else if (nextDayInRange) {
            todayValidEndTime = dateFormat.parse(ss[1]);
        }
        ToastUtils2.log("checkTimeSelected " + dateFormat.format(todayValidStartTime) + "   " + dateFormat.format(pickedTime) + "   " + dateFormat.format(todayValidEndTime));
        if (pickedTime.getTime() <= todayValidEndTime.getTime() && pickedTime.getTime() >= todayValidStartTime.getTime()) {
            return true;
        }
        return nextDayValidStartTime != null && nextDayValidEndTime != null
                && pickedTime.getTime() <= nextDayValidEndTime.getTime() && pickedTime.getTime() >= nextDayValidStartTime.getTime();
    }


    private void updateDateTimeText() {
        timeDisplay.setText(dateText + " " + timeText);
    }


    /**
     * The button is checked when the response carries reserve results, and favorId comes from the
     * first favorite record when one exists. An error leaves the button unchecked.
     */
    private void loadFavorStatus(String reserveId) {
        String userId = UserManager.getInstance().getUserId(context);
        ReserveApi2.getInstance().getFavorStatus(userId, reserveId, new ResponseHandler.ResultCallback<FavorList>() {
            @Override
            public void onSuccess(FavorList response) {
                ToastUtils2.log("getFavorStatus " + response);
                if (response.getResultList().getReserveResults() != null) {
                    favoriteButton.setChecked(true);
                    if (response.getFavorReserve() != null && response.getFavorReserve().size() > 0) {
                        favorId = response.getFavorReserve().get(0).getSelfId();
                    }
                } else {
                    favoriteButton.setChecked(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                favoriteButton.setChecked(false);
            }
        });
    }

    /**
     * Login is required before adding. The button is disabled until the call ends, so repeated
     * taps cannot send duplicates. Favorite type 0 is sent without a mall id and type 3 with one.
     * On success the button becomes checked through animateFavorite, not directly.
     */
    private void addFavor() {
        if (UserManager.getInstance().needLogin(getApplicationContext())) {
            showSignInDialog(R.string.activity_reserve_detail_favor_need_sign_in);
            return;
        }
        favoriteButton.setEnabled(false);
        String userId = UserManager.getInstance().getUserId(context);
        FavorPost favorPost = new FavorPost(Integer.parseInt(reserveItem.getId()), 0, "");
        if (!TextUtils.isEmpty(ReserveApi2.getInstance().getMallId())) {
            favorPost = new FavorPost(Integer.parseInt(reserveItem.getId()), 3, "");
        }

        ReserveApi2.getInstance().addFavor(userId, favorPost, new ResponseHandler.ResultCallback<FavorAddResponse>() {
            @Override
            public void onSuccess(FavorAddResponse response) {
                favorId = String.valueOf(response.getId());
                favoriteButton.setEnabled(true);
                animateFavorite();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_add_favor_fail));
                favoriteButton.setEnabled(true);
                favoriteButton.setChecked(false);
            }
        });
    }

    /**
     * Deletes by the stored favorId. The button is disabled during the call, and on failure the
     * checked state is restored to true.
     */
    private void removeFavor() {
        favoriteButton.setEnabled(false);
        String userId = UserManager.getInstance().getUserId(context);
        ReserveApi2.getInstance().deleteFavor(userId, favorId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                favoriteButton.setChecked(false);
                favoriteButton.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                favoriteButton.setChecked(true);
                ToastUtils2.showToast(context, getString(R.string.activity_reserve_detail_del_favor_fail));
                favoriteButton.setEnabled(true);
            }
        });
    }

    /**
     * Confirming the dialog sends the user to login. Cancelling only closes the dialog.
     */
    private void showSignInDialog(int message) {
        new AlertDialog.Builder(this)
                .setMessage(getString(message))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginNavigator.toLogin(context);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    /**
     * Spins the button once in 300 ms with acceleration, then scales X and Y together from 0.2 to
     * 1 with overshoot for another 300 ms. The checked state flips when the scaling starts, so the
     * new icon appears while the button is still small.
     */
    private void animateFavorite() {
        final AnimatorSet animatorSet = new AnimatorSet();
        float rotation = 0.0F;
        float transScale = 1.0f;
        float transYScale = 0.2F;

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(favoriteButton, "rotation", rotation, 360.0F);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(favoriteButton, "scaleX", transYScale, transScale);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(new OvershootInterpolator());

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(favoriteButton, "scaleY", transYScale, transScale);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(new OvershootInterpolator());
        bounceAnimY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                favoriteButton.setChecked(true);
            }
        });

        animatorSet.play(rotationAnim);
        animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);

        animatorSet.start();
    }
}
