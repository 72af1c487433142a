/*
 * Lets a user set a new password using a verification code sent to a phone number that the
 * launching screen passes in. The confirm button's listener validates the three fields in a fixed
 * order and stops at the first failure. On a failure it marks that field and focuses it, and the
 * server is not contacted. Once every check passes, it clears the field errors, hides the keyboard
 * and shows a progress area. AccountApiClient then sends the phone, the code and an MD5 digest of
 * the new password. On success the screen returns RESULT_OK to the caller and closes; on failure
 * it either flags the code field or shows a toast.
 */
package com.ixdelin.mobile.module.account.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.maxleap.utils.Md5;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

public class ResetPasswordActivity extends AccountBaseActivity {

    private TextInputLayout codeLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout repeatPasswordLayout;
    private Button confirmButton;
    private View progressArea;
    /**
     * Read once from the launching intent's extra in bindViews and passed unchanged to
     * resetPasswordByCode.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_reset_password);
        init();
    }

    private void init(){
        initToolbar();
        bindViews();
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_reset_password_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up arrow only finishes this screen, so no result is set and the caller receives the
        // default canceled result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindViews(){
        phone = getIntent().getStringExtra("INTENT_KEY_RESET_PHONE");
        codeLayout = (TextInputLayout) findViewById(R.id.reset_password_code);
        passwordLayout = (TextInputLayout) findViewById(R.id.reset_password_pwd);
        repeatPasswordLayout = (TextInputLayout) findViewById(R.id.reset_password_repeat_pwd);
        confirmButton = (Button) findViewById(R.id.reset_password_confirm);
        progressArea = findViewById(R.id.progress_bar_area);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so spaces at either end are not counted toward the
                // length limits and are not sent; " abc123 " becomes the six-character "abc123".
                String code = codeLayout.getEditText().getText().toString().trim();
                String password = passwordLayout.getEditText().getText().toString().trim();
                String repeatPassword = repeatPasswordLayout.getEditText().getText().toString().trim();

                if(TextUtils.isEmpty(code)){
                    codeLayout.setError(getString(R.string.fragment_login_password_code_empty_error));
                    codeLayout.requestFocus();
                    return;
                }

                if(TextUtils.isEmpty(password)){
                    passwordLayout.setError(getString(R.string.fragment_login_password_empty_error));
                    passwordLayout.requestFocus();
                    return;
                }

                // Both limits are inclusive and apply to the trimmed text: 6 and 20 characters
                // pass, while 5 characters ("abc12") or 21 fail with the invalid-length error.
                if(password.length() < 6 || password.length() > 20){
                    passwordLayout.setError(getString(R.string.fragment_login_password_invalid_error));
                    passwordLayout.requestFocus();
                    return;
                }

                // The rule of the password change: allowed characters, not all digits, not all
                // letters.
                if(!(PhoneUtils.isPasswordAllowed(password)
                        && !PhoneUtils.isWeakPassword(password)
                        && !PhoneUtils.isSimplePassword(password))){
                    passwordLayout.setError(getString(R.string.fragment_login_password_safe_error));
                    passwordLayout.requestFocus();
                    return;
                }

                // The comparison uses the trimmed values, so a repeat entry that differs only by
                // spaces at either end still matches.
                if(!password.equals(repeatPassword)){
                    repeatPasswordLayout.setError(getString(R.string.fragment_login_password_reset_error));
                    repeatPasswordLayout.requestFocus();
                    return;
                }

                // This point is reached only when every check passed. Disabling and blanking each
                // layout's error removes messages left from earlier failed attempts.
                codeLayout.setErrorEnabled(false);
                codeLayout.setError("");
                passwordLayout.setErrorEnabled(false);
                passwordLayout.setError("");
                repeatPasswordLayout.setErrorEnabled(false);
                repeatPasswordLayout.setError("");

                // The keyboard is dismissed through whichever view has focus at the moment of the
                // tap, before the request starts.
                View view = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The progress area stays visible until one of the two callbacks hides it again.
                progressArea.setVisibility(View.VISIBLE);
                // Only the Md5.encode digest of the password is passed to the request. The repeat
                // entry is used for the equality check alone.
                AccountApiClient.getInstance().resetPasswordByCode(phone, code, Md5.encode(password),
                        new ResponseHandler.ResultCallback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody response) {
                                // RESULT_OK tells the launching screen the reset went through; it
                                // is set before finish so the caller receives it.
                                setResult(Activity.RESULT_OK);
                                finish();
                                ToastUtils2.showToast(ResetPasswordActivity.this, R.string.activity_reset_password_success);
                                progressArea.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Error 301 means the verification code is wrong
                                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(301))) {
                                    // The match is a substring test on the exception message, so
                                    // any message containing the digits 301 is shown on the code
                                    // field instead of as a toast.
                                    codeLayout.setError(getString(R.string.fragment_login_verify_wrong));
                                    codeLayout.requestFocus();
                                } else {
                                    ToastUtils2.showToast(ResetPasswordActivity.this, R.string.activity_reset_password_failed);
                                }
                                // This runs after both error branches, so the form can be used
                                // again for another attempt.
                                progressArea.setVisibility(View.GONE);
                            }
                        });

            }
        });
    }
}
