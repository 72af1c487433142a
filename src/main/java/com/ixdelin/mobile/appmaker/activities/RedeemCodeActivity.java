/*
 * Shows a redeem code passed in the intent and, for type 1, lets the user redeem it as a voucher.
 * initViews reads the code and type and sets the button and toolbar title. The button calls
 * redeemVoucher, which picks one of two exchange requests by an integer resource. Success shows a
 * toast, opens the redeem success screen and closes this one; errors show a message taken from the
 * failure.
 */
package com.ixdelin.mobile.appmaker.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.api.CommonRequests;
import com.ixdelin.mobile.module.common.api.ResponseHandler;
import com.ixdelin.mobile.module.common.utils.IntentUtils;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ph.xph.R;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCodeActivity extends BaseActivity {
    /**
     * Read from the intent extras; only 1 has a behavior here.
     */
    private int type;
    private TextView codeView;
    private TextView actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        initViews();
    }

    private void initViews() {
        codeView = (TextView) findViewById(R.id.code);
        String code = getIntent().getStringExtra("intent_key_code");
        // Shows the code from its ninth character on, e.g. ABCDEFGH1234 becomes 1234.
        // redeemVoucher later sends this shown text, not the full extra.
        codeView.setText(code.substring(8));
        actionButton = (TextView) findViewById(R.id.action);
        String title = null;
        // A missing type reads as 0 and takes the default branch, leaving the title null and the
        // button without a listener.
        type = getIntent().getExtras().getInt("intent_key_type");
        switch (type) {
            case 1:
                title = getString(R.string.activity_redeem_voucher_title);
                actionButton.setText(R.string.activity_redeem_voucher_btn);
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        redeemVoucher();
                    }
                });
                break;
            default:
                break;
        }
        setupToolbar(title);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemCodeActivity.this.finish();
            }
        });
    }

    private void redeemVoucher() {
        int businessCurrency = getResources().getInteger(R.integer.business);
        // Values up to 1000 use exchangeVoucherBbc, and 1001 or more use exchangeVoucher. Both
        // branches share the same success and error handling.
        if (businessCurrency < 1001) {
            CommonRequests.getInstance().exchangeVoucherBbc(codeView.getText().toString(), new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody response) {
                    // Toast first, then the success screen, then finish, so going back from the
                    // success screen skips this one.
                    ToastUtils2.showToast(RedeemCodeActivity.this, R.string.acc_activity_voucher_exchange_success);
                    startActivity(IntentUtils.getRedeemSuccessIntent(RedeemCodeActivity.this));
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // The error message is parsed as JSON with an errorMessage field. If that
                        // fails, the stack trace is printed and the raw error message is shown.
                        JSONObject obj = new JSONObject(e.getMessage());
                        String msg = obj.getString("errorMessage");
                        ToastUtils2.showMessage(RedeemCodeActivity.this, msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtils2.showMessage(RedeemCodeActivity.this, String.valueOf(e.getMessage()));
                    }
                }
            });
        } else {
            CommonRequests.getInstance().exchangeVoucher(codeView.getText().toString(), new ResponseHandler.ResultCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody object) {
                    ToastUtils2.showToast(RedeemCodeActivity.this, R.string.acc_activity_voucher_exchange_success);
                    startActivity(IntentUtils.getRedeemSuccessIntent(RedeemCodeActivity.this));
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // Same parsing as the other branch: a JSON message with errorMessage is
                        // shown as that text, anything else as the raw message.
                        JSONObject obj = new JSONObject(e.getMessage());
                        String msg = obj.getString("errorMessage");
                        ToastUtils2.showMessage(RedeemCodeActivity.this, msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtils2.showMessage(RedeemCodeActivity.this, String.valueOf(e.getMessage()));
                    }
                }
            });
        }

    }
}
