/*
 * Starts the UnionPay plugin with the transaction number from the intent extras and remembers the
 * bill id. It maps the plugin's reply to a result on UnionPayUtils.listener, which it clears after
 * one delivery, then finishes.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.maxleap.exception.MLCancelException;
import com.maxleap.exception.MLException;
import com.unionpay.UPPayAssistEx;

public class MLUnionPaymentActivity extends Activity {

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPay();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets startPay read the new extras when the activity is reused.
        setIntent(intent);
        startPay();
    }

    private void startPay() {
        Bundle data = getIntent().getExtras();
        // Without extras no payment starts and no result is delivered.
        if (data == null) return;
        String tn = data.getString("tn");
        orderId = data.getString("id");
        // The mode string passed to the plugin depends only on PayManager.isInitialized.
        String model = PayManager.isInitialized() ? "01" : "00";
        try {
            UPPayAssistEx.startPay(this, null, null, tn, model);
        } catch (SecurityException ex) {
            deliverResult(null, new MLException(ex));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply without data leaves the activity open with no result delivered.
        if (data == null) return;
        String result = data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(result)) {
            // Success reports the bill id taken from the launching intent; a reply not matching
            // success, fail or cancel becomes a code -1 error.
            deliverResult(orderId, null);
        } else if ("fail".equalsIgnoreCase(result)) {
            deliverResult(null, new PayException("Pay failed"));
        } else if ("cancel".equalsIgnoreCase(result)) {
            deliverResult(null, new MLCancelException());
        } else {

            deliverResult(null, new PayException(-1, "Unknown error."));
        }
        finish();
    }

    private void deliverResult(String result, MLException error) {
        if (UnionPayUtils.listener == null) return;
        UnionPayUtils.listener.deliver(result, error);
        UnionPayUtils.listener = null;
    }
}
