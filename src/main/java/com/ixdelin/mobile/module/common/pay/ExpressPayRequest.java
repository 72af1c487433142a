/*
 * Bill request variant for express checkout. It adds currency plus return and cancel URLs to the
 * body, and PaypalPayment uses it to create PayPal bills.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;

import com.maxleap.MLIapTransaction;
import com.maxleap.utils.JSONBuilder;

import java.util.Map;

import org.json.JSONObject;

public class ExpressPayRequest extends BillRequest {
    private String currency;
    private String returnUrl;
    private String cancelUrl;


    public ExpressPayRequest(MLIapTransaction.PaySource channel, Activity activity, String billNum,
                             Integer billTimeout, Map<String, String> extras, PayCallback payCallback, String subject, int totalFee, String currency, String returnUrl, String cancelUrl, BillCallback callback) {
        // Uses the constructor without the Alipay flag, so supportAliOpenApi stays null.
        super(channel, activity, billNum, billTimeout, extras, payCallback, subject, totalFee, callback);
        this.currency = currency;
        this.returnUrl = returnUrl;
        this.cancelUrl = cancelUrl;
    }

    @Override
    protected JSONObject buildRequestBody() {
        // Unlike the base body, currency, returnUrl and cancelUrl are always included and
        // supportAliOpenApi never is.
        return new JSONBuilder()
                .putAlways("channel", channel.get())
                .putAlways("billNum", billNum)
                .putAlways("totalFee", totalFee)
                .putAlways("subject", subject)
                .putAlways("currency", currency)
                .putAlways("returnUrl", returnUrl)
                .putAlways("cancelUrl", cancelUrl)
                .putIfNotEmpty("extras", JSONBuilder.wrap(extras).build())
                .putIfNotNull("billTimeout", billTimeout)
                .build();
    }

}
