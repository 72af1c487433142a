/*
 * Runs the SMS-code step of a phone change in one of two modes, chosen by intent extras. Without
 * both a new number and a verify code, it sends a code to the current number, checks the typed
 * code with checkSmsCode, and on success opens NewPhoneActivity with that code. With both extras,
 * it sends a code to the new number and submits the current phone, the earlier code, the new
 * number, the typed code and the area to changePhone. On success it saves the new number in
 * UserManager and finishes with RESULT_OK. A 60-second countdown gates the retry link, and a
 * RESULT_OK for request 44 makes this screen finish with RESULT_OK too.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ChangePhoneCodeReceiveActivity extends AccountBaseActivity {

    private Toolbar toolbar;

    private TextView tipsText;
    private TextInputLayout codeInput;
    private TextView retryText;
    private Button nextButton;

    private View progressArea;

    /**
     * 用户当前的手机号
     */
    private String phone;
    /**
     * 用户验证成功Code
     */
    private String verifyCode;
    /**
     * 新手机号码
     */
    private String newPhone;
    /**
     * 新手机号码的国家区域号码
     */
    private String area;

    /**
     * 获取验证码回调
     */
    private ResponseHandler.ResultCallback<ResponseBody> sendCodeCallback;
    /**
     * 获取验证码倒计时类
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_change_phone_code);
        init();
    }

    private void init() {
        setupToolbar();
        bindViews();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_change_phone_code_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        // The current phone comes from UserManager. The other three values come from extras, which
        // are absent in the first mode.
        phone = (String) UserManager.getInstance().getUserInfo(this, "phone");
        verifyCode = getIntent().getStringExtra("intent_key_verify_code");
        newPhone = getIntent().getStringExtra("intent_key_new_phone_no");
        area = getIntent().getStringExtra("intent_key_area");

        tipsText = (TextView) findViewById(R.id.receive_code_tips);
        codeInput = (TextInputLayout) findViewById(R.id.receive_code_et);
        retryText = (TextView) findViewById(R.id.retry_receive);
        nextButton = (Button) findViewById(R.id.next_step);

        progressArea = findViewById(R.id.progress_bar_area);

        // One callback serves every send request. A successful response can still carry an
        // errorMessage, which is treated as a failure: the message is shown as a toast, the retry
        // link is restored and the countdown stops.
        sendCodeCallback = new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    // The body is read once as a string. An empty body counts as a real success
                    // and changes nothing.
                    String errorInfo = result.string();
                    if (!TextUtils.isEmpty(errorInfo)) {
                        JSONObject jsonObject = new JSONObject(errorInfo);
                        String errorMsg = jsonObject.optString("errorMessage");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils2.show(ChangePhoneCodeReceiveActivity.this, errorMsg);
                            retryText.setText(getString(R.string.activity_change_phone_code_retry));
                            retryText.setEnabled(true);
                            // The timer is already assigned here, because sendCode is first called
                            // only after the timer is created below.
                            countDownTimer.cancel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                // A message containing 41702 gets its own toast. Any other failure gets the
                // generic send-failure toast. Either way the retry link is enabled again.
                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(41702))) {
                    ToastUtils2.show(ChangePhoneCodeReceiveActivity.this, R.string.mcommon_error_sms_not_support_intl);
                } else {
                    ToastUtils2.show(ChangePhoneCodeReceiveActivity.this, R.string.toast_failed_to_send_sms);
                }
                retryText.setText(getString(R.string.activity_change_phone_code_retry));
                retryText.setEnabled(true);
                countDownTimer.cancel();
            }
        };
        // Counts down 60 seconds in 1-second ticks. Integer division shows whole seconds, so 59400
        // ms remaining displays as (59).
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                retryText.setEnabled(false);
                retryText.setText(getString(R.string.activity_change_phone_code_retry) + "(" + millisUntilFinished / 1000L + ")");
            }

            @Override
            public void onFinish() {
                retryText.setEnabled(true);
                retryText.setText(R.string.activity_change_phone_code_retry);
            }
        };

        // Having both extras selects the second mode. The new number is masked the same way as the
        // current one, with the first three and last three characters around five asterisks, and
        // the button shows submit instead of next.
        if (!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(verifyCode)) {
            tipsText.setText(String.format(getString(R.string.activity_change_phone_code_tip),newPhone.substring(0, 3).concat("*****").concat(newPhone.substring(newPhone.length()-3))));
            nextButton.setText(getString(R.string.activity_change_pwd_submit));
        } else {
            tipsText.setText(String.format(getString(R.string.activity_change_phone_code_tip), phone.substring(0, 3).concat("*****").concat(phone.substring(phone.length() - 3))));
            nextButton.setText(getString(R.string.activity_change_phone_code_next));
        }

        // The first code is sent as soon as the screen opens. The countdown starts only when the
        // retry link is clicked.
        sendCode();
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
                // Restarting the timer disables the link again on the next tick until it finishes.
                countDownTimer.start();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = codeInput.getEditText().getText().toString();
                // An empty code shows an inline error, keeps focus on the field, and sends nothing
                // to the server.
                if (TextUtils.isEmpty(code)) {
                    codeInput.setError(getString(R.string.fragment_login_password_code_empty_error));
                    codeInput.requestFocus();
                } else {
                    codeInput.setErrorEnabled(false);
                    codeInput.setError("");

                    // Hides the soft keyboard using the focused view's window token before the
                    // progress overlay appears.
                    View view = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Uses the same mode rule as sendCode: if either extra is missing, the code is
                    // checked against the current phone.
                    if (TextUtils.isEmpty(newPhone) || TextUtils.isEmpty(verifyCode)) {
                        progressArea.setVisibility(View.VISIBLE);
                        AccountApiClient.getInstance().checkSmsCode(phone, code, new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                boolean success = false;
                                try {
                                    // The whole body is parsed as JSON. A parse failure or a
                                    // missing "success" key leaves success false, which is shown
                                    // as a wrong code.
                                    JSONObject object = new JSONObject(new String(result.bytes()));
                                    success = object.getBoolean("success");
                                } catch (Exception ignored) {}
                                if (success) {
                                    Intent intent = new Intent(ChangePhoneCodeReceiveActivity.this, NewPhoneActivity.class);
                                    intent.putExtra("intent_key_verify_code", code);
                                    // Passes the typed code on as the verify-code extra. A
                                    // RESULT_OK coming back under request 44 is handled in
                                    // onActivityResult.
                                    startActivityForResult(intent, 44);
                                } else {
                                    codeInput.setError(getString(R.string.fragment_login_verify_wrong));
                                    codeInput.requestFocus();
                                }
                                progressArea.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils2.show(ChangePhoneCodeReceiveActivity.this, R.string.fragment_login_verify_unknow_error);
                                progressArea.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        progressArea.setVisibility(View.VISIBLE);
                        AccountApiClient.getInstance().changePhone(phone, verifyCode, newPhone, code, area, new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody result) {
                                // Saves the new number locally so that ChangePhoneActivity
                                // displays it when it resumes.
                                UserManager.getInstance().saveUserInfo(ChangePhoneCodeReceiveActivity.this, "phone", newPhone);
                                progressArea.setVisibility(View.GONE);
                                // Reports success to the activity that started this one before
                                // closing.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressArea.setVisibility(View.GONE);
                                // Messages containing 903 or 904 show the inline wrong-code error.
                                // Any other failure, or a null message, shows a toast instead.
                                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(903))) {
                                    codeInput.setError(getString(R.string.fragment_login_verify_wrong));
                                    codeInput.requestFocus();
                                }else if (e.getMessage() != null && e.getMessage().contains(String.valueOf(904))){
                                    codeInput.setError(getString(R.string.fragment_login_verify_wrong));
                                    codeInput.requestFocus();
                                } else {
                                    ToastUtils2.show(ChangePhoneCodeReceiveActivity.this, R.string.fragment_login_verify_unknow_error);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Picks the target number by the same both-extras rule used in bindViews.
     */
    private void sendCode() {
        if (!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(verifyCode)) {
            AccountApiClient.getInstance().sendSmsCode(newPhone, sendCodeCallback);
        } else {
            AccountApiClient.getInstance().sendSmsCode(phone, sendCodeCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 44 with RESULT_OK is handled. This screen then also returns RESULT_OK and
        // closes.
        if (resultCode == RESULT_OK && requestCode == 44) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending ticks from updating retryText after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
