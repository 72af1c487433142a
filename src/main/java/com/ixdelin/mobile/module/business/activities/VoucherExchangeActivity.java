/*
 * Redeems a voucher code typed by the user. The exchange button is enabled only while the input is
 * non-empty, and clicking it sends the input text to BusinessApi.voucherExchange. Success shows a
 * toast, returns RESULT_OK and closes the screen; failure shows an error message and leaves the
 * screen open for another attempt.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.listener.SimpleTextWatcher;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherExchangeActivity extends BusinessBaseActivity {

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_voucher_exchange);
        initViews();
    }

    private void initViews() {
        initToolbar();
        initCodeInput();
    }

    private void initCodeInput() {
        codeInput = (EditText) findViewById(R.id.voucher_code);
        final Button exchangeButton = (Button) findViewById(R.id.exchange_btn);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeVoucher();
            }
        });

        // Starts disabled because the field starts empty; the watcher below re-enables it on every
        // change that leaves at least one character.
        exchangeButton.setEnabled(false);
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    exchangeButton.setEnabled(true);
                } else {
                    exchangeButton.setEnabled(false);

                }
            }
        });
    }

    private void exchangeVoucher() {
        // Sends the text exactly as typed, without trimming.
        BusinessApi.getInstance().voucherExchange(codeInput.getText().toString(), new ResponseHandler.ResultCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                ToastUtils2.showToast(VoucherExchangeActivity.this, R.string.pro_activity_voucher_exchange_success);
                // RESULT_OK lets the calling screen know a voucher was added before this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                try {
                    // The error message is expected to be JSON with an "errorMessage" field. If
                    // parsing fails or the field is missing, the raw error message is shown
                    // and a stack trace is printed.
                    JSONObject jsonObject = new JSONObject(e.getMessage());
                    String errorMessage = jsonObject.getString("errorMessage");
                    ToastUtils2.showToast(VoucherExchangeActivity.this, errorMessage);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtils2.showToast(VoucherExchangeActivity.this,
                            e.getMessage() != null ? e.getMessage() : e.toString());

                }
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pro_activity_voucher_exchange_title);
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
