/*
 * Confirms a withdrawal with an SMS code. It shows the amount from the "fetchMoney" extra and lets
 * the user request a code for the stored phone. Once a 6-character code is entered, it adds
 * "smsPhone" and "smsCode" to the JSON request passed in the "jsonBody" extra and posts it with
 * the user's token. sendCode runs a 60-second CountDownTimer that disables the resend view; each
 * SMS failure path cancels the timer and restores the view. A successful post returns RESULT_OK
 * and closes the screen, while a failed post re-enables the button. onDestroy cancels any timer so
 * it stops ticking.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.PriceFormatter;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchMoneyConfirmActivity extends AccountBaseActivity {
    private EditText codeInput;
    private TextView getCodeView;
    private Button fetchButton;
    private CountDownTimer countDownTimer;
    private String phone;
    private String jsonBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_fetch_money_confirm);

        initToolbar();
        TextView reserveText = (TextView) findViewById(R.id.tv_money);
        Bundle extras = getIntent().getExtras();
        // getLong yields 0 when the extra is absent; PriceFormatter decides how the long amount is
        // displayed.
        long fetchMoney = extras.getLong("fetchMoney");
        reserveText.setText(String.format(getString(R.string.activity_reserve_money), PriceFormatter.formatPrice(fetchMoney)));
        PriceFormatter.stylePriceText(reserveText, 1.75f, true);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs sendCode(), which starts the 60-second countdown and sends the SMS.
                sendCode();
            }
        });
        fetchButton = (Button) findViewById(R.id.btn_fetch_money);

        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed before checking. Empty input shows the hint toast. Any other
                // length than 6 (for example "12345" or "1234567") shows the wrong-code toast.
                // Only 6-character codes reach submitFetch; digits are not checked here.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils2.showToast(FetchMoneyConfirmActivity.this, R.string.activity_register_verify_hint);
                    return;
                }
                if (code.length() != 6) {
                    ToastUtils2.showToast(FetchMoneyConfirmActivity.this, R.string.fragment_login_verify_wrong);
                    return;
                }

                submitFetch(code);
            }
        });

        // The same stored phone is used both for sending the SMS and as "smsPhone", so the code is
        // verified against the number it was sent to.
        phone = (String) UserManager.getInstance().getValue(this, "phone");
        // jsonBody is the request built by the launching screen; this screen only adds the SMS
        // fields to it.
        jsonBody = getIntent().getStringExtra("jsonBody");
    }

    private void submitFetch(String code) {
        // The button stays disabled for the whole request to stop duplicate submissions. Only
        // onError re-enables it, because success finishes the screen.
        fetchButton.setEnabled(false);

        String token = UserManager.getInstance().getToken(this);

        String newJson = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonBody);
            // JSONObject.put replaces existing keys, so any "smsPhone" or "smsCode" already in
            // jsonBody is overwritten with the current values.
            jsonObject.put("smsPhone", phone);
            jsonObject.put("smsCode", code);
            newJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AccountApiClient.getInstance().postApply(token, newJson, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.showToast(FetchMoneyConfirmActivity.this, R.string.activity_fetch_money_post_success);
                // RESULT_OK tells the launching screen the application was accepted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // The error is logged and shown, and the button is re-enabled so the user can
                // retry with the same or a new code.
                ToastUtils2.logMessage(e.getMessage());
                ToastUtils2.showError(FetchMoneyConfirmActivity.this, e);
                fetchButton.setEnabled(true);
            }
        });
    }

    private void sendCode() {
        // The timer is created once and reused. Later calls to start() restart the countdown from
        // 60 seconds.
        if (countDownTimer == null) {
            // The countdown runs 60000 ms in 1000 ms steps. onTick receives the remaining
            // milliseconds, and integer division truncates them, so 59400 displays as "59s".
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    getCodeView.setEnabled(false);
                    getCodeView.setText(l / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    getCodeView.setEnabled(true);
                    getCodeView.setText(R.string.activity_register_get_verify_code);
                }
            };
        }
        // The countdown starts before the request answers, and the failure branches below undo it.
        countDownTimer.start();
        AccountApiClient.getInstance().sendSmsCode(phone, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String response = responseBody.string();
                    // An empty body returns early: the countdown keeps running and no toast is
                    // shown.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject result = new JSONObject(response);
                    // A successful HTTP response can still carry a failure in "errorMessage".
                    // optString returns "" when the key is missing, which counts as no error. A
                    // non-empty message is shown, and the resend view is reset at once.
                    String errorMessage = result.optString("errorMessage");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils2.showMessage(FetchMoneyConfirmActivity.this, errorMessage);
                        countDownTimer.cancel();
                        getCodeView.setEnabled(true);
                        getCodeView.setText(R.string.activity_register_get_verify_code);
                    } else {
                        // optBoolean gives false when "success" is absent. In that case no toast
                        // appears, but the countdown continues.
                        boolean s = result.optBoolean("success");
                        if (s) {
                            ToastUtils2.showToast(FetchMoneyConfirmActivity.this, R.string.text_sms_has_send);
                        }
                    }
                } catch (Exception e) {
                    // A failure reading or parsing the body is treated like a failed send: a toast
                    // is shown and the resend view is reset.
                    e.printStackTrace();
                    ToastUtils2.showToast(FetchMoneyConfirmActivity.this, R.string.fragment_login_get_verify_code_failed);
                    countDownTimer.cancel();
                    getCodeView.setEnabled(true);
                    getCodeView.setText(R.string.activity_register_get_verify_code);
                }
            }

            @Override
            public void onError(Throwable e) {
                // 41702: SMS to international numbers is not supported
                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(41702))) {
                    ToastUtils2.showToast(FetchMoneyConfirmActivity.this, R.string.mcommon_error_sms_not_support_intl);
                } else {
                    ToastUtils2.showToast(FetchMoneyConfirmActivity.this, R.string.fragment_login_get_verify_code_failed);
                }
                // Both error branches reset the resend view, so the user can ask for a new code
                // immediately.
                countDownTimer.cancel();
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.activity_register_get_verify_code);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer is null if the user never requested a code.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_fetch_money_confirm);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
