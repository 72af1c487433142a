/*
 * Creates a PayPal express bill in USD with fixed return and cancel URLs, then opens
 * MLPaypalActivity on the approval URL the server returns. pendingCallback is the static hand-off
 * through which that activity reports the final result.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Intent;

import com.maxleap.MLIapTransaction;
import com.maxleap.exception.MLException;
import com.ixdelin.mobile.module.common.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypalPayment {

    public static PayCallback pendingCallback;

    public static void pay(final Activity activity, String subject, int totalFee,
                           String billNum, Integer billTimeout, Map<String, String> extras,
                           PayCallback callback) {

        // A negative fee is reported directly on the calling thread.
        if (totalFee < 0) {
            callback.deliver(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }
        // Set before the request is queued so the activity can find it; a second call replaces any
        // callback still pending.
        pendingCallback = callback;
        // These return and cancel URLs must match the ones MLPaypalActivity checks, or neither
        // success nor cancel is detected.
        PayConfig.executor.execute(new ExpressPayRequest(MLIapTransaction.PaySource.PAYPAL_EXPRESS, activity, billNum, billTimeout, extras, callback, subject, totalFee, "USD",
                "http://www.maxleap.cn/android/paypal/express/paySuccess",
                "http://www.maxleap.cn/android/paypal/express/payCancel",
                new BillCallback() {
                    @Override
                    public void onBillCreated(BillRequest billRequest, String id, JSONObject jsonObj) throws JSONException, MLException {
                        // A reply without approvalUrl throws JSONException, which BillRequest.run
                        // reports to the callback.
                        String url = jsonObj.getString("approvalUrl");
                        Intent intent = new Intent(activity, MLPaypalActivity.class);
                        intent.putExtra("intent_key_title", activity.getString(R.string.paypal_pay_type));
                        intent.putExtra("intent_key_url", url);
                        // Launched from the executor thread that ran the bill request.
                        activity.startActivity(intent);
                    }
                }
        ));
    }
}
