/*
 * Runs a phone-number sign-up screen. It checks the phone, an optional password, the SMS code, an
 * optional recommend code and extra attributes defined by the server, then posts one JSON body.
 * That body goes either as an account application or as a registration tied to an anonymous user
 * id. Attributes load asynchronously into three parallel lists that share one index: definitions,
 * value views and chosen values. Picture attributes pass through a permission check, a camera or
 * file picker, onActivityResult and an upload that stores the image key at pendingUploadIndex.
 */
package com.ixdelin.mobile.module.account.activities;

import io.reactivex.functions.Consumer;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.maxleap.utils.Md5;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.CommonApplication;
import com.ixdelin.mobile.module.common.utils.LoginHelper;
import com.ixdelin.mobile.module.common.activities.CountrySelectActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler.ResultCallback;
import com.ixdelin.mobile.module.common.utils.CameraUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.common.utils.LocaleUtils;
import com.ixdelin.mobile.module.common.utils.PhoneUtils;
import com.ixdelin.mobile.module.common.utils.ResourceUtil;
import com.ixdelin.mobile.module.common.utils.StreamUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.AccountCustomAttr;
import com.ixdelin.mobile.module.common.models.CountryArea;
import com.ixdelin.mobile.module.common.models.CustomAttr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机号注册页面
 * <p/>
 * 注册时需要验证码
 */
public class RegisterActivity extends AccountBaseActivity {

    /**
     * Phone field. Its text length gates the verify-code button, and its text is the base of the
     * phone string sent for the SMS code and for registration.
     */
    private TextInputLayout telInput;
    private TextInputLayout passwordInput;
    private TextInputLayout recommendCodeInput; // 推荐码
    private TextInputLayout verifyCodeInput;
    /**
     * Shows either the get-code label or the remaining countdown seconds. It is disabled while the
     * countdown runs and while the phone field holds fewer than 6 characters.
     */
    private TextView verifyCodeButton;
    private Button confirmButton;
    private TextView agreementText;
    /**
     * Must be checked before any other validation in the confirm handler runs; an unchecked box
     * only shows a toast.
     */
    private CheckBox agreementCheck;
    private ImageView passwordVisibleToggle;
    /**
     * Request body built up across the screen's life: it is seeded from the intent JSON (for
     * example a thirdPartyId) and then filled by the confirm handler. put replaces a key, so a
     * value from an earlier attempt stays until a later attempt writes the same key.
     */
    private JSONObject registerJson;
    private View progressBarArea;
    /**
     * Created lazily on the first code request and reused for later ones; restarting it resets the
     * 60 second window.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set from the register_audit resource in readIntentExtras. It switches the confirm label and
     * makes submit call applyAccount instead of verifyAnonymousLogin.
     */
    private boolean applyMode;  // 是否为申请模式
    private String jsonExtra;
    /**
     * Id read from the intent and passed unchanged to verifyAnonymousLogin; it may be null when
     * the extra is absent.
     */
    private String userId;
    /**
     * Filled by loadRegisterAgreement when its response arrives. Until then it is null, and a tap
     * on the agreement link passes a null content extra to WebViewActivity.
     */
    private String userAgreement;   // 用户协议
    /**
     * Filled by loadPrivacyPolicy from the "privacy" field; it stays null if the request fails or
     * its JSON has no such field.
     */
    private String privacyPolicy;
    /**
     * Starts as a default built from resources and is replaced by the country picker result. Its
     * code is prefixed to the phone unless it equals "+86".
     */
    private CountryArea selectedArea; //选中的地区
    private TextView telPrefixText;
    private View passwordArea;

    /**
     * Stays null until the attribute request returns; both callbacks then leave it non-null. The
     * confirm handler stops silently while it is null, so submitting before the list arrives does
     * nothing.
     */
    private ArrayList<CustomAttr> customAttrs;
    /**
     * Rebuilt on each valid submit as attribute id mapped to a JSON array of that attribute's
     * values; attributes with no values are left out.
     */
    private JSONObject customAttrJson;
    private LinearLayout requireInfoArea;
    /**
     * Value view for each attribute at the same index as customAttrs: an EditText for type 3, an
     * ImageView for type 4 and a TextView for the others.
     */
    private ArrayList<View> customAttrViews;
    /**
     * Values chosen for each attribute, at the same index as customAttrs. Type 1 holds one value,
     * or a parent plus child; type 2 holds each checked option; type 3 holds the typed text; type
     * 4 holds an uploaded image key.
     */
    private ArrayList<ArrayList<String>> customAttrValues;
    /**
     * Index of the attribute that the next upload result fills; it is set when a type 4 row is
     * clicked, before the permission and picker steps.
     */
    private int pendingUploadIndex;
    /**
     * URI returned by CameraUtils when "take picture" is chosen; onActivityResult reads its path
     * for request code 1.
     */
    private Uri photoUri;
    /**
     * Built on first use and reused, so its click listeners are attached only once.
     */
    private Dialog uploadDialog;
    /**
     * True while the single-choice dialog is showing second-level options. A tap then appends
     * instead of replacing, and a dismiss restores the earlier value.
     */
    private boolean childOptionsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The attribute request starts before the layout is set so the network call runs while the
        // screen is built. Its callback later calls findViewById inside buildCustomAttrViews.
        super.onCreate(savedInstanceState);
        loadCustomAttrs();
        setContentView(R.layout.maccount_activity_register);
        init();
    }

    private void init() {
        // Must run before initViews, because initViews reads applyMode to pick the confirm button
        // label.
        readIntentExtras();
        setupToolbar();
        initViews();
        loadRegisterAgreement();
        loadPrivacyPolicy();
    }

    /**
     * 读取别的页面传递过来的intent参数
     */
    private void readIntentExtras() {
        // Only the value 1 turns on apply mode; any other value leaves the field at its default of
        // false.
        if (getResources().getInteger(R.integer.register_audit) == 1) {
            applyMode = true;
        }
        jsonExtra = getIntent().getStringExtra("intent_key_json_object");
        // A missing, empty or malformed JSON extra all fall back to an empty object, so
        // registerJson is never null after this method.
        if (TextUtils.isEmpty(jsonExtra)) {
            registerJson = new JSONObject();
        } else {
            try {
                registerJson = new JSONObject(jsonExtra);
            } catch (Exception e) {
                registerJson = new JSONObject();
            }
        }
        userId = getIntent().getStringExtra("intent_key_user_id");
        // A thirdPartyId key means the caller came from a third-party login that still needs a
        // phone, so a notice is shown.
        if (registerJson.has("thirdPartyId")) {
            ToastUtils2.showToast(this, this.getString(R.string.fragment_third_login_notice));
        }
    }

    /**
     * 设置ToolBar
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_register_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow just closes the screen, leaving the result unset.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        telInput = findViewById(R.id.register_tel);
        passwordInput = findViewById(R.id.register_password);
        passwordArea = findViewById(R.id.register_password_area);
        // When password login is disabled the password area is hidden. The confirm handler checks
        // the password only while this area is visible.
        if (!getResources().getBoolean(R.bool.account_password_login)) {
            passwordArea.setVisibility(View.GONE);
        }
        recommendCodeInput = findViewById(R.id.recommend_code);
        // The recommend-code field shows only when recommended_code is 1. The mandatory flag only
        // changes the hint here; the confirm handler enforces it.
        if (getResources().getInteger(R.integer.recommended_code) != 1) {
            recommendCodeInput.setVisibility(View.GONE);
        }

        int mandatory_recommend_code = getResources().getInteger(R.integer.mandatory_recommend_code);
        if (mandatory_recommend_code == 1) {
            recommendCodeInput.setHint(getString(R.string.activity_register_recommend_code_hint));
        } else {
            recommendCodeInput.setHint(getString(R.string.activity_register_recommend_code_optional_hint));
        }
        // Password input types can switch the EditText to a monospace face, so the default face is
        // restored to match the other fields.
        passwordInput.getEditText().setTypeface(Typeface.DEFAULT);
        verifyCodeInput = findViewById(R.id.register_verify_code);
        verifyCodeButton = findViewById(R.id.register_verify_code_get);
        confirmButton = findViewById(R.id.register_confirm);
        if (applyMode) {
            confirmButton.setText(getString(R.string.activity_register_apply_now));
        }
        agreementText = findViewById(R.id.register_agreement);
        agreementCheck = findViewById(R.id.register_agreement_check);
        String agreement = agreementText.getText().toString();
        SpannableString spanableInfo = new SpannableString(agreement);
        // Links are placed by fixed offsets from the end of the localized text. The last 6
        // characters open the privacy policy, and the 6 characters from length-13 to length-7 open
        // the user agreement. For a 30-character text these are 24 to 30 and 17 to 23, so each
        // translation must end with titles of those lengths.
        if (agreement.contains(getString(R.string.fragment_login_register_title)) &&
                agreement.contains(getString(R.string.fragment_login_register_title))) {
            spanableInfo.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Gives both links the highlight colour with no underline, overriding the
                    // default link style.
                    ds.setColor(getResources().getColor(R.color.text_color_high_light));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent agreementIntent = new Intent(RegisterActivity.this, WebViewActivity.class);
                    agreementIntent.putExtra("intent_key_content", privacyPolicy);
                    agreementIntent.putExtra("intent_key_title", getString(R.string.activity_about_privacy));
                    startActivity(agreementIntent);
                }
            }, agreement.length() - 6, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_color_high_light));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent agreementIntent = new Intent(RegisterActivity.this, WebViewActivity.class);
                    agreementIntent.putExtra("intent_key_content", userAgreement);
                    agreementIntent.putExtra("intent_key_title", getString(R.string.fragment_login_register_title));
                    startActivity(agreementIntent);
                }
            }, agreement.length() - 13, agreement.length() - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        agreementText.setText(spanableInfo);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        passwordVisibleToggle = findViewById(R.id.register_password_visible);
        progressBarArea = findViewById(R.id.progress_bar_area);
        setupListeners();

        passwordVisibleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is found by comparing the input type for exact equality with
                // the visible variant. Any other value counts as hidden, so the first tap always
                // shows the password.
                if (passwordInput.getEditText().getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordVisibleToggle.setImageResource(R.drawable.btn_login_show_press);
                    passwordVisibleToggle.setColorFilter(getResources().getColor(R.color.text_color_high_light));
                    passwordInput.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordVisibleToggle.setImageResource(R.drawable.btn_login_show_normal);
                    passwordVisibleToggle.clearColorFilter();
                    passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can reset the font and cursor, so the default face is
                // set again and the cursor is moved back to the end of the text.
                passwordInput.getEditText().setTypeface(Typeface.DEFAULT);
                passwordInput.getEditText().setSelection(passwordInput.getEditText().getText().length());
            }
        });

        findViewById(R.id.login_tel_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(RegisterActivity.this, CountrySelectActivity.class);
                // Request code 333 marks the country picker; onActivityResult reads the chosen
                // area from its result.
                startActivityForResult(mIntent, 333);
            }
        });

        telPrefixText = findViewById(R.id.login_tel_txt);
        selectedArea = new CountryArea();
        selectedArea.setCode(getString(R.string.default_area_code));
        // default_area is a comma-separated list of country names indexed by locale index, falling
        // back to the first entry. For example, with "A,B" an index of 1 gives "B" and an index of
        // 2 gives "A".
        String mDefaultArea[] = getString(R.string.default_area).split(",");
        if (mDefaultArea.length > LocaleUtils.getLocaleIndex(this)) {
            selectedArea.setCountry(mDefaultArea[LocaleUtils.getLocaleIndex(this)]);
        } else {
            selectedArea.setCountry(mDefaultArea[0]);
        }
        // The prefix label reads "country code", for example a country name, a space and then the
        // dialling code.
        telPrefixText.setText(selectedArea.getCountry().concat(" ").concat(selectedArea.getCode()));
    }

    /**
     * 初始化监听器
     */
    private void setupListeners() {
        // The watcher below reacts only to later edits, so the starting enabled state must be set
        // here with the same 6-character threshold.
        if (telInput.getEditText().getText().length() < 6) {
            verifyCodeButton.setEnabled(false);
        }
        telInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change re-applies the threshold: 5 characters disables the code button and 6
                // or more enables it.
                if (s.length() >= 6) {
                    verifyCodeButton.setEnabled(true);
                } else {
                    verifyCodeButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check trims the text, but isValidPhone is called on the untrimmed
                // text, so surrounding spaces reach the phone validator.
                if (TextUtils.isEmpty(telInput.getEditText().getText().toString().trim())) {
                    telInput.setError(getString(R.string.fragment_login_tel_empty_error));
                    telInput.requestFocus();
                    return;
                }
                if (!PhoneUtils.isValidPhone(telInput.getEditText().getText().toString())) {
                    telInput.setError(getString(R.string.fragment_login_tel_invalid_error));
                    telInput.requestFocus();
                    return;
                }
                // Clears any earlier phone error before asking for a code, so a stale message does
                // not stay on screen while the countdown runs.
                telInput.setErrorEnabled(false);
                telInput.setError("");
                requestVerifyCode();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telInput.getEditText().getText().toString();
                String password = passwordInput.getEditText().getText().toString();
                String verifyCode = verifyCodeInput.getEditText().getText().toString();
                String recommendCode = recommendCodeInput.getEditText().getText().toString();

                // Checks run in a fixed order: agreement, phone, password (only while visible),
                // verify code, recommend code, then custom attributes. The first failure marks its
                // field or shows a toast and stops the submit.
                if (!agreementCheck.isChecked()) {
                    ToastUtils2.showToast(RegisterActivity.this, R.string.register_must_read_first);
                    return;
                }

                if (TextUtils.isEmpty(tel)) {
                    telInput.setError(getString(R.string.fragment_login_tel_empty_error));
                    telInput.requestFocus();
                    return;
                }

                if (!PhoneUtils.isValidPhone(tel)) {
                    telInput.setError(getString(R.string.fragment_login_tel_invalid_error));
                    telInput.requestFocus();
                    return;
                }

                // A visible password must be 6 to 20 characters long, must pass
                // PhoneUtils.isMixedPassword, and must be neither digits only nor letters only.
                if (passwordArea.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(password)) {
                        passwordInput.setError(getString(R.string.fragment_login_password_empty_error));
                        passwordInput.requestFocus();
                        return;
                    }

                    if (passwordArea.getVisibility() == View.VISIBLE && (password.length() < 6 || password.length() > 20)) {
                        passwordInput.setError(getString(R.string.fragment_login_password_invalid_error));
                        passwordInput.requestFocus();
                        return;
                    }

                    if ((passwordArea.getVisibility() == View.VISIBLE && (!PhoneUtils.isMixedPassword(password) || PhoneUtils.isDigitsOnly(password) || PhoneUtils.isLettersOnly(password)))) {
                        passwordInput.setError(getString(R.string.fragment_login_password_safe_error));
                        passwordInput.requestFocus();
                        return;
                    }
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    verifyCodeInput.setError(getString(R.string.fragment_login_password_code_empty_error));
                    verifyCodeInput.requestFocus();
                    return;
                }

                int mandatory_recommend_code = getResources().getInteger(R.integer.mandatory_recommend_code);

                // A mandatory code must be non-empty and exactly 6 characters. An optional code
                // gets no length check and is sent only if non-empty.
                if (mandatory_recommend_code == 1 && TextUtils.isEmpty(recommendCode)) {
                    recommendCodeInput.setError(getString(R.string.fragment_login_recommend_code_empty_error));
                    recommendCodeInput.requestFocus();
                    return;
                } else if (mandatory_recommend_code == 1 && recommendCode.length() != 6) {
                    recommendCodeInput.setError(getString(R.string.fragment_login_recommend_code_length_error));
                    recommendCodeInput.requestFocus();
                    return;
                }

                // A null list means the attribute request has not answered yet; an empty list lets
                // the loop below pass at once.
                if (customAttrs == null) {
                    return;
                }
                for (int i = 0; i < customAttrs.size(); i++) {
                    // Text attributes take their value from the EditText at submit time, replacing
                    // the stored value when the field holds text.
                    if (customAttrs.get(i).getType() == 3 && customAttrViews.get(i) instanceof EditText) {
                        if (!TextUtils.isEmpty(((EditText) customAttrViews.get(i)).getText().toString())) {
                            customAttrValues.get(i).clear();
                            customAttrValues.get(i).add(((EditText) customAttrViews.get(i)).getText().toString());
                        }
                    }
                    // A required attribute with no values blocks the submit. Type 3 uses the
                    // "input" message, type 4 the "upload" message and all other types the generic
                    // one, each formatted with the attribute name.
                    if (customAttrs.get(i).isRequired() && customAttrValues.get(i).size() == 0) {
                        String message = getString(R.string.activity_register_custom_attr_must);
                        switch (customAttrs.get(i).getType()) {
                            case 1:
                                message = getString(R.string.activity_register_custom_attr_must);
                                break;
                            case 2:
                                message = getString(R.string.activity_register_custom_attr_must);
                                break;
                            case 3:
                                message = getString(R.string.activity_register_custom_attr_must_input);
                                break;
                            case 4:
                                message = getString(R.string.activity_register_custom_attr_must_upload);
                                break;
                            default:
                                break;
                        }
                        ToastUtils2.showToast(RegisterActivity.this, String.format(message, customAttrs.get(i).getName()));
                        return;
                    }
                }

                try {

                    // A new object is built on every submit, so attributes cleared since the last
                    // attempt do not carry over into this map.
                    customAttrJson = new JSONObject();
                    for (int i = 0; i < customAttrs.size(); i++) {
                        JSONArray jsonArray = new JSONArray();
                        for (int j = 0; j < customAttrValues.get(i).size(); j++) {
                            jsonArray.put(customAttrValues.get(i).get(j));
                        }
                        if (jsonArray.length() > 0) {
                            customAttrJson.put(customAttrs.get(i).getId(), jsonArray);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clears the errors on the three main fields only; a recommend-code error set by
                // an earlier attempt is not cleared here.
                telInput.setErrorEnabled(false);
                telInput.setError("");
                passwordInput.setErrorEnabled(false);
                passwordInput.setError("");
                verifyCodeInput.setErrorEnabled(false);
                verifyCodeInput.setError("");

                //隐藏软键盘
                View view = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Shows the progress area and disables confirm so a second tap cannot send a
                // duplicate request. Each failure path of the callbacks below turns confirm back
                // on.
                progressBarArea.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
                try {
                    //手机号
                    if (!TextUtils.isEmpty(tel)) {
                        // The nationality comes from the selected area, and the dialling code is
                        // prefixed only for codes other than "+86". For example, "+1" and
                        // "5551234567" become "+15551234567", while a "+86" number is sent bare.
                        // requestVerifyCode uses the same rule, so the SMS and the registration
                        // see the same phone string.
                        if (selectedArea != null) {
                            registerJson.put("nationality", selectedArea.getCN());
                            if (!selectedArea.getCode().equals("+86")) {
                                tel = selectedArea.getCode().concat(tel);
                            }
                        }
                        registerJson.put("phone", tel);
                    }
                    //密码
                    if (!TextUtils.isEmpty(password)) {
                        // Only the Md5.encode result of the password is put in the body, never the
                        // typed text itself.
                        registerJson.put("password", Md5.encode(password));
                    }
                    //验证码
                    if (!TextUtils.isEmpty(verifyCode)) {
                        registerJson.put("code", verifyCode);
                    }
                    if (customAttrJson != null && customAttrJson.length() > 0) {
                        registerJson.put("customAttr", customAttrJson);
                    }
                    //推荐码
                    if (getResources().getInteger(R.integer.recommended_code) == 1 && !TextUtils.isEmpty(recommendCode)) {
                        registerJson.put("recommendedCode", recommendCode);
                    }
                } catch (Exception e) {
                    ToastUtils2.logDebug(e.getMessage());
                }
                if (applyMode) {
                    // Apply mode submits an application rather than creating a session. On success
                    // the user sees a dialog whose button closes the screen, and the typed phone
                    // is remembered without its country prefix.
                    AccountApiClient.getInstance().applyAccount(registerJson, new ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            new AlertDialog.Builder(RegisterActivity.this)
                                    .setMessage(getString(R.string.fragment_login_apply_dialog_message))
                                    .setPositiveButton(getString(R.string.fragment_login_apply_dialog_confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .show();
                            LoginHelper.rememberPhone(RegisterActivity.this, telInput.getEditText().getText().toString());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are classified by substring: a message containing "900" means
                            // the user exists and "905" means already applied. Anything else gets
                            // a generic toast, and every error turns confirm back on.
                            if (e.getMessage() != null && e.getMessage().contains(String.valueOf(900))) {
                                telInput.setError(getString(R.string.fragment_login_user_exist));
                            } else if (e.getMessage() != null && e.getMessage().contains(String.valueOf(905))) {
                                telInput.setError(getString(R.string.fragment_login_user_already_apply));
                            } else {
                                ToastUtils2.showError(RegisterActivity.this, e, getString(R.string.fragment_login_apply_failed));
                            }
                            progressBarArea.setVisibility(View.GONE);
                            confirmButton.setEnabled(true);
                        }
                    });
                } else {
                    // A successful registration saves the response as user info, sets RESULT_OK,
                    // remembers the phone, starts the IM login and closes the screen. If reading
                    // or saving the body throws, the screen stays open with confirm enabled.
                    AccountApiClient.getInstance().verifyAnonymousLogin(userId, registerJson, new ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            try {
                                String responseString = new String(responseBody.bytes());
                                UserManager.getInstance().saveUserInfo(RegisterActivity.this, responseString);
                                progressBarArea.setVisibility(View.GONE);
                                setResult(RESULT_OK);
                                LoginHelper.rememberPhone(RegisterActivity.this, telInput.getEditText().getText().toString());
                                CommonApplication.getInstance().loginIm();
                                finish();
                            } catch (Exception e) {
                                ToastUtils2.logDebug("login success,but responseBody data is invalidate");
                                progressBarArea.setVisibility(View.GONE);
                                confirmButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // The error message is parsed as JSON with an errorCode: "301"
                                // marks a wrong verify code and "900" marks an existing user. A
                                // non-JSON message or a missing key falls to the generic toast,
                                // and the finally block always hides the progress area and turns
                                // confirm back on.
                                JSONObject jsonObject = new JSONObject(e.getMessage());
                                if (jsonObject.getString("errorCode").equals(String.valueOf(301))) {
                                    verifyCodeInput.setError(getString(R.string.fragment_login_verify_wrong));
                                } else if (jsonObject.getString("errorCode").equals(String.valueOf(900))) {
                                    telInput.setError(getString(R.string.fragment_login_user_exist));
                                } else {
                                    ToastUtils2.showError(RegisterActivity.this, e, getString(R.string.fragment_login_register_failed));
                                }
                            } catch (Exception e2) {
                                ToastUtils2.showError(RegisterActivity.this, e, getString(R.string.fragment_login_register_failed));
                            } finally {
                                progressBarArea.setVisibility(View.GONE);
                                confirmButton.setEnabled(true);
                            }

                        }
                    });
                }
            }
        });
        // A tap on the agreement text outside the two spans opens the user agreement.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent agreementIntent = new Intent(RegisterActivity.this, WebViewActivity.class);
                agreementIntent.putExtra("intent_key_content", userAgreement);
                agreementIntent.putExtra("intent_key_title", getString(R.string.fragment_login_register_title));
                startActivity(agreementIntent);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        if (countDownTimer == null) {
            // 60 seconds with one tick per second. Each tick shows the whole seconds left by
            // integer division, so 42,500 ms shows "42s", and onFinish restores the label and
            // enables the button.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setText(R.string.activity_register_get_verify_code);
                }
            };
        }
        // The timer starts before the request is sent, so the button locks at once. Both failure
        // paths below cancel it and restore the button.
        countDownTimer.start();
        String tel = telInput.getEditText().getText().toString();
        if (selectedArea != null && !selectedArea.getCode().equals("+86")) {
            tel = selectedArea.getCode().concat(tel);
        }
        // A successful HTTP response can still carry an errorMessage in its body. That message is
        // shown as a toast and the countdown is cancelled so the user can retry at once.
        AccountApiClient.getInstance().sendSmsCode(tel, new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String verifyResultJson = responseBody.string();
                    if (!TextUtils.isEmpty(verifyResultJson)) {
                        JSONObject jsonObject = new JSONObject(verifyResultJson);
                        String errorMessage = jsonObject.optString("errorMessage");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils2.showToast(RegisterActivity.this, errorMessage);
                            countDownTimer.cancel();
                            verifyCodeButton.setEnabled(true);
                            verifyCodeButton.setText(R.string.activity_register_get_verify_code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error message containing "41702" gets the "international SMS not supported"
                // toast; every other error gets the generic failure toast.
                if (e.getMessage() != null && e.getMessage().contains(String.valueOf(41702))) {
                    ToastUtils2.showToast(RegisterActivity.this, R.string.mcommon_error_sms_not_support_intl);
                } else {
                    ToastUtils2.showToast(RegisterActivity.this, R.string.fragment_login_get_verify_code_failed);
                }
                countDownTimer.cancel();
                verifyCodeButton.setEnabled(true);
                verifyCodeButton.setText(R.string.activity_register_get_verify_code);
            }
        });
    }

    private void loadCustomAttrs() {
        CommonRequests.getInstance().getAccountCustomAttrs(new ResultCallback<List<AccountCustomAttr>>() {
            @Override
            public void onSuccess(List<AccountCustomAttr> customAttrList) {
                // The list is made non-null even when the server returns nothing, so the confirm
                // handler can proceed. An empty or null response returns before
                // buildCustomAttrViews, which leaves the view and value lists null.
                if (customAttrs == null) {
                    customAttrs = new ArrayList<>();
                }
                if (customAttrList == null || customAttrList.size() == 0) {
                    return;
                }
                customAttrs.clear();
                for (AccountCustomAttr customAttr : customAttrList) {
                    // Only attributes flagged for registration are kept. If none are,
                    // buildCustomAttrViews still runs and leaves empty view and value lists.
                    if (customAttr.isRegisterShow()) {
                        customAttrs.add(customAttr);
                    }
                }
                buildCustomAttrViews();
            }

            @Override
            public void onError(Throwable e) {
                if (customAttrs == null) {
                    customAttrs = new ArrayList<>();
                }
            }
        });
    }

    /**
     * 获取注册协议
     */
    private void loadRegisterAgreement() {
        // Fetches the user agreement for this app id. A failure or a missing "registerAgreement"
        // field leaves userAgreement null and only logs, and network errors are ignored.
        AccountApiClient.getInstance().getRegisterAgreement(getString(R.string.app_id), new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String responseString = new String(responseBody.bytes());
                    JSONObject jsonObject = new JSONObject(responseString);
                    userAgreement = jsonObject.getString("registerAgreement");
                } catch (Exception e) {
                    ToastUtils2.logDebug("getAgreementText json error");
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void loadPrivacyPolicy() {
        // Fetches the privacy statement for this app id and keeps its "privacy" field for the
        // privacy link; failures leave the field null.
        CommonRequests.getInstance().getStatement(getString(R.string.app_id), new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String responseString = new String(responseBody.bytes());
                    JSONObject jsonObject = new JSONObject(responseString);
                    privacyPolicy = jsonObject.getString("privacy");
                } catch (Exception e) {
                    ToastUtils2.logDebug("getAgreementText json error");
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera, the file picker and the country picker are
        // all ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request 1 is the camera capture; the photo is read from the path of the URI
                // created before capture.
                if (photoUri != null && !TextUtils.isEmpty(photoUri.getPath())) {
                    progressBarArea.setVisibility(View.VISIBLE);
                    try {
                        uploadFile(new File(photoUri.getPath()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                progressBarArea.setVisibility(View.VISIBLE);
                try {
                    // Request 2 is the file picker; StreamUtils resolves the returned content URI
                    // to a file path. If that throws, the progress area is hidden again.
                    uploadFile(new File(StreamUtils.getFilePath(RegisterActivity.this, data.getData())));
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBarArea.setVisibility(View.GONE);
                }
                break;
            case 333:
                //获得选中地区
                selectedArea = (CountryArea) data.getSerializableExtra("intent_key_select_area");
                telPrefixText.setText(selectedArea.getCountry().concat(" ").concat(selectedArea.getCode()));
                break;
        }
    }


    private void buildCustomAttrViews() {
        // The value list is rebuilt from scratch, so any values chosen before a rebuild are
        // dropped.
        customAttrValues = new ArrayList<>();
        //用于监听类型为选择框和多选框的的点击，创建弹窗
        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                // The clicked row's child index doubles as the attribute index. This holds because
                // rows are inserted at position 0 in reverse order, which puts row i at child i
                // ahead of any existing children.
                int position = requireInfoArea.indexOfChild(v);
                int type = customAttrs.get(position).getType();
                if (type == 1) {
                    childOptionsMode = false;
                    // The options are cloned because the ArrayAdapter wraps this list and later
                    // clears and refills it with child options, which must not alter the
                    // attribute's own list. After that swap, options.get(which) reads the
                    // second-level choice.
                    final ArrayList<String> options = (ArrayList<String>) customAttrs.get(position).getOptions().clone();
                    // Preselects the last option already in the values, or the first option when
                    // none matches.
                    int checkedItem = 0;
                    for (int i = 0; i < options.size(); i++) {
                        if (customAttrValues.get(position).contains(options.get(i))) {
                            checkedItem = i;
                        }
                    }
                    // Snapshot of the values before the dialog opens, restored by the dismiss
                    // listener if a two-level choice is left unfinished.
                    final ArrayList<String> previousValue = new ArrayList<>(customAttrValues.get(position));
                    new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle(customAttrs.get(position).getName())
                            .setSingleChoiceItems(new ArrayAdapter<String>(RegisterActivity.this, ResourceUtil.getAdapterLayout(RegisterActivity.this), android.R.id.text1, options) {
                                @Override
                                public boolean hasStableIds() {
                                    return true;
                                }

                                @Override
                                public long getItemId(int position) {
                                    return position;
                                }
                            }, checkedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A first-level tap replaces the values, and a second-level
                                    // tap appends, giving a pair such as [parent, child].
                                    if (!childOptionsMode) {
                                        customAttrValues.get(position).clear();
                                    }
                                    customAttrValues.get(position).add(options.get(which));
                                    ArrayList<ArrayList<String>> childOptions = customAttrs.get(position).getChildOptions();

                                    // 判断是否有二级选项
                                    if (!childOptionsMode && childOptions != null && childOptions.size() > which && !childOptions.get(which).isEmpty()) {
                                        childOptionsMode = true;
                                        AlertDialog adialog = (AlertDialog) dialog;
                                        ArrayAdapter arrayAdapter = (ArrayAdapter) adialog.getListView().getAdapter();
                                        arrayAdapter.clear();
                                        arrayAdapter.addAll(childOptions.get(which));
                                        arrayAdapter.notifyDataSetChanged();
                                    } else {
                                        // Values are joined with commas for display; for example,
                                        // ["North", "East"] shows as "North,East".
                                        // childOptionsMode is reset before dismissing so the
                                        // dismiss listener keeps the new value.
                                        String text = customAttrValues.get(position).get(0);
                                        for (int i = 1; i < customAttrValues.get(position).size(); i++) {
                                            text = text.concat(",".concat(customAttrValues.get(position).get(i)));
                                        }
                                        ((TextView) customAttrViews.get(position)).setText(text);
                                        childOptionsMode = false;
                                        dialog.dismiss();
                                    }
                                }
                            }).setNegativeButton("取消", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // An unfinished two-level choice keeps the previous value.
                                    if (childOptionsMode) {
                                        childOptionsMode = false;
                                        customAttrValues.get(position).clear();
                                        customAttrValues.get(position).addAll(previousValue);
                                    }
                                }
                            }).show();
                } else if (type == 2) {
                    // Builds parallel arrays of option text and checked state from the options and
                    // the values stored so far.
                    final String[] items = new String[customAttrs.get(position).getOptions().size()];
                    boolean[] checkedItems = new boolean[customAttrs.get(position).getOptions().size()];
                    for (int i = 0; i < customAttrs.get(position).getOptions().size(); i++) {
                        items[i] = customAttrs.get(position).getOptions().get(i);
                        if (customAttrValues.get(position).contains(items[i])) {
                            checkedItems[i] = true;
                        } else {
                            checkedItems[i] = false;
                        }
                    }
                    new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle(customAttrs.get(position).getName())
                            .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // Each toggle writes straight into the attribute's value list.
                                    // contains prevents duplicates, and remove drops the unchecked
                                    // option.
                                    if (isChecked) {
                                        if (!customAttrValues.get(position).contains(items[which])) {
                                            customAttrValues.get(position).add(items[which]);
                                        }
                                    } else {
                                        customAttrValues.get(position).remove(items[which]);
                                    }
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK only refreshes the display text: the values are joined with
                            // commas, with no comma before the first.
                            String text = "";
                            for (int i = 0; i < customAttrValues.get(position).size(); i++) {
                                if (TextUtils.isEmpty(text)) {
                                    text = text.concat(customAttrValues.get(position).get(i));
                                } else {
                                    text = text.concat(",".concat(customAttrValues.get(position).get(i)));
                                }
                            }
                            ((TextView) customAttrViews.get(position)).setText(text);
                        }
                    }).setNegativeButton("取消", null).show();
                } else if (type == 4) {
                    // The row index is stored before the asynchronous permission and picker steps,
                    // so the upload result later fills the right attribute.
                    pendingUploadIndex = position;
                    checkPermissionThenPickPhoto();
                }
            }
        };
        customAttrViews = new ArrayList<>();
        if (customAttrs != null && customAttrs.size() > 0) {
            requireInfoArea = findViewById(R.id.require_info_area);
            View itemView;
            // The loop walks backwards and inserts at index 0 into the layout, the value list and
            // the view list, so all three end up in attribute order.
            for (int i = customAttrs.size() - 1; i >= 0; i--) {
                customAttrValues.add(0, new ArrayList<String>());
                itemView = LayoutInflater.from(this).inflate(R.layout.maccount_item_custom_attr, null, false);
                requireInfoArea.addView(itemView, 0);
                ((TextView) itemView.findViewById(R.id.item_custom_attr_name)).setText(customAttrs.get(i).getName());
                View subItemView = itemView.findViewById(R.id.item_custom_attr_value);

                String optionTips = getString(R.string.activity_require_info_not_must_need);
                // Type 3 swaps in the EditText and type 4 the ImageView; other types keep the
                // TextView and show a prompt. Non-required attributes get the "optional" suffix on
                // their hint or prompt.
                if (customAttrs.get(i).getType() == 3) {
                    subItemView.setVisibility(View.GONE);
                    subItemView = itemView.findViewById(R.id.item_custom_attr_value_edt);
                    subItemView.setVisibility(View.VISIBLE);
                    String hintMessage = String.format(getString(R.string.activity_register_custom_attr_input), customAttrs.get(i).getName());
                    if (!customAttrs.get(i).isRequired()) {
                        hintMessage += optionTips;
                    }
                    ((EditText) subItemView).setHint(hintMessage);
                } else if (customAttrs.get(i).getType() == 4) {
                    subItemView.setVisibility(View.GONE);
                    subItemView = itemView.findViewById(R.id.item_custom_attr_pic);
                    subItemView.setVisibility(View.VISIBLE);
                } else {
                    String hintMessage = String.format(getString(R.string.activity_register_custom_attr), customAttrs.get(i).getName());
                    if (!customAttrs.get(i).isRequired()) {
                        hintMessage += optionTips;
                    }
                    ((TextView) subItemView).setText(hintMessage);
                }
                customAttrViews.add(0, subItemView);
                itemView.setOnClickListener(itemClickListener);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void checkPermissionThenPickPhoto() {
        // Requests storage and camera permissions together; RxPermissions emits true only when all
        // three are granted. Otherwise the app's system settings page opens so the user can grant
        // them there.
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            showUploadDialog();
                        } else {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 显示选择弹窗
     */
    private void showUploadDialog() {
        // The dialog and its listeners are built once and then reshown on every later photo
        // request.
        if (uploadDialog == null) {
            View uploadView = LayoutInflater.from(this).inflate(R.layout.maccount_dialog_upload_photo, null, false);
            uploadView.findViewById(R.id.dialog_take_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the URI returned by CameraUtils for request code 1 so onActivityResult
                    // can find the captured file.
                    photoUri = CameraUtils.createCaptureUri(RegisterActivity.this, 1);
                    uploadDialog.dismiss();
                }
            });
            uploadView.findViewById(R.id.dialog_pick_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a content picker for any MIME type with request code 2, handled in
                    // onActivityResult.
                    Intent pickIntent = new Intent();
                    pickIntent.setType("*/*");
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(pickIntent, 2);
                    uploadDialog.dismiss();
                }
            });
            uploadDialog = new AlertDialog.Builder(this).setTitle(R.string.activity_require_info_dialog_upload_title).setView(uploadView).create();
        }
        uploadDialog.show();
    }

    private void uploadFile(File file) {
        // A null or missing file only hides the progress area, so no request is sent.
        if (file == null || !file.exists()) {
            progressBarArea.setVisibility(View.GONE);
            return;
        }
        ToastUtils2.logDebug("start uploadFile");
        CommonRequests.getInstance().uploadFile(file, new ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String resultString = new String(responseBody.bytes());
                    JSONObject jsonObject = new JSONObject(resultString);
                    ToastUtils2.logDebug("uploadFile jsonObject : " + jsonObject);
                    // The server's "url" is shown as a 32 by 32 thumbnail in the pending row's
                    // ImageView. The stored value is the image key taken from that url, replacing
                    // any earlier upload for that attribute.
                    String url = jsonObject.getString("url");
                    ImageLoader2.with(RegisterActivity.this)
                            .load(ImageUrlUtils.getThumbnailUrl(RegisterActivity.this, url, 32, 32))
                            .placeholder(R.drawable.def_item)
                            .cacheable(true)
                            .error(R.drawable.ic_document)
                            .into((ImageView) customAttrViews.get(pendingUploadIndex));
                    customAttrValues.get(pendingUploadIndex).clear();
                    customAttrValues.get(pendingUploadIndex).add(ImageUrlUtils.extractImageKey(url));
                } catch (Exception e) {
                    // A parse failure or a response without "url" shows the upload-failed toast;
                    // either way the progress area is hidden afterwards.
                    ToastUtils2.showToast(RegisterActivity.this, R.string.activity_require_info_toast_upload_fail);
                }
                progressBarArea.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(RegisterActivity.this, R.string.activity_require_info_toast_upload_fail);
                progressBarArea.setVisibility(View.GONE);
            }
        });
    }
}
