/*
 * Starts a password reset by phone number. The user picks a country area through
 * CountrySelectActivity (request 333) and enters a number. Confirm validates the number, prefixes
 * the area code unless the area is "+86", and asks the server to validate the account and send an
 * SMS. On success it opens ResetPasswordActivity (request 44) with the phone; when that returns
 * RESULT_OK, this screen also returns RESULT_OK and finishes. countryArea is shared between the
 * area-picker result and the confirm handler, which reads its code at tap time.
 */
package com.ixdelin.mobile.module.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.activities.CountrySelectActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.models.CountryArea;

import okhttp3.ResponseBody;

public class ForgetPasswordActivity extends AccountBaseActivity {

    private TextInputLayout telInput;
    private Button confirmButton;
    private View progressBar;
    private String phone;
    private TextView areaText;
    private CountryArea countryArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_forget_password);

        // init() here only builds the toolbar and the views.
        init();
    }

    private void init() {
        initToolbar();
        setupViews();
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_forget_password_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupViews() {
        findViewById(R.id.login_tel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPasswordActivity.this, CountrySelectActivity.class);
                startActivityForResult(intent, 333);
            }
        });
        areaText = (TextView) findViewById(R.id.login_tel_txt);
        // The default area comes from string resources: the code from default_area_code, and the
        // country name from the comma-separated default_area list, chosen by language index.
        countryArea = new CountryArea();
        countryArea.setCode(getString(R.string.default_area_code));

        String[] array = getString(R.string.default_area).split(",");
        // If the language index is out of range, the first name is used. For example, with two
        // names and index 2, array[0] is used.
        if (array.length > LocaleUtils.getLanguageIndex(ForgetPasswordActivity.this)) {
            countryArea.setCountry(array[LocaleUtils.getLanguageIndex(ForgetPasswordActivity.this)]);
        } else {
            countryArea.setCountry(array[0]);
        }
        areaText.setText(countryArea.getCountry().concat(" ").concat(countryArea.getCode()));

        progressBar = findViewById(R.id.progress_bar_area);
        telInput = (TextInputLayout) findViewById(R.id.forget_password_tel);
        confirmButton = (Button) findViewById(R.id.forget_password_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone is reassigned on each tap and may be prefixed below. The success callback
                // passes on that prefixed value.
                phone = telInput.getEditText().getText().toString().trim();
                // The empty and invalid checks each set the field error and focus, then return
                // before any network call.
                if (TextUtils.isEmpty(phone)) {
                    telInput.setError(getString(R.string.fragment_login_tel_empty_error));
                    telInput.requestFocus();

                    return;
                }

                // Validation runs on the number as typed, before any area code is added.
                if (!PhoneUtils.isValidPhone(phone)) {
                    telInput.setError(getString(R.string.fragment_login_tel_invalid_error));
                    telInput.requestFocus();

                    return;
                }

                // The previous error is cleared only once both checks have passed.
                telInput.setErrorEnabled(false);
                telInput.setError("");
                View focusedView = getCurrentFocus();
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                progressBar.setVisibility(View.VISIBLE);
                // numbers outside +86 are sent with their area code
                if (countryArea != null) {
                    // For example, area "+44" with "12345678" is sent as "+4412345678", while a
                    // "+86" number is sent unprefixed.
                    if (!countryArea.getCode().equals("+86")) {
                        phone = countryArea.getCode().concat(phone);
                    }
                }
                AccountApiClient.getInstance().validateAndSendSms(phone, new ResponseHandler.ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        startActivityForResult(new Intent(ForgetPasswordActivity.this, ResetPasswordActivity.class)
                                .putExtra("INTENT_KEY_RESET_PHONE", phone), 44);
                        // The spinner is hidden after launching the reset screen; the result comes
                        // back through request code 44.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 902: the user does not exist
                        if (e.getMessage() != null && e.getMessage().contains(String.valueOf(902))) {
                            // An unknown user is reported on the phone field itself, while other
                            // failures show a toast.
                            telInput.setError(getString(R.string.fragment_login_user_unexist));
                        } else {
                            ToastUtils2.showToast(ForgetPasswordActivity.this, R.string.fragment_login_get_verify_code_failed);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

        telInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only once the field holds at least 6 characters: "12345"
                // keeps it disabled and "123456" enables it. This is only a length gate; the full
                // check runs on tap.
                if (s.length() < 6) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The same rule is applied once to the initial text, because the watcher fires only on
        // later changes.
        if (telInput.getEditText().getText().toString().length() < 6) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed reset (44) returns RESULT_OK to this screen's caller and closes it. A picked
        // area (333) replaces countryArea and its label. A cancelled pick keeps the previous area.
        if (resultCode == RESULT_OK && requestCode == 44) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 333) {
            countryArea = (CountryArea) data.getSerializableExtra("intent_key_select_area");
            areaText.setText(countryArea.getCountry().concat(" ").concat(countryArea.getCode()));
        }
    }
}
