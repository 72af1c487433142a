/*
 * Lets a signed-in user change their password in one of two modes picked by an intent flag. Phone
 * mode texts a verification code to the stored phone number and asks only for a new password.
 * Password mode asks for the current password, a new one and its repeat. bindViews reads the
 * stored phone and the flag, shows the matching fields and wires listeners; the submit listener
 * validates fields in order, hides the keyboard, shows a progress area and sends MD5-hashed
 * passwords through AccountApiClient. A 60-second CountDownTimer, shared by the send-code click,
 * the send-code error callback and onDestroy, locks the resend control while a code is pending.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.maxleap.utils.Md5;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;

import okhttp3.ResponseBody;

public class ChangePwdActivity extends AccountBaseActivity {
    /**
     * Stored phone number of the current user; it is masked for display, used for sending codes
     * and passed to both change-password requests.
     */
    private String phone;
    /**
     * True selects the verification-code flow; read from the intent in bindViews, defaulting to
     * false, so a missing extra gives the old-password flow.
     */
    private boolean isPhoneType;
    private TextView telView;
    private TextView verifyCodeGetView;
    private TextInputLayout verifyCodeLayout;
    private TextInputLayout oldPwdLayout;
    private TextInputLayout newPwdLayout;
    private TextInputLayout repeatPwdLayout;
    private Button submitButton;
    private View progressArea;

    /**
     * Built only in phone mode; sendVerifyCode passes it to every code request.
     */
    private ResponseHandler.ResultCallback<ResponseBody> sendCodeCallback;
    /**
     * Created only in phone mode, so it stays null in password mode and every use outside that
     * branch must check for null.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_change_pwd);
        init();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks from writing to the resend view after the activity is gone; the null
        // check covers password mode, where no timer exists.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void init() {
        initToolbar();
        bindViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_change_pwd_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow simply closes the screen; nothing entered is kept.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        // Read before the mode branch because the masking below and both request paths need it.
        phone = (String) UserManager.getInstance().getUserProperty(this, "phone");
        telView = (TextView) findViewById(R.id.tel);
        verifyCodeGetView = (TextView) findViewById(R.id.verify_code_get);
        verifyCodeLayout = (TextInputLayout) findViewById(R.id.verify_code);
        oldPwdLayout = (TextInputLayout) findViewById(R.id.pwd_curr);
        newPwdLayout = (TextInputLayout) findViewById(R.id.pwd_new);
        repeatPwdLayout = (TextInputLayout) findViewById(R.id.pwd_new_repeat);
        submitButton = (Button) findViewById(R.id.submit);
        progressArea = findViewById(R.id.progress_bar_area);

        isPhoneType = getIntent().getBooleanExtra("intent_key_is_phone_type", false);

        if (isPhoneType) {
            // Keeps the first three and last three characters around five asterisks, e.g.
            // "12345678901" shows as "123*****901".
            telView.setVisibility(View.VISIBLE);
            // Phone number shown with its middle digits masked
            telView.setText(String.format(getString(R.string.change_password_to_tel),
                    phone.substring(0, 3).concat("*****").concat(phone.substring(phone.length() - 3))));

            findViewById(R.id.verify_code_area).setVisibility(View.VISIBLE);

            // Success needs no action because the countdown is already running from the click that
            // sent the request.
            sendCodeCallback = new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {

                }

                @Override
                public void onError(Throwable e) {
                    // An error whose message contains "41702" gets its own toast, any other error
                    // the generic send-failure toast; either way the control returns to its retry
                    // state and the countdown stops so a new code can be asked for at once.
                    if (e.getMessage() != null && e.getMessage().contains(String.valueOf(41702))) {
                        ToastUtils2.showToast(ChangePwdActivity.this, R.string.mcommon_error_sms_not_support_intl);
                    } else {
                        ToastUtils2.showToast(ChangePwdActivity.this, R.string.toast_failed_to_send_sms);
                    }
                    verifyCodeGetView.setText(getString(R.string.activity_change_phone_code_retry));
                    verifyCodeGetView.setEnabled(true);
                    countDownTimer.cancel();
                }
            };

            // Runs 60 seconds with a tick each second; the label shows whole seconds left by
            // integer division, e.g. 42500 ms left shows "42". Each tick also keeps the control
            // disabled.
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    verifyCodeGetView.setEnabled(false);
                    verifyCodeGetView.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Once the minute passes the user may request another code.
                    verifyCodeGetView.setEnabled(true);
                    verifyCodeGetView.setText(R.string.activity_change_phone_code_retry);
                }
            };

            verifyCodeGetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request goes out before the countdown starts; if it fails, the error
                    // callback cancels the countdown just started.
                    sendVerifyCode();
                    countDownTimer.start();
                }
            });

            // Phone mode validates neither the current password nor a repeat, so those fields are
            // hidden.
            oldPwdLayout.setVisibility(View.GONE);
            repeatPwdLayout.setVisibility(View.GONE);

            // Sends the first code as soon as the screen opens, through the same path as a manual
            // tap, so the countdown starts too.
            verifyCodeGetView.performClick();
        } else {
            telView.setVisibility(View.GONE);
            findViewById(R.id.verify_code_area).setVisibility(View.GONE);
            oldPwdLayout.setVisibility(View.VISIBLE);
            repeatPwdLayout.setVisibility(View.VISIBLE);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields are read and trimmed in both modes; phone mode ignores curPsw
                // and newRepeatPsw, password mode ignores verifyCode.
                final String curPsw = oldPwdLayout.getEditText().getText().toString().trim();
                final String newPsw = newPwdLayout.getEditText().getText().toString().trim();
                String newRepeatPsw = repeatPwdLayout.getEditText().getText().toString().trim();
                String verifyCode = verifyCodeLayout.getEditText().getText().toString().trim();

                if (isPhoneType) {
                    // An empty code stops submission here, before any password check runs.
                    if (TextUtils.isEmpty(verifyCode)) {
                        verifyCodeLayout.setError(getString(R.string.change_password_no_verify_code));
                        verifyCodeLayout.requestFocus();
                        return;
                    }

                    if (TextUtils.isEmpty(newPsw)) {
                        newPwdLayout.setError(getString(R.string.fragment_login_password_empty_error));
                        newPwdLayout.requestFocus();
                    } else if (newPsw.length() < 6 || newPsw.length() > 20) {
                        newPwdLayout.setError(getString(R.string.fragment_login_password_invalid_error));
                        newPwdLayout.requestFocus();
                    } else if (!PhoneUtils.isPasswordAllowed(newPsw) || PhoneUtils.isWeakPassword(newPsw) || PhoneUtils.isSimplePassword(newPsw)) {
                        newPwdLayout.setError(getString(R.string.fragment_login_password_safe_error));
                        newPwdLayout.requestFocus();
                    } else {
                        // Errors are cleared only once every check passes, so a failed check
                        // leaves earlier error messages in place.
                        verifyCodeLayout.setErrorEnabled(false);
                        verifyCodeLayout.setError("");
                        newPwdLayout.setErrorEnabled(false);
                        newPwdLayout.setError("");

                        // Hides the soft keyboard through the window token of the focused view
                        // before the request starts.
                        View view = getCurrentFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // The progress area stays up until the request ends: on error it is hidden
                        // again, on success the activity finishes.
                        progressArea.setVisibility(View.VISIBLE);
                        // The code replaces the current password, so the current-password argument
                        // is null and only the new password is hashed.
                        AccountApiClient.getInstance().changePassword(phone, verifyCode, null, Md5.encode(newPsw), new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                finish();
                                ToastUtils2.showToast(ChangePwdActivity.this, R.string.activity_change_pwd_success_toast);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils2.showError(ChangePwdActivity.this, e);
                                progressArea.setVisibility(View.GONE);
                            }
                        });
                    }

                } else if (TextUtils.isEmpty(curPsw)) {
                    // In password mode the first failing check wins, in this order: current empty,
                    // new empty, length, strength, repeat mismatch, new equal to current.
                    oldPwdLayout.setError(getString(R.string.fragment_login_password_empty_error));
                    oldPwdLayout.requestFocus();
                } else if (TextUtils.isEmpty(newPsw)) {
                    newPwdLayout.setError(getString(R.string.fragment_login_password_empty_error));
                    newPwdLayout.requestFocus();
                } else if (newPsw.length() < 6 || newPsw.length() > 20) {
                    newPwdLayout.setError(getString(R.string.fragment_login_password_invalid_error));
                    newPwdLayout.requestFocus();
                } else if (!PhoneUtils.isPasswordAllowed(newPsw) || PhoneUtils.isWeakPassword(newPsw) || PhoneUtils.isSimplePassword(newPsw)) {
                    newPwdLayout.setError(getString(R.string.fragment_login_password_safe_error));
                    newPwdLayout.requestFocus();
                } else if (!newPsw.equals(newRepeatPsw)) {
                    repeatPwdLayout.setError(getString(R.string.fragment_login_password_reset_error));
                    repeatPwdLayout.requestFocus();
                } else if (newPsw.equals(curPsw)) {
                    newPwdLayout.setError(getString(R.string.activity_change_pwd_same_as_old_pwd));
                    newPwdLayout.requestFocus();
                } else {
                    // Clears errors on all three visible fields before sending.
                    oldPwdLayout.setErrorEnabled(false);
                    oldPwdLayout.setError("");
                    newPwdLayout.setErrorEnabled(false);
                    newPwdLayout.setError("");
                    repeatPwdLayout.setErrorEnabled(false);
                    repeatPwdLayout.setError("");

                    View view = getCurrentFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    progressArea.setVisibility(View.VISIBLE);
                    // No code in this mode, so the code argument is null and both the current and
                    // the new password are sent MD5-hashed.
                    AccountApiClient.getInstance().changePassword(phone, null, Md5.encode(curPsw), Md5.encode(newPsw), new ResponseHandler.ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            finish();
                            ToastUtils2.showToast(ChangePwdActivity.this, R.string.activity_change_pwd_success_toast);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A message containing "901" is shown as a current-password mismatch
                            // on that field; any other failure gets a generic toast.
                            if (e.getMessage() != null && e.getMessage().contains(String.valueOf(901))) {
                                oldPwdLayout.setError(getString(R.string.fragment_login_password_mismatch));
                                oldPwdLayout.requestFocus();
                            } else {
                                ToastUtils2.showToast(ChangePwdActivity.this, R.string.activity_reset_password_failed);
                            }
                            progressArea.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the send-code click listener calls this, and that listener exists only in phone mode,
     * where sendCodeCallback is set.
     */
    private void sendVerifyCode() {
        AccountApiClient.getInstance().sendSmsCode(phone, sendCodeCallback);
    }
}
