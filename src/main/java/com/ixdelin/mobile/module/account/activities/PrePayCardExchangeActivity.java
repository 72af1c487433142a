/*
 * Lets a user redeem a prepaid card code typed into a field or prefilled from the
 * "intent_key_code" intent extra. The button handler checks the trimmed code, sends a logged-out
 * user to login, and only then calls submitExchange. That method shows a blocking progress dialog
 * and sends the code to the account API. On success the screen always closes. If it was opened
 * with the extra, it first opens PrePayCardActivity, titled from the matching member menu item.
 */
package com.ixdelin.mobile.module.account.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.account.api.AccountApiClient;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.LoginNavigator;
import com.ixdelin.mobile.module.common.utils.MenuItemUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.utils.UserManager;
import com.ixdelin.mobile.module.common.models.MemberMenuItem;
import com.ixdelin.mobile.module.common.widget.DensityUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class PrePayCardExchangeActivity extends AccountBaseActivity {
    // true when the screen was opened with a code passed in the intent
    private boolean prefilled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_pre_card_exchange);
        initViews();

    }

    private void initViews() {

        initToolbar();
        final EditText input = (EditText) findViewById(R.id.et_exchange_code);
        Bundle data = getIntent().getExtras();
        // prefilled turns true whenever the key is present, even if its value is null or empty.
        // Only a non-empty value is copied into the field.
        if (data != null && data.containsKey("intent_key_code")) {
            String code = data.getString("intent_key_code");
            prefilled = true;
            if (!TextUtils.isEmpty(code)) {
                input.setText(code);
            }
        }

        ((Button) findViewById(R.id.btn_exchange)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the toast or progress dialog
                // that follows.
                DensityUtils.hideSoftInput(PrePayCardExchangeActivity.this);
                // Trimming means input of only spaces counts as empty and shows the hint toast
                // instead of the length error.
                String code = input.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils2.showToast(PrePayCardExchangeActivity.this, getString(R.string.text_pre_card_exchange_hint));
                    return;
                }
                // The length check runs on the trimmed text, so 15 or 17 characters are both
                // rejected, while 16 characters with surrounding spaces pass.
                if (code.length() != 16) {
                    ToastUtils2.showToast(PrePayCardExchangeActivity.this, getString(R.string.text_pre_pay_code_error_alert));
                    return;
                }

                // The login check comes after validation, so a malformed code never sends the user
                // to login.
                if (UserManager.getInstance().isNotLoggedIn(PrePayCardExchangeActivity.this)) {
                    LoginNavigator.toLogin(PrePayCardExchangeActivity.this);
                    return;
                }

                submitExchange(code);
            }
        });
    }

    private void submitExchange(String code) {
        // The dialog cannot be cancelled by back or an outside touch, which blocks repeat submits
        // until a callback dismisses it. Both callbacks do.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.start_pay_waiting));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        AccountApiClient.getInstance().exchangePreCardCode(code, new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                dialog.dismiss();
                ToastUtils2.showToastRes(PrePayCardExchangeActivity.this, R.string.activity_exchange_points_success);
                // Only a screen opened with the code extra forwards to the card screen. A screen
                // opened without it just closes.
                if (prefilled) {
                    Intent intent = new Intent(PrePayCardExchangeActivity.this, PrePayCardActivity.class);
                    ArrayList<MemberMenuItem> sectionList = MenuItemUtils.getMemberMenuItems(PrePayCardExchangeActivity.this);
                    String title = "";
                    if (sectionList == null || sectionList.isEmpty()) {
                        title = "";
                    } else {
                        // The first item whose page is "prepaycard" wins. Its name is used, or its
                        // oname when name is empty. With no match the title stays empty.
                        for (MemberMenuItem item : sectionList) {
                            if ("prepaycard".equals(item.getPage())) {
                                title = TextUtils.isEmpty(item.getName()) ? item.getOname() : item.getName();
                                break;
                            }
                            title = "";
                        }
                    }
                    // An empty title adds no "title" extra, leaving the card screen to choose its
                    // own title.
                    if (!TextUtils.isEmpty(title))
                        intent.putExtra("title", title);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                // On failure the screen stays open with the code still in the field, so the user
                // can retry.
                ToastUtils2.showError(PrePayCardExchangeActivity.this, e, getString(R.string.activity_exchange_points_failed));
            }
        });
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.text_pre_card_exchange);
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
