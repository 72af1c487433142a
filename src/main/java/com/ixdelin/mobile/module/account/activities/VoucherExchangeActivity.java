/*
 * Redeems a voucher code that the user types or that arrives in the "exchange_code" extra. The
 * "type" extra chooses the request: 1 sends the text as typed, and 2 sends it trimmed through the
 * other exchange call. With any other value, the button does nothing. On success the screen shows
 * a toast, sets RESULT_OK and closes. On failure it shows the server's errorMessage, or the raw
 * error text when that cannot be parsed as JSON.
 */
package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherExchangeActivity extends AccountBaseActivity {

    private EditText codeInput;
    /**
     * Read once in onCreate, with a default of 0. Only the values 1 and 2 lead to a request.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maccount_activity_voucher_exchange);
        type = getIntent().getIntExtra("type", 0);
        init();
    }

    private void init() {
        initToolbar();
        initViews();
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.voucher_code);
        final Button exchangeButton = (Button) findViewById(R.id.exchange_btn);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitExchange();
            }
        });
        // The button starts disabled. The watcher below toggles it on every text change, based on
        // whether the text is empty.
        exchangeButton.setEnabled(false);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as non-empty, so it enables the button. Type 2 then
                // sends an empty string after trimming.
                if (s.length() > 0) {
                    exchangeButton.setEnabled(true);
                } else {
                    exchangeButton.setEnabled(false);
                }
            }
        });
        // The watcher is attached before this line, so setText fires it and enables the button for
        // a prefilled code.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("exchange_code"))) {
            codeInput.setText(getIntent().getStringExtra("exchange_code"));
        }
    }

    private void submitExchange() {
        if (type == 1) {
            // Type 1 sends the text exactly as typed, including any surrounding spaces.
            CommonRequests.getInstance().exchangeVoucher(codeInput.getText().toString(), new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    ToastUtils2.show(VoucherExchangeActivity.this, R.string.acc_activity_voucher_exchange_success);
                    // Tells the calling activity that the exchange succeeded before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    // The error message is parsed as JSON with an errorMessage field; if that
                    // fails, the raw message is shown instead.
                    try {
                        JSONObject jsonObject = new JSONObject(e.getMessage());
                        String errorMessage = jsonObject.getString("errorMessage");
                        ToastUtils2.show(VoucherExchangeActivity.this, errorMessage);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtils2.show(VoucherExchangeActivity.this, e.getMessage());
                    }
                }
            });
        } else if (type == 2) {
            // Type 2 trims the code before sending; otherwise it is handled the same as type 1.
            CommonRequests.getInstance().exchangeVoucherBbc(codeInput.getText().toString().trim(), new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody result) {
                    ToastUtils2.show(VoucherExchangeActivity.this, R.string.acc_activity_voucher_exchange_success);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // Uses the same parsing as the type 1 path: the errorMessage field if
                        // present, otherwise the raw message.
                        JSONObject jsonObject = new JSONObject(e.getMessage());
                        String errorMessage = jsonObject.getString("errorMessage");
                        ToastUtils2.show(VoucherExchangeActivity.this, errorMessage);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtils2.show(VoucherExchangeActivity.this, e.getMessage());
                    }
                }
            });
        }
    }

    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set on the toolbar before it becomes the support action bar.
        toolbar.setTitle(R.string.acc_activity_voucher_exchange_title);
        setSupportActionBar(toolbar);
        // After setSupportActionBar, the action bar is the toolbar, so this call does not return
        // null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }




}
