package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.content.Intent;

import com.maxleap.MLIapTransaction;
import com.maxleap.exception.MLException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayUtils {

    static PayCallback listener;

    /**
     * Do pay using UnionPay
     *
     * @param activity         Used to start internal unionpay payment activity {@code MLUnionPaymentActivity}
     * @param subject          Description of bill
     * @param totalFee         amount of bill
     * @param billNum          bill no
     * @param billTimeout      bill effective duration
     * @param extras           extras for the third party payment
     * @param paymentListener  payment result listener
     */
    public static void pay(final Activity activity, String subject, int totalFee, String billNum, Integer billTimeout, Map<String, String> extras, final PayCallback paymentListener) {
        // A negative fee is reported to the listener synchronously, before any request is
        // submitted; a fee of zero passes this check.
        if (totalFee < 0) {
            paymentListener.deliver(null, new MLException(new IllegalArgumentException("total fee must > 0")));
            return;
        }

        // The bill is created through PayConfig.executor; only after the server returns it does
        // the callback start the payment screen.
        PayConfig.executor.execute(new BillRequest(MLIapTransaction.PaySource.UNIPAY_APP, activity, billNum, billTimeout, extras, paymentListener, subject, totalFee, new BillCallback() {

            @Override
            public void onBillCreated(BillRequest request, String billId, JSONObject jsonObject) throws JSONException, MLException {
                // getString throws JSONException when "tn" is absent, so no payment activity is
                // started in that case.
                String tnStr = jsonObject.getString("tn");

                Intent startIntent = new Intent();
                startIntent.setClass(activity, MLUnionPaymentActivity.class);
                startIntent.putExtra("tn", tnStr);
                startIntent.putExtra("id", billId);
                activity.startActivity(startIntent);
            }
        }));

    }
}
