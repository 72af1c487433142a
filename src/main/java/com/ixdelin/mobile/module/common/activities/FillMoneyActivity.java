/*
 * Collects a top-up amount and passes it to PayActivity as a whole number of hundredths. A text
 * watcher trims the input as the user types. The keyboard done action and the confirm button both
 * go through attemptPay, which rejects empty or non-positive amounts before goToPay builds the
 * intent. The pay type from the starting intent is forwarded unchanged. An OK result from
 * PayActivity is returned to this activity's caller and the screen closes.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

/**
 * 充值进行的activity
 */

public class FillMoneyActivity extends BaseActivity {

    private EditText amountEdit;
    private Button confirmButton;

    /**
     * Read with a default of 10 when the extra is absent and forwarded to PayActivity as
     * "payType".
     */
    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_fill_money);
        payType = getIntent().getIntExtra("intent_key_pay_type", 10);
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        setupToolbar();
        bindViews();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        amountEdit = findViewById(R.id.fill_money_edit);
        confirmButton = findViewById(R.id.fill_money_confirm);

        setupListeners();
    }

    /**
     * 设置tool bar
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_fill_money_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置监听事件
     */
    private void setupListeners() {
        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Hides the keyboard before payment starts; this is skipped if no view has
                        // focus.
                        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                    attemptPay();
                    // Returning true consumes the done action; other editor actions return false
                    // and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        // Keeps at most two decimals and no leading zeros
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // For "12.345", the length is 6 and the dot is at index 2, so 6-1-2=3 is over
                    // 2 and the text is cut at index 2+3 to "12.34". setText calls this watcher
                    // again with the shortened text, which then passes.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", and the cursor goes after both characters.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // For "05", the second character is not a dot, so the field is reset to "0"
                    // and the typed digit is discarded; "0.5" is left alone.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptPay();
            }
        });
    }

    /**
     * 开始支付请求
     */
    private void attemptPay() {
        String amount = amountEdit.getText().toString().trim();
        // Zero and negative amounts show the error toast. The negated comparison also rejects NaN.
        if (TextUtils.isEmpty(amount) || !(Double.parseDouble(amount) > 0)) {
            ToastUtils2.showToast(this, R.string.activity_fill_money_confirm_error);
        } else {
            goToPay();
        }
    }

    /**
     * 转到pay界面
     */
    private void goToPay() {
        // For "12.34", multiplying by 100 can give a double just below 1234; Math.round brings it
        // to 1234, where a plain cast could truncate it to 1233.
        Double amount = Double.valueOf(amountEdit.getText().toString()) * 100;
        long finalPrice = Math.round(amount);
        // The order number is the current time in milliseconds as a string.
        String orderId = String.valueOf(System.currentTimeMillis());

        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("bilNum", orderId);
        intent.putExtra("order_price", finalPrice);
        intent.putExtra("payType", payType);
        intent.putExtra("order_subject", getString(R.string.activity_fill_money_order_subject));
        // Request code 0 is the one checked in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves this screen open so the user can try again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
