/*
 * Lets a signed-in user enter an amount to pay a store identified by the mallId extra, optionally
 * marking part of it as exempt from the store's discount, and then create a cashier order for it.
 * refreshAmount turns the text fields and discount ratio into totalPrice, payPrice and
 * realPayText; submitPay, showPayTypeDialog and createOrder then read those fields, so the amount
 * must be refreshed before paying. Channel codes in channelTypes decide which rows the
 * bottom-sheet dialog offers: "2" balance, "1" points, "3" third-party. A third-party order opens
 * PayActivity for a result, while a balance or points order that the server accepts goes straight
 * to PaySuccessActivity and refreshes the cached user record.
 */
package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.account.activities.PaySuccessActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.CashierCreateInfo;
import com.ixdelin.mobile.module.common.models.CashierCreateRequest;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入收款
 */

public class CashierInputActivity extends BusinessBaseActivity {

    /**
     * amountInput holds the full amount as typed, in yuan with up to two decimals;
     * noPreferentialInput holds the part of it that the discount must not touch.
     */
    private EditText amountInput, noPreferentialInput;
    private TextView saleInfoView;
    private Button payButton;
    private TextView integralText;
    /**
     * Total in hundredths of the displayed amount, parsed from amountInput; refreshAmount keeps it
     * unchanged while the field is empty.
     */
    private long totalPrice;
    /**
     * Text shown as the amount to pay: either the raw input, or payPrice / 100 through
     * String.valueOf, so it may read "8.6" rather than "8.60".
     */
    private String realPayText;
    /**
     * Amount after discount, in the same unit as totalPrice; it is checked against balance and
     * maxIntegralMoney and sent as the order's pay price and fee.
     */
    private long payPrice;
    private Bundle extras;
    private String mallId;
    private String memberId;
    /**
     * Percentage taken off, as a string; "20" means the discounted part is charged at 80%. Null is
     * shown as 0% and leaves discountRateValue unchanged.
     */
    private String discountRatio;
    /**
     * channelTypes lists the channel codes this store accepts; payTypes is only passed on to
     * PayActivity.
     */
    private ArrayList<String> channelTypes, payTypes;
    private BottomSheetDialog payTypeDialog;
    private RelativeLayout integralLayout;
    private ProgressDialog progressDialog;
    private ImageView integralIcon;
    private ImageView balanceIcon;
    private Button confirmButton;
    private TextView titleView;
    private double discountRateValue = 0;
    /**
     * balance and integral come from the cached user JSON when the dialog opens; maxIntegralMoney
     * is the payable amount the points cover, set by loadIntegral.
     */
    private long balance, integral, maxIntegralMoney;
    /**
     * Whether the balance or points row can be chosen; together with channel "3" they decide if
     * the confirm button is enabled.
     */
    private boolean balanceEnabled, integralEnabled;
    /**
     * -1 means nothing chosen, 1 balance, 2 points; third-party orders skip this field and call
     * createOrder(0) directly.
     */
    private int selectedPayType = -1;//选中的支付方式

    /**
     * Shared by the balance, points and third-party rows and the confirm button of the dialog, and
     * told apart by view id.
     */
    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // uses of the same resource.
            Drawable checkDrawable = getResources().getDrawable(R.drawable.ic_pay_selected).mutate();
            checkDrawable.setColorFilter(getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            //重置可用支付方式的图标
            if (balance > 0 && balance >= payPrice) {
                setPayIconSelected(balanceIcon, true);
            }
            if (integral > 0 && maxIntegralMoney >= payPrice) {
                setPayIconSelected(integralIcon, true);
            }
            int id = v.getId();
            if (id == R.id.rl_balance_pay) {
                balanceIcon.setImageDrawable(checkDrawable);
                selectedPayType = 1;
            } else if (id == R.id.rl_integral_pay) {
                integralIcon.setImageDrawable(checkDrawable);
                selectedPayType = 2;
            } else if (id == R.id.rl_third_pay) {
                payTypeDialog.dismiss();
                createOrder(0);
            } else if (id == R.id.btn_confirm_pay) {
                // The confirm button is also enabled when only channel "3" is offered, but without
                // a balance or points choice it just shows this toast.
                if (selectedPayType == -1) {
                    ToastUtils2.showToast(CashierInputActivity.this, getString(R.string.activity_order_confirm_no_pay_chose));
                    return;
                }
                payTypeDialog.dismiss();
                createOrder(selectedPayType);
            }
        }
    };
    /**
     * Whether the exempt-amount section is open; refreshAmount only reads noPreferentialInput
     * while this is true.
     */
    private boolean noPreferentialChecked = false;
    /**
     * Exempt part in hundredths, capped at totalPrice and reset to 0 on each refresh.
     */
    private long noDiscountAmount;
    private ImageView noPreferentialIcon;
    private RelativeLayout noPreferentialLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_cashier_activity_cashier_input);
        amountInput = (EditText) findViewById(R.id.et_money);
        saleInfoView = (TextView) findViewById(R.id.tv_sale_info);
        payButton = (Button) findViewById(R.id.btn_pay);
        noPreferentialIcon = (ImageView) findViewById(R.id.iv_show_no_preferential);
        noPreferentialLayout = (RelativeLayout) findViewById(R.id.layout_no_preferential);
        noPreferentialInput = (EditText) findViewById(R.id.etv_money_no_preferential);
        // Each toggle clears the exempt field, which fires its text watcher and recomputes the
        // amount, so an old exempt value never survives a toggle.
        noPreferentialIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noPreferentialChecked == false) {
                    noPreferentialIcon.setImageResource(R.drawable.ic_order_successed);
                    noPreferentialLayout.setVisibility(View.VISIBLE);
                    noPreferentialInput.setText("");
                    noPreferentialChecked = true;
                } else {
                    noPreferentialIcon.setImageResource(R.drawable.bg_circle_normal);
                    noPreferentialLayout.setVisibility(View.GONE);
                    noPreferentialInput.setText("");
                    noPreferentialChecked = false;
                }
            }
        });
        extras = getIntent().getExtras();
        // A mallId is needed for loading the shop and creating the order, so the screen closes
        // without it.
        if (extras == null || !extras.containsKey("mallId")) {
            finish();
            return;
        }
        mallId = extras.getString("mallId");
        // A preset amount arrives in hundredths, e.g. "1250", shown as "12.50" and locked. If it
        // does not parse, the field stays empty and editable. The watcher is not attached yet, so
        // this setText does not recompute; that happens in refreshAmount below or after
        // loadShopInfo.
        if (extras.containsKey("money")) {
            try {
                long money = Long.valueOf(extras.getString("money"));
                amountInput.setText(String.format("%.2f", PriceFormatter.toYuan(money)));
                amountInput.setEnabled(false);
            } catch (Exception e) {
                amountInput.setText("");
                amountInput.setEnabled(true);
            }
        }
        memberId = UserManager.getInstance().getMemberId(this);
        if (memberId == null || UserManager.getInstance().needLogin(this)) {
            LoginNavigator.toLogin(this);
            finish();
        }
        initToolbar();
        // A caller that already knows the discount and channels passes them in and skips the shop
        // request; otherwise they are fetched and the amount is refreshed when they arrive.
        if (extras.containsKey("discountRatio")) {
            discountRatio = extras.getString("discountRatio", null);
            ToastUtils2.log("discountRatio-->" + discountRatio);
            channelTypes = extras.getStringArrayList("channelTypes");
            payTypes = extras.getStringArrayList("payTypes");
            refreshAmount();
        } else {
            loadShopInfo();
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPay();
            }
        });
        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                //判断小数点后只能输入两位
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountInput.setText(s);
                        amountInput.setSelection(s.length());
                    }
                }
                //以小数点开头时前面补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountInput.setText(s);
                    amountInput.setSelection(2);
                }
                //如果第一个数字为0，第二个不为点，就不允许输入
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountInput.setText(s.subSequence(0, 1));
                        amountInput.setSelection(1);
                    }
                }
                // Recomputes on every change, including the nested changes made by the setText
                // calls above.
                refreshAmount();
            }
        });
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the same way as the pay button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPay();
                    return true;
                }
                return false;
            }
        });
        //设置不优惠
        noPreferentialInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                //判断小数点后只能输入两位
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        noPreferentialInput.setText(s);
                        noPreferentialInput.setSelection(s.length());
                    }
                }
                //以小数点开头时前面补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    noPreferentialInput.setText(s);
                    noPreferentialInput.setSelection(2);
                }
                //如果第一个数字为0，第二个不为点，就不允许输入
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        noPreferentialInput.setText(s.subSequence(0, 1));
                        noPreferentialInput.setSelection(1);
                    }
                }
                refreshAmount();
            }
        });
        noPreferentialInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPay();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 获取门店折扣和支付方式
     */
    private void loadShopInfo() {
        // Fills in the discount, channels, pay types and shop name, then recomputes. On error only
        // a toast appears, and channelTypes stays null, so submitPay later reports that no pay
        // method is available.
        BusinessApi.getInstance().getBusinessShop(mallId, new ResponseHandler.ResultCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop businessShop) {
                discountRatio = businessShop.getDiscounts();
                channelTypes = businessShop.getChannelTypes();
                payTypes = businessShop.getPayTypes();
                titleView.setText(businessShop.getName());
                refreshAmount();
            }

            @Override
            public void onError(Throwable e) {
                if (!isFinishing()) {
                    ToastUtils2.showToast(CashierInputActivity.this, e);
                }
            }
        });
    }

    /**
     * 初始化 toobar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        // The title comes from the cashierName extra or a default string; loadShopInfo replaces it
        // with the shop name when it succeeds.
        titleView.setText(extras.containsKey("cashierName") ? extras.getString("cashierName") : getString(R.string.fragment_cashier_input_pay));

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
     * 刷新实收款
     */
    private void refreshAmount() {
        // Worked example with discount "20", total 10.00 and exempt 3.00: totalPrice 1000,
        // noDiscountAmount 300, floor(700 * 0.8) + 300 = 860, shown as "8.6". Without the exempt
        // part it gives floor(1000 * 0.8) = 800, shown as "8.0".
        String money = amountInput.getText().toString().trim();
        String disCountString;
        if (discountRatio != null) {
            discountRateValue = Double.valueOf(discountRatio);
            disCountString = getString(R.string.mcashier_order_pay_input_discount) + discountRatio + "%,";
        } else {
            disCountString = getString(R.string.mcashier_order_pay_input_discount) + "0%,";
        }
        // An empty field shows "0.00" but leaves totalPrice and payPrice at their last values;
        // submitPay rejects empty input before it reads them.
        if (TextUtils.isEmpty(money)) {
            realPayText = "0.00";
        } else {
            // 总金额
            totalPrice = PriceFormatter.toCents(money);

            String noPreference = noPreferentialInput.getText().toString().trim();
            noDiscountAmount = 0;
            if (noPreferentialChecked && !TextUtils.isEmpty(noPreference)) {
                // 设置非优惠金额
                noDiscountAmount = PriceFormatter.toCents(noPreference);
                // An exempt amount larger than the total is capped, e.g. 15.00 against 10.00
                // counts as 10.00, so payPrice equals totalPrice.
                noDiscountAmount = (noDiscountAmount >= totalPrice) ? totalPrice : noDiscountAmount;

                if (discountRateValue > 0) {
                    // 总支付金额 = 优惠金额（总金额 - 非优惠金额）* 折扣 + 非优惠金额
                    payPrice = (long) Math.floor((totalPrice - noDiscountAmount) * ((100 - discountRateValue) / 100)) + noDiscountAmount;

                    // 折扣后价格 + 非优惠金额
                    realPayText = String.valueOf(payPrice / 100d);
                } else {
                    // With no discount the displayed text mirrors the input exactly, including its
                    // decimals.
                    realPayText = money;
                    payPrice = totalPrice;
                }
            } else {
                if (discountRateValue > 0) {
                    payPrice = (long) Math.floor(totalPrice * ((100 - discountRateValue) / 100));
                    realPayText = String.valueOf(payPrice / 100d);
                } else {
                    realPayText = money;
                    payPrice = totalPrice;
                }
            }

        }
        String realPayString = String.format(getString(R.string.mcashier_order_pay_input_real_pay), realPayText);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(disCountString + realPayString);
        // The highlight starts four characters into the real-pay text and stops before its last
        // character, so changing the layout of that string resource moves the highlight.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_high_light)), disCountString.length() + 4, (disCountString + realPayString).length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        saleInfoView.setText(spannableStringBuilder);
    }

    /**
     * 提交确认支付
     */
    private void submitPay() {
        // Hides the soft keyboard so it does not cover the dialog or the next screen.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        String money = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            ToastUtils2.showToast(this, R.string.mcashier_order_pay_input_pay_money);
            return;
        }
        // Rejects a zero amount in each typed form, and also a discount that floors to zero, e.g.
        // 0.01 at 50% off gives floor(0.5) = 0.
        if (money.equals("0") || money.equals("0.0") || money.equals("0.00") || totalPrice == 0 || payPrice == 0) {
            ToastUtils2.showToast(this, R.string.mcashier_order_pay_input_ok_pay_money);
            return;
        }
        if (channelTypes == null || channelTypes.isEmpty()) {
            ToastUtils2.showToast(this, R.string.server_error_no_pay_module);
            return;
        }
        //如果只有第三方支付，直接调起支付
        if (channelTypes.size() == 1 && channelTypes.contains("3")) {
            createOrder(0);
            return;
        }
        showPayTypeDialog();
    }

    /**
     * 显示支付方式的选择
     */
    private void showPayTypeDialog() {
        // The dialog is rebuilt each time and the choice reset; the icon, text and button fields
        // set here are the ones the click listener and loadIntegral update later.
        selectedPayType = -1;
        payTypeDialog = new BottomSheetDialog(this);
        View payTypeView = View.inflate(this, R.layout.mbusiness_cashier_view_pay_type, null);
        TextView amountText = (TextView) payTypeView.findViewById(R.id.tv_money);
        RelativeLayout balanceLayout = (RelativeLayout) payTypeView.findViewById(R.id.rl_balance_pay);
        integralLayout = (RelativeLayout) payTypeView.findViewById(R.id.rl_integral_pay);
        RelativeLayout thirdPayLayout = (RelativeLayout) payTypeView.findViewById(R.id.rl_third_pay);
        TextView balanceText = (TextView) payTypeView.findViewById(R.id.tv_balance);
        integralText = (TextView) payTypeView.findViewById(R.id.tv_integral);
        confirmButton = (Button) payTypeView.findViewById(R.id.btn_confirm_pay);
        balanceIcon = (ImageView) payTypeView.findViewById(R.id.iv_balance);
        integralIcon = (ImageView) payTypeView.findViewById(R.id.iv_integral);
        balanceIcon.setImageResource(R.drawable.ic_pay_normal);
        integralIcon.setImageResource(R.drawable.ic_pay_normal);
        amountText.setText(getString(R.string.money_unit) + realPayText);
        setPayIconSelected(balanceIcon, false);
        setPayIconSelected(integralIcon, false);
        balanceEnabled = integralEnabled = false;

        // If the cached user is null, the balance and points rows stay visible but get no click
        // listener. A missing key throws before the rest of this block runs, but the third-party
        // row is still set up below.
        JSONObject userJson = UserManager.getInstance().getUserJson(this);
        if (userJson != null) {
            try {
                balance = userJson.getLong("balance");
                integral = userJson.getLong("integral");
                if (channelTypes.contains("2")) {
                    // Balance is only offered when it covers the whole payPrice; the order puts
                    // the full amount on a single channel.
                    if (balance > 0 && balance >= payPrice) {
                        setPayIconSelected(balanceIcon, true);
                        balanceEnabled = true;
                        balanceLayout.setOnClickListener(payTypeClickListener);
                    } else {
                        balanceText.setText(getString(R.string.cashier_balance_less));
                        balanceText.setTextColor(getResources().getColor(R.color.unable_text_color));
                    }
                } else {
                    balanceLayout.setVisibility(View.GONE);
                }
                // The points row starts greyed out and becomes selectable only after
                // loadIntegral's response shows enough points.
                if (channelTypes.contains("1")) {
                    integralText.setTextColor(getResources().getColor(R.color.unable_text_color));
                    if (integral > 0) {
                        loadIntegral();
                    } else {
                        integralText.setText(getString(R.string.cashier_integral_less));
                    }
                } else {
                    integralLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (channelTypes.contains("3")) {
            thirdPayLayout.setOnClickListener(payTypeClickListener);
        } else {
            thirdPayLayout.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(payTypeClickListener);
        // Sets the button's state from what is known now; loadIntegral calls this again once the
        // points check returns.
        updateConfirmButton();
        payTypeDialog.setContentView(payTypeView);
        payTypeDialog.show();
    }

    /**
     * 检查确认按钮状态
     */
    private void updateConfirmButton() {
        // Enabled if any selectable channel exists; third-party counts whenever it is offered.
        confirmButton.setEnabled(balanceEnabled || integralEnabled || channelTypes.contains("3"));
    }

    /**
     * 提交订单
     */
    private void createOrder(final int payType) {
        // payType 0 is third-party, 1 balance, 2 points; for 1 and 2 the whole payPrice is charged
        // to that fee.
        CashierCreateRequest cashierCreateRequest = new CashierCreateRequest();
        cashierCreateRequest.setMallId(mallId);
        cashierCreateRequest.setMemberId(memberId);
        cashierCreateRequest.setPayPrice(payPrice);
        cashierCreateRequest.setTitle(extras.getString("cashierName"));
        cashierCreateRequest.setTotalPrice(totalPrice);
        // The exempt amount is only sent when the section is open and non-zero.
        if (noPreferentialChecked && noDiscountAmount != 0) {
            cashierCreateRequest.setNoDiscountAmount(noDiscountAmount);
        }
        if (payType == 1) {
            cashierCreateRequest.setBalanceFee(payPrice);
        } else if (payType == 2) {
            cashierCreateRequest.setIntegralFee(payPrice);
        }
        // Disables the pay button and shows a non-cancelable progress dialog until the request
        // returns, so a second tap cannot create a second order.
        payButton.setEnabled(false);
        progressDialog = new ProgressDialog(CashierInputActivity.this);
        progressDialog.setMessage(getString(R.string.start_pay_waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        CommonRequests.getInstance().createCashierOrder(cashierCreateRequest, new ResponseHandler.ResultCallback<CashierCreateInfo>() {
            @Override
            public void onSuccess(CashierCreateInfo cashierCreateInfo) {
                payButton.setEnabled(true);
                progressDialog.dismiss();
                // A third-party order still has to be paid in PayActivity; a balance or points
                // order created without error is treated as paid, so the cached user is refreshed
                // and the success screen opens.
                if (payType == 0) {
                    startPayActivity(cashierCreateInfo);
                } else if (payType == 1 || payType == 2) {
                    ToastUtils2.showToast(CashierInputActivity.this, getString(R.string.activity_pay_success));
                    syncUserInfo();
                    startActivity(new Intent(CashierInputActivity.this, PaySuccessActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                payButton.setEnabled(true);
                progressDialog.dismiss();
                // No toast once the activity is closing; the button and progress dialog are
                // restored either way.
                if (!isFinishing()) {
                    ToastUtils2.showToast(CashierInputActivity.this, e.getMessage());
                }
            }
        });
    }

    /**
     * 开始支付
     */
    private void startPayActivity(CashierCreateInfo cashierCreateInfo) {
        // With a null response nothing opens and the user stays on this screen with the progress
        // dialog already gone.
        if (cashierCreateInfo != null) {
            String orderId = String.valueOf(cashierCreateInfo.getId());
            String bilNum = cashierCreateInfo.getBillNum();
            String mallName = cashierCreateInfo.getMallName();

            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("mall_id", cashierCreateInfo.getMallId());
            intent.putExtra("bilNum", bilNum);
            intent.putExtra("order_price", cashierCreateInfo.getPayPrice());
            intent.putExtra("order_subject", mallName);
            intent.putExtra("payType", 8);
            intent.putExtra("payTypes", payTypes != null ? payTypes : new ArrayList<>());
            // Request code 0; the outcome arrives in onActivityResult.
            startActivityForResult(intent, 0);// 跳到收银台进行支付
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only one activity is started for a result, so the request code is not checked.
        if (resultCode == RESULT_OK) {
            ToastUtils2.showToast(this, getString(R.string.activity_pay_success));

            Intent intent = new Intent(CashierInputActivity.this, PaySuccessActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取最大可用积分
     */
    private void loadIntegral() {
        // The response gives an integral count and a proportion; the count divided by the
        // proportion is the amount the points can pay, e.g. 5000 at proportion 10 gives 500, which
        // is enough when payPrice is 500 or less.
        CommonRequests.getInstance().getIntegralAndSetting(memberId, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    JSONObject memberJson = new JSONObject(new String(responseBody.bytes()));
                    long mMaxMoney = memberJson.getLong("integral");
                    double proportion = memberJson.getDouble("proportion");
                    ToastUtils2.print("mMaxMoney======" + mMaxMoney);
                    if (mMaxMoney > 0) {
                        maxIntegralMoney = (long) (mMaxMoney / proportion);
                        if (maxIntegralMoney >= payPrice) {
                            integralEnabled = true;
                            integralText.setTextColor(getResources().getColor(R.color.r_color_major));
                            setPayIconSelected(integralIcon, true);
                            integralLayout.setOnClickListener(payTypeClickListener);
                        } else {
                            integralText.setText(getString(R.string.cashier_integral_less));
                        }
                    } else {
                        // Returning here skips updateConfirmButton, so the button keeps the state
                        // set when the dialog opened.
                        integralText.setText(getString(R.string.cashier_integral_less));
                        return;
                    }
                } catch (Exception e) {
                }
                updateConfirmButton();
            }

            // On a failed request the points row stays greyed out and not selectable.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * 同步用户信息（积分和余额)
     */
    private void syncUserInfo() {
        // Fetches the user again so that the cached balance and points reflect the payment just
        // made; with no member id there is nothing to fetch.
        String id = UserManager.getInstance().getMemberId(this);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        CommonRequests.getInstance().getUser(id, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String result = new String(responseBody.bytes());
                    JSONObject user = new JSONObject(result);
                    // Copies the current session token into the fetched object before saving, so
                    // the stored record keeps it; any failure leaves the old cached user in place.
                    user.put("sessionToken", UserManager.getInstance().getSessionToken(CashierInputActivity.this));
                    UserManager.getInstance().saveUser(CashierInputActivity.this, user);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
            }

        });
    }

    /**
     * Tints the plain pay icon to show whether a row can be chosen, enabled or greyed; the checked
     * look uses a different drawable, set in payTypeClickListener.
     */
    private void setPayIconSelected(ImageView imageView, boolean enable) {
        Drawable checkDrawable = getResources().getDrawable(R.drawable.ic_pay_normal).mutate();
        if (enable) {
            checkDrawable.setColorFilter(getResources().getColor(R.color.r_color_major), PorterDuff.Mode.SRC_ATOP);
        } else {
            checkDrawable.setColorFilter(getResources().getColor(R.color.unable_text_color), PorterDuff.Mode.SRC_ATOP);
        }
        imageView.setImageDrawable(checkDrawable);
    }
}
