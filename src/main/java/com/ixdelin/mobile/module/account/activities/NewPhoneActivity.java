/*
 * Collects a new phone number for a phone-change flow, checks it locally and asks the server
 * whether it is already registered. The number must be non-empty, pass PhoneUtils.isPhoneValid and
 * differ from the stored "phone" user info. When the selected area code is not "+86", the code is
 * prefixed to the number before the check. A count of 0 starts ChangePhoneCodeReceiveActivity with
 * the incoming verify code, the new number and the area, using request code 44. Its OK result is
 * passed back as RESULT_OK and this screen closes, while request 333 returns a country from
 * CountrySelectActivity and replaces selectedCountry.
 */
package com.ixdelin.mobile.module.account.activities;

import com.ixdelin.mobile.module.business.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.activities.CountrySelectActivity;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.MaxResponse;

public class NewPhoneActivity extends AccountBaseActivity{

    private TextInputLayout phoneInput;
    private Button nextButton;
    private View progressArea;
    private TextView countryText;

    /**
     * Holds the number as typed, then the area-prefixed form once validation passes; the callback
     * reads this prefixed value.
     */
    private String newPhone;
    private String token;
    /**
     * The verification code this screen received in its intent, passed on unchanged to the next
     * step.
     */
    private String verifyCode;
    /**
     * Starts from the default area resources and is replaced when a country is picked with request
     * 333.
     */
    private CountryArea selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_new_phone);
        initViews();
    }

    private void initViews() {
        initToolbar();
        initContent();
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_change_phone_btn_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPhoneActivity.this.finish();
            }
        });
    }

    private void initContent() {
        token = UserManager.getInstance().getToken(this);
        final String oldPhone = (String) UserManager.getInstance().getUserInfo(this, "phone");
        verifyCode = getIntent().getStringExtra("intent_key_verify_code");
        phoneInput = (TextInputLayout) findViewById(R.id.new_phone_et);
        nextButton = (Button) findViewById(R.id.next_step);
        progressArea = findViewById(R.id.progress_bar_area);

        findViewById(R.id.login_tel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewPhoneActivity.this, CountrySelectActivity.class);
                startActivityForResult(intent, 333);
            }
        });

        countryText = (TextView) findViewById(R.id.login_tel_txt);
        selectedCountry = new CountryArea();
        selectedCountry.setCode(getString(R.string.default_area_code));
        // default_area is a comma-separated list picked by language index; when the index is past
        // the end, the first entry is used, so a list "A,B" with index 2 gives "A".
        String[] areas = getString(R.string.default_area).split(",");
        if (areas.length > LocaleUtils.getLanguageIndex(this)) {
            selectedCountry.setCountry(areas[LocaleUtils.getLanguageIndex(this)]);
        } else {
            selectedCountry.setCountry(areas[0]);
        }
        countryText.setText(selectedCountry.getCountry().concat(" ").concat(
                selectedCountry.getCode()));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPhone = phoneInput.getEditText().getText().toString();
                if (TextUtils.isEmpty(newPhone)) {
                    phoneInput.setError(getString(R.string.fragment_login_tel_empty_error));
                    phoneInput.requestFocus();
                } else if (!PhoneUtils.isPhoneValid(newPhone)) {
                    phoneInput.setError(getString(R.string.fragment_login_tel_invalid_error));
                    phoneInput.requestFocus();
                } else if(newPhone.equals(oldPhone)) {
                    phoneInput.setError(getString(R.string.activity_new_phone_no_same_error));
                    phoneInput.requestFocus();
                } else {
                    phoneInput.setErrorEnabled(false);
                    phoneInput.setError("");
                    // The soft keyboard is hidden before the network check starts.
                    View v = getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Example: code "+44" and input "7700900" give "+447700900", while "+86"
                    // leaves the input as typed.
                    if (selectedCountry != null && !selectedCountry.getCode().equals("+86")) {
                        newPhone = selectedCountry.getCode().concat(newPhone);
                    }
                    // The progress area is shown for the request and hidden again in both
                    // callbacks, on every outcome.
                    progressArea.setVisibility(View.VISIBLE);
                    AccountApiClient.getInstance().checkPhoneExist(token, newPhone, new ResponseHandler.ResultCallback<MaxResponse<Object>>() {
                        @Override
                        public void onSuccess(MaxResponse<Object> results) {
                            if(results != null) {
                                // A count of 0 means no account uses the number, so the flow
                                // continues; any other count shows the already-exists error on the
                                // field.
                                if(results.getCount() == 0) {
                                    Intent intent = new Intent(NewPhoneActivity.this, ChangePhoneCodeReceiveActivity.class);
                                    intent.putExtra("intent_key_verify_code", verifyCode);
                                    intent.putExtra("intent_key_new_phone_no", newPhone);
                                    // The area sent on is the selected country's getCN value, or
                                    // an empty string if no country is set.
                                    intent.putExtra("intent_key_area", selectedCountry == null ? "" : selectedCountry.getCN());
                                    startActivityForResult(intent, 44);
                                }else {
                                    phoneInput.setError(getString(R.string.fragment_login_user_exist));
                                    phoneInput.requestFocus();
                                }
                            } else {
                                ToastUtils2.showToast(NewPhoneActivity.this, R.string.fragment_login_verify_unknow_error);
                            }
                            progressArea.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils2.showToast(NewPhoneActivity.this, R.string.fragment_login_verify_unknow_error);
                            progressArea.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the code-receive step succeeds, OK is passed back to this screen's caller and this
        // screen closes.
        if(resultCode == RESULT_OK && requestCode == 44) {
            NewPhoneActivity.this.setResult(RESULT_OK);
            NewPhoneActivity.this.finish();
        }else if (resultCode == RESULT_OK && requestCode == 333) {
            // The returned area replaces the default and the label is rebuilt as country, a space,
            // then code.
            selectedCountry = (CountryArea) data.getSerializableExtra("intent_key_select_area");
            countryText.setText(selectedCountry.getCountry().concat(" ").concat(selectedCountry.getCode()));
        }
    }
}
