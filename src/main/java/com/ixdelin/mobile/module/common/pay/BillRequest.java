/*
 * Runnable that posts a bill to the server's pay/bill endpoint and routes the reply. The JSON body
 * comes from buildRequestBody, which subclasses override, and the headers from RequestHeaders.
 * Every failure is posted to the PayCallback on the main thread through BillCallback.postResult.
 * On success it calls onBillCreated on the same background thread, so the channel-specific step
 * runs off the main thread.
 */
package com.ixdelin.mobile.module.common.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.maxleap.MLClient;
import com.maxleap.MLIapTransaction;
import com.maxleap.MLLog;
import com.maxleap.MLRequest;
import com.maxleap.MLResponse;
import com.maxleap.MaxLeap;
import com.maxleap.exception.MLException;
import com.maxleap.utils.JSONBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillRequest implements Runnable {
    protected MLIapTransaction.PaySource channel;
    protected String billNum;
    protected Map<String, String> extras;
    protected String subject;
    protected int totalFee;
    protected Integer billTimeout;
    /**
     * Null keeps the field out of the request body.
     */
    protected Boolean supportAliOpenApi;

    protected Activity activity;
    protected PayCallback payCallback;
    protected BillCallback callback;

    /**
     * Constructor for channels without the Alipay flag; it passes null, so supportAliOpenApi is
     * omitted.
     */
    public BillRequest(MLIapTransaction.PaySource channel, Activity activity, String billNum, Integer billTimeout, Map<String, String> extras, PayCallback payCallback, String subject, int totalFee, BillCallback callback) {
        this(channel, null, activity, billNum, billTimeout, extras, payCallback, subject, totalFee, callback);
    }

    public BillRequest(MLIapTransaction.PaySource channel, Boolean supportAliOpenApi, Activity activity, String billNum, Integer billTimeout, Map<String, String> extras, PayCallback payCallback, String subject, int totalFee, BillCallback callback) {
        this.channel = channel;
        this.supportAliOpenApi = supportAliOpenApi;
        this.billNum = billNum;
        this.billTimeout = billTimeout;
        this.callback = callback;
        this.extras = extras;
        this.payCallback = payCallback;
        this.subject = subject;
        this.totalFee = totalFee;
        this.activity = activity;

    }

    @Override
    public void run() {
        // No separator is inserted, so the configured rest URL must end with '/' for the path to
        // join correctly.
        final String url = String.format("%spay/bill", PayConfig.getRestUrl());
        JSONObject entity = buildRequestBody();
        MLRequest started = new MLRequest.Builder().url(url).method(1).body(MLRequest.Body.from(entity)).headers(RequestHeaders.defaultHeaders()).build();
        logRequest(url, "post", entity.toString());
        JSONObject jsonObj;
        MLClient client = MLClient.newClient();
        MLResponse response;
        try {
            response = client.execute(started);
            jsonObj = response.parseResponse(JSONObject.class);
            // A reply without "code" is read as an error body. A missing errorCode or errorMessage
            // throws JSONException, which is caught below. The error code string is delivered as
            // the result alongside the exception.
            if (!jsonObj.has("code")) {
                int errorCode = jsonObj.getInt("errorCode");
                String errorMsg = jsonObj.getString("errorMessage");
                callback.postResult(payCallback, "" + errorCode, new PayException(errorCode, errorMsg));
                return;
            }
            int code = jsonObj.getInt("code");
            String err = jsonObj.optString("err");
            String chargeObjRaw = jsonObj.optString("id");
            int statusCode = response.getStatusCode();
            // The response is logged only once a "code" field exists; the error-body path returns
            // before this point.
            logResponse(statusCode, response.getResponseAsString());
            // A nonzero code fails with that code and the server's "err" text; the code string
            // also goes out as the result.
            if (code != 0) {
                callback.postResult(payCallback, "" + code, new PayException(code, err));
                return;
            }
            // JSONException or MLException thrown by the channel callback is caught below and
            // delivered too.
            callback.onBillCreated(this, chargeObjRaw, jsonObj);

        } catch (MLException e) {
            callback.postResult(payCallback, null, e);
        } catch (JSONException e) {
            // JSON failures are wrapped so the callback always receives an MLException.
            callback.postResult(payCallback, null, new MLException(e));
        }

    }

    private void logResponse(int statusCode, String responseAsString) {
        // Logging is skipped entirely when the log level is 3 or higher.
        if (MaxLeap.getLogLevel() >= 3) return;
        MLLog.d("ML[PayRequest]", "Response Code:" + statusCode + "\n");
        MLLog.d("ML[PayRequest]", "Receive Response {\n");
        if (TextUtils.isEmpty(responseAsString)) {
            MLLog.d("ML[PayRequest]", "}");
        } else {
            // Bodies over 400 characters are cut to their first 400 for the log.
            if (responseAsString.length() > 400) {
                MLLog.d("ML[PayRequest]", "\n\tresponse=" + responseAsString.substring(0, 400));
                MLLog.d("ML[PayRequest]", "\n}");
            } else {
                MLLog.d("ML[PayRequest]", "\n\tresponse=" + responseAsString);
                MLLog.d("ML[PayRequest]", "\n}");
            }
        }
    }

    private void logRequest(String url, String method, String body) {
        if (MaxLeap.getLogLevel() >= 3) return;
        MLLog.d("ML[PayRequest]", "Send Request {\n");
        MLLog.d("ML[PayRequest]", "\turl=" + url);
        MLLog.d("ML[PayRequest]", "\n\tmethod=" + method);
        MLLog.d("ML[PayRequest]", "\n\tbody=" + body);
        MLLog.d("ML[PayRequest]", "\n}");
    }

    protected JSONObject buildRequestBody() {
        // channel, billNum, totalFee and subject are always sent. extras is sent only when
        // non-empty, and billTimeout and supportAliOpenApi only when non-null.
        return new JSONBuilder().putAlways("channel", channel.get()).putAlways("billNum", billNum).putAlways("totalFee", totalFee).putAlways("subject", subject).putIfNotEmpty("extras", JSONBuilder.wrap(extras).build()).putIfNotNull("billTimeout", billTimeout).putIfNotNull("supportAliOpenApi", supportAliOpenApi).build();
    }
}
